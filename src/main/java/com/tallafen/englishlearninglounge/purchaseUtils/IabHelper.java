/*
 * Wraps the billing service's AIDL interface. startSetup binds it and sets setupDone once billing
 * is reported supported; until then launchPurchaseFlow, queryInventoryAsync and consumeAsync throw
 * IllegalStateException. A purchase starts in launchPurchaseFlow, which remembers the request code
 * and listener, and ends when the host passes the activity result to handleActivityResult.
 * Inventory queries and consumption run on a new thread and post their results through a Handler
 * made on the calling thread. After dispose unbinds, the helper is not used again.
 */
package com.tallafen.englishlearninglounge.purchaseUtils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play Store billing service (in-app billing v3) for in-app items: checks that
 * billing is supported, queries owned purchases and prices, buys and consumes items. Purchases
 * count only when their signature verifies with the app's public key.
 */
public class IabHelper {
    // Response codes of the billing service used here
    private static final int RESPONSE_OK = 0;
    private static final int RESPONSE_USER_CANCELED = 1;
    private static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    // Failures found by the helper itself, kept apart from the service's codes
    private static final int ERROR_REMOTE_EXCEPTION = -1001;
    /**
     * Covers a missing result Intent and purchase or inventory JSON that can't be parsed.
     */
    private static final int ERROR_BAD_RESPONSE = -1002;
    private static final int ERROR_VERIFICATION_FAILED = -1003;
    private static final int ERROR_SEND_INTENT_FAILED = -1004;

    // The service takes at most 20 SKUs per getSkuDetails call
    private static final int SKU_DETAILS_BATCH_SIZE = 20;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(IabResult result);
    }

    private final Context context;
    // Base64 X.509 RSA public key the purchase signatures are verified with
    private final String base64PublicKey;
    /**
     * Null until onServiceConnected, and again after a disconnect or dispose. The calls below read
     * it only after checkSetupDone, which fails in those states.
     */
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    /**
     * True only while bound and after the service answered isBillingSupported with 0.
     */
    private boolean setupDone;
    // Request code and listener of the purchase flow in progress
    private int purchaseRequestCode;
    /**
     * Non-null only between a started buy intent and its handled result, which is how
     * handleActivityResult tells that a purchase is pending.
     */
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context;
        this.base64PublicKey = base64PublicKey;
    }

    /**
     * Binds the billing service and reports whether it supports in-app items.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                try {
                    // 3 is the billing API version, also passed on every call below. "inapp"
                    // limits the check to one-time items rather than subscriptions.
                    int response = service.isBillingSupported(3, context.getPackageName(), "inapp");
                    // Any non-zero response leaves setupDone false and reaches the listener
                    // unchanged, e.g. RESPONSE_BILLING_UNAVAILABLE (3).
                    setupDone = response == RESPONSE_OK;
                    listener.onIabSetupFinished(new IabResult(response,
                            setupDone ? "Setup successful." : "In-app billing is not supported."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(ERROR_REMOTE_EXCEPTION, "Remote exception during setup."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Runs when the service process goes away. Later calls throw from checkSetupDone
                // until startSetup is called again.
                service = null;
                setupDone = false;
            }
        };

        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the intent explicit, which bindService requires from Android
        // 5.0 on, and limits the bind to that package's service.
        intent.setPackage("com.android.vending");
        // A false return means nothing answered the bind, so onServiceConnected never runs and the
        // listener is told here instead.
        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(RESPONSE_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * Unbinds the billing service. The helper can't be used afterwards.
     */
    public void dispose() {
        setupDone = false;
        if (serviceConnection != null) context.unbindService(serviceConnection);
        serviceConnection = null;
        service = null;
        // With the listener dropped, a result arriving later goes unhandled and
        // handleActivityResult returns false.
        purchaseListener = null;
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) throw new IllegalStateException("In-app billing is not set up, can't " + operation);
    }

    /**
     * Asks the store for the buy intent of the sku and starts it. The outcome comes to the listener
     * through handleActivityResult, or at once when the store refuses the request.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String payload) {
        // Checked outside the try, so the IllegalStateException reaches the caller, where
        // InfoFragment catches it.
        checkSetupDone("launch the purchase flow");
        try {
            // payload is kept by the store with the purchase, but nothing here reads it back.
            Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, "inapp", payload);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != RESPONSE_OK) {
                // A refusal reaches the listener at once, with the store's code and no Purchase.
                // No request code is stored, so no activity result is awaited.
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent buyIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Saved before the intent starts, so handleActivityResult can match the result that
            // comes back through the activity.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            // The three zeros are the flag mask, flag values and extra flags, so the intent runs
            // with its own flags.
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(ERROR_REMOTE_EXCEPTION, "Remote exception while starting the purchase flow."), null);
        } catch (IntentSender.SendIntentException e) {
            // Cleared because no result will come back for a launch that failed.
            purchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(ERROR_SEND_INTENT_FAILED, "Failed to send the buy intent."), null);
        }
    }

    /**
     * Handles the result of the purchase flow started by launchPurchaseFlow. Returns false when
     * the request code is not that of the purchase in progress.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a result with no purchase pending, is left to the caller's
        // own handling.
        if (purchaseListener == null || requestCode != purchaseRequestCode) return false;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before the listener runs, so each flow reports once and a second result with the
        // same code returns false.
        purchaseListener = null;

        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(ERROR_BAD_RESPONSE, "No data in the purchase result."), null);
            return true;
        }
        // The default 0 makes a missing code count as OK, leaving the decision to resultCode.
        // Example: RESULT_CANCELED with no code is reported as 1, while RESULT_OK with code 7 is
        // reported as 7.
        int response = data.getIntExtra("RESPONSE_CODE", RESPONSE_OK);
        if (resultCode != Activity.RESULT_OK || response != RESPONSE_OK) {
            // A flow left without a response code was canceled by the user
            listener.onIabPurchaseFinished(new IabResult(response != RESPONSE_OK ? response : RESPONSE_USER_CANCELED,
                    "Purchase not completed."), null);
            return true;
        }

        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // Only data whose signature verifies against base64PublicKey becomes a Purchase, and a
        // missing extra fails here too.
        if (!isSignatureValid(purchaseData, signature)) {
            listener.onIabPurchaseFinished(new IabResult(ERROR_VERIFICATION_FAILED, "Purchase signature verification failed."), null);
            return true;
        }
        try {
            // Purchase reads productId with getString, so JSON without it lands in the catch
            // below.
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_OK, "Purchase successful."), new Purchase(purchaseData));
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(ERROR_BAD_RESPONSE, "Failed to parse the purchase data."), null);
        }
        return true;
    }

    /**
     * Queries the owned purchases and, if asked, the details of moreSkus on a worker thread, and
     * reports to the listener on the calling thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        checkSetupDone("query the inventory");
        // The Handler binds to the calling thread's Looper, so the listener runs on that thread.
        // The calling thread must therefore have a Looper, as the main thread does.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                IabResult result;
                try {
                    // Owned purchases come first. SKU details are fetched only when they were
                    // asked for and the purchase query succeeded.
                    int response = queryPurchases(inventory);
                    if (response == RESPONSE_OK && querySkuDetails) response = querySkuDetails(inventory, moreSkus);
                    result = new IabResult(response, response == RESPONSE_OK ? "Inventory refresh successful." : "Error refreshing inventory.");
                } catch (RemoteException e) {
                    result = new IabResult(ERROR_REMOTE_EXCEPTION, "Remote exception while refreshing the inventory.");
                } catch (JSONException e) {
                    result = new IabResult(ERROR_BAD_RESPONSE, "Failed to parse the inventory.");
                }
                final IabResult finalResult = result;
                // On failure the listener gets null rather than a partly filled Inventory.
                final Inventory finalInventory = result.isSuccess() ? inventory : null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        }).start();
    }

    // Adds the owned purchases whose signature verifies, page by page
    private int queryPurchases(Inventory inventory) throws RemoteException, JSONException {
        // Null asks for the first page. Each reply may carry a token for the next page, and an
        // empty or missing token ends the loop.
        String continuationToken = null;
        do {
            Bundle ownedItems = service.getPurchases(3, context.getPackageName(), "inapp", continuationToken);
            int response = ownedItems.getInt("RESPONSE_CODE");
            // A failing page stops the query, and queryInventoryAsync then drops the purchases
            // already added from earlier pages.
            if (response != RESPONSE_OK) return response;

            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The two lists are index-aligned: signatureList.get(i) signs purchaseDataList.get(i).
            // Entries whose signature fails are skipped without any report.
            for (int i = 0; i < purchaseDataList.size(); i++) {
                if (isSignatureValid(purchaseDataList.get(i), signatureList.get(i))) {
                    Purchase purchase = new Purchase(purchaseDataList.get(i));
                    inventory.purchases.put(purchase.sku, purchase);
                }
            }
            continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continuationToken));
        return RESPONSE_OK;
    }

    private int querySkuDetails(Inventory inventory, List<String> skus) throws RemoteException, JSONException {
        // Example: 45 SKUs give the ranges 0–20, 20–40 and 40–45, so three calls. Each subList is
        // copied because the Bundle needs an ArrayList.
        for (int from = 0; from < skus.size(); from += SKU_DETAILS_BATCH_SIZE) {
            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST",
                    new ArrayList<>(skus.subList(from, Math.min(from + SKU_DETAILS_BATCH_SIZE, skus.size()))));
            Bundle details = service.getSkuDetails(3, context.getPackageName(), "inapp", query);
            int response = details.getInt("RESPONSE_CODE");
            if (response != RESPONSE_OK) return response;

            // Entries are keyed by productId, so a SKU returned twice keeps its last details.
            for (String detailsJson : details.getStringArrayList("DETAILS_LIST")) {
                SkuDetails skuDetails = new SkuDetails(detailsJson);
                inventory.skuDetails.put(skuDetails.sku, skuDetails);
            }
        }
        return RESPONSE_OK;
    }

    /**
     * Consumes the purchase on a worker thread and reports to the listener on the calling thread.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    // The token read from the purchase JSON names the purchase to consume.
                    int response = service.consumePurchase(3, context.getPackageName(), purchase.token);
                    result = new IabResult(response, response == RESPONSE_OK
                            ? "Consumed " + purchase.sku : "Error consuming " + purchase.sku);
                } catch (RemoteException e) {
                    result = new IabResult(ERROR_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.sku);
                }
                final IabResult finalResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(finalResult);
                    }
                });
            }
        }).start();
    }

    // SHA1withRSA over the UTF-8 bytes of the purchase JSON, with the Base64 X.509 public key.
    // A missing key, data or signature, or a key that can't be read, counts as invalid.
    private boolean isSignatureValid(String signedData, String signature) {
        // Missing input is reported as invalid rather than thrown.
        if (base64PublicKey == null || signedData == null || signature == null) return false;
        try {
            // The key is decoded and parsed on every call, and a malformed Base64 string throws
            // IllegalArgumentException.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The bytes must be exactly the ones that were signed, so the unchanged JSON string is
            // encoded as UTF-8.
            verifier.update(signedData.getBytes(Charset.forName("UTF-8")));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }
}

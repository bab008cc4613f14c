// Stand-in for the Play Store billing service: it answers as the store of a user who has bought
// nothing. Billing is supported, no purchase is owned, every buy request is refused and
// consuming an item that is not owned fails. Only a test's own calls to addOwnedPurchase and
// addProduct make it report a purchase or an item's details.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingServiceStandIn extends IInAppBillingService.Stub {

    private static final int RESULT_OK = 0;
    // ITEM_UNAVAILABLE ("requested product is not available for purchase"): this stand-in sells
    // nothing, and the code is neither success nor "already owned".
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final ArrayList<String> ownedSkus = new ArrayList<>();
    private final ArrayList<String> ownedData = new ArrayList<>();
    private final ArrayList<String> ownedSignatures = new ArrayList<>();
    private final ArrayList<String> ownedTokens = new ArrayList<>();
    private final Map<String, String> catalogue = new LinkedHashMap<>();

    /** Makes the store report the purchase; its productId and purchaseToken are read from the JSON. */
    public void addOwnedPurchase(String purchaseJson, String signature) throws JSONException {
        JSONObject purchase = new JSONObject(purchaseJson);
        ownedSkus.add(purchase.getString("productId"));
        ownedTokens.add(purchase.optString("purchaseToken"));
        ownedData.add(purchaseJson);
        ownedSignatures.add(signature);
    }

    /** Puts an in-app product with its price in the catalogue that getSkuDetails answers from. */
    public void addProduct(String sku, String price) {
        catalogue.put(sku, price);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (catalogue.containsKey(sku)) {
                Map<String, String> item = new HashMap<>();
                item.put("productId", sku);
                item.put("type", type);
                item.put("price", catalogue.get(sku));
                details.add(new JSONObject(item).toString());
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(ownedSkus));
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(ownedData));
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(ownedSignatures));
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        int i = ownedTokens.indexOf(purchaseToken);
        if (i < 0) {
            return RESULT_ITEM_NOT_OWNED;
        }
        ownedSkus.remove(i);
        ownedTokens.remove(i);
        ownedData.remove(i);
        ownedSignatures.remove(i);
        return RESULT_OK;
    }
}

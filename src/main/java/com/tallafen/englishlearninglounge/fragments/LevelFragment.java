/*
 * Shows the list of levels and sells access to them through in-app billing. Every owned product
 * and unlocked level is kept as a true flag in the private "learning_app" preferences. Buy buttons
 * start IabHelper's purchase flow, which reaches purchaseFinishedListener through
 * onActivityResult, and grantPurchase then writes the flags. The restore button binds the billing
 * service directly, and RestorePurchasesTask reads owned items off the main thread and writes the
 * same flags. After a grant or restore, the disable methods grey out each button whose pack key is
 * stored.
 */
package com.tallafen.englishlearninglounge.fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.tallafen.englishlearninglounge.R;
import com.tallafen.englishlearninglounge.UnitActivity;
import com.tallafen.englishlearninglounge.adapter.CategoryAdapter;
import com.tallafen.englishlearninglounge.purchaseUtils.IabHelper;
import com.tallafen.englishlearninglounge.purchaseUtils.IabResult;
import com.tallafen.englishlearninglounge.purchaseUtils.Purchase;
import com.tallafen.englishlearninglounge.utils.AppConfig;
import com.tallafen.englishlearninglounge.utils.Category;
import com.tallafen.englishlearninglounge.utils.DatabaseManager;
import com.tallafen.englishlearninglounge.utils.SpacingItemDecoration;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class LevelFragment extends Fragment {
    private SharedPreferences preferences;
    private RecyclerView levelList;
    private ArrayList<Category> levels;
    private CategoryAdapter levelAdapter;
    private Handler handler = new Handler();
    /**
     * Each buy button sets this just before launching its flow, and each click overwrites it. As a
     * result, purchaseFinishedListener only grants the SKU launched most recently.
     */
    private String pendingSku = "";
    private Button unlockAllExamsButton;
    private Button lowerLevelsButton;
    private Button intermediateLevelsButton;
    private Button advancedLevelsButton;
    private Button restorePurchaseButton, unlockWholeAppButton;
    /**
     * Opened and closed around each read rather than held open; grantPurchase and
     * onServiceConnected reopen it on their own.
     */
    private DatabaseManager levelStore;

    /**
     * Holds a value only while the restore binding is connected. onPostExecute uses it being
     * non-null to decide whether to unbind.
     */
    private IInAppBillingService billingService;
    /**
     * Purchase results only reach purchaseFinishedListener if onActivityResult forwards them to
     * this helper.
     */
    private IabHelper iabHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.fragment_level, container, false);
        levelList = (RecyclerView) root_view.findViewById(R.id.recycler_view);

        unlockAllExamsButton = (Button) root_view.findViewById(R.id.button_unlock_all_exams);
        lowerLevelsButton = (Button) root_view.findViewById(R.id.button_lower_levels);
        intermediateLevelsButton = (Button) root_view.findViewById(R.id.button_intermediate_levels);
        advancedLevelsButton = (Button) root_view.findViewById(R.id.button_advanced_levels);
        restorePurchaseButton = (Button) root_view.findViewById(R.id.button_restore_purchase);
        unlockWholeAppButton = (Button) root_view.findViewById(R.id.button_unlock_whole_app);

        // One file holds both the pack keys and the per-level keys; the grants, the restore task
        // and every disable method read or write it.
        preferences = getActivity().getSharedPreferences(
                "learning_app", Context.MODE_PRIVATE);

        levelStore = DatabaseManager.getInstance(getActivity());

        // Runs before billing setup, so packs already recorded in preferences show greyed out from
        // the first frame. Each call checks only its own key, and disableOwnedButtons covers all
        // five buy buttons when the whole-app key is present.
        disableOwnedButtons();
        disableAllExamsButton();
        disableLowerLevelsButton();
        disableIntermediateButton();
        disableAdvancedButton();

        String base64EncodedPublicKey = getResources().getString(R.string.purchase_license_key);

        // Create the helper, passing it our context and the public key to verify signatures with
        iabHelper = new IabHelper(getActivity(), base64EncodedPublicKey);

        // Setup runs asynchronously and its result is only logged; no button is enabled or
        // disabled because of it.
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(final IabResult result) {

                if (!result.isSuccess()) {
                    logDebug("In-app Billing setup failed: " + result);
                } else {
                    logDebug("In-app Billing is set up OK");
                }
            }
        });

        levels = new ArrayList<>();
        levelStore.open();
        // The empty list is replaced by the one getCategories returns. Both the adapter and the
        // tap listener use this returned list, so a tapped position indexes the same entry the row
        // shows.
        levels = levelStore.getCategories();

        levelAdapter = new CategoryAdapter(getActivity(), levels);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        levelList.setNestedScrollingEnabled(false);
        levelList.setLayoutManager(layoutManager);
        levelList.addItemDecoration(new SpacingItemDecoration(5));
        levelList.setItemAnimator(new DefaultItemAnimator());
        levelList.setAdapter(levelAdapter);
        // The store is closed as soon as the categories are read; nothing else in onCreateView
        // reads it.
        levelStore.close();

        // Taps are caught by a touch listener on the RecyclerView, which passes the adapter
        // position of the touched row.
        levelList.addOnItemTouchListener(new CategoryAdapter.RecyclerItemClickListener(getActivity(), levelList, new CategoryAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                Bundle bundle = new Bundle();
                // Only the level's name travels to UnitActivity, which starts 200 ms later through
                // the shared handler.
                bundle.putString("level_name", levels.get(position).name);

                final Intent intent = new Intent(getActivity(), UnitActivity.class);
                intent.putExtras(bundle);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(intent);
                    }
                }, 200);

            }
        }));

        unlockAllExamsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every buy button follows this pattern: store the SKU in pendingSku, then launch
                // the flow with request code 1001 and a fixed payload naming the pack. If the
                // helper throws IllegalStateException, it is printed and the click does nothing
                // further.
                try {
                    pendingSku = "com.englishlearninglounge.allexam";
                    iabHelper.launchPurchaseFlow(getActivity(), pendingSku, 1001,
                            purchaseFinishedListener, "unlock_all_exams");
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });

        lowerLevelsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    pendingSku = "com.englishlearninglounge.alllowerlevel";
                    iabHelper.launchPurchaseFlow(getActivity(), pendingSku, 1001,
                            purchaseFinishedListener, "unlock_lower_levels_exams");
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });

        intermediateLevelsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    pendingSku = "com.englishlearninglounge.intermediate";
                    iabHelper.launchPurchaseFlow(getActivity(), pendingSku, 1001,
                            purchaseFinishedListener, "unlock_intermediate_exams");
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });

        advancedLevelsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    pendingSku = "com.englishlearninglounge.advanced";
                    iabHelper.launchPurchaseFlow(getActivity(), pendingSku, 1001,
                            purchaseFinishedListener, "unlock_advanced_exams");
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });

        restorePurchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restore bypasses IabHelper: it binds the billing service itself, and the work
                // continues in serviceConnection and RestorePurchasesTask.
                bindBillingService();
            }
        });

        unlockWholeAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    pendingSku = "com.englishlearninglounge.wholeapp";
                    iabHelper.launchPurchaseFlow(getActivity(), pendingSku, 1001,
                            purchaseFinishedListener, "unlock_whole_app");
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });

        return root_view;
    }

    /**
     * Binds by the billing service's action string. setPackage is needed because Android refuses
     * implicit service intents, and BIND_AUTO_CREATE starts the service if it is not running. When
     * the bind completes, serviceConnection takes over.
     */
    private void bindBillingService() {
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        getActivity().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Called when the purchase flow ends. A failure shows the helper's message in a toast. A
     * success is granted only when the returned SKU equals pendingSku; a null purchase, or one for
     * a different SKU, changes nothing.
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                logDebug("Purchase Error Result " + result.toString());
                Toast.makeText(getActivity(), "Purchase Error Result " + result.message, Toast.LENGTH_SHORT).show();
                // Item already owned: restore it from the owned purchases
                if (result.response == 7) {
                    bindBillingService();
                }
            } else if (purchase != null && purchase.sku.equals(pendingSku)) {
                Toast.makeText(getActivity(), "You have bought the " + purchase.sku + ". Excellent choice, adventurer!",
                        Toast.LENGTH_SHORT).show();
                grantPurchase(purchase.sku);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        logDebug("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Guards results that arrive when no helper was created; in that case, the superclass
        // never sees them either.
        if (iabHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the helper, so pass it on
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            logDebug("onActivityResult handled by IABUtil.");
            // 1001 is the request code every buy button passes, so this branch covers all five
            // packs and only logs.
            if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
                // The successful purchase is handled by purchaseFinishedListener
                logDebug("Purchase result passed to purchaseFinishedListener.");
            }
        }
    }

    /**
     * Saves sku as owned, then expands a pack SKU into the level SKUs it covers. It does this by
     * substring tests on the names returned by getSkus, then greys out that pack's button. Pack
     * SKUs are compared case-insensitively. Any other SKU only gets its own flag. Every flag is a
     * separate edit and apply(), so each write is queued on its own.
     */
    private void grantPurchase(String sku) {
        //Save purchase in prefs
        preferences.edit().putBoolean(sku, true).apply();

        // The whole-app pack sets every level flag plus the four pack flags and removeads, so each
        // pack also reads as owned on its own.
        if (sku.equalsIgnoreCase("com.englishlearninglounge.wholeapp")) {
            levelStore.open();
            ArrayList<String> levelNames = levelStore.getSkus();
            levelStore.close();

            for (int i = 0; i < levelNames.size(); i++) {
                preferences.edit().putBoolean(levelNames.get(i), true).apply();
            }

            //Mark all packs as bought
            preferences.edit().putBoolean("com.englishlearninglounge.allexam", true).apply();
            preferences.edit().putBoolean("com.englishlearninglounge.alllowerlevel", true).apply();
            preferences.edit().putBoolean("com.englishlearninglounge.intermediate", true).apply();
            preferences.edit().putBoolean("com.englishlearninglounge.advanced", true).apply();
            preferences.edit().putBoolean("com.englishlearninglounge.removeads", true).apply();

            // This works because the wholeapp key was written at the top of the method; it greys
            // out all five buy buttons.
            disableOwnedButtons();
        } else if (sku.equalsIgnoreCase("com.englishlearninglounge.allexam")) {
            levelStore.open();
            ArrayList<String> levelNames = levelStore.getSkus();
            levelStore.close();
            for (int i = 0; i < levelNames.size(); i++) {
                // A level SKU qualifies if any of the five substrings appears anywhere in it.
                if (levelNames.get(i).contains("fce") || levelNames.get(i).contains("caeadvanced")
                        || levelNames.get(i).contains("cpep") || levelNames.get(i).contains("ielts")
                        || levelNames.get(i).contains("tofel")) {
                    preferences.edit().putBoolean(levelNames.get(i), true).apply();
                }
            }

            disableAllExamsButton();
        } else if (sku.equalsIgnoreCase("com.englishlearninglounge.alllowerlevel")) {
            levelStore.open();
            ArrayList<String> levelNames = levelStore.getSkus();
            levelStore.close();

            for (int i = 0; i < levelNames.size(); i++) {
                // Any name containing "firstwords", "beginner" or "elementary" is unlocked.
                if (levelNames.get(i).contains("firstwords")
                        || levelNames.get(i).contains("beginner") || levelNames.get(i).contains("elementary")) {
                    preferences.edit().putBoolean(levelNames.get(i), true).apply();
                }
            }

            disableLowerLevelsButton();
        } else if (sku.equalsIgnoreCase("com.englishlearninglounge.intermediate")) {
            levelStore.open();
            ArrayList<String> levelNames = levelStore.getSkus();
            levelStore.close();
            for (int i = 0; i < levelNames.size(); i++) {
                // "preintermediate" already contains "intermediate", so both preintermediate and
                // plain intermediate names pass. "upperintermediate" also contains "intermediate"
                // and is excluded explicitly, leaving it to the advanced pack.
                if ((levelNames.get(i).contains("preintermediate")
                        || levelNames.get(i).contains("intermediate"))
                        && !levelNames.get(i).contains("upperintermediate")) {
                    preferences.edit().putBoolean(levelNames.get(i), true).apply();
                }
            }

            disableIntermediateButton();
        } else if (sku.equalsIgnoreCase("com.englishlearninglounge.advanced")) {
            levelStore.open();
            ArrayList<String> levelNames = levelStore.getSkus();
            levelStore.close();
            for (int i = 0; i < levelNames.size(); i++) {
                // Any name containing "advanced" matches, which includes names containing
                // "caeadvanced" that the exams pack also covers.
                if (levelNames.get(i).contains("upperintermediate")
                        || levelNames.get(i).contains("advanced")) {
                    preferences.edit().putBoolean(levelNames.get(i), true).apply();
                }
            }

            disableAdvancedButton();
        }

    }

    /**
     * Runs on the main thread when the bind completes. It reads the level SKUs there, keeps the
     * binder as billingService, and hands the list to RestorePurchasesTask so the remote query
     * runs off the main thread.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            levelStore.open();
            ArrayList<String> levelNames = levelStore.getSkus();
            levelStore.close();
            billingService = IInAppBillingService.Stub.asInterface(service);
            // THREAD_POOL_EXECUTOR runs the task beside other AsyncTasks instead of waiting in the
            // default serial queue; the empty array fills the unused params.
            new RestorePurchasesTask(levelNames).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared when the connection drops, so onPostExecute then skips unbinding.
            billingService = null;
        }
    };

    // Queries owned in-app items and unlocks the matching levels
    private class RestorePurchasesTask extends AsyncTask {
        /**
         * Read on the main thread before the task starts, so doInBackground never touches the
         * database.
         */
        ArrayList<String> levelNames;

        RestorePurchasesTask(ArrayList<String> levelNames) {
            this.levelNames = levelNames;
        }

        /**
         * Parses each owned purchase and writes its SKU flag, expanding packs into level flags as
         * grantPurchase does. It also has a branch for each single-level expansion pack, which
         * grantPurchase lacks. It returns the purchase list's text, an empty string when the
         * response code is not 0 or the list is absent, or the exception message on a remote or
         * JSON error.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            String response = "";
            try {
                // Uses version 3 of the billing API and "inapp" items only. The null continuation
                // token asks for the list from its start, and only this one response is read.
                Bundle ownedItems = billingService.getPurchases(3,
                        getActivity().getPackageName(), "inapp", null);
                // 0 is the billing API's success code; any other value skips parsing and leaves
                // response empty.
                int responseCode = ownedItems.getInt("RESPONSE_CODE");

                logDebug(ownedItems.toString());
                logDebug("Response Code " + responseCode);
                if (responseCode == 0) {
                    // Each element is one purchase as JSON text; its productId field holds the
                    // SKU.
                    ArrayList<String> ownedSkus =
                            ownedItems.getStringArrayList(
                                    "INAPP_PURCHASE_DATA_LIST");

                    if (ownedSkus != null) {
                        for (int i = 0; i < ownedSkus.size(); ++i) {
                            String currentData = ownedSkus.get(i);

                            // A malformed entry throws JSONException, which ends the loop; flags
                            // written for earlier entries stay in place.
                            JSONObject dataObject = new JSONObject(currentData);
                            if (dataObject.has("productId")) {
                                String currentSku = dataObject.getString("productId");

                                logDebug("owned items SKU: " + currentSku);

                                // The SKU's own flag is written before any branch, so the disable
                                // methods later see pack keys directly.
                                preferences.edit().putBoolean(currentSku, true).apply();

                                // Same expansion as grantPurchase. No buttons are touched here
                                // because this runs off the main thread; onPostExecute does the
                                // button work.
                                if (currentSku.equalsIgnoreCase("com.englishlearninglounge.wholeapp")) {

                                    for (int j = 0; j < levelNames.size(); j++) {
                                        preferences.edit().putBoolean(levelNames.get(j), true).apply();
                                    }

                                    preferences.edit().putBoolean("com.englishlearninglounge.allexam", true).apply();
                                    preferences.edit().putBoolean("com.englishlearninglounge.alllowerlevel", true).apply();
                                    preferences.edit().putBoolean("com.englishlearninglounge.intermediate", true).apply();
                                    preferences.edit().putBoolean("com.englishlearninglounge.advanced", true).apply();
                                    preferences.edit().putBoolean("com.englishlearninglounge.removeads", true).apply();
                                } else if (currentSku.equalsIgnoreCase("com.englishlearninglounge.allexam")) {
                                    for (int j = 0; j < levelNames.size(); j++) {
                                        if (levelNames.get(j).contains("fce") || levelNames.get(j).contains("caeadvanced")
                                                || levelNames.get(j).contains("cpep") || levelNames.get(j).contains("ielts")
                                                || levelNames.get(j).contains("tofel")) {
                                            preferences.edit().putBoolean(levelNames.get(j), true).apply();
                                        }
                                    }
                                } else if (currentSku.equalsIgnoreCase("com.englishlearninglounge.alllowerlevel")) {
                                    for (int j = 0; j < levelNames.size(); j++) {
                                        if (levelNames.get(j).contains("firstwords")
                                                || levelNames.get(j).contains("beginner") || levelNames.get(j).contains("elementary")) {
                                            preferences.edit().putBoolean(levelNames.get(j), true).apply();
                                        }
                                    }
                                } else if (currentSku.equalsIgnoreCase("com.englishlearninglounge.intermediate")) {
                                    for (int j = 0; j < levelNames.size(); j++) {
                                        if ((levelNames.get(j).contains("preintermediate")
                                                || levelNames.get(j).contains("intermediate"))
                                                && !levelNames.get(j).contains("upperintermediate")) {
                                            preferences.edit().putBoolean(levelNames.get(j), true).apply();
                                        }
                                    }
                                } else if (currentSku.equalsIgnoreCase("com.englishlearninglounge.advanced")) {
                                    for (int j = 0; j < levelNames.size(); j++) {
                                        if (levelNames.get(j).contains("upperintermediate")
                                                || levelNames.get(j).contains("advanced")) {
                                            preferences.edit().putBoolean(levelNames.get(j), true).apply();
                                        }
                                    }
                                } else if (currentSku.equalsIgnoreCase("com.englishlearninglounge.advancedexpansionpack")) {
                                    // Each expansion pack unlocks one family by substring. For
                                    // example, "advanced" here also matches names containing
                                    // "caeadvanced".
                                    for (int j = 0; j < levelNames.size(); j++) {
                                        if (levelNames.get(j).contains("advanced")) {
                                            preferences.edit().putBoolean(levelNames.get(j), true).apply();
                                        }
                                    }
                                } else if (currentSku.equalsIgnoreCase("com.englishlearninglounge.beginnerexpansionpack")) {
                                    for (int j = 0; j < levelNames.size(); j++) {
                                        if (levelNames.get(j).contains("beginner")) {
                                            preferences.edit().putBoolean(levelNames.get(j), true).apply();
                                        }
                                    }
                                } else if (currentSku.equalsIgnoreCase("com.englishlearninglounge.caeadvancedexpansionpack")) {
                                    for (int j = 0; j < levelNames.size(); j++) {
                                        if (levelNames.get(j).contains("caeadvanced")) {
                                            preferences.edit().putBoolean(levelNames.get(j), true).apply();
                                        }
                                    }
                                } else if (currentSku.equalsIgnoreCase("com.englishlearninglounge.cpepexpansionpack")) {
                                    for (int j = 0; j < levelNames.size(); j++) {
                                        // Any name containing "cpe" matches, a wider test than the
                                        // "cpep" used by the exams pack.
                                        if (levelNames.get(j).contains("cpe")) {
                                            preferences.edit().putBoolean(levelNames.get(j), true).apply();
                                        }
                                    }
                                } else if (currentSku.equalsIgnoreCase("com.englishlearninglounge.elementaryexpansionpack")) {
                                    for (int j = 0; j < levelNames.size(); j++) {
                                        if (levelNames.get(j).contains("elementary")) {
                                            preferences.edit().putBoolean(levelNames.get(j), true).apply();
                                        }
                                    }
                                } else if (currentSku.equalsIgnoreCase("com.englishlearninglounge.fceexpansionpack")) {
                                    for (int j = 0; j < levelNames.size(); j++) {
                                        if (levelNames.get(j).contains("fce")) {
                                            preferences.edit().putBoolean(levelNames.get(j), true).apply();
                                        }
                                    }
                                } else if (currentSku.equalsIgnoreCase("com.englishlearninglounge.firstwordsexpansionpack")) {
                                    for (int j = 0; j < levelNames.size(); j++) {
                                        if (levelNames.get(j).contains("firstwords")) {
                                            preferences.edit().putBoolean(levelNames.get(j), true).apply();
                                        }
                                    }
                                } else if (currentSku.equalsIgnoreCase("com.englishlearninglounge.ieltsexpansionpack")) {
                                    for (int j = 0; j < levelNames.size(); j++) {
                                        if (levelNames.get(j).contains("ielts")) {
                                            preferences.edit().putBoolean(levelNames.get(j), true).apply();
                                        }
                                    }
                                } else if (currentSku.equalsIgnoreCase("com.englishlearninglounge.intermediateexpansionpack")) {
                                    for (int j = 0; j < levelNames.size(); j++) {
                                        // Unlike the intermediate pack, this branch also excludes
                                        // "preintermediate" names, leaving only plain intermediate
                                        // ones.
                                        if (levelNames.get(j).contains("intermediate") && !levelNames.get(j).contains("preintermediate")
                                                && !levelNames.get(j).contains("upperintermediate")) {
                                            preferences.edit().putBoolean(levelNames.get(j), true).apply();
                                        }
                                    }
                                } else if (currentSku.equalsIgnoreCase("com.englishlearninglounge.preintermediateexpansionpack")) {
                                    for (int j = 0; j < levelNames.size(); j++) {
                                        // "upperintermediate" does not contain "preintermediate",
                                        // so no exclusion is needed here.
                                        if (levelNames.get(j).contains("preintermediate")) {
                                            preferences.edit().putBoolean(levelNames.get(j), true).apply();
                                        }
                                    }
                                } else if (currentSku.equalsIgnoreCase("com.englishlearninglounge.tofelexpansionpack")) {
                                    for (int j = 0; j < levelNames.size(); j++) {
                                        if (levelNames.get(j).contains("tofel")) {
                                            preferences.edit().putBoolean(levelNames.get(j), true).apply();
                                        }
                                    }
                                } else if (currentSku.equalsIgnoreCase("com.englishlearninglounge.upperintermediateexpansionpack")) {
                                    for (int j = 0; j < levelNames.size(); j++) {
                                        if (levelNames.get(j).contains("upperintermediate")) {
                                            preferences.edit().putBoolean(levelNames.get(j), true).apply();
                                        }
                                    }
                                }
                            }
                        }
                        // This text only ends up in onPostExecute's log line.
                        response = ownedSkus.toString();
                    }
                }
                if (response == null) {
                    response = "";
                }
            } catch (RemoteException | JSONException e) {
                e.printStackTrace();
                // The message is returned for logging only; flags written before the failure are
                // kept.
                response = e.getMessage();
            }

            return response;
        }

        /**
         * Runs back on the main thread. It repeats every disable check against the flags just
         * written, then unbinds only while billingService is set, ending the binding that
         * bindBillingService made.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            logDebug("onPostExecute: " + o);
            disableOwnedButtons();
            disableAllExamsButton();
            disableLowerLevelsButton();
            disableIntermediateButton();
            disableAdvancedButton();
            if (billingService != null) getActivity().unbindService(serviceConnection);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Uses contains, so the key's presence counts as owned, whatever value is stored. It greys all
     * five buy buttons to half alpha and turns off both enabled and clickable, while the restore
     * button stays usable. Nothing in this class re-enables a button.
     */
    private void disableOwnedButtons() {
        if (preferences.contains("com.englishlearninglounge.wholeapp")) {
            unlockAllExamsButton.setEnabled(false);
            unlockAllExamsButton.setAlpha(.5f);
            unlockAllExamsButton.setClickable(false);

            lowerLevelsButton.setEnabled(false);
            lowerLevelsButton.setAlpha(.5f);
            lowerLevelsButton.setClickable(false);

            intermediateLevelsButton.setEnabled(false);
            intermediateLevelsButton.setAlpha(.5f);
            intermediateLevelsButton.setClickable(false);

            advancedLevelsButton.setEnabled(false);
            advancedLevelsButton.setAlpha(.5f);
            advancedLevelsButton.setClickable(false);

            unlockWholeAppButton.setEnabled(false);
            unlockWholeAppButton.setAlpha(.5f);
            unlockWholeAppButton.setClickable(false);
        }
    }

    /**
     * Each single-pack method greys only its own button and ignores the wholeapp key;
     * disableOwnedButtons handles that key.
     */
    private void disableAllExamsButton() {
        if (preferences.contains("com.englishlearninglounge.allexam")) {
            unlockAllExamsButton.setEnabled(false);
            unlockAllExamsButton.setAlpha(.5f);
            unlockAllExamsButton.setClickable(false);
        }
    }

    private void disableLowerLevelsButton() {
        if (preferences.contains("com.englishlearninglounge.alllowerlevel")) {
            lowerLevelsButton.setEnabled(false);
            lowerLevelsButton.setAlpha(.5f);
            lowerLevelsButton.setClickable(false);
        }
    }

    private void disableIntermediateButton() {
        if (preferences.contains("com.englishlearninglounge.intermediate")) {
            intermediateLevelsButton.setEnabled(false);
            intermediateLevelsButton.setAlpha(.5f);
            intermediateLevelsButton.setClickable(false);
        }
    }

    private void disableAdvancedButton() {
        if (preferences.contains("com.englishlearninglounge.advanced")) {
            advancedLevelsButton.setEnabled(false);
            advancedLevelsButton.setAlpha(.5f);
            advancedLevelsButton.setClickable(false);
        }
    }

    /**
     * Writes at error level under the class's simple name, and only when AppConfig.debug is true.
     * Being static lets the listener, the task and the lifecycle methods all share it.
     */
    private static void logDebug(String message) {
        if (AppConfig.debug) {
            Log.e(LevelFragment.class.getSimpleName(), message);
        }
    }
}

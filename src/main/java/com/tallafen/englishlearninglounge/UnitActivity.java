/*
 * Lists the units of one level, opens a unit's test list when the unit is free or already
 * unlocked, and otherwise starts an in-app purchase for it. The level comes from the launching
 * intent's "level_name" extra. Unlock state lives in the "learning_app" shared preferences, as
 * keys named after product SKUs. A purchase started from a click comes back through
 * onActivityResult, which passes it to the billing helper and then reads purchaseVerified, a flag
 * only purchaseListener sets; a successful result goes to unlockProduct, which marks SKUs in
 * preferences and reloads the list. The ad shows only while no
 * "com.englishlearninglounge.removeads" key exists and the device is connected.
 */
package com.tallafen.englishlearninglounge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.tallafen.englishlearninglounge.adapter.UnitAdapter;
import com.tallafen.englishlearninglounge.purchaseUtils.IabHelper;
import com.tallafen.englishlearninglounge.purchaseUtils.IabResult;
import com.tallafen.englishlearninglounge.purchaseUtils.Inventory;
import com.tallafen.englishlearninglounge.purchaseUtils.Purchase;
import com.tallafen.englishlearninglounge.utils.AppConfig;
import com.tallafen.englishlearninglounge.utils.ConnectivityReceiver;
import com.tallafen.englishlearninglounge.utils.DatabaseManager;
import com.tallafen.englishlearninglounge.utils.Product;
import com.tallafen.englishlearninglounge.utils.SpacingItemDecoration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the connectivity listener so the ad banner can be shown or hidden as the connection
 * comes and goes.
 */
public class UnitActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityListener {

    private RecyclerView recyclerView;
    private UnitAdapter adapter;
    /**
     * The same list object the adapter holds; unlockProduct refills it in place, so the adapter
     * never needs a new list.
     */
    private ArrayList<Product> units;
    private DatabaseManager dataManager;
    /**
     * Kept after onCreate so unlockProduct can reload the units of the same level.
     */
    private Bundle extras;
    private AdView adView;
    /**
     * Created with the activity on the main thread, so delayed runnables posted here run on that
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * Access checks test whether a SKU key is present with contains, never its boolean value.
     */
    private SharedPreferences prefs;
    /**
     * Set to null in onDestroy; onActivityResult checks for that before using it.
     */
    private IabHelper billingHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit);

        Toolbar toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recycler_view);

        // The launching intent must carry extras with "level_name"; if it has no extras, getExtras
        // returns null and the next line throws.
        extras = getIntent().getExtras();
        toolbar.setTitle(extras.getString("level_name"));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        adView = findViewById(R.id.ad_view);
        prefs = getSharedPreferences("learning_app", Context.MODE_PRIVATE);

        dataManager = DatabaseManager.getInstance(getApplicationContext());

        String key = getResources().getString(R.string.purchase_license_key);
        billingHelper = new IabHelper(getApplicationContext(), key);
        // Setup finishes asynchronously and its callback only logs the outcome, so nothing here
        // waits for billing to be ready.
        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public final void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    logMessage("In-app Billing setup failed: " + result);
                } else {
                    logMessage("In-app Billing is set up OK");
                }
            }
        });

        // Replaced by the next line's result; the adapter is built on the list that getUnits
        // returns.
        units = new ArrayList<>();
        // The database is open only while the units are read, and it is closed once the adapter is
        // set up; unlockProduct repeats this open and close pattern.
        dataManager.open();
        units = dataManager.getUnits(extras.getString("level_name"));

        adapter = new UnitAdapter(getApplicationContext(), units);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        // Adds 5 units of spacing between rows.
        recyclerView.addItemDecoration(new SpacingItemDecoration(5));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        dataManager.close();

        // Clicks arrive as adapter positions, and these index units directly.
        recyclerView.addOnItemTouchListener(new UnitAdapter.UnitClickListener(getApplicationContext(),
                recyclerView, new UnitAdapter.OnUnitClickListener() {
            @Override
            public void onItemClick(int position) {
                Product unit = units.get(position);
                // A unit is open when its SKU is the literal "free" or its SKU key exists in
                // preferences, so any key written by unlockProduct opens it; unit.sku must be
                // non-null.
                if (unit.sku.equals("free") || prefs.contains(unit.sku)) {
                    Bundle bundle = new Bundle();
                    // The title is built from the number; unit 3 gives "Unit 3".
                    bundle.putString("unit_name", "Unit " + unit.unitNo);
                    bundle.putInt("unit_no", unit.unitNo);
                    bundle.putString("level_name", unit.levelName);

                    final Intent intent = new Intent(getApplicationContext(), TestListActivity.class);
                    intent.putExtras(bundle);
                    // The test list opens 200 ms after the click rather than at once.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(intent);
                        }
                    }, 200);
                } else {
                    try {
                        // Recorded before the launch so the purchase and inventory listeners know
                        // which SKU this flow is about; request code 1001 is matched again in
                        // onActivityResult.
                        pendingSku = unit.sku;
                        billingHelper.launchPurchaseFlow(UnitActivity.this, pendingSku,
                                1001, purchaseListener, unit.payload);
                    } catch (IllegalStateException e) {
                        // A failed launch is only printed; no purchase starts and nothing is
                        // unlocked.
                        e.printStackTrace();
                    }
                }
            }
        }));
    }

    /**
     * Holds the SKU of the most recent purchase launch and is overwritten by every click on a
     * locked unit.
     */
    private String pendingSku = "";
    // Whether the purchase flow that just ended gave a purchase whose signature verified
    private boolean purchaseVerified;

    /**
     * Runs when a purchase flow ends and records its success in purchaseVerified, which
     * onActivityResult needs before it unlocks anything.
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseListener
            = new IabHelper.OnIabPurchaseFinishedListener() {

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            purchaseVerified = result.isSuccess();
            if (result.isFailure()) {
                logMessage("Purchase Error Result " + result.toString());
                Toast.makeText(getApplicationContext(), "Purchase Error Result " + result.message, Toast.LENGTH_SHORT).show();
                // 7: item already owned
                if (result.response == 7) {
                    // This path unlocks the remembered SKU directly, without the purchase JSON
                    // that onActivityResult parses.
                    unlockProduct(pendingSku);
                }
            } else if (purchase.sku.equals(pendingSku)) {
            }
        }

    };

    /**
     * On success, finds the purchase for pendingSku in the returned inventory and consumes it,
     * which hands control to consumeListener.
     */
    IabHelper.QueryInventoryFinishedListener inventoryListener
            = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            if (result.isFailure()) {
                logMessage("Query Inventory Error Result " + result.toString());
            } else {
                Purchase purchase = inv.getPurchase(pendingSku);
                billingHelper.consumeAsync(purchase, consumeListener);
            }
        }
    };

    /**
     * Only reports the consume outcome by toast and log; it never changes preferences.
     */
    IabHelper.OnConsumeFinishedListener consumeListener
            = new IabHelper.OnConsumeFinishedListener() {

        @Override
        public void onConsumeFinished(IabResult result) {
            if (result.isSuccess()) {
                logMessage("Purchase Success");
                Toast.makeText(getApplicationContext(), "Purchase Success", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Consume Error Result "
                        + result.toString(), Toast.LENGTH_SHORT).show();
                logMessage("Consume Error Result " + result.toString());
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        logMessage("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (billingHelper == null) {
            // After onDestroy the helper is gone, so late results are dropped here without
            // reaching super.
            return;
        }
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // A result the helper does not claim is not a billing result and goes to the normal
            // activity handling.
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            logMessage("onActivityResult handled by IABUtil.");
            if (requestCode == 1001) {
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                // Both the activity result and the listener's flag must be positive; if either is
                // not, nothing is unlocked.
                if (resultCode == RESULT_OK && purchaseVerified) {
                    try {
                        JSONObject jo = new JSONObject(purchaseData);
                        // The SKU that gets unlocked comes from the purchase JSON, not from
                        // pendingSku.
                        String productId = jo.getString("productId");
                        Toast.makeText(getApplicationContext(), "You have bought the " + productId + ". Excellent choice, adventurer!",
                                Toast.LENGTH_SHORT).show();
                        unlockProduct(productId);
                    } catch (JSONException e) {
                        // Malformed purchase data shows a toast and unlocks nothing.
                        Toast.makeText(getApplicationContext(), "Failed to parse purchase data.", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Marks the given SKU as owned. If the SKU is an expansion pack, it also marks every SKU in
     * the database whose text contains that pack's keyword, then reloads the current level so
     * newly opened units show. For example, the preintermediate pack marks each SKU containing
     * "preintermediate".
     */
    private void unlockProduct(String sku) {
        prefs.edit().putBoolean(sku, true).apply();
        dataManager.open();
        // The pack name is compared without regard to case, but the keyword matches below with
        // contains are case sensitive.
        if (sku.equalsIgnoreCase("com.englishlearninglounge.advancedexpansionpack")) {
            ArrayList<String> skus = dataManager.getSkus();
            for (int i = 0; i < skus.size(); i++) {
                if (skus.get(i).contains("advanced")) {
                    prefs.edit().putBoolean(skus.get(i), true).apply();
                }
            }
        } else if (sku.equalsIgnoreCase("com.englishlearninglounge.beginnerexpansionpack")) {
            ArrayList<String> skus = dataManager.getSkus();
            for (int i = 0; i < skus.size(); i++) {
                if (skus.get(i).contains("beginner")) {
                    prefs.edit().putBoolean(skus.get(i), true).apply();
                }
            }
        } else if (sku.equalsIgnoreCase("com.englishlearninglounge.caeadvancedexpansionpack")) {
            ArrayList<String> skus = dataManager.getSkus();
            for (int i = 0; i < skus.size(); i++) {
                if (skus.get(i).contains("caeadvanced")) {
                    prefs.edit().putBoolean(skus.get(i), true).apply();
                }
            }
        } else if (sku.equalsIgnoreCase("com.englishlearninglounge.cpepexpansionpack")) {
            ArrayList<String> skus = dataManager.getSkus();
            for (int i = 0; i < skus.size(); i++) {
                if (skus.get(i).contains("cpe")) {
                    prefs.edit().putBoolean(skus.get(i), true).apply();
                }
            }
        } else if (sku.equalsIgnoreCase("com.englishlearninglounge.elementaryexpansionpack")) {
            ArrayList<String> skus = dataManager.getSkus();
            for (int i = 0; i < skus.size(); i++) {
                if (skus.get(i).contains("elementary")) {
                    prefs.edit().putBoolean(skus.get(i), true).apply();
                }
            }
        } else if (sku.equalsIgnoreCase("com.englishlearninglounge.fceexpansionpack")) {
            ArrayList<String> skus = dataManager.getSkus();
            for (int i = 0; i < skus.size(); i++) {
                if (skus.get(i).contains("fce")) {
                    prefs.edit().putBoolean(skus.get(i), true).apply();
                }
            }
        } else if (sku.equalsIgnoreCase("com.englishlearninglounge.firstwordsexpansionpack")) {
            ArrayList<String> skus = dataManager.getSkus();
            for (int i = 0; i < skus.size(); i++) {
                if (skus.get(i).contains("firstwords")) {
                    prefs.edit().putBoolean(skus.get(i), true).apply();
                }
            }
        } else if (sku.equalsIgnoreCase("com.englishlearninglounge.ieltsexpansionpack")) {
            ArrayList<String> skus = dataManager.getSkus();
            for (int i = 0; i < skus.size(); i++) {
                if (skus.get(i).contains("ielts")) {
                    prefs.edit().putBoolean(skus.get(i), true).apply();
                }
            }
        } else if (sku.equalsIgnoreCase("com.englishlearninglounge.intermediateexpansionpack")) {
            ArrayList<String> skus = dataManager.getSkus();
            for (int i = 0; i < skus.size(); i++) {
                // The upper-intermediate and pre-intermediate SKUs also contain "intermediate", so
                // both are excluded here to keep this pack to plain intermediate units.
                if (skus.get(i).contains("intermediate") && !skus.get(i).contains("preintermediate")
                        && !skus.get(i).contains("upperintermediate")) {
                    prefs.edit().putBoolean(skus.get(i), true).apply();
                }
            }
        } else if (sku.equalsIgnoreCase("com.englishlearninglounge.preintermediateexpansionpack")) {
            ArrayList<String> skus = dataManager.getSkus();
            for (int i = 0; i < skus.size(); i++) {
                if (skus.get(i).contains("preintermediate")) {
                    prefs.edit().putBoolean(skus.get(i), true).apply();
                }
            }
        } else if (sku.equalsIgnoreCase("com.englishlearninglounge.tofelexpansionpack")) {
            ArrayList<String> skus = dataManager.getSkus();
            for (int i = 0; i < skus.size(); i++) {
                if (skus.get(i).contains("tofel")) {
                    prefs.edit().putBoolean(skus.get(i), true).apply();
                }
            }
        } else if (sku.equalsIgnoreCase("com.englishlearninglounge.upperintermediateexpansionpack")) {
            ArrayList<String> skus = dataManager.getSkus();
            for (int i = 0; i < skus.size(); i++) {
                if (skus.get(i).contains("upperintermediate")) {
                    prefs.edit().putBoolean(skus.get(i), true).apply();
                }
            }
        }
        // Refilled in place and then notified, so the adapter's reference stays valid and the list
        // redraws with the new access state.
        units.clear();
        units.addAll(dataManager.getUnits(extras.getString("level_name")));
        dataManager.close();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ad is loaded again on every resume unless the removeads key has been stored.
        if (!prefs.contains("com.englishlearninglounge.removeads")) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            // Registers this activity with the app's Application class so that
            // onConnectivityChanged can toggle the banner.
            Application.getInstance().setConnectivityListener(this);

            setAdVisible(ConnectivityReceiver.isConnected());
        } else {
            // With ads removed, the banner is hidden and no ad is requested.
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves exactly like the back button.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the billing helper; clearing the field then makes onActivityResult return
        // early.
        if (billingHelper != null) billingHelper.dispose();
        billingHelper = null;
    }

    @Override
    public final void onConnectivityChanged(boolean isConnected) {
        setAdVisible(isConnected);
    }

    /**
     * Changes only visibility; the ad itself is loaded in onResume.
     */
    private void setAdVisible(boolean visible) {
        if (visible) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    private static void logMessage(String message) {
        // Logs at error level under the activity's tag, and only when AppConfig.debug is set.
        if (AppConfig.debug) Log.e("UnitActivity", message);
    }

}

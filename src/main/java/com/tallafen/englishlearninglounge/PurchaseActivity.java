/*
 * Sells learning units through in-app billing and records what has been bought. onCreate sets up
 * the billing helper, loads all units from the database into a RecyclerView with sticky headers,
 * and starts a purchase flow when the user taps an unbought row. The purchase result arrives in
 * two places: purchaseListener stores whether the purchase succeeded, and onActivityResult reads
 * that flag, parses the purchase data and saves the bought SKU as a key in the "learning_app"
 * preferences. It also marks every unit of a bought expansion pack and then reloads the list. Ads
 * are hidden once the remove-ads SKU key exists.
 */
package com.tallafen.englishlearninglounge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.tallafen.englishlearninglounge.adapter.PurchaseAdapter;
import com.tallafen.englishlearninglounge.purchaseUtils.IabHelper;
import com.tallafen.englishlearninglounge.purchaseUtils.IabResult;
import com.tallafen.englishlearninglounge.purchaseUtils.Purchase;
import com.tallafen.englishlearninglounge.utils.AppConfig;
import com.tallafen.englishlearninglounge.utils.ConnectivityReceiver;
import com.tallafen.englishlearninglounge.utils.DatabaseManager;
import com.tallafen.englishlearninglounge.utils.Product;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityListener {

    /**
     * Kept as a field so the adapter observer can invalidate the headers whenever the data
     * changes.
     */
    StickyRecyclerHeadersDecoration decoration;
    /**
     * Same literal key that ProgressActivity checks in its own onResume.
     */
    private final static String SKU_REMOVE_ADS = "com.englishlearninglounge.removeads";
    private SharedPreferences prefs;

    /**
     * The SKU of the row whose purchase flow was last launched, compared against the purchased SKU
     * in purchaseListener.
     */
    private String pendingSku = "";
    // Whether the purchase flow that just ended gave a purchase whose signature verified
    private boolean purchaseVerified;
    private IabHelper billingHelper;
    private DatabaseManager dbHelper;
    private PurchaseAdapter adapter;
    private RecyclerView recyclerView;
    private AdView adView;
    /**
     * Replaced by the database list in onCreate before the adapter is built; from then on the
     * adapter holds this same list object, so it must only be changed in place.
     */
    private ArrayList<Product> products = new ArrayList<>();


    private static void logMessage(String message) {
        if (AppConfig.debug) {
            Log.e("PurchaseActivity", message);
        }
    }

    private void setAdVisible(boolean isVisible) {
        if (isVisible){
            adView.setVisibility(View.VISIBLE);
        }else{
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        setAdVisible(isConnected);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        logMessage("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (billingHelper == null) {
            return;
        }

        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            logMessage("onActivityResult handled by IABUtil.");

            // Must match the request code passed to launchPurchaseFlow in the row click handler.
            if (requestCode == 1001) {
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                // purchaseVerified holds whatever purchaseListener last set, so a successful
                // activity result still grants nothing unless the listener reported success.
                if (resultCode == RESULT_OK && purchaseVerified) {
                    try {
                        JSONObject jo = new JSONObject(purchaseData);
                        // The SKU is taken from the purchase JSON rather than from pendingSku, and
                        // it becomes the preferences key that marks the item as bought.
                        String sku = jo.getString("productId");
                        Toast.makeText(getApplicationContext(), "You have bought the " + sku + ". Excellent choice, adventurer!", Toast.LENGTH_SHORT).show();

                        prefs.edit().putBoolean(sku, true).apply();
                        // The database is opened only after parsing has succeeded, so a
                        // JSONException from the two parsing lines above never leaves it open.
                        dbHelper.open();

                        // if an expansion pack is bought, mark all of its units as bought
                        if (sku.equalsIgnoreCase("com.englishlearninglounge.advancedexpansionpack")) {
                            for (int i = 0; i < products.size(); i++) {
                                if (products.get(i).sku.contains("advanced")) {
                                    prefs.edit().putBoolean(products.get(i).sku, true).apply();

                                }
                            }

                        } else if (sku.equalsIgnoreCase("com.englishlearninglounge.beginnerexpansionpack")) {
                            for (int i = 0; i < products.size(); i++) {
                                if (products.get(i).sku.contains("beginner")) {
                                    prefs.edit().putBoolean(products.get(i).sku, true).apply();

                                }
                            }

                        } else if (sku.equalsIgnoreCase("com.englishlearninglounge.caeadvancedexpansionpack")) {
                            for (int i = 0; i < products.size(); i++) {
                                if (products.get(i).sku.contains("caeadvanced")) {
                                    prefs.edit().putBoolean(products.get(i).sku, true).apply();

                                }
                            }

                        } else if (sku.equalsIgnoreCase("com.englishlearninglounge.cpepexpansionpack")) {
                            for (int i = 0; i < products.size(); i++) {
                                if (products.get(i).sku.contains("cpe")) {
                                    prefs.edit().putBoolean(products.get(i).sku, true).apply();

                                }
                            }

                        } else if (sku.equalsIgnoreCase("com.englishlearninglounge.elementaryexpansionpack")) {
                            for (int i = 0; i < products.size(); i++) {
                                if (products.get(i).sku.contains("elementary")) {
                                    prefs.edit().putBoolean(products.get(i).sku, true).apply();

                                }
                            }

                        } else if (sku.equalsIgnoreCase("com.englishlearninglounge.fceexpansionpack")) {
                            for (int i = 0; i < products.size(); i++) {
                                if (products.get(i).sku.contains("fce")) {
                                    prefs.edit().putBoolean(products.get(i).sku, true).apply();

                                }
                            }

                        } else if (sku.equalsIgnoreCase("com.englishlearninglounge.firstwordsexpansionpack")) {
                            for (int i = 0; i < products.size(); i++) {
                                if (products.get(i).sku.contains("firstwords")) {
                                    prefs.edit().putBoolean(products.get(i).sku, true).apply();

                                }
                            }

                        } else if (sku.equalsIgnoreCase("com.englishlearninglounge.ieltsexpansionpack")) {
                            for (int i = 0; i < products.size(); i++) {
                                if (products.get(i).sku.contains("ielts")) {
                                    prefs.edit().putBoolean(products.get(i).sku, true).apply();

                                }
                            }

                        } else if (sku.equalsIgnoreCase("com.englishlearninglounge.intermediateexpansionpack")) {
                            for (int i = 0; i < products.size(); i++) {
                                // "intermediate" is also a substring of "preintermediate" and
                                // "upperintermediate", so those are excluded to mark only the
                                // plain intermediate units.
                                if (products.get(i).sku.contains("intermediate") && !products.get(i).sku.contains("preintermediate") && !products.get(i).sku.contains("upperintermediate")) {
                                    prefs.edit().putBoolean(products.get(i).sku, true).apply();

                                }
                            }

                        } else if (sku.equalsIgnoreCase("com.englishlearninglounge.preintermediateexpansionpack")) {
                            for (int i = 0; i < products.size(); i++) {
                                if (products.get(i).sku.contains("preintermediate")) {
                                    prefs.edit().putBoolean(products.get(i).sku, true).apply();

                                }
                            }

                        } else if (sku.equalsIgnoreCase("com.englishlearninglounge.tofelexpansionpack")) {
                            for (int i = 0; i < products.size(); i++) {
                                if (products.get(i).sku.contains("tofel")) {
                                    prefs.edit().putBoolean(products.get(i).sku, true).apply();

                                }
                            }

                        } else if (sku.equalsIgnoreCase("com.englishlearninglounge.upperintermediateexpansionpack")) {
                            for (int i = 0; i < products.size(); i++) {
                                if (products.get(i).sku.contains("upperintermediate")) {
                                    prefs.edit().putBoolean(products.get(i).sku, true).apply();

                                }
                            }

                        }


                        // clear and addAll refill the list object the adapter already holds, and
                        // notifyDataSetChanged then fires the observer that refreshes the sticky
                        // headers.
                        products.clear();
                        products.addAll(dbHelper.getAllUnits());
                        dbHelper.close();
                        adapter.notifyDataSetChanged();


                    } catch (JSONException e) {
                        Toast.makeText(getApplicationContext(), "Failed to parse purchase data.", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // enabling action bar app icon as up button
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        adView = (AdView) findViewById(R.id.ad_view);
        prefs = getSharedPreferences("learning_app", Context.MODE_PRIVATE);
        dbHelper = DatabaseManager.getInstance(getApplicationContext());
        String licenseKey = getResources().getString(R.string.purchase_license_key);
        billingHelper = new IabHelper(getApplicationContext(), licenseKey);
        // Setup completes asynchronously and its result is only logged; the row click handler does
        // not check whether setup succeeded.
        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(final IabResult result) {
                if (!result.isSuccess()) {
                    logMessage("In-app Billing setup failed: " + result);

                } else {
                    logMessage("In-app Billing is set up OK");

                }

            }
        });

        dbHelper.open();
        // Must run before the adapter is created, because the adapter keeps a reference to this
        // list.
        products = dbHelper.getAllUnits();
        dbHelper.close();

        adapter = new PurchaseAdapter(getApplicationContext(), products);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        decoration = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(decoration);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // register for changes (using that decoration)
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                decoration.invalidateHeaders();
            }
        });


        // row click listener
        recyclerView.addOnItemTouchListener(new PurchaseAdapter.RecyclerTouchListener(this, new PurchaseAdapter.RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The touch position indexes straight into products, which matches the adapter's
                // order because both use the same list.
                Product product = products.get(position);
                // A "free" SKU or any SKU already stored as a preferences key counts as owned, and
                // no purchase flow is started for it.
                if (product.sku.equals("free") || prefs.contains(product.sku)) {
                    if (product.sku.equals("free")) {
                        Toast.makeText(getApplicationContext(), "Already Bought", Toast.LENGTH_SHORT).show();
                    } else if (prefs.contains(product.sku)) {
                        Toast.makeText(getApplicationContext(), "Already Bought", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    logMessage(product.sku);

                    try {
                        // pendingSku is recorded before launching so the listener can compare it
                        // with the SKU that was actually bought.
                        pendingSku = product.sku;
                        billingHelper.launchPurchaseFlow(PurchaseActivity.this, pendingSku, 1001, purchaseListener, product.payload);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }

                }
            }
        }));

    }

    /**
     * Stores only the success flag in purchaseVerified; granting the item is done later in
     * onActivityResult.
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            purchaseVerified = result.isSuccess();
            if (result.isFailure()) {
                logMessage("Purchase Error Result " + result.toString());
            } else {
                // The branch is empty, so a matching SKU triggers no extra action here.
                if (info.sku.equals(pendingSku)) {
                    // the bought item is handled in onActivityResult
                }
            }
        }
    };


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Same ad logic as the progress screen: ads load and follow connectivity only while the
        // remove-ads key is absent, and any stored value for that key hides them.
        if (!prefs.contains(SKU_REMOVE_ADS)) {
            // Create an ad request.
            AdRequest adRequest = new AdRequest.Builder().build();
            // Start loading the ad.
            adView.loadAd(adRequest);
            Application.getInstance().setConnectivityListener(this);
            setAdVisible(ConnectivityReceiver.isConnected());
        } else {
            adView.setVisibility(View.GONE);
        }
    }
}

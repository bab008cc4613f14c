/*
 * Info tab with three buttons: two open ManualActivity with the English or Spanish manual title,
 * and a third starts the remove-ads purchase through IabHelper. The helper is bound when the view
 * is made and unbound in onDestroy. A completed purchase is stored as a boolean in the
 * "learning_app" preferences, keyed by the SKU.
 */
package com.tallafen.englishlearninglounge.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tallafen.englishlearninglounge.ManualActivity;
import com.tallafen.englishlearninglounge.R;
import com.tallafen.englishlearninglounge.purchaseUtils.IabHelper;
import com.tallafen.englishlearninglounge.purchaseUtils.IabResult;
import com.tallafen.englishlearninglounge.purchaseUtils.Purchase;

public final class InfoFragment extends Fragment {
    /**
     * Sent to the store as the item to buy. The purchase listener compares the returned SKU with
     * it, and it also serves as the preference key.
     */
    private static final String REMOVE_ADS_SKU = "com.englishlearninglounge.removeads";
    private IabHelper iabHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.fragment_info, container, false);

        // The setup result is ignored. Until setup reports success, launchPurchaseFlow throws
        // IllegalStateException, which the remove-ads click catches, so a tap before binding
        // finishes or on a device without billing has no visible effect.
        iabHelper = new IabHelper(getActivity(), getResources().getString(R.string.purchase_license_key));
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
            }
        });

        root_view.findViewById(R.id.button_english_manual).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openManual(R.string.eng_manual);
            }
        });
        root_view.findViewById(R.id.button_spanish_manual).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openManual(R.string.spa_manual);
            }
        });
        root_view.findViewById(R.id.button_remove_ads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The result comes back through MainActivity, which forwards request code 1005
                    iabHelper.launchPurchaseFlow(getActivity(), REMOVE_ADS_SKU, 1005,
                            purchaseFinishedListener, "remove_ads");
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });
        return root_view;
    }

    /**
     * titleId is a string resource, and its text goes in the "title" extra, which is all
     * ManualActivity is given to tell the manuals apart.
     */
    private void openManual(int titleId) {
        Intent intent = new Intent(getActivity(), ManualActivity.class);
        intent.putExtra("title", getResources().getString(titleId));
        startActivity(intent);
    }

    /**
     * A failure shows the billing message in a toast. A success with no purchase, or with another
     * SKU, changes nothing.
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                Toast.makeText(getActivity(), "Purchase Error Result " + result.message, Toast.LENGTH_SHORT).show();
            } else if (purchase != null && purchase.sku.equals(REMOVE_ADS_SKU)) {
                // apply writes the flag in the background, and nothing here ever sets it back to
                // false.
                getActivity().getSharedPreferences("learning_app", Context.MODE_PRIVATE)
                        .edit().putBoolean(REMOVE_ADS_SKU, true).apply();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns false for codes other than the pending purchase's, and
        // those results go to the normal fragment handling.
        if (iabHelper == null || !iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds the billing service so the connection does not outlive the fragment.
        if (iabHelper != null) iabHelper.dispose();
    }
}

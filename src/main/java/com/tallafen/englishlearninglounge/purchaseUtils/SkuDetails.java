/*
 * Reads an item's SKU and formatted price from its details JSON.
 */
package com.tallafen.englishlearninglounge.purchaseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store details of an in-app product, read from the JSON the billing service returns.
 */
public class SkuDetails {
    String sku;
    // Formatted price, e.g. "$0.99"
    public String price;

    SkuDetails(String detailsJson) throws JSONException {
        JSONObject o = new JSONObject(detailsJson);
        sku = o.getString("productId");
        // optString leaves price empty when the JSON has none.
        price = o.optString("price");
    }
}

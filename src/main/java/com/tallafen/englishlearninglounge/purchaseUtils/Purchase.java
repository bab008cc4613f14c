/*
 * Reads the SKU and purchase token from the JSON the billing service returns for a purchase.
 */
package com.tallafen.englishlearninglounge.purchaseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase, read from the purchase JSON the billing service returns.
 */
public class Purchase {
    public String sku;
    // Identifies the purchase when it is consumed
    String token;

    Purchase(String purchaseJson) throws JSONException {
        JSONObject o = new JSONObject(purchaseJson);
        sku = o.getString("productId");
        // optString gives an empty string when the token is missing, whereas a missing productId
        // throws.
        token = o.optString("purchaseToken");
    }
}

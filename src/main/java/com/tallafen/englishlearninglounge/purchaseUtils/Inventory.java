/*
 * Holds what one inventory query found, keyed by SKU, with null for anything absent.
 */
package com.tallafen.englishlearninglounge.purchaseUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Owned purchases and product details found by IabHelper.queryInventoryAsync, by SKU.
 */
public class Inventory {
    /**
     * Package-private so IabHelper fills the maps directly. A second entry for the same SKU
     * replaces the first.
     */
    final Map<String, Purchase> purchases = new HashMap<>();
    final Map<String, SkuDetails> skuDetails = new HashMap<>();

    /** Returns null when the SKU is not owned. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    /** Returns null when the store gave no details for the SKU. */
    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }
}

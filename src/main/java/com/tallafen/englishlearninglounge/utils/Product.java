/*
 * Plain data holder with no behaviour; free is an int rather than a boolean, and price is kept as
 * text.
 */
package com.tallafen.englishlearninglounge.utils;

/**
 * A unit of a level together with the in-app product that unlocks it.
 */
public class Product {
    public int free;
    public int seqNo;
    public int unitNo;
    public String levelName;
    public String price;
    public String subLevelName;
    public String unitName;
    public String sku;
    // Developer payload passed to launchPurchaseFlow
    public String payload;
}

/*
 * Checked exception with an optional message; adds no state beyond Exception.
 */
package com.tallafen.englishlearninglounge.purchaseUtils;

public class Base64DecoderException extends Exception {
    public Base64DecoderException() {
        super();
    }

    public Base64DecoderException(String s) {
        super(s);
    }
}

/*
 * Pairs a billing response code with a message, and callers decide with isSuccess or isFailure.
 */
package com.tallafen.englishlearninglounge.purchaseUtils;

/**
 * Outcome of an in-app billing operation: the billing response code (0 is success) and a message.
 */
public class IabResult {
    public int response;
    public String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        // The helper's own negative codes, e.g. -1001, count as failures too.
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}

package com.tallafen.englishlearninglounge.purchaseUtils;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated IabResult (an error).
 */
public class IabException extends Exception {
    /**
     * Response code and message the exception was built from. It is never null, since every
     * constructor path builds one.
     */
    IabResult result;

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    private IabException(IabResult r) {
        this(r, null);
    }

    /**
     * r.message is passed to super, so getMessage() matches the result's message.
     */
    private IabException(IabResult r, Exception cause) {
        super(r.message, cause);
        result = r;
    }
}

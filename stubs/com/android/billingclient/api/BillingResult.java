package com.android.billingclient.api;

/**
 * Part of the Google Play Billing stand-in: the outcome of a call.
 */
public class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    /** The debug message. */
    public String a() {
        return debugMessage;
    }

    /** The response code: 0 OK, 1 user canceled. */
    public int b() {
        return responseCode;
    }
}

/*
 * Immutable pair of a response code and a message. isSuccess compares the code with
 * BillingHelper.RESPONSE_OK, so any other code, whether it came from the store or from the helper,
 * counts as a failure; toString gives both values for logs.
 */
package com.dranoto.sdk.billing.playstore;

/**
 * Outcome of a BillingHelper call. Response 0 is success, anything else a failure.
 */
public class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == BillingHelper.RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + response + " / " + message;
    }
}

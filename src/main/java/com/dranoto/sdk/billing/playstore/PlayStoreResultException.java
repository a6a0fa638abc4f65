/*
 * Checked exception that carries a BillingResult. The result's message becomes the exception
 * message, and the code-and-message constructors build the BillingResult first.
 */
package com.dranoto.sdk.billing.playstore;

public class PlayStoreResultException extends Exception {
    BillingResult result;

    public PlayStoreResultException(int responseCode, String message) {
        this(new BillingResult(responseCode, message));
    }

    public PlayStoreResultException(int responseCode, String message, Exception e) {
        this(new BillingResult(responseCode, message), e);
    }

    public PlayStoreResultException(BillingResult r) {
        this(r, null);
    }

    /**
     * The cause may be null, which is what the single-argument constructor passes.
     */
    public PlayStoreResultException(BillingResult r, Exception cause) {
        super(r.getMessage(), cause);
        result = r;
    }

    public BillingResult getResult() {
        return result;
    }
}

/*
 * Typed callback for billing operations, with result classes that each hold either a success with
 * its data or a failure with a response code and message. Only the constructor used decides
 * whether a result succeeded.
 */
package com.dranoto.sdk.billing;

public abstract class BillingCallback<T extends BillingCallback.BillingResult> {

    public abstract void onResult(T result);

    /**
     * The constructors are private, yet the nested subclasses below can still call them. This
     * limits results to the three kinds declared in this file.
     */
    public static class BillingResult {
        private boolean success;
        private String message;
        private int response;
        /**
         * Package-private so the query and purchase subclasses can return it from their own
         * getters. It stays null on failure and for ConsumeResult.
         */
        String result;

        private BillingResult() {
            this.success = true;
        }

        /**
         * The only failure constructor. Success results keep message null and response 0, so check
         * isFailed before reading either one.
         */
        private BillingResult(int response, String message) {
            this.success = false;
            this.response = response;
            this.message = message;
        }

        private BillingResult(String result) {
            this.success = true;
            this.result = result;
        }

        public String getMessage() {
            return message;
        }

        public int getResponse() {
            return response;
        }

        public boolean isFailed() {
            return !success;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    public static final class QueryResult extends BillingResult {
        public QueryResult(int response, String message) {
            super(response, message);
        }

        public QueryResult(String result) {
            super(result);
        }

        public String getQueryResult() {
            return result;
        }
    }

    public static final class PurchaseResult extends BillingResult {
        public PurchaseResult(int response, String message) {
            super(response, message);
        }

        public PurchaseResult(String result) {
            super(result);
        }

        public String getPurchaseResult() {
            return result;
        }
    }

    /**
     * On failure successCount stays 0, which looks the same as a success that consumed nothing.
     * Use isSuccess to tell the two apart.
     */
    public static final class ConsumeResult extends BillingResult {
        private int successCount;

        public ConsumeResult(int successCount) {
            super();
            this.successCount = successCount;
        }

        public ConsumeResult(int response, String message) {
            super(response, message);
        }

        public int getSuccessCount() {
            return successCount;
        }
    }
}

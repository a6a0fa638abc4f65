/*
 * Purchase manager for the "onestoreex" channel. purchase records the caller's callback and starts
 * OneStoreExActivity. That activity later calls deliverPurchaseResult, which passes the result to
 * the superclass and then to the stored callback.
 */
package com.dranoto.sdk.billing.onestoreex;

import android.app.Activity;

import com.dranoto.sdk.billing.BillingCallback;
import com.dranoto.sdk.billing.PurchaseManager;

public final class OneStoreExPurchaseManager extends PurchaseManager {
    /**
     * Callback of the most recent purchase call; each new purchase replaces it.
     */
    private BillingCallback<BillingCallback.PurchaseResult> callback;

    @Override
    protected void deliverPurchaseResult(BillingCallback.PurchaseResult result) {
        super.deliverPurchaseResult(result);

        // Null when no purchase has been started, and then only the superclass handling runs.
        if (callback != null) {
            callback.onResult(result);
        }
    }

    @Override
    public void purchase(Activity activity, String productId, String payload, String channel, BillingCallback<BillingCallback.PurchaseResult> callback) {
        super.purchase(activity, productId, payload, channel, callback);

        // Saved before the activity is launched, so the result it delivers has a callback to
        // reach.
        this.callback = callback;

        activity.startActivity(OneStoreExActivity.createIntent(activity, productId, payload, channel));
    }
}

/*
 * Turns each billing request into an activity launch. purchase, queryConsumable and consume first
 * call the PurchaseManager base method, then store the caller's callback, then start the intent
 * that the store subclass builds. The store's activity later calls the matching deliver method,
 * which runs the base version and then passes the result to the stored callback. Each kind of
 * request keeps a single field, so a second request made before the first is delivered replaces
 * the first callback, and the earlier caller hears nothing.
 */
package com.dranoto.sdk.billing;

import android.app.Activity;
import android.content.Intent;

/**
 * A store whose billing runs in an activity of its own: each call starts that activity, which
 * reports back through the deliver methods. One callback of each kind is kept, the latest given.
 */
public abstract class ActivityBilling extends PurchaseManager {
    private BillingCallback<BillingCallback.PurchaseResult> purchaseCallback;
    private BillingCallback<BillingCallback.QueryResult> queryCallback;
    private BillingCallback<BillingCallback.ConsumeResult> consumeCallback;

    protected abstract Intent createPurchaseIntent(Activity activity, String productId, String payload, String channel);

    protected abstract Intent createQueryIntent(Activity activity);

    protected abstract Intent createConsumeIntent(Activity activity, ConsumableReceipt receipt);

    @Override
    public void deliverPurchaseResult(BillingCallback.PurchaseResult result) {
        super.deliverPurchaseResult(result);

        if (purchaseCallback != null) {
            purchaseCallback.onResult(result);
        }
    }

    @Override
    public void deliverQueryResult(BillingCallback.QueryResult result) {
        super.deliverQueryResult(result);

        if (queryCallback != null) {
            queryCallback.onResult(result);
        }
    }

    @Override
    public void deliverConsumeResult(BillingCallback.ConsumeResult result) {
        super.deliverConsumeResult(result);

        if (consumeCallback != null) {
            consumeCallback.onResult(result);
        }
    }

    @Override
    public void purchase(Activity activity, String productId, String payload, String channel, BillingCallback<BillingCallback.PurchaseResult> callback) {
        super.purchase(activity, productId, payload, channel, callback);

        // Stored before the activity starts, so a delivery that follows the launch finds the
        // callback.
        this.purchaseCallback = callback;

        activity.startActivity(createPurchaseIntent(activity, productId, payload, channel));
    }

    @Override
    public void queryConsumable(Activity activity, BillingCallback<BillingCallback.QueryResult> callback) {
        super.queryConsumable(activity, callback);

        this.queryCallback = callback;

        activity.startActivity(createQueryIntent(activity));
    }

    @Override
    public void consume(Activity activity, String productId, String orderId, BillingCallback<BillingCallback.ConsumeResult> callback) {
        // Wraps the two ids in a ConsumableReceipt and takes the receipt overload, so the base
        // call, the callback and the intent are all handled in one place.
        consume(activity, new ConsumableReceipt(productId, orderId), callback);
    }

    @Override
    public void consume(Activity activity, ConsumableReceipt consumableReceipt, BillingCallback<BillingCallback.ConsumeResult> callback) {
        super.consume(activity, consumableReceipt, callback);

        this.consumeCallback = callback;

        activity.startActivity(createConsumeIntent(activity, consumableReceipt));
    }
}

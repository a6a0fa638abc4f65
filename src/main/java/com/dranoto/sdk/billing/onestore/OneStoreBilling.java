package com.dranoto.sdk.billing.onestore;

import android.app.Activity;

import com.dranoto.sdk.billing.BillingCallback;
import com.dranoto.sdk.billing.ConsumableReceipt;
import com.dranoto.sdk.billing.PurchaseManager;

/**
 * ONE store billing: each call starts OneStoreActivity, which reports back through the
 * deliver methods. One callback of each kind is kept, the latest given.
 */
public final class OneStoreBilling extends PurchaseManager {
    private BillingCallback<BillingCallback.PurchaseResult> purchaseCallback;
    private BillingCallback<BillingCallback.QueryResult> queryCallback;
    private BillingCallback<BillingCallback.ConsumeResult> consumeCallback;

    @Override
    protected void deliverPurchaseResult(BillingCallback.PurchaseResult result) {
        super.deliverPurchaseResult(result);

        if (purchaseCallback != null) {
            purchaseCallback.onResult(result);
        }
    }

    @Override
    protected void deliverQueryResult(BillingCallback.QueryResult result) {
        super.deliverQueryResult(result);

        if (queryCallback != null) {
            queryCallback.onResult(result);
        }
    }

    @Override
    protected void deliverConsumeResult(BillingCallback.ConsumeResult result) {
        super.deliverConsumeResult(result);

        if (consumeCallback != null) {
            consumeCallback.onResult(result);
        }
    }

    @Override
    public void purchase(Activity activity, String productId, String payload, String channel, BillingCallback<BillingCallback.PurchaseResult> callback) {
        super.purchase(activity, productId, payload, channel, callback);

        this.purchaseCallback = callback;

        activity.startActivity(OneStoreActivity.createPurchaseIntent(activity, productId, payload, channel));
    }

    @Override
    public void queryConsumable(Activity activity, BillingCallback<BillingCallback.QueryResult> callback) {
        super.queryConsumable(activity, callback);

        this.queryCallback = callback;

        activity.startActivity(OneStoreActivity.createQueryIntent(activity));
    }

    @Override
    public void consume(Activity activity, String productId, String orderId, BillingCallback<BillingCallback.ConsumeResult> callback) {
        super.consume(activity, productId, orderId, callback);

        this.consumeCallback = callback;

        activity.startActivity(OneStoreActivity.createConsumeIntent(activity, new ConsumableReceipt(productId, orderId)));
    }

    @Override
    public void consume(Activity activity, ConsumableReceipt consumableReceipt, BillingCallback<BillingCallback.ConsumeResult> callback) {
        super.consume(activity, consumableReceipt, callback);

        this.consumeCallback = callback;

        activity.startActivity(OneStoreActivity.createConsumeIntent(activity, consumableReceipt));
    }
}

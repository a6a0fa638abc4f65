/*
 * Connects ActivityBilling to GooglePurchaseActivity: each intent factory passes its arguments
 * unchanged to the matching static builder there, so callbacks and deliveries follow the base
 * class.
 */
package com.dranoto.sdk.billing.playstore;

import android.app.Activity;
import android.content.Intent;

import com.dranoto.sdk.billing.ActivityBilling;
import com.dranoto.sdk.billing.ConsumableReceipt;

/**
 * Play Store billing, run in GooglePurchaseActivity.
 */
public final class PlayStoreBilling extends ActivityBilling {

    @Override
    protected Intent createPurchaseIntent(Activity activity, String productId, String payload, String channel) {
        return GooglePurchaseActivity.createPurchaseIntent(activity, productId, payload, channel);
    }

    @Override
    protected Intent createQueryIntent(Activity activity) {
        return GooglePurchaseActivity.createQueryIntent(activity);
    }

    @Override
    protected Intent createConsumeIntent(Activity activity, ConsumableReceipt receipt) {
        return GooglePurchaseActivity.createConsumeIntent(activity, receipt);
    }
}

/*
 * Connects ActivityBilling to OneStoreActivity: each of the three intent factories passes its
 * arguments unchanged to the matching static builder there, so requests, callbacks and deliveries
 * all follow the base class.
 */
package com.dranoto.sdk.billing.onestore;

import android.app.Activity;
import android.content.Intent;

import com.dranoto.sdk.billing.ActivityBilling;
import com.dranoto.sdk.billing.ConsumableReceipt;

/**
 * ONE store billing, run in OneStoreActivity.
 */
public final class OneStoreBilling extends ActivityBilling {

    @Override
    protected Intent createPurchaseIntent(Activity activity, String productId, String payload, String channel) {
        return OneStoreActivity.createPurchaseIntent(activity, productId, payload, channel);
    }

    @Override
    protected Intent createQueryIntent(Activity activity) {
        return OneStoreActivity.createQueryIntent(activity);
    }

    @Override
    protected Intent createConsumeIntent(Activity activity, ConsumableReceipt receipt) {
        return OneStoreActivity.createConsumeIntent(activity, receipt);
    }
}

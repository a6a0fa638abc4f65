/*
 * Starts the game's three billing requests on the PurchaseManager singleton: query owned
 * consumables, buy, and consume. Each call creates a new callback and returns at once. Results
 * arrive later in QueryCallback, PurchaseCallback and ConsumeCallback, which report to AppActivity
 * or to the log.
 */
package kr.co.meltazo.escape;

import android.util.Log;

import com.dranoto.sdk.billing.PurchaseManager;

import org.cocos2dx.cpp.AppActivity;

public class StoreManager {
	/**
	 * This field is public and not final. PurchaseCallback reads it when a purchase fails and
	 * hands it to AppActivity.purchaseFailed.
	 */
	public static int failCode = 24;

    public void queryItems () {
        PurchaseManager purchaseManager =
                PurchaseManager.getInstance();

        QueryCallback queryCallback = new QueryCallback(this);

        purchaseManager.queryConsumable(AppActivity.activity, queryCallback);
    }

    public void purchaseItem (String productId, String payload) {
        PurchaseManager purchaseManager =
                PurchaseManager.getInstance();

        Log.d("escape", "purchase: " + productId + "," + payload);

        purchaseManager.purchase(
                AppActivity.activity, productId, "superlanding",
                payload, new PurchaseCallback(this));
    }

    public void consumeItem (String itemId, String channel, String token) {
        PurchaseManager purchaseManager =
                PurchaseManager.getInstance();

        purchaseManager.consume(AppActivity.activity, channel, token, new ConsumeCallback(this));
    }
}

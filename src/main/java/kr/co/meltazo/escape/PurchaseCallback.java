/*
 * Delivers a purchase result from PurchaseManager to AppActivity. On success the SDK's purchase
 * result is passed on; any failure is logged and reported with the fixed StoreManager.failCode
 * instead of the SDK's message.
 */
package kr.co.meltazo.escape;

import android.util.Log;

import com.dranoto.sdk.billing.BillingCallback;

import org.cocos2dx.cpp.AppActivity;

class PurchaseCallback extends BillingCallback<BillingCallback.PurchaseResult>{
	final StoreManager storeManager;

    PurchaseCallback(StoreManager storeManager) {
        this.storeManager = storeManager;
    }

    @Override
    public void onResult(BillingCallback.PurchaseResult purchaseResult) {
        if (purchaseResult.isSuccess()) {
            AppActivity.purchaseSuccess("", purchaseResult.getPurchaseResult());
        } else {
            Log.d("escape", "Purchase Failed: " +
                    purchaseResult.getMessage() + "," +
                    purchaseResult.getPurchaseResult());

            AppActivity.purchaseFailed(StoreManager.failCode);
        }
    }
}

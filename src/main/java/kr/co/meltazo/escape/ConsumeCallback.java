/*
 * Receives the outcome of a consume request started by StoreManager.consumeItem and only logs it.
 * Neither success nor failure is passed back to the game.
 */
package kr.co.meltazo.escape;

import android.util.Log;

import com.dranoto.sdk.billing.BillingCallback;

class ConsumeCallback extends BillingCallback<BillingCallback.ConsumeResult>{
	final StoreManager storeManager;

    ConsumeCallback(StoreManager storeManager) {
        this.storeManager = storeManager;
    }

    @Override
    public void onResult(BillingCallback.ConsumeResult consumeResult) {
        if (consumeResult.isSuccess()) {
            Log.d("escape", "Consume Success: " + consumeResult.getMessage());
        } else {
            Log.d("escape", "Consume Failed: " + consumeResult.getMessage());
        }
    }
}

/*
 * Passes the result of the consumable query started by StoreManager.queryItems back to
 * AppActivity, but only when it succeeded and is not null.
 */
package kr.co.meltazo.escape;

import com.dranoto.sdk.billing.BillingCallback;

import org.cocos2dx.cpp.AppActivity;

class QueryCallback extends BillingCallback<BillingCallback.QueryResult> {
	final StoreManager storeManager;

    QueryCallback(StoreManager storeManager) {
        this.storeManager = storeManager;
    }

    @Override
    public void onResult(BillingCallback.QueryResult queryResult) {
        if (queryResult.isSuccess() && queryResult.getQueryResult() != null) {
            AppActivity.purchaseQuery("", queryResult.getQueryResult(), "");
        }

        // Runs on success and failure alike, so AppActivity always learns that the query finished
        // even when purchaseQuery was skipped.
        AppActivity.purchaseQueryEnd();
    }
}

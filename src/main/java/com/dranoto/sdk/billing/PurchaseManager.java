/*
 * Holds the one store-specific billing implementation, chosen once from the installed package
 * name, and gives the shared logging for billing calls. The base purchase and query methods only
 * send an SDKLog request when their flag is set; they do not call the callback, and both consume
 * methods do nothing. Results come back through the deliver methods, which call the on hooks. The
 * hooks log success or failure under separate flags. Subclasses override the public methods to do
 * the real store work.
 */
package com.dranoto.sdk.billing;

import android.app.Activity;

import com.dranoto.sdk.App;
import com.dranoto.sdk.billing.onestore.OneStoreBilling;
import com.dranoto.sdk.billing.onestoreex.OneStoreExPurchaseManager;
import com.dranoto.sdk.billing.playstore.PlayStoreBilling;
import com.dranoto.sdk.network.PSRequest;
import com.dranoto.sdk.network.vo.SDKLog;
import com.dranoto.sdk.util.AppUtil;
import com.dranoto.sdk.util.FlagChecker;
import com.dranoto.sdk.util.SdkBase;

public class PurchaseManager extends SdkBase {

    /**
     * The Holder class is first loaded on the first getInstance call, so the store check runs
     * then, once. The JVM makes that class initialization thread-safe.
     */
    private static class Holder {
        private static final PurchaseManager INSTANCE;

        static {
            // Only the three known store types have an implementation. Any other type makes getInstance
            // return null, so callers must check.
            final int marketType = AppUtil.StoreChecker.detectStore(App.getInstance().getPackageName());
            INSTANCE = marketType == AppUtil.StoreChecker.STORE_GOOGLE
                    ? new PlayStoreBilling()
                    : marketType == AppUtil.StoreChecker.STORE_ONE
                    ? new OneStoreBilling()
                    : marketType == AppUtil.StoreChecker.STORE_ONE_EX
                    ? new OneStoreExPurchaseManager()
                    : null;
        }
    }

    protected PurchaseManager() {}

    public static PurchaseManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Empty in the base class, so the callback is never invoked unless a subclass overrides this.
     */
    public void consume(Activity activity, String productId, String orderId, BillingCallback<BillingCallback.ConsumeResult> callback) {

    }

    public void consume(Activity activity, ConsumableReceipt consumableReceipt, BillingCallback<BillingCallback.ConsumeResult> callback) {

    }

    /**
     * In the base class this only logs. The callback is not called, and the payload is copied into
     * the log as is.
     */
    public void purchase(Activity activity, String productId, String payload, String channel, BillingCallback<BillingCallback.PurchaseResult> callback) {
        if (FlagChecker.hasFlag(4)) {
            SDKLog.Builder builder = new SDKLog.Builder(4, "purchase");
            builder.putString("productId", productId)
                    .putString("channel", channel)
                    .putString("payload", payload);
            // When no build config can be read, the log is still sent, just without the buildType
            // and debugable fields.
            AppUtil.BuildConfigReader.BuildConfigInfo buildConfigInfo = AppUtil.BuildConfigReader.getBuildConfig(activity);
            if (buildConfigInfo != null) {
                builder.putString("buildType", buildConfigInfo.getBuildType())
                        .putBoolean("debugable", buildConfigInfo.isDebug());
            }
            // Passing null gives the request no listener, so its outcome is not reported back
            // here.
            builder.build().execute(null);
        }
    }

    /**
     * Only logs when its flag is set. The callback is not used in the base class.
     */
    public void queryConsumable(Activity activity, BillingCallback<BillingCallback.QueryResult> callback) {
        if (FlagChecker.hasFlag(8)) {
            SDKLog.Builder builder = new SDKLog.Builder(8, "queryConsumable");
            builder.build().execute(null);
        }
    }

    /**
     * Each branch either builds the log or returns early, so sdkLog is always assigned by the time
     * execute runs. Success and failure are checked against different flags, so either one can be
     * turned off alone.
     */
    protected void onPurchaseResult(BillingCallback.PurchaseResult purchaseResult) {
        PSRequest sdkLog;
        if (purchaseResult.isSuccess()) {
            if (FlagChecker.hasFlag(16384)) {
                sdkLog = new SDKLog.Builder(16384, "onPurchase").build();
            } else {
                return;
            }
        } else {
            // On failure the log carries the result's message and response. On success they would
            // be null and 0, so they are left out.
            if (FlagChecker.hasFlag(32768)) {
                sdkLog = new SDKLog.Builder(32768, "onPurchaseError")
                        .putString("message", purchaseResult.getMessage())
                        .putInt("response", purchaseResult.getResponse())
                        .build();
            } else {
                return;
            }
        }
        sdkLog.execute(null);
    }

    /**
     * Works like onPurchaseResult, with its own pair of flags for success and error.
     */
    protected void onQueryResult(BillingCallback.QueryResult queryResult) {
        PSRequest sdkLog;
        if (queryResult.isSuccess()) {
            if (FlagChecker.hasFlag(65536)) {
                sdkLog = new SDKLog.Builder(65536, "onQueryConsumable").build();
            } else {
                return;
            }
        } else {
            if (FlagChecker.hasFlag(131072)) {
                sdkLog = new SDKLog.Builder(131072, "onQueryConsumableError")
                        .putString("message", queryResult.getMessage())
                        .putInt("response", queryResult.getResponse())
                        .build();
            } else {
                return;
            }
        }
        sdkLog.execute(null);
    }

    /**
     * No logging for consume results in the base class. A subclass that overrides this is the only
     * place where anything happens.
     */
    protected void onConsumeResult(BillingCallback.ConsumeResult consumeResult) {
    }

    /**
     * Called by the store activities with the outcome of a purchase. Subclasses call super (which
     * logs) and then hand the result to the caller's callback.
     */
    protected void deliverPurchaseResult(BillingCallback.PurchaseResult purchaseResult) {
        onPurchaseResult(purchaseResult);
    }

    /**
     * deliverQueryResult and deliverConsumeResult follow the same pattern as
     * deliverPurchaseResult: log through the hook, then the subclass passes the result on.
     */
    protected void deliverQueryResult(BillingCallback.QueryResult queryResult) {
        onQueryResult(queryResult);
    }

    protected void deliverConsumeResult(BillingCallback.ConsumeResult consumeResult) {
        onConsumeResult(consumeResult);
    }
}

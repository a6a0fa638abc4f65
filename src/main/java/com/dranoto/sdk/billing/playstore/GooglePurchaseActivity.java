/*
 * Runs one Play Store billing operation chosen by extra_process: 0 queries owned purchases and
 * returns a receipt, 1 buys a product, and 2 consumes purchases listed in a ConsumableReceipt.
 * onCreate checks the extras and starts BillingHelper setup. setupListener then always queries the
 * inventory, and queryInventory branches on process. A purchase first fetches a billing token from
 * the server, then launches the purchase flow, whose result comes back through onActivityResult to
 * purchaseListener. Every path ends by delivering to the PlayStoreBilling singleton and finishing,
 * with onError choosing the delivery method that matches process.
 */
package com.dranoto.sdk.billing.playstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.dranoto.sdk.PangSdkBaseActivity;
import com.dranoto.sdk.R;
import com.dranoto.sdk.billing.BillingBase;
import com.dranoto.sdk.billing.BillingCallback;
import com.dranoto.sdk.billing.ConsumableReceipt;
import com.dranoto.sdk.billing.PurchaseManager;
import com.dranoto.sdk.network.Constants;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.vo.BillingPayload;
import com.dranoto.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePurchaseActivity extends BillingBase {
    /**
     * 0 is query, 1 is purchase, 2 is consume; -1 when the extra is missing.
     */
    private int process;
    private String productId;
    private JSONObject payloadJson;
    /**
     * Server billing token, stored so purchaseListener can include it in the delivered payload.
     */
    private String payloadToken;

    private PlayStoreBilling purchaseManager;
    /**
     * Created in onCreate and released in onDestroy.
     */
    private BillingHelper helper;
    private ConsumableReceipt consumableReceipt;

    /**
     * Purchase intent; onCreate requires all three strings and reports error 2 if one is null.
     */
    static Intent createPurchaseIntent(final Activity activity, final String productId, final String payload, final String channel) {
        return PangSdkBaseActivity.buildWindowStateIntent(activity)
                .setClass(activity, GooglePurchaseActivity.class)
                .putExtra("extra_process", 1)
                .putExtra("extra_product_id", productId)
                .putExtra("extra_payload", payload)
                .putExtra("extra_channel", channel);
    }

    /**
     * Consume intent; the receipt travels as a Parcelable extra and must not be empty.
     */
    static Intent createConsumeIntent(final Activity activity, final ConsumableReceipt consumable) {
        return PangSdkBaseActivity.buildWindowStateIntent(activity)
                .setClass(activity, GooglePurchaseActivity.class)
                .putExtra("extra_process", 2)
                .putExtra("extra_consumable", consumable);
    }

    /**
     * A query needs no other extras.
     */
    static Intent createQueryIntent(final Activity activity) {
        return PangSdkBaseActivity.buildWindowStateIntent(activity)
                .setClass(activity, GooglePurchaseActivity.class)
                .putExtra("extra_process", 0);
    }

    private PlayStoreBilling getPurchaseManager() {
        if (purchaseManager == null) {
            purchaseManager = (PlayStoreBilling) PurchaseManager.getInstance();
        }
        return purchaseManager;
    }

    /**
     * Runs for every process once setup succeeds. A failed query goes to onError, which delivers
     * it as the kind of result the current process expects.
     */
    private void queryInventory() {
        helper.queryInventoryAsync(new BillingHelper.InventoryQueryListener() {
            @Override
            public void onInventoryQueried(BillingResult result, Inventory inv) {
                if (result.isFailure()) {
                    onError(result.getResponse(), result.getMessage());
                    return;
                }

                switch (process) {
                    case 0:
                        // Stays null when nothing is owned, so a successful QueryResult with a
                        // null receipt means no purchases.
                        String receipt = null;
                        if (inv.getAllOwnedSkus().size() > 0) {
                            JSONArray array = new JSONArray();
                            try {
                                for (String ownedSku : inv.getAllOwnedSkus()) {
                                    array.put(new JSONObject(inv.getPurchase(ownedSku).getOriginalJson()));
                                }

                                // The original JSON of each owned purchase is collected into one
                                // array. A failure while parsing or building the receipt reports
                                // error 20.
                                receipt = buildReceiptPayload("google", array, getSdkConfig().getAccountId());
                            } catch (Exception e) {
                                e.printStackTrace();
                                reportError(20);
                                return;
                            }

                            Logger.debugMessage("GooglePurchaseActivity", "onQueryInventoryFinished: " + array.toString());
                        }

                        getPurchaseManager().deliverQueryResult(new BillingCallback.QueryResult(receipt));
                        finish();

                        break;
                    case 1:
                        // For a purchase the inventory result itself is not used; a successful
                        // query just leads into startPurchase.
                        startPurchase();
                        break;
                    case 2:
                        // Only consume purchases whose order id matches the receipt
                        List<String> allSkus = inv.getAllOwnedSkus();
                        List<Purchase> purchases = new ArrayList<>();

                        // Loops over whichever collection is smaller. With 1 owned SKU and 3
                        // receipt entries, only the 1 owned SKU is checked. In the second branch a
                        // receipt SKU may not be owned, so getPurchase can return null and is
                        // checked.
                        if (allSkus.size() < consumableReceipt.size()) {
                            for (String sku : allSkus) {
                                Purchase purchase = inv.getPurchase(sku);
                                if (purchase.getOrderId() != null &&
                                        purchase.getOrderId().equalsIgnoreCase(consumableReceipt.getOrderId(sku))) {
                                    purchases.add(purchase);
                                }
                            }
                        } else {
                            for (String sku : consumableReceipt.getProductIdSet()) {
                                Purchase purchase = inv.getPurchase(sku);
                                if (purchase != null && purchase.getOrderId() != null &&
                                        purchase.getOrderId().equalsIgnoreCase(consumableReceipt.getOrderId(sku))) {
                                    purchases.add(purchase);
                                }
                            }
                        }


                        // If no owned purchase matched the receipt's order ids, error 12 is
                        // reported and nothing is consumed.
                        if (purchases.size() == 0) {
                            reportError(12);
                        } else {
                            consumePurchases(purchases);
                        }

                        break;
                }
            }
        });
    }

    /**
     * Counts the successful results, so 3 purchases with 2 successes deliver ConsumeResult(2).
     * Individual failures are not reported separately.
     */
    private void consumePurchases(List<Purchase> purchases) {
        helper.consumeAsync(purchases, new BillingHelper.ConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(List<Purchase> consumed, List<BillingResult> result) {
                int consumedCount = 0;
                for (BillingResult res : result) {
                    if (res.isSuccess()) {
                        consumedCount++;
                    }
                }

                getPurchaseManager().deliverConsumeResult(new BillingCallback.ConsumeResult(consumedCount));
                finish();
            }
        });

    }

    /**
     * Gets a billing token for the "google" channel, with the same 1002 and 1001 mapping as other
     * server calls. It then launches the purchase flow with request code 1001 and the order JSON
     * as developer payload.
     */
    private void startPurchase() {
        new BillingPayload("google", productId, payloadJson).execute(new Request.OnRequestListener<BillingPayload>() {
            @Override
            public void onFailure(BillingPayload request) {
                reportError(1002);
            }

            @Override
            public void onSuccess(BillingPayload request) {
                if (!request.isSuccess()) {
                    onError(1001, request.getResult() + ":" + request.getMessage());
                    return;
                }

                payloadToken = request.getData().getBillingToken();

                helper.launchPurchaseFlow(GooglePurchaseActivity.this, productId, 1001, purchaseListener, payloadJson.toString());
            }
        });
    }

    /**
     * When process is -1 nothing is delivered, but the activity still finishes.
     */
    @Override
    protected void onError(int errorCode, String errorMessage) {
        switch (process) {
            case 0:
                getPurchaseManager().deliverQueryResult(new BillingCallback.QueryResult(errorCode, errorMessage));
                break;
            case 1:
                getPurchaseManager().deliverPurchaseResult(new BillingCallback.PurchaseResult(errorCode, errorMessage));
                break;
            case 2:
                getPurchaseManager().deliverConsumeResult(new BillingCallback.ConsumeResult(errorCode, errorMessage));
                break;
        }

        finish();
    }

    /**
     * Because super is never called, no view or window receives a touch while this activity is in
     * front.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Swallow all touch events.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to -1, which the switch treats as an invalid call.
        process = getIntent().getIntExtra("extra_process", -1);
        switch (process) {
            case 1:

                productId = getIntent().getStringExtra("extra_product_id");
                String developerPayload = getIntent().getStringExtra("extra_payload");
                String channel = getIntent().getStringExtra("extra_channel");

                if (productId == null || developerPayload == null || channel == null) {
                    reportError(2);
                    return;
                }

                try {
                    payloadJson = BillingBase.buildOrderJson(developerPayload, channel);
                } catch (JSONException e) {
                    e.printStackTrace();
                    reportError(3);
                    return;
                }
                break;
            case 0:
                break;
            case 2:
                consumableReceipt = getIntent().getParcelableExtra("extra_consumable");
                // An empty receipt is treated like a missing one and reported as error 2.
                if (consumableReceipt == null || consumableReceipt.isEmpty()) {
                    reportError(2);
                    return;
                }
                break;
            default:
                Logger.error("GooglePurchaseActivity", "onCreate: invalid call activity");
                finish();
        }

        // The license key comes from resources; if it is empty, error 5 is reported before any
        // helper is created.
        String key = getString(R.string.google_license_key);
        if (TextUtils.isEmpty(key)) {
            reportError(5);
            return;
        }

        try {
            helper = new BillingHelper(getApplication(), key);
            // Helper debug logging is turned on outside release mode.
            if (!Constants.isReleaseMode()) {
                helper.enableDebugLogging(true);
            }

            helper.startSetup(setupListener);
        } catch (Exception e) {
            e.printStackTrace();
            // An exception during setup is treated as a failed setup, so onError delivers it
            // according to process.
            setupListener.onSetupFinished(new BillingResult(BillingHelper.SERVICE_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debugMessage("GooglePurchaseActivity", "onActivityResult: " + resultCode);
        // The helper gets first chance at the result, including request code 1001 from
        // startPurchase; anything it doesn't handle goes to the base class.
        if (helper.handleActivityResult(requestCode, resultCode, data)) {
            return;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate returned before the helper was created.
        if (helper != null) {
            helper.dispose();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.debugMessage("GooglePurchaseActivity", "onNewIntent: ");
    }

    /**
     * Field initializers run when the activity is constructed, so this listener exists before
     * onCreate uses it.
     */
    BillingHelper.SetupFinishedListener setupListener = new BillingHelper.SetupFinishedListener() {

        @Override
        public void onSetupFinished(BillingResult result) {
            if (result.isFailure()) {
                onError(result.getResponse(), result.getMessage());
                return;
            }

            queryInventory();
        }
    };

    BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase info) {
            if (result.isFailure()) {
                onError(result.getResponse(), result.getMessage());
                return;
            }

            try {
                // Delivers a payload built from the server token and the Play purchase JSON. If
                // building it fails, error 10 is reported, and this listener does not finish the
                // activity.
                getPurchaseManager().deliverPurchaseResult(new BillingCallback.PurchaseResult(buildBillingPayload(payloadToken, info.getOriginalJson())));
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                reportError(10);
            }
        }
    };
}

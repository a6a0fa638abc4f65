/*
 * Runs one store billing operation per launch and hands its result back to the purchase manager.
 * The static intent builders set extra_process to 0 for a purchase query, 1 for a purchase or 2
 * for a consume, and onCreate reads that into processType. onCreate checks the extras, builds
 * purchaseClient from a public key string resource and starts a chain of asynchronous callbacks:
 * connect, then a billing-support check, then either product details, a game-server request and
 * the purchase flow (type 1) or queryPurchases (types 0 and 2). Each path ends by delivering a
 * result or an error to OneStoreBilling and finishing the activity, and onError uses processType
 * to pick the delivery method.
 */
package com.dranoto.sdk.billing.onestore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import b.a.b.a.g;
import b.a.b.a.h;
import b.a.b.a.j;
import b.a.b.a.v;
import b.a.b.a.x;

import com.dranoto.sdk.PangSdkBaseActivity;
import com.dranoto.sdk.R;
import com.dranoto.sdk.billing.BillingBase;
import com.dranoto.sdk.billing.BillingCallback;
import com.dranoto.sdk.billing.ConsumableReceipt;
import com.dranoto.sdk.billing.PurchaseManager;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.vo.BillingPayload;
import com.dranoto.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneStoreActivity extends BillingBase {
    private static final String TAG = "OneStoreActivity";

    /**
     * Stays null when onCreate returns before the key check passes, which is why onDestroy tests
     * it for null.
     */
    private v purchaseClient;

    /**
     * 0 = query, 1 = purchase, 2 = consume, as set by the intent builders; -1 when the extra is
     * absent, which onCreate's default branch rejects.
     */
    private int processType;

    private String productId;
    /**
     * Holds the billing token from the game-server response; it is set just before the purchase
     * flow starts and read when that flow reports success.
     */
    private String purchaseKey;

    /**
     * Built in onCreate for type 1 only; it goes to the game server as an object and to the
     * purchase flow as a string.
     */
    private JSONObject payloadJson;

    /**
     * Only set for type 2; queryPurchases uses it to choose which purchases to consume.
     */
    private ConsumableReceipt consumableReceipt;

    /**
     * Cached after the first call; the cast throws ClassCastException if
     * PurchaseManager.getInstance() is not a OneStoreBilling.
     */
    private OneStoreBilling purchaseManager;

    /**
     * A query needs no extras besides extra_process.
     */
    static Intent createQueryIntent(Activity activity) {
        return PangSdkBaseActivity.buildWindowStateIntent(activity)
                .setClass(activity, OneStoreActivity.class)
                .putExtra("extra_process", 0);
    }

    private OneStoreBilling getPurchaseManager() {
        if (purchaseManager == null) {
            purchaseManager = (OneStoreBilling) PurchaseManager.getInstance();
        }
        return purchaseManager;
    }

    /**
     * onCreate ends with reportError(2) if any of these three strings arrives null.
     */
    static Intent createPurchaseIntent(Activity activity, String productId, String payload, String channel) {
        return PangSdkBaseActivity.buildWindowStateIntent(activity)
                .setClass(activity, OneStoreActivity.class)
                .putExtra("extra_process", 1)
                .putExtra("extra_product_id", productId)
                .putExtra("extra_payload", payload)
                .putExtra("extra_channel", channel);
    }

    /**
     * One listener serves both the query (type 0) and the consume (type 2) paths; onSuccess
     * branches on processType.
     */
    private void queryPurchases() {
        v.h queryPurchasesListener =
                new v.h() {

                    @Override
                    public void a(List<x> list, String token) {
                        // For a query, each purchase's e() string is parsed as a JSON object into
                        // one array, so two purchases give a two-element array passed to
                        // buildReceiptPayload with the user token.
                        if (processType == 0) {
                            Logger.debugMessage(TAG, "queryPurchasesAsync onSuccess, " + list.toString());
                            Logger.debug(TAG, "queryPurchasesAsync onSuccess");

                            // With an empty list this stays null, and a QueryResult is still
                            // delivered with a null payload.
                            String receiptPayload = null;
                            if (list.size() > 0) {
                                final JSONArray purchaseList = new JSONArray();
                                try {

                                    for (x purchase : list) {
                                        purchaseList.put(new JSONObject(purchase.e()));
                                    }

                                    receiptPayload = buildReceiptPayload("onestore", purchaseList, getSdkConfig().getUserToken());

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    reportError(20);
                                    return;
                                }
                                Logger.debug(TAG, "onQueryInventoryFinished");
                            }

                            getPurchaseManager().deliverQueryResult(new BillingCallback.QueryResult(receiptPayload));
                            OneStoreActivity.this.finish();
                        } else {

                            // Consume path: keeps only purchases whose b() equals, ignoring case,
                            // the order id the receipt gives for that purchase's c(); a purchase
                            // with null b() is skipped.
                            final List<x> consumablePurchases = new ArrayList<>();
                            for (x purchase : list) {
                                if (purchase.b() != null && purchase.b().equalsIgnoreCase(consumableReceipt.getOrderId(purchase.c()))) {
                                    consumablePurchases.add(purchase);
                                }
                            }

                            // No match means nothing is consumed and the operation ends with
                            // reportError(12).
                            if (consumablePurchases.size() == 0) {
                                reportError(12);
                                return;
                            }

                            consumePurchases(consumablePurchases);
                        }
                    }

                    @Override
                    public void b() {
                        Logger.error(TAG,
                                "queryPurchasesAsync onError, \uc6d0\uc2a4\ud1a0\uc5b4 \uc11c\ube44\uc2a4\uc640 \uc5f0\uacb0\uc744 \ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4");

                        handleServiceUnavailable();
                    }

                    @Override
                    public void c() {
                        Logger.error(TAG,
                                "queryPurchasesAsync onError, \ube44\uc815\uc0c1 \uc571\uc5d0\uc11c \uacb0\uc81c\uac00 \uc694\uccad\ub418\uc5c8\uc2b5\ub2c8\ub2e4");
                        handleUnauthorizedApp();
                    }

                    @Override
                    public void d() {
                        Logger.error(TAG,
                                "queryPurchasesAsync onError, \uc6d0\uc2a4\ud1a0\uc5b4 \uc11c\ube44\uc2a4\uc571\uc758 \uc5c5\ub370\uc774\ud2b8\uac00 \ud544\uc694\ud569\ub2c8\ub2e4");
                        handleUpdateRequired();
                    }

                    @Override
                    public void a(h error) {
                        Logger.error(TAG, "queryPurchasesAsync onError, " + error.toString());

                        // Forwards the error's code and message unchanged, so onError delivers
                        // them as the query or consume result.
                        onError(error.a(), error.b());
                    }
                };

        // Only the type given by g.IN_APP.a() is queried, the same value used for the product
        // details request.
        String skuType = g.IN_APP.a();
        purchaseClient.a(5, skuType, queryPurchasesListener);
    }

    /**
     * One listener counts every consume callback; total is never zero here, since queryPurchases
     * returns before calling this with an empty list.
     */
    private void consumePurchases(List<x> purchases) {
        final int total = purchases.size();

        v.b_2 consumeListener = new v.b_2() {

            int consumedCount = 0;
            int failedCount = 0;

            // Runs after every callback, but only the callback that brings the sum up to total
            // delivers and finishes. Example: three purchases with two successes and one failure
            // deliver ConsumeResult(2) when the third callback arrives.
            private void checkCompletion() {
                if (consumedCount + failedCount == total) {
                    getPurchaseManager().deliverConsumeResult(new BillingCallback.ConsumeResult(consumedCount));
                    OneStoreActivity.this.finish();
                }
            }

            @Override
            public void a(h error) {
                // Each non-success callback only counts as a failure; its error code and message
                // are not passed on.
                failedCount++;
                checkCompletion();
            }

            @Override
            public void a(x purchase) {
                consumedCount++;
                checkCompletion();
            }

            @Override
            public void b() {
                failedCount++;
                checkCompletion();
            }

            @Override
            public void c() {
                failedCount++;
                checkCompletion();
            }

            @Override
            public void d() {
                failedCount++;
                checkCompletion();
            }
        };

        // All consume requests are issued at once without waiting, sharing consumeListener and its
        // counters.
        for (x purchase : purchases) {
            purchaseClient.a(5, purchase, consumeListener);
        }

    }

    /**
     * onCreate rejects a null receipt or one whose isEmpty() is true with reportError(2).
     */
    static Intent createConsumeIntent(Activity activity, ConsumableReceipt receipt) {
        return PangSdkBaseActivity.buildWindowStateIntent(activity)
                .setClass(activity, OneStoreActivity.class)
                .putExtra("extra_process", 2)
                .putExtra("extra_consumable", receipt);
    }

    private void handleUnauthorizedApp() {
        reportError(510);
    }

    private void handleServiceUnavailable() {
        reportError(500);
    }

    private void handleUpdateRequired() {
        // v.a(this) runs before the error is reported.
        v.a(this);
        reportError(520);
    }

    @Override
    protected void onError(int result, String message) {
        // Any other processType delivers nothing, but the activity still finishes.
        switch (processType) {
            case 0:
                getPurchaseManager().deliverQueryResult(new BillingCallback.QueryResult(result, message));
                break;
            case 1:
                getPurchaseManager().deliverPurchaseResult(new BillingCallback.PurchaseResult(result, message));
                break;
            case 2:
                getPurchaseManager().deliverConsumeResult(new BillingCallback.ConsumeResult(result, message));
                break;
        }

        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true without calling super handles every touch here, so no view in this
        // activity receives touch input.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debugInfo(TAG, "onActivityResult resultCode " + resultCode);

        // 1001 is the request code used when launching the purchase flow
        if (requestCode == 1001) {
            String message;
            if (resultCode == RESULT_OK) {

                // A true result ends handling here, and nothing is delivered from this method.
                if (purchaseClient.a(data)) {
                    return;
                }
                // Both this case and a cancel end the purchase here with an error.
                message = "onActivityResult handlePurchaseData false ";

            } else {
                message = "onActivityResult user canceled";
            }

            Logger.error(TAG, message);
            // resultCode is passed as the error code: RESULT_OK (-1) in the false branch, and 0
            // when the flow ends with RESULT_CANCELED.
            onError(resultCode, message);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 when the intent has no extra_process, which reaches the default branch.
        processType = getIntent().getIntExtra("extra_process", -1);

        switch (processType) {
            case 1:
                productId = getIntent().getStringExtra("extra_product_id");
                String payload = getIntent().getStringExtra("extra_payload");
                String channel = getIntent().getStringExtra("extra_channel");

                if (productId == null || payload == null || channel == null) {
                    reportError(2);
                    return;
                }

                try {
                    // buildOrderJson combines payload and channel; a JSONException ends the
                    // purchase with reportError(3).
                    payloadJson = buildOrderJson(payload, channel);

                } catch (JSONException e) {
                    e.printStackTrace();
                    reportError(3);
                    return;
                }
                break;
            // A query needs no setup before connecting.
            case 0:
                break;
            case 2:
                consumableReceipt = getIntent().getParcelableExtra("extra_consumable");
                if (consumableReceipt == null || consumableReceipt.isEmpty()) {
                    reportError(2);
                    return;
                }
                break;
            // An unknown type finishes quietly, without delivering any result to the purchase
            // manager.
            default:
                Logger.error(TAG, "onCreate: invalid call activity");
                finish();
                return;
        }

        // Checked before purchaseClient exists, so an empty key ends with reportError(5) and
        // leaves purchaseClient null.
        final String key = getString(R.string.onestore_public_key);
        if (TextUtils.isEmpty(key)) {
            reportError(5);
            return;
        }

        purchaseClient = new v(this, key);

        // Handles the outcome of the purchase flow launched from the game-server success callback.
        v.f purchaseFinishedListener = new v.f() {
            @Override
            public void a(x purchase) {
                Logger.debug(TAG, "launchPurchaseFlowAsync onSuccess");
                Logger.debugMessage(TAG, "launchPurchaseFlowAsync onSuccess, " + purchase.toString());

                try {
                    // Combines the server's billing token with the purchase's e() string; any
                    // exception ends with reportError(10) instead of a result.
                    final String billingPayload = buildBillingPayload(purchaseKey, purchase.e());
                    getPurchaseManager().deliverPurchaseResult(new BillingCallback.PurchaseResult(billingPayload));
                    OneStoreActivity.this.finish();

                } catch (Exception e) {
                    e.printStackTrace();
                    reportError(10);
                }
            }

            @Override
            public void a(h error) {
                Logger.debugError(TAG, "launchPurchaseFlowAsync onError, " + error.toString());
                OneStoreActivity.this.onError(error.a(), error.b());
            }

            @Override
            public void b() {
                Logger.error(TAG,
                        "launchPurchaseFlowAsync onError, \uc6d0\uc2a4\ud1a0\uc5b4 \uc11c\ube44\uc2a4\uc640 \uc5f0\uacb0\uc744 \ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4");
                handleServiceUnavailable();
            }

            @Override
            public void c() {
                Logger.error(TAG,
                        "launchPurchaseFlowAsync onError, \ube44\uc815\uc0c1 \uc571\uc5d0\uc11c \uacb0\uc81c\uac00 \uc694\uccad\ub418\uc5c8\uc2b5\ub2c8\ub2e4");
                handleUnauthorizedApp();
            }

            @Override
            public void d() {
                Logger.error(TAG,
                        "launchPurchaseFlowAsync onError, \uc6d0\uc2a4\ud1a0\uc5b4 \uc11c\ube44\uc2a4\uc571\uc758 \uc5c5\ub370\uc774\ud2b8\uac00 \ud544\uc694\ud569\ub2c8\ub2e4");
                OneStoreActivity.this.handleUpdateRequired();
            }
        };

        // Only type 1 requests product details, so this runs on the purchase path alone.
        v.g productDetailsInAppListener = new v.g() {
            @Override
            public void a(List<j> productDetails) {
                // Only productId was requested, so the first entry is taken as its details. An
                // unknown id gives none.
                if (productDetails.isEmpty()) {
                    reportError(12);
                    return;
                }
                Logger.debugMessage(TAG, "onSuccess: " + productDetails.get(0));
                // The first entry's b(), d() and c() values are passed on to the purchase flow.
                final j productDetail = productDetails.get(0);

                if (processType == 1) {
                    // The game server is asked first; the purchase flow only starts if it answers
                    // with success.
                    BillingPayload gameServerRequester = new BillingPayload("onestore", productId, payloadJson);
                    gameServerRequester.execute(new Request.OnRequestListener<BillingPayload>() {
                        @Override
                        public void onSuccess(BillingPayload result) {
                            if (result.isSuccess()) {

                                // Must be stored before the flow starts, because
                                // purchaseFinishedListener reads it once the purchase succeeds.
                                purchaseKey = result.getData().getBillingToken();

                                // Request code 1001 must match the one onActivityResult checks.
                                purchaseClient.a(5,
                                        OneStoreActivity.this,
                                        1001,
                                        productDetail.b(),
                                        productDetail.d(),
                                        productDetail.c(),
                                        payloadJson.toString(),
                                        "",
                                        false,
                                        purchaseFinishedListener);
                            }
                            else {
                                // The server's result and message are joined with a colon, so
                                // result 7 with message "x" becomes "7:x" under code 1001; a
                                // failed request uses 1002.
                                OneStoreActivity.this.onError(1001, result.getResult() + ":" + result.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(BillingPayload result) {
                            OneStoreActivity.this.onError(1002, result.getResult() + ":" + result.getMessage());
                        }
                    });
                }
            }

            @Override
            public void a(h error) {
                Logger.debugMessage(TAG, "onError: " + error.a() + " / " + error.b());
                OneStoreActivity.this.onError(error.a(), error.b());
            }

            @Override
            public void b() {
                Logger.debug(TAG, "onErrorRemoteException: ");
                OneStoreActivity.this.handleServiceUnavailable();
            }

            @Override
            public void c() {
                Logger.debug(TAG, "onErrorSecurityException: ");
                OneStoreActivity.this.handleUnauthorizedApp();
            }

            @Override
            public void d() {
                Logger.debug(TAG, "onErrorNeedUpdateException: ");
                OneStoreActivity.this.handleUpdateRequired();
            }
        };

        // Reached only once the service is connected; it sends each process type on to its next
        // step.
        v.a_2 billingServiceListener = new v.a_2() {
            @Override
            public void a() {
                Logger.debug(TAG, "isBillingSupportedAsync onSuccess");

                switch (processType) {
                    case 1:
                        // A one-element list, so the details listener takes the first entry as
                        // this product.
                        ArrayList<String> productIds = new ArrayList<>();
                        productIds.add(productId);
                        purchaseClient.a(5,
                                productIds,
                                g.IN_APP.a(),
                                productDetailsInAppListener);
                        break;
                    // Query and consume both start with queryPurchases; the split happens in that
                    // method's success callback.
                    case 2:
                    case 0:
                        queryPurchases();
                        break;
                }
            }

            @Override
            public void a(h error) {
                Logger.error(TAG, "isBillingSupportedAsync onError, " + error.toString());
                onError(error.a(), error.b());
            }

            @Override
            public void b() {
                Logger.error(TAG,
                        "isBillingSupportedAsync onError, \uc6d0\uc2a4\ud1a0\uc5b4 \uc11c\ube44\uc2a4\uc640 \uc5f0\uacb0\uc744 \ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4");
                handleServiceUnavailable();
            }

            @Override
            public void c() {
                Logger.error(TAG,
                        "isBillingSupportedAsync onError, \ube44\uc815\uc0c1 \uc571\uc5d0\uc11c \uacb0\uc81c\uac00 \uc694\uccad\ub418\uc5c8\uc2b5\ub2c8\ub2e4");
                handleUnauthorizedApp();
            }

            @Override
            public void d() {
                Logger.error(TAG,
                        "isBillingSupportedAsync onError, \uc6d0\uc2a4\ud1a0\uc5b4 \uc11c\ube44\uc2a4\uc571\uc758 \uc5c5\ub370\uc774\ud2b8\uac00 \ud544\uc694\ud569\ub2c8\ub2e4");
                handleUpdateRequired();
            }
        };


        // Start of the callback chain; nothing else talks to purchaseClient until a() here fires.
        v.j connectedListener = new v.j() {
            @Override
            public void a() {
                Logger.debug(TAG, "Service connected");
                purchaseClient.a(5, billingServiceListener);
            }

            @Override
            public void b() {
                Logger.debug(TAG, "Service disconnected");
                // A disconnect at any stage ends the operation with reportError(1).
                reportError(1);
            }

            @Override
            public void c() {
                Logger.error(TAG,
                        "connect onError, \uc6d0\uc2a4\ud1a0\uc5b4 \uc11c\ube44\uc2a4\uc571\uc758 \uc5c5\ub370\uc774\ud2b8\uac00 \ud544\uc694\ud569\ub2c8\ub2e4");
                handleUpdateRequired();
            }
        };

        // onCreate returns right after this; all later work happens in the callbacks above.
        purchaseClient.a(connectedListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // purchaseClient is null when onCreate returned early on bad extras or an empty key.
        if (purchaseClient == null) {
            Logger.debug(TAG, "PurchaseClient is not initialized");
            return;
        }
        purchaseClient.a();
    }
}

/*
 * Wraps the store's billing service, which is bound over IPC. startSetup binds the service and,
 * once it connects, keeps its interface in a shared field that every query, purchase and consume
 * reads; until then each of them answers NOT_SET_UP. A purchase goes out through
 * launchPurchaseFlow, which keeps the listener and the request code, and comes back through
 * handleActivityResult, to which the activity must forward its onActivityResult. Every purchase
 * read from the store passes verify before a Purchase is built, and results reach listeners
 * through a main-looper Handler even when the work ran synchronously on the calling thread.
 */
package com.dranoto.sdk.billing.playstore;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.BillingStore;
import com.dranoto.sdk.util.Logger;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to the Play Store's billing service. Every purchase the store hands over must carry a
 * valid signature (SHA1withRSA over the purchase JSON, checked with the app's public key) or it
 * is refused. Listeners are always called on the main thread.
 */
public class BillingHelper {
    /**
     * Store response codes are passed into BillingResult unchanged, so these constants share one
     * number space with them; the codes from 30 up are set only by this helper.
     */
    static final int RESPONSE_OK = 0;
    static final int SERVICE_UNAVAILABLE = 3;
    static final int NOT_SET_UP = 30;
    static final int USER_CANCELLED = 31;
    static final int VERIFICATION_FAILED = 33;
    static final int REMOTE_ERROR = 34;
    static final int BAD_PURCHASE_DATA = 35;

    // Reply extras of the store's purchase screen, beside BillingStore.RESPONSE_CODE.
    static final String PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    private static final String TAG = "BillingHelper";
    private static final String STORE_PACKAGE = "com.android.vending";

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryQueryListener {
        void onInventoryQueried(BillingResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(List<Purchase> purchases, List<BillingResult> results);
    }

    private final Context context;
    private final String base64PublicKey;
    /**
     * Every listener call is posted through this handler, so callbacks run on the main thread and
     * never inside a call that was itself made on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Records whether bindService succeeded, so dispose unbinds only a connection that was
     * actually made.
     */
    private boolean bound;
    private ServiceConnection connection;
    private SetupFinishedListener setupListener;
    /**
     * Set by onServiceConnected and cleared on disconnect or dispose; every store call checks it
     * for null first.
     */
    private BillingStore service;

    /**
     * Request code and listener of the single purchase flow in progress; a second launch
     * overwrites both.
     */
    private int purchaseRequestCode;
    private PurchaseFinishedListener purchaseListener;

    public BillingHelper(Context context, String base64PublicKey) {
        this.context = context;
        this.base64PublicKey = base64PublicKey;
    }

    /**
     * Debug lines go through Logger, which has its own switch.
     */
    public void enableDebugLogging(boolean enable) {
    }

    /**
     * Binds the store's billing service. A failed bind ends setup with response 3.
     */
    public void startSetup(SetupFinishedListener listener) {
        setupListener = listener;

        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = (BillingStore) binder.queryLocalInterface(BillingStore.DESCRIPTOR);
                // Reports success on every connection, but finishSetup passes it on only the first
                // time.
                finishSetup(true);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };

        Intent intent = new Intent(BillingStore.ACTION_BIND).setPackage(STORE_PACKAGE);
        bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        // When bindService returns false no connection callback follows, so setup is ended here
        // with SERVICE_UNAVAILABLE.
        if (!bound) {
            finishSetup(false);
        }
    }

    // Reports setup once; a later reconnect only replaces the service.
    private void finishSetup(boolean success) {
        // Copied into a final local because the posted Runnable runs later, when the field has
        // already been set to null.
        final SetupFinishedListener listener = setupListener;
        if (listener == null) {
            return;
        }
        setupListener = null;
        final BillingResult result = success
                ? new BillingResult(RESPONSE_OK, "Setup successful.")
                : new BillingResult(SERVICE_UNAVAILABLE, "Billing service unavailable on device.");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(result);
            }
        });
    }

    /**
     * Reads the owned purchases. One purchase that fails verification fails the whole query.
     */
    public void queryInventoryAsync(final InventoryQueryListener listener) {
        // The listener always receives this inventory, which is partly filled when the query stops
        // on a failure partway through.
        final Inventory inventory = new Inventory();
        // The store call runs here on the caller's thread; only the listener call is posted to the
        // main thread.
        final BillingResult result = queryPurchases(inventory);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInventoryQueried(result, inventory);
            }
        });
    }

    private BillingResult queryPurchases(Inventory inventory) {
        if (service == null) {
            return notSetUp();
        }
        Bundle owned;
        try {
            owned = service.getPurchases(context.getPackageName());
        } catch (RemoteException e) {
            return new BillingResult(REMOTE_ERROR, "Remote exception while querying purchases.");
        }
        // A reply without RESPONSE_CODE is treated as REMOTE_ERROR.
        int response = owned.getInt(BillingStore.RESPONSE_CODE, REMOTE_ERROR);
        if (response != RESPONSE_OK) {
            return new BillingResult(response, "Error querying purchases.");
        }
        ArrayList<String> dataList = owned.getStringArrayList(BillingStore.PURCHASE_DATA_LIST);
        ArrayList<String> signatureList = owned.getStringArrayList(BillingStore.SIGNATURE_LIST);
        // The data and signature lists are read in pairs by index, so entry i of each must belong
        // to the same purchase; the loop is bounded by the data list.
        for (int i = 0; i < dataList.size(); i++) {
            // Verification comes before parsing, so unsigned JSON never becomes a Purchase; for
            // example, with three purchases and a bad second signature, the first purchase stays
            // in the inventory and the call returns VERIFICATION_FAILED.
            if (!verify(dataList.get(i), signatureList.get(i))) {
                return new BillingResult(VERIFICATION_FAILED, "Signature verification failed for owned purchase " + i + ".");
            }
            try {
                // Inventory keys purchases by sku, so a later purchase of the same sku replaces
                // the earlier one.
                inventory.addPurchase(new Purchase(dataList.get(i)));
            } catch (JSONException e) {
                return new BillingResult(BAD_PURCHASE_DATA, "Unreadable purchase data: " + dataList.get(i));
            }
        }
        return new BillingResult(RESPONSE_OK, "Inventory query successful.");
    }

    /**
     * Starts the store's purchase screen for the sku. The reply must be passed to
     * handleActivityResult, which calls the listener.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener, String extraData) {
        // Every early failure goes through postPurchaseResult, so the listener always hears back
        // even when no screen opens.
        if (service == null) {
            postPurchaseResult(listener, notSetUp(), null);
            return;
        }
        try {
            Bundle buy = service.getBuyIntent(context.getPackageName(), sku, extraData);
            // A bundle without RESPONSE_CODE reads as REMOTE_ERROR.
            int response = buy.getInt(BillingStore.RESPONSE_CODE, REMOTE_ERROR);
            Intent buyIntent = buy.getParcelable(BillingStore.BUY_INTENT);
            if (response != RESPONSE_OK || buyIntent == null) {
                postPurchaseResult(listener, new BillingResult(response, "Unable to buy item " + sku + "."), null);
                return;
            }
            // Saved only after the store has handed back an intent, so handleActivityResult
            // ignores request codes of flows that never started.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            activity.startActivityForResult(buyIntent, requestCode);
        } catch (RemoteException e) {
            postPurchaseResult(listener, new BillingResult(REMOTE_ERROR, "Remote exception while starting purchase flow."), null);
        }
    }

    /**
     * Returns false when requestCode is not that of a pending purchase flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Both a waiting listener and a matching code are required, and results for other requests
        // are left to the caller; the listener is cleared before any outcome, so each flow is
        // answered once.
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        PurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;

        // Any result code other than RESULT_OK, including RESULT_CANCELED, is reported as
        // USER_CANCELLED, with the code in the message.
        if (resultCode != Activity.RESULT_OK) {
            postPurchaseResult(listener, new BillingResult(USER_CANCELLED, "Purchase cancelled (result " + resultCode + ")."), null);
            return true;
        }
        if (data == null) {
            postPurchaseResult(listener, new BillingResult(BAD_PURCHASE_DATA, "No data in the purchase reply."), null);
            return true;
        }
        // A missing RESPONSE_CODE defaults to RESPONSE_OK here, unlike the bundles read from the
        // service, so a reply that carries only data and a signature can succeed.
        int response = data.getIntExtra(BillingStore.RESPONSE_CODE, RESPONSE_OK);
        if (response != RESPONSE_OK) {
            postPurchaseResult(listener, new BillingResult(response, "Purchase failed."), null);
            return true;
        }
        String purchaseData = data.getStringExtra(PURCHASE_DATA);
        String signature = data.getStringExtra(DATA_SIGNATURE);
        // verify rejects empty data or an empty signature, so a reply missing either extra fails
        // verification rather than parsing.
        if (!verify(purchaseData, signature)) {
            postPurchaseResult(listener, new BillingResult(VERIFICATION_FAILED, "Signature verification failed for the purchase."), null);
            return true;
        }
        try {
            postPurchaseResult(listener, new BillingResult(RESPONSE_OK, "Purchase successful."), new Purchase(purchaseData));
        } catch (JSONException e) {
            postPurchaseResult(listener, new BillingResult(BAD_PURCHASE_DATA, "Unreadable purchase data."), null);
        }
        return true;
    }

    /**
     * Consumes each purchase by its token; results are in the same order as the purchases.
     */
    public void consumeAsync(List<Purchase> purchases, final ConsumeFinishedListener listener) {
        // The caller's list is copied, so the listener gets exactly the purchases that were
        // consumed even if the caller changes its own list later; results[i] belongs to
        // consumed[i].
        final List<Purchase> consumed = new ArrayList<>(purchases);
        final List<BillingResult> results = new ArrayList<>();
        // Each purchase is consumed synchronously in turn, and a failure on one does not stop the
        // rest.
        for (Purchase purchase : consumed) {
            results.add(consume(purchase));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(consumed, results);
            }
        });
    }

    private BillingResult consume(Purchase purchase) {
        if (service == null) {
            return notSetUp();
        }
        try {
            // The purchase is consumed by its token; the sku appears only in the messages.
            int response = service.consumePurchase(context.getPackageName(), purchase.getToken());
            return response == RESPONSE_OK
                    ? new BillingResult(RESPONSE_OK, "Consumed " + purchase.getSku() + ".")
                    : new BillingResult(response, "Error consuming " + purchase.getSku() + ".");
        } catch (RemoteException e) {
            return new BillingResult(REMOTE_ERROR, "Remote exception while consuming " + purchase.getSku() + ".");
        }
    }

    /**
     * Unbinds the service.
     */
    public void dispose() {
        // With the listeners dropped, a later handleActivityResult returns false and a late
        // finishSetup reports nothing.
        purchaseListener = null;
        setupListener = null;
        // bound guards unbindService, which throws for a connection that is not bound, and makes a
        // second dispose harmless.
        if (bound) {
            bound = false;
            context.unbindService(connection);
        }
        service = null;
    }

    private boolean verify(String purchaseData, String signature) {
        // A null or empty key, data or signature fails at once, without touching the crypto
        // classes.
        if (TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(base64PublicKey)) {
            return false;
        }
        try {
            // The key is decoded from base64 X.509 form on every call. A malformed key or
            // signature raises GeneralSecurityException, or IllegalArgumentException from
            // Base64.decode, and counts as a failed check.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers the exact UTF-8 bytes of the JSON string, so the text must
            // reach this point unchanged from the store.
            verifier.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Logger.debugMessage(TAG, "Signature check failed: " + e);
            return false;
        }
    }

    private BillingResult notSetUp() {
        return new BillingResult(NOT_SET_UP, "Billing helper is not set up.");
    }

    /**
     * Logs the result before posting; purchase is null for every failure.
     */
    private void postPurchaseResult(final PurchaseFinishedListener listener, final BillingResult result, final Purchase purchase) {
        Logger.debugMessage(TAG, "Purchase finished: " + result);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(result, purchase);
            }
        });
    }
}

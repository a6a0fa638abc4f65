// Stand-in for the Play Store's in-app billing service: the binder that binding it hands over, keeping owned purchases in memory (unpaid until a test adds one).
package com.android.vending.billing;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Owned purchases are kept as (purchase JSON, signature) pairs, filled only by tests through
 * addOwned / purchaseReply. Under Robolectric register the binder before binding:
 * shadowOf(application).setComponentNameAndServiceForBindService(componentName(), binder()).
 */
public class BillingStoreService {
    /** The purchase screen's reply extras. */
    public static final String EXTRA_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String EXTRA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    private static final ArrayList<String> ownedData = new ArrayList<>();
    private static final ArrayList<String> ownedSignatures = new ArrayList<>();
    private static final StoreBinder BINDER = new StoreBinder();

    public static IBinder binder() {
        return BINDER;
    }

    public static ComponentName componentName() {
        return new ComponentName("com.android.vending", BillingStoreService.class.getName());
    }

    /** Records a paid purchase as owned. */
    public static synchronized void addOwned(String purchaseJson, String signature) {
        ownedData.add(purchaseJson);
        // Signatures are stored exactly as the test passes them and never produced here, unlike
        // the Play Store, which signs each purchase.
        ownedSignatures.add(signature);
    }

    /** Records the purchase as owned and returns the purchase screen's RESULT_OK reply for it. */
    public static Intent purchaseReply(String purchaseJson, String signature) {
        addOwned(purchaseJson, signature);
        return new Intent()
                .putExtra(BillingStore.RESPONSE_CODE, BillingStore.RESULT_OK)
                .putExtra(EXTRA_PURCHASE_DATA, purchaseJson)
                .putExtra(EXTRA_SIGNATURE, signature);
    }

    public static synchronized void clear() {
        ownedData.clear();
        ownedSignatures.clear();
    }

    private static int indexOfToken(String purchaseToken) {
        for (int i = 0; i < ownedData.size(); i++) {
            try {
                if (new JSONObject(ownedData.get(i)).optString("purchaseToken").equals(purchaseToken)) {
                    return i;
                }
            } catch (JSONException ignored) {
                // An unreadable entry has no token.
            }
        }
        return -1;
    }

    private static final class StoreBinder extends Binder implements BillingStore {
        StoreBinder() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public Bundle getPurchases(String packageName) {
            Bundle bundle = new Bundle();
            synchronized (BillingStoreService.class) {
                // Every owned entry is returned whatever packageName is given, whereas the Play
                // Store lists only the calling app's purchases.
                bundle.putStringArrayList(PURCHASE_DATA_LIST, new ArrayList<>(ownedData));
                bundle.putStringArrayList(SIGNATURE_LIST, new ArrayList<>(ownedSignatures));
            }
            bundle.putInt(RESPONSE_CODE, RESULT_OK);
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(String packageName, String sku, String extraData) {
            Bundle bundle = new Bundle();
            if (sku == null || sku.isEmpty()) {
                bundle.putInt(RESPONSE_CODE, RESULT_BAD_REQUEST);
                return bundle;
            }
            bundle.putInt(RESPONSE_CODE, RESULT_OK);
            bundle.putParcelable(BUY_INTENT, new Intent(ACTION_PURCHASE)
                    .putExtra("packageName", packageName)
                    .putExtra("sku", sku)
                    .putExtra("extraData", extraData));
            return bundle;
        }

        @Override
        public int consumePurchase(String packageName, String purchaseToken) {
            synchronized (BillingStoreService.class) {
                int index = purchaseToken == null ? -1 : indexOfToken(purchaseToken);
                if (index < 0) {
                    return RESULT_NOT_OWNED;
                }
                ownedData.remove(index);
                ownedSignatures.remove(index);
                return RESULT_OK;
            }
        }
    }
}

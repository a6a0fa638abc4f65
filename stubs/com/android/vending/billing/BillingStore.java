// Stand-in for the Play Store's in-app billing service interface: the calls BillingHelper makes on the bound service.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Reached in process through Binder.queryLocalInterface(DESCRIPTOR). Every Bundle carries
 * RESPONSE_CODE.
 */
public interface BillingStore extends IInterface {
    String DESCRIPTOR = "com.android.vending.billing.BillingStore";

    /** Action of the bind intent (package com.android.vending). */
    String ACTION_BIND = "com.android.vending.billing.BIND";
    /** Action of the store's purchase screen returned by getBuyIntent. */
    String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

    int RESULT_OK = 0;
    int RESULT_NOT_OWNED = 40;
    int RESULT_BAD_REQUEST = 41;

    String RESPONSE_CODE = "RESPONSE_CODE";
    String PURCHASE_DATA_LIST = "PURCHASE_DATA_LIST";
    String SIGNATURE_LIST = "SIGNATURE_LIST";
    String BUY_INTENT = "BUY_INTENT";

    /** Owned purchases: PURCHASE_DATA_LIST and SIGNATURE_LIST, same order. */
    Bundle getPurchases(String packageName) throws RemoteException;

    /** BUY_INTENT: an Intent for the purchase screen, started for a result. */
    Bundle getBuyIntent(String packageName, String sku, String extraData) throws RemoteException;

    /** RESULT_OK when an owned purchase with this token was removed, RESULT_NOT_OWNED otherwise. */
    int consumePurchase(String packageName, String purchaseToken) throws RemoteException;
}

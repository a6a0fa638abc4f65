/*
 * Lazily creates one shared customer service manager through a holder class; the instance is a
 * CsManagerImpl, and the base show method does nothing.
 */
package com.dranoto.sdk.customer_service;

import android.app.Activity;

import com.dranoto.sdk.util.SdkBase;

public class CsManager extends SdkBase {
    CsManager() {
    }

    public static CsManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void showCustomerServiceCenter(Activity activity) {
    }

    private static class InstanceHolder {
        private static final CsManager INSTANCE = new CsManagerImpl();
    }
}

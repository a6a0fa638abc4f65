// Stand-in for the Facebook SDK entry point: keeps the app id and whether the SDK was initialised.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static String appId;
    private static boolean initialized;

    private FacebookSdk() {
    }

    /** Whether c(Context) has run. */
    public static synchronized boolean p() {
        return initialized;
    }

    /** Sets the application id. */
    public static synchronized void a(String id) {
        appId = id;
    }

    /** Initialises the SDK. */
    public static synchronized void c(Context context) {
        initialized = true;
    }
}

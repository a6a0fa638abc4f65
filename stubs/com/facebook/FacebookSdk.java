// Stand-in for the Facebook SDK entry point: keeps whether the SDK was initialised.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static boolean initialized;

    private FacebookSdk() {
    }

    /** Whether sdkInitialize has run. */
    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /** Sets the application id, which nothing here reads. */
    public static synchronized void setApplicationId(String id) {
    }

    /** Initialises the SDK. */
    public static synchronized void sdkInitialize(Context context) {
        // Only the flag is set and the context is not read, whereas the SDK loads its application
        // id and settings from it.
        initialized = true;
    }
}

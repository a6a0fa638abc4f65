// Stand-in for the Facebook SDK entry point (obfuscated name); shares state with FacebookSdk.
package com.facebook;

import android.content.Context;

public final class y {
    private y() {
    }

    public static boolean p() {
        return FacebookSdk.p();
    }

    public static void a(String appId) {
        FacebookSdk.a(appId);
    }

    public static void c(Context context) {
        FacebookSdk.c(context);
    }
}

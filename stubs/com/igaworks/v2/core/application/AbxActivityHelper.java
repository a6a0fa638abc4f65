// Stand-in for the AdBrix SDK's start-up helper: initialises the core with the app key and secret key.
package com.igaworks.v2.core.application;

import android.app.Application;

import com.igaworks.v2.core.AdBrixCore;

public class AbxActivityHelper {
    public static void initializeSdk(Application application, String appKey, String secretKey) {
        AdBrixCore.getInstance().initialize(application, appKey, secretKey);
    }
}

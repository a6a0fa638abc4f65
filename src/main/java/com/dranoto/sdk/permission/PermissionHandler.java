/*
 * Provides the entry point for permission checks: getInstance returns the one
 * PermissionHandlerImpl held by the holder class, and the base methods are defaults that the
 * subclass overrides.
 */
package com.dranoto.sdk.permission;

import android.app.Activity;

import com.dranoto.sdk.util.SdkBase;

public class PermissionHandler extends SdkBase {

    PermissionHandler() {}

    public static PermissionHandler getInstance() {
        return InstanceHolder.instance;
    }

    public boolean requestPermissions(Activity activity, String... permissions)  { return false; }

    String[] getMissingPermissions(Activity activity, String... permissions) { return null; }

    boolean hasAllPermissions(Activity activity, String... permissions) { return false; }


    private static class InstanceHolder {
        private static final PermissionHandler instance = new PermissionHandlerImpl();
    }
}

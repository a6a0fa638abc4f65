/*
 * Checks runtime grants one permission at a time and starts PermissionActivity for any that are
 * missing. Below Android M every permission counts as granted, because runtime grants start there.
 */
package com.dranoto.sdk.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

class PermissionHandlerImpl extends PermissionHandler {

    PermissionHandlerImpl() {}

    @Override
    public boolean requestPermissions(Activity activity, String... permissions) {
        // Returns true only when nothing is missing. Otherwise PermissionActivity handles the
        // answer later, so false means pending, not denied.
        String[] missPerms = getMissingPermissions(activity, permissions);
        if (missPerms == null) return true;

        activity.startActivity(PermissionActivity.createIntent(activity, permissions, missPerms));
        return false;
    }

    @Override
    String[] getMissingPermissions(Activity activity, String... permissions) {
        // Null here means nothing is missing, the same as the empty case below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return null;

        ArrayList<String> permList = new ArrayList<>();

        for (String perm : permissions) {
            if (activity.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                permList.add(perm);
            }
        }

        // Returns null instead of an empty array, so callers test for null.
        if (permList.size() == 0) {
            return null;
        }

        return permList.toArray(new String[permList.size()]);
    }

    @Override
    boolean hasAllPermissions(Activity activity, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;

        for (String perm : permissions) {
            if (activity.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

}

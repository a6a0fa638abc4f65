/*
 * Lazily builds and keeps one PermissionView per permission type in a process-wide SparseArray,
 * until clearViews empties it.
 */
package com.dranoto.sdk.dialog2;

import android.util.SparseArray;

import com.dranoto.sdk.PangSdkBaseActivity;
import com.dranoto.sdk.R;
import com.dranoto.sdk.permission.PermissionConfig;

public class PermissionViewCache {

    private static class Holder {
        private static final PermissionViewCache INSTANCE = new PermissionViewCache();
    }

    private SparseArray<PermissionView> views;

    private PermissionViewCache() {
        views = new SparseArray<PermissionView>();
    }

    public static PermissionViewCache getInstance() {
        return PermissionViewCache.Holder.INSTANCE;
    }

    /**
     * Only type 11 has a view. Any other type gives null.
     */
    private PermissionView createView(PangSdkBaseActivity activity, int permissionType) {
        switch (permissionType) {
            case 11:
                return new PermissionConfig(activity, R.xml.permission_theme);
            default:
                return null;
        }
    }

    /**
     * The activity matters only on the first call for a type. Later calls get the cached view even
     * when a different activity is passed, until clearViews runs. For an unknown type the null is
     * stored too, so every call tries to create it again.
     */
    public PermissionView getView(PangSdkBaseActivity activity, int permissionType) {
        PermissionView view = views.get(permissionType);
        if (view == null) {
            view = createView(activity, permissionType);
            views.put(permissionType, view);
        }
        return view;
    }

    public void clearViews() {
        views.clear();
    }
}

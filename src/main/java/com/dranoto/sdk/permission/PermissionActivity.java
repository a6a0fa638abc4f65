/*
 * Explains and requests runtime permissions on one screen. onCreate reads the full permission list
 * and the subset still missing, loads an optional PermissionConfig, and shows a dialog with one
 * row per permission group. The positive button requests the missing permissions with request code
 * 1200, and any other button opens the denied dialog. The denied dialog can open app settings,
 * finish with result code 9999, or ask again while rationale is still allowed. Results arrive
 * through onRequestPermissionsResult, or through onResume after a trip to settings, and a full
 * grant finishes with RESULT_OK.
 */
package com.dranoto.sdk.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranoto.sdk.PangSdkBaseActivity;
import com.dranoto.sdk.R;
import com.dranoto.sdk.dialog.DialogHelper;
import com.dranoto.sdk.dialog.SupportMessageDialog;
import com.dranoto.sdk.dialog2.PermissionViewCache;
import com.dranoto.sdk.util.AppUtil;
import com.dranoto.sdk.util.Logger;
import com.dranoto.sdk.view.PangTextView;

import java.util.HashMap;
import java.util.Map;

public class PermissionActivity extends PangSdkBaseActivity {

    /**
     * May be null; rows then keep the icon and description that populateList gave them.
     */
    private PermissionConfig config;
    /**
     * Every permission the caller needs, not only the missing ones; used to build the list and for
     * the re-checks after settings and retry.
     */
    private String[] permissions;
    /**
     * Starts true and only ever turns false, once shouldShowRequestPermissionRationale returns
     * false for a denied permission. After that the denied dialog drops its retry button and
     * points only to settings.
     */
    private boolean showRationale = true;
    /**
     * Set when the user is sent to app settings, so onResume knows to re-check the grants on
     * return.
     */
    private boolean settingsRequested;
    private LinearLayout listLayout;

    /**
     * allPermissions drives the list and later re-checks; requestPermissions is what the first
     * request asks for.
     */
    static Intent createIntent(Activity activity, String[] allPermissions, String[] requestPermissions) {
        return buildWindowStateIntent(activity)
                .setClass(activity, PermissionActivity.class)
                .putExtra("extra_all_permissions", allPermissions)
                .putExtra("extra_request_permissions", requestPermissions);
    }

    /**
     * Keeps the text after the last dot, e.g. android.permission-group.CAMERA gives CAMERA. A name
     * without a dot comes back whole, because lastIndexOf returns -1.
     */
    private String getPermissionName(String name) {
        return name.substring(name.lastIndexOf(".") + 1);
    }

    @Override
    protected int getDefaultRequestCode() {
        return 3000;
    }

    /**
     * A config entry overrides only what it sets: a zero icon or an empty description leaves the
     * row's existing value.
     */
    private void bindPermissionInfo(String name, ImageView img, TextView textView) {
        if (config == null) return;

        PermissionConfig.PermissionEntry entry = config.getItem(name);

        if (entry != null) {
            if (entry.getIconRes() > 0) img.setImageResource(entry.getIconRes());
            if (entry.getDescription() != null && entry.getDescription().length() > 0) {
                textView.setText(entry.getDescription());
            }
        }
    }

    private void showRequestDialog(final String[] requestedPermissions) {
        SupportMessageDialog dialog = DialogHelper.createSupportDialog(this);
        dialog.setTheme(R.style.DranoToTheme_Transparent_Dialog);

        View customView = getLayoutInflater().inflate(R.layout.dialog_permission, null, false);

        // Must be assigned before populateList, which inflates rows into this layout.
        listLayout = customView.findViewById(R.id.permissionList);

        populateList();

        dialog.setCustomView(customView);
        dialog.setListener2(new DialogInterface.OnClickListener() {
            @TargetApi(23)
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The Activity requestPermissions method used here exists from API 23, hence
                    // the TargetApi annotation; answers come to onRequestPermissionsResult.
                    requestPermissions(requestedPermissions, 1200);
                } else {
                    showDeniedDialog();
                }
            }
        });

        dialog.showIn(this);
    }

    private String getStringOrEmpty(int resId) {
        return resId != 0 ? getString(resId) : "";
    }

    private void populateList() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Keyed by group name so permissions that share a group produce one row: for a second
        // permission in the same group, the lookup finds the first one's entry and skips it.
        Map<String, PermissionGroupInfo> map = new HashMap<>();

        for (String permission : permissions) {
            try {
                // An unknown permission or group throws NameNotFoundException, and that permission
                // then gets no row.
                PermissionInfo pi = getPackageManager().getPermissionInfo(permission, PackageManager.GET_META_DATA);
                if (map.get(pi.group) != null) continue;

                PermissionGroupInfo gi = getPackageManager().getPermissionGroupInfo(pi.group, PackageManager.GET_META_DATA);
                map.put(gi.name, gi);

                View customView = getLayoutInflater().inflate(R.layout.list_item_permission, listLayout, false);
                ImageView img = customView.findViewById(R.id.icon);
                Drawable icon = gi.loadIcon(getPackageManager());
                icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN); // 아이콘 white 로..
                img.setImageDrawable(icon);

                PangTextView nameView = customView.findViewById(R.id.name);

                // The row title is the group's description text, read through the localized
                // resources.
                CharSequence text = AppUtil.getLocalizedResources(this).getText(gi.descriptionRes);
                nameView.setText(text);

                TextView descView = customView.findViewById(R.id.desc);

                String permName = getPermissionName(gi.name);

                // Looks up an optional string named desc_permission_ plus the lowercased short
                // name, e.g. desc_permission_camera. getIdentifier returns 0 when no such string
                // exists, and getStringOrEmpty turns that into an empty description.
                int resId = getResources().getIdentifier("desc_permission_" + permName.toLowerCase(), "string", getPackageName());
                descView.setText(getStringOrEmpty(resId));

                // Runs last so config values win over the defaults set just above.
                bindPermissionInfo(permName, img, descView);

                listLayout.addView(customView, params);
            } catch (PackageManager.NameNotFoundException ignored) {

            }
        }
    }

    private void showDeniedDialog() {
        SupportMessageDialog dialog = DialogHelper.createSupportDialog(this);
        int messageRes;
        // While rationale is still allowed, a neutral button to ask again is added; otherwise the
        // message points only to settings.
        if (showRationale) {
            dialog.setNeutralText(getString(R.string.request_permission));
            messageRes = R.string.dialog_need_permission;
        } else {
            messageRes = R.string.dialog_need_permission_setting;
        }
        dialog.setMessage2(getString(messageRes));
        dialog.setPositiveText2(getString(R.string.go_settings))
                .setNegativeText2(getString(R.string.finish_game))
                .setListener2(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                AppUtil.openAppSettings(PermissionActivity.this);
                                // onResume reads this flag to re-check all permissions when the
                                // user comes back from settings.
                                settingsRequested = true;
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                setResultCode(9999);
                                finish();
                                break;
                            case DialogInterface.BUTTON_NEUTRAL:
                                // Asks only for permissions still missing from the full list,
                                // which may differ from the first request after changes in
                                // settings.
                                requestPermissions(PermissionHandler.getInstance().getMissingPermissions(PermissionActivity.this, permissions), 1200);
                                break;
                        }
                    }

                });

        // Not cancelable, so the user must leave through one of its buttons.
        dialog.setCancelable(false);

        dialog.showIn(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null) {
            Logger.error("PermissionActivity", "intent error");
            finish();
            return;
        }

        permissions = intent.getStringArrayExtra("extra_all_permissions");
        // The cast assumes the cached view is a PermissionConfig; a null result leaves config
        // null.
        config = (PermissionConfig) PermissionViewCache.getInstance().getView(this, 11);

        // The background is applied only when the config named a positive resource id.
        if (config != null && config.backgroundRes > 0) getWindow().setBackgroundDrawableResource(config.backgroundRes);

        showRequestDialog(getIntent().getStringArrayExtra("extra_request_permissions"));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results for the request code this activity uses are handled.
        if (1200 == requestCode) {
            // An interrupted request answers with empty arrays, which counts as denied.
            boolean hasDenied = grantResults.length == 0;
            for (int j = 0; j < permissions.length; j++) {
                String perm = permissions[j];
                if (grantResults[j] != PackageManager.PERMISSION_GRANTED) {
                    Logger.debug("PermissionActivity", "onRequestPermissionsDenied: " + perm);

                    // For example, if a denied permission now gets false from
                    // shouldShowRequestPermissionRationale, showRationale becomes false and stays
                    // false, so the next denied dialog shows the settings message without a retry
                    // button.
                    if (showRationale) {
                        if (!shouldShowRequestPermissionRationale(perm)) {
                            Logger.debugMessage("PermissionActivity", "onRequestPermissionsResult: isShouldShowRequestPermissionRationale " + perm);
                            showRationale = false;
                        }
                    }

                    hasDenied = true;
                }
            }

            Logger.debugMessage("PermissionActivity", "onRequestPermissionsResult: " + hasDenied);
            // Any denial, including an empty result, reopens the denied dialog instead of
            // finishing.
            if (hasDenied) {
                showDeniedDialog();
            } else {
                setResultCode(Activity.RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs on every resume, but this block acts only after the settings button was
        // used.
        if (settingsRequested) {
            // Checks the full permission list, not only the permissions that were missing at
            // first.
            if (PermissionHandler.getInstance().hasAllPermissions(this, permissions)) {
                setResultCode(Activity.RESULT_OK);
                finish();
            } else {
                showDeniedDialog();
            }
            // Cleared so later resumes do nothing until settings is opened again.
            settingsRequested = false;
        }
    }
}

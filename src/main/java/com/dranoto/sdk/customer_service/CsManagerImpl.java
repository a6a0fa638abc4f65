/*
 * Opens the customer service screen only for a logged-in user with game info loaded, and keeps a
 * weak reference to the calling activity so CsActivity can reach it later without keeping it
 * alive.
 */
package com.dranoto.sdk.customer_service;

import android.app.Activity;

import com.dranoto.sdk.login.LoginManager;
import com.dranoto.sdk.network.vo.SDKLog;
import com.dranoto.sdk.util.FlagChecker;
import com.dranoto.sdk.util.Logger;
import com.dranoto.sdk.util.SdkBase;

import java.lang.ref.WeakReference;

public class CsManagerImpl extends CsManager {
    /**
     * volatile, so a reference set here is seen by getActivity when it runs on another thread.
     */
    private volatile WeakReference<Activity> activityRef;

    CsManagerImpl() {
    }

    @Override
    public void showCustomerServiceCenter(Activity activity) {
        // When flag 32 is set, the call is logged with whether it was ignored, before the check
        // stops it.
        boolean ignore = SdkBase.getConfig().getGameInfo() == null
                || !LoginManager.getInstance().isLogin();

        if (FlagChecker.hasFlag(32)) {
            new SDKLog.Builder(32, "showCustomerServiceCenter")
                    .putBoolean("ignore", ignore)
                    .build().execute(null);
        }
        if (ignore) {
            Logger.debug(CsManager.class.getSimpleName(), "GameInformation is null or not logged");
            return;
        }

        activityRef = new WeakReference<>(activity);

        activity.startActivity(CsActivity.createIntent(activity));
    }

    Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }
}

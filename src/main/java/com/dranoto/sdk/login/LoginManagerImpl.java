/*
 * Implements the manager that starts, records and ends logins. login opens LoginActivity for a
 * chosen type. The platform helpers handed out by getHelper are cached per type, and their results
 * come back through onLoginResult or onLoginError. Those two methods log analytics events when the
 * matching flags are set, store the token, account id and login type, and then tell the registered
 * LoginStateCallback. The login activity is held only weakly. Logout goes through the helper of
 * the saved login type, and reset clears the stored state that isLogin reads.
 */
package com.dranoto.sdk.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dranoto.sdk.App;
import com.dranoto.sdk.R;
import com.dranoto.sdk.dialog.PangSdkDialog;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.vo.SDKLog;
import com.dranoto.sdk.network.vo.Withdraw;
import com.dranoto.sdk.util.FlagChecker;
import com.dranoto.sdk.util.Logger;
import com.dranoto.sdk.util.SdkBase;

import java.lang.ref.WeakReference;

class LoginManagerImpl extends LoginManager {
    /**
     * One helper per login type, kept for the life of the manager so repeated logins reuse it.
     */
    private SparseArray<LoginHelper> helpers = new SparseArray<>();
    private WeakReference<LoginActivity> activityRef;
    private LoginStateCallback loginStateCallback;

    /**
     * A cached helper keeps its state but takes the new callback; only the GOOGLE, NAVER and
     * FACE_BOOK types create a helper.
     */
    @Override
    LoginHelper getHelper(int type, LoginHelper.LoginCallback callback) {
        LoginHelper helper = helpers.get(type);
        if (helper == null) {
            switch (type) {
                case GOOGLE:
                    helper = new GoogleLoginHelper(callback);
                    break;
                case NAVER:
                    helper = new NaverLoginHelper(callback);
                    break;
                case FACE_BOOK:
                    helper = new FacebookLoginHelper(callback);
                    break;
            }
            helpers.put(type, helper);
        } else {
            helper.setCallback(callback);
        }
        return helper;
    }

    @Override
    void onLoginResult(int type, String accountId, String userToken) {
        // Analytics steps run before the token is stored. A Firebase failure is logged and caught,
        // so it cannot stop the save below.
        if (FlagChecker.hasFlag(4096)) {
            new SDKLog.Builder(4096, "onLogin")
                    .putInt("type", type)
                    .build()
                    .execute(null);
        }
        if (FacebookSdk.isInitialized()) {
            AppEventsLogger.newLogger(App.getInstance()).logEvent("Login");
        }

        try {
            Bundle bundle = new Bundle();
            FirebaseAnalytics.getInstance(getActivity()).logEvent("login", bundle);
        } catch (Exception e) {
            Logger.error("LoginManager", "firebase logEvent login fail.");
            e.printStackTrace();
        }

        // Listeners can rely on this order: when onLogin fires, the token, account id and login
        // type are already stored, so for a non-null token isLogin already returns true.
        saveLoginToken(userToken);
        SdkBase.getConfig().setAccountId(accountId);
        SdkBase.getConfigStore().setLoginType(type);
        if (loginStateCallback != null) {
            loginStateCallback.onLogin(userToken);
        }
    }

    @Override
    void setActivity(LoginActivity activity) {
        // Weak reference, so the manager does not keep a finished activity alive; getActivity then
        // returns null.
        activityRef = new WeakReference<LoginActivity>(activity);
    }

    @Override
    LoginActivity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    void saveLoginToken(String userToken) {
        SdkBase.getConfig().setUserToken(userToken);
    }

    @Override
    void onLoginError(String platformName, int error, String reason) {
        // The listener gets platform and reason in one string; for platform name P and reason
        // "init fail." the message is "login fail [P, init fail.]".
        String msg = "login fail [" + platformName + ", " + reason + "]";
        Logger.debug("LoginManager", msg);
        if (FlagChecker.hasFlag(8192)) {
            new SDKLog.Builder(8192, "onLoginError")
                    .putString("platformName", platformName)
                    .putInt("code", error)
                    .putString("reason", reason)
                    .build()
                    .execute(null);
        }
        if (loginStateCallback != null) {
            loginStateCallback.onError(error, msg);
        }
    }

    @Override
    void showLoginSelect() {
        // Does nothing when no login activity is alive.
        LoginActivity activity = activityRef == null ? null : activityRef.get();
        if (activity != null) {
            activity.showLoginSelect();
        }
    }

    @Override
    int getSavedLoginType() {
        return SdkBase.getConfigStore().getLoginType();
    }

    @Override
    void reset() {
        // A null token makes isLogin false; the listener is told only after both values are
        // cleared.
        saveLoginToken(null);
        SdkBase.getConfigStore().setLoginType(NONE);
        if(loginStateCallback != null) {
            loginStateCallback.onLogout();
        }
    }

    @Override
    public boolean isLogin() {
        return SdkBase.getConfig().getUserToken() != null;
    }

    @Override
    public void login(final Activity activity, final int type) {
        // Game information must be loaded first. Without it a localized message is shown and
        // nothing else happens, not even the log event.
        if (SdkBase.getConfig().getGameInfo() == null) {
            PangSdkDialog.showLocalizedDialog(activity, 0, R.string.dialog_need_init_first_msg, android.R.string.ok, 0, null);
            return;
        }


        if (FlagChecker.hasFlag(2)) {
            new SDKLog.Builder(2, "login")
                    .putInt("type", type)
                    .build()
                    .execute(null);
        }

        // Type 0 is still logged but never opens the login screen.
        if (type == 0) {
            return;
        }

        activity.startActivity(LoginActivity.createIntent(activity, type));
    }

    @Override
    public void logout(Activity activity) {
        // Uses the type saved by onLoginResult; NONE, which reset sets, means nobody is signed in.
        int type = SdkBase.getConfigStore().getLoginType();
        if (type == NONE) {
            return;
        }
        // Passing null replaces a cached helper's callback, so that helper's later notifications
        // are dropped until getHelper is called with a new callback.
        LoginHelper helper = getHelper(type, null);
        helper.doLogout(activity);
    }

    @Override
    public void setLoginStateCallback(LoginStateCallback callback) {
        this.loginStateCallback = callback;
    }

    @Override
    public void showLogoutDialog(final Activity activity) {
        PangSdkDialog.showLocalizedDialog(
                activity, 0, R.string.dialog_logout_ask_msg, R.string.logout, android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int result) {
                        if(result == DialogInterface.BUTTON_POSITIVE) {
                            logout(activity);
                        }
                    }
                }
        );
    }

    @Override
    public void showWithdrawDialog(final Activity activity, final OnWithdrawCallback callback) {
        PangSdkDialog.showLocalizedDialog(
                activity, R.string.withdraw_account, R.string.dialog_withdraw_ask_msg, R.string.withdraw_account, android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int result) {
                        if(result == DialogInterface.BUTTON_POSITIVE) {
                            withdraw(activity, callback);
                        }
                    }
                }
        );
    }

    @Override
    public void withdraw(final Activity activity, final OnWithdrawCallback callback) {
        // A successful withdrawal logs out unless the caller's onWithdraw returns true, which
        // keeps the session. A reply whose result is not a success reaches neither callback
        // method.
        new Withdraw(false).execute(new Request.OnRequestListener<Withdraw>() {
            @Override
            public void onSuccess(Withdraw request) {
                if (request.isSuccess() && !callback.onWithdraw()) {
                    logout(activity);
                }
            }

            @Override
            public void onFailure(Withdraw request) {
                callback.onError(request.getResult(), request.getMessage());
            }
        });
    }
}

/*
 * Turns LoginManager login-state events into calls on AppActivity. Each login result is tagged
 * with the type last stored by the owning AccountManager's login2.
 */
package kr.co.meltazo.escape;

import android.util.Log;

import com.dranoto.sdk.login.LoginManager;

import org.cocos2dx.cpp.AppActivity;

class LoginStateListener extends LoginManager.LoginStateCallback {

    final AccountManager accountManager;

    LoginStateListener(AccountManager accountManager) {
        this.accountManager = accountManager;
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.d("escape", "Login Error" + "(" +
                "error:" + errorCode + "," +
                message + ")");

        AppActivity.loginFailed(this.accountManager.loginType, errorCode);
    }

    @Override
    public void onLogin(String id) {
        Log.d("escape", "Login Completed(" + id + ")");

        // loginType is read when the callback fires, so a second login2 before then would report
        // the newer type.
        AppActivity.loginSuccess(this.accountManager.loginType, id, "");

        // Push and language settings are re-applied only after a successful login.
        AppActivity.settingPush();
        AppActivity.settingLanguage();
    }

    @Override
    public void onLogout() {
        Log.d("escape", "Logout Completed");

        AppActivity.logout();
    }
}

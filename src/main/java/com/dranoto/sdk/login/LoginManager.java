/*
 * Defines the login type codes and platform names that the helpers and LoginActivity share, plus
 * the callback types for login state and account withdrawal. getInstance always returns a
 * LoginManagerImpl. The methods declared here return defaults, such as null, NONE or false, or do
 * nothing.
 */
package com.dranoto.sdk.login;

import android.app.Activity;

import com.dranoto.sdk.util.SdkBase;

public class LoginManager extends SdkBase {

    private static class InstanceHolder {

        /**
         * The JVM initializes this holder class once, on the first getInstance call, so the
         * instance is created then and never replaced.
         */
        private static final LoginManager
                instance = new LoginManagerImpl();
    }

    public static LoginManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * NONE is also what getSavedLoginType returns here, and it equals the 0 default that
     * LoginActivity uses for a missing login type extra.
     */
    public static final int NONE = 0;
    public static final int GOOGLE = 1;
    public static final int FACE_BOOK = 2;
    public static final int NAVER = 4;


    public static final String GUEST_NAME = "guest";
    public static final String GOOGLE_NAME = "google";
    public static final String FACE_BOOK_NAME = "facebook";
    public static final String NAVER_NAME = "naver";

    /**
     * The protected constructor restricts creation to subclasses such as LoginManagerImpl and to
     * classes in this package.
     */
    protected LoginManager() {
    }

    LoginActivity getActivity() {
        return null;
    }

    void setActivity(LoginActivity loginActivity) {

    }

    LoginHelper getHelper(int loginType, LoginHelper.LoginCallback callback) {
        return null;
    }

    void onLoginError(String platformName, int errorCode, String message) {

    }

    void showLoginSelect() {

    }

    int getSavedLoginType() {
        return NONE;
    }

    void reset() {

    }

    void onLoginResult(int type, String accountId, String userToken) {

    }

    public abstract static class LoginStateCallback {
        public abstract void onLogin(String userToken);
        public abstract void onLogout();
        public abstract void onError(int err, String msg);
    }
    public interface OnWithdrawCallback {
        boolean onWithdraw();
        void onError(int err, String msg);
    }
    public boolean isLogin() {
        return false;
    }

    public void login(Activity activity, int loginType) {

    }

    public void logout(Activity activity) {

    }

    public void setLoginStateCallback(LoginStateCallback loginStateCallback) {

    }

    public void showLogoutDialog(Activity activity) {

    }

    public void showWithdrawDialog(Activity activity, OnWithdrawCallback onWithdrawCallback) {
    }

    public void withdraw(Activity activity, OnWithdrawCallback onWithdrawCallback) {

    }
}

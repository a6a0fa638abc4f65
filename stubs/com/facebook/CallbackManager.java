// Stand-in for the Facebook SDK callback manager: turns the host login screen's result into a token and callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.login.LoginResult;

public final class CallbackManager {
    /** Request code the login screen is started with. */
    public static final int LOGIN_REQUEST_CODE = 7011;

    private FacebookCallback<LoginResult> loginCallback;

    private CallbackManager() {
    }

    public static final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Used by LoginManager.registerCallback. */
    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    /** Handles the login screen result; returns false for any other request code. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE) {
            return false;
        }
        FacebookCallback<LoginResult> callback = loginCallback;
        if (resultCode == Activity.RESULT_CANCELED) {
            if (callback != null) {
                callback.onCancel();
            }
            return true;
        }
        // The user comes from plain "user_id" and "email" extras set by whichever screen answered,
        // whereas the SDK gets the token from Facebook's own login flow.
        String userId = data == null ? null : data.getStringExtra("user_id");
        if (resultCode != Activity.RESULT_OK || TextUtils.isEmpty(userId)) {
            if (callback != null) {
                callback.onError(new FacebookException("login failed: result " + resultCode
                        + (TextUtils.isEmpty(userId) ? ", no user_id" : "")));
            }
            return true;
        }
        AccessToken token = new AccessToken(userId, data.getStringExtra("email"),
                System.currentTimeMillis() + AccessToken.LIFETIME_MS);
        AccessToken.setCurrentAccessToken(token);
        if (callback != null) {
            callback.onSuccess(new LoginResult(token));
        }
        return true;
    }
}

/*
 * Runs Facebook login for the shared LoginHelper flow. initFacebook sets up the Facebook SDK and
 * one callback manager on demand. startLogin reuses a current, unexpired access token, and
 * otherwise opens the Facebook login UI. A successful login or a reused token leads to a Graph
 * "me" request whose email, together with the token's user id, goes to requestLogin. SDK errors
 * and Graph errors go to reportError with code 100. onActivityResult needs initFacebook to have
 * succeeded first, because callbackManager is created there.
 */
package com.dranoto.sdk.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.dranoto.sdk.R;
import com.dranoto.sdk.util.Logger;

import java.util.Arrays;

import org.json.JSONObject;

final class FacebookLoginHelper extends LoginHelper {

    /**
     * Stays null until initFacebook first succeeds, then is reused for the life of this helper.
     */
    private CallbackManager callbackManager;

    FacebookLoginHelper(LoginCallback loginCallback) {
        super(LoginManager.FACE_BOOK, LoginManager.FACE_BOOK_NAME, loginCallback);
    }

    /**
     * Asks only for the email field and runs asynchronously. The user id comes from the access
     * token rather than from the response, and optString gives an empty string when the email is
     * absent.
     */
    private void loadProfile(final AccessToken accessToken) {
        Logger.debug("FacebookLoginHelper", "loadProfile");

        final Bundle params = new Bundle();
        params.putString("fields", "email");

        final GraphRequest request = GraphRequest.newMeRequest(accessToken,
                new GraphRequest.GraphJSONObjectCallback() {

                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        // The response object is read only when there is no error, so a failed
                        // request never touches it.
                        if (response.getError() == null) {

                            requestLogin(accessToken.getUserId(),
                                    object.optString("email"));

                        } else {
                            // 에러
                            reportError(100, response.getError().getErrorMessage());
                        }
                    }
                });

        request.setParameters(params);
        request.executeAsync();
    }

    /**
     * An empty app id reports error 100 and returns false. SDK setup runs only when
     * FacebookSdk.isInitialized() is false.
     */
    private boolean initFacebook(Activity activity) {

        // The application id has to be set before sdkInitialize, so an empty string resource stops
        // here before either call is made.
        if (!FacebookSdk.isInitialized()) {
            final String appId = activity.getString(R.string.facebook_app_id);
            if (TextUtils.isEmpty(appId)) {
                Logger.error("FacebookLoginHelper", "init: facebook_app_id is empty!");
                reportError(100, "init: facebook_app_id is empty!");
                return false;
            }
            FacebookSdk.setApplicationId(appId);
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
        }

        // Registration happens only once per helper. It is made on the SDK's global LoginManager,
        // so results from any Facebook login on that manager arrive in this callback.
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
            com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult result) {
                            // A successful UI login takes the same profile path as an already
                            // valid token.
                            loadProfile(result.getAccessToken());
                        }

                        @Override
                        public void onCancel() {
                            Logger.debug("FacebookLoginHelper", "onCancel");
                            notifyDismissed();
                        }

                        @Override
                        public void onError(FacebookException e) {
                            Logger.debug("FacebookLoginHelper",
                                    "onError: " + e.getMessage());
                            reportError(100, e.getMessage());
                        }
                    });
        }

        return true;
    }

    @Override
    void startLogin(Activity activity) {
        // A failed init is reported to the caller as a cancel, and no login UI opens.
        if (!initFacebook(activity)) {
            notifyCancelled();
            return;
        }

        // 액세스 토큰이 유효한지 체크
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A token that is present and where accessToken.isExpired() is false skips the login UI and goes
        // straight to the profile request.
        final boolean isLoggedIn
                = (accessToken != null) && !accessToken.isExpired();
        if (isLoggedIn) {
            Logger.debug("FacebookLoginHelper", "login: already logged");
            loadProfile(accessToken);
            return;
        }
        // Only this path, with no valid token, calls notifyCancelled, and it does so before the
        // login UI is launched.
        notifyCancelled();

        // Only the public_profile permission is requested. The result comes back through the
        // activity's onActivityResult, then callbackManager, then the callback registered in
        // initFacebook.
        com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    @Override
    boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Throws if callbackManager is still null, so it depends on initFacebook having succeeded
        // first.
        return callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    void resumeLogin(Activity activity) {
        // Unlike startLogin, this skips the token check, reports nothing if init fails, and always
        // opens the login UI. Any exception thrown while opening it is logged and dropped.
        if (!initFacebook(activity)) {
            return;
        }

        try {
            com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));

        } catch (Exception e) {
            Logger.debug("FacebookLoginHelper", "facebook start login problem");
            e.printStackTrace();

        }
    }

    @Override
    void logoutPlatform(Activity activity) {
        // 페이스북 로그아웃
        com.facebook.login.LoginManager.getInstance().logOut();

        Logger.debug("FacebookLoginHelper", "do logout");
        // Runs right after the SDK logout, so the shared login state is cleared even though the
        // platform logout has no callback here.
        resetLoginState();
    }

}

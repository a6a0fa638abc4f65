// Stand-in for the Facebook SDK login manager: starts the host's login screen and logs out.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.setLoginCallback(callback);
    }

    /** Logs in: starts the outside login screen ("com.facebook.LOGIN"). */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // The SDK opens its own login activity or the Facebook app; here an implicit action is
        // started, so if no app handles it, startActivityForResult throws
        // ActivityNotFoundException.
        Intent intent = new Intent("com.facebook.LOGIN");
        if (permissions != null) {
            intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        }
        activity.startActivityForResult(intent, CallbackManager.LOGIN_REQUEST_CODE);
    }

    /** Logs out: clears the current token. */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}

/*
 * Runs Google sign-in for the shared LoginHelper flow, through a single GoogleSignInClient that
 * asks for the user's email. startLogin tries silent sign-in first and falls back to resumeLogin,
 * which starts the interactive sign-in activity with request code 9001. onActivityResult handles
 * only that code. It turns the returned account into requestLogin, turns a user cancel into
 * notifyDismissed, and turns other failures into reportError with code 100. logoutPlatform starts
 * a sign-out and resets login state.
 */
package com.dranoto.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.dranoto.sdk.util.Logger;

final class GoogleLoginHelper extends LoginHelper {

    /**
     * Created on first use by initSignInClient and reused afterwards, including across login and
     * logout.
     */
    private GoogleSignInClient signInClient;

    GoogleLoginHelper(LoginCallback loginCallback) {
        super(LoginManager.GOOGLE, LoginManager.GOOGLE_NAME, loginCallback);
    }

    /**
     * The client is built only once, from the context of the first call. Later calls with other
     * activities reuse it unchanged.
     */
    private void initSignInClient(Context context) {
        if (signInClient == null) {
            final GoogleSignInOptions.Builder signInOptionsBuilder
                    = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
            signInOptionsBuilder.requestEmail();
            final GoogleSignInOptions signInOptions = signInOptionsBuilder.build();

            signInClient  = GoogleSignIn.getClient(context, signInOptions);
        }
    }

    @Override
    void startLogin(final Activity activity) {
        initSignInClient(activity);

        // The silent sign-in task may already be complete when it is returned. That is why
        // completion is checked here before a listener is attached.
        final Task<GoogleSignInAccount> task = signInClient.silentSignIn();
        // When task.isSuccessful() is true the result is read at once, and a null account falls back to
        // interactive sign-in.
        if (task.isSuccessful()) {
            final GoogleSignInAccount user = task.getResult();
            if (user != null) {
                requestLogin(user.getId(), user.getEmail());

            } else {
                // A completed task with no account goes straight to interactive sign-in, without
                // calling notifyCancelled.
                resumeLogin(activity);
            }
        } else {
            // Three outcomes are possible here: an account gives requestLogin and returns; no
            // account falls through to resumeLogin; a failure calls notifyCancelled and then also
            // reaches resumeLogin.
            task.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    try {
                        final GoogleSignInAccount user
                                = task.getResult(ApiException.class);
                        if (user != null) {
                            requestLogin(user.getId(), user.getEmail());
                            return;
                        }

                    } catch (Throwable ignored) {
                        // The catch does not return, so execution continues to resumeLogin below
                        // and the interactive sign-in still opens.
                        notifyCancelled();
                    }

                    resumeLogin(activity);
                }
            });
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        // 9001 matches the request code used in resumeLogin. Returning true tells LoginActivity
        // the result was consumed; false lets it pass the result to the superclass.
        if (requestCode == 9001) {
            // A resultCode of 0 is Activity.RESULT_CANCELED. With no data as well, it is treated
            // as a dismissal and never parsed.
            if (resultCode == 0 && data == null) {
                notifyDismissed();
                return true;
            }

            try {
                final GoogleSignInAccount acct = GoogleSignIn
                        .getSignedInAccountFromIntent(data)
                        .getResult(ApiException.class);
                Logger.debugMessage("GoogleLoginHelper", "onActivityResult: "
                        + acct.getDisplayName() + " / " + acct.getEmail()
                        + " / " + acct.getId());

                requestLogin(acct.getId(), acct.getEmail());

            } catch (Exception e) {
                ApiException apiException = null;
                if (e instanceof ApiException) {
                    apiException = (ApiException) e;
                    // This status code takes the dismiss path instead of the error path.
                    if (apiException.getStatusCode() == 12501) {
                        // 유저 취소
                        Logger.debug("GoogleLoginHelper", "google login user cancel");
                        notifyDismissed();
                        return true;
                    }
                }

                // An ApiException supplies its localized message. Any other exception, such as one
                // from reading a missing account, is described by its toString.
                final String errMsg = (apiException == null)
                        ? e.toString() : apiException.getLocalizedMessage();
                Logger.warning("GoogleLoginHelper", errMsg);
                Logger.debugWarning("GoogleLoginHelper", errMsg);
                reportError(100, errMsg);
            }
            return true;
        }

        return false;
    }

    @Override
    void resumeLogin(Activity activity) {
        initSignInClient(activity);

        // The result returns to the activity's onActivityResult, which has to forward it to this
        // helper for the 9001 branch to run.
        activity.startActivityForResult(
                signInClient.getSignInIntent(), 9001);
    }

    @Override
    void logoutPlatform(Activity activity) {
        Logger.debug("GoogleLoginHelper", "do logout");

        initSignInClient(activity);
        // The sign-out finishes asynchronously. resetLoginState below runs at once, without
        // waiting for the listener.
        signInClient.signOut()
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Logger.debug("GoogleLoginHelper", "onComplete: logout");
                    }
                });

        resetLoginState();
    }

}

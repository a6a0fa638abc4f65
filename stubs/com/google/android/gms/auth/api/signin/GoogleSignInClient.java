// Stand-in for the Google sign-in client: silent sign-in from the remembered account, sign-in screen intent, sign out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    // remembered account, or ApiException(4) when nobody is signed in
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.signedIn;
        if (account == null) {
            return Task.forException(new ApiException(4));
        }
        return Task.forResult(account);
    }

    // the outside sign-in screen; the host answers with extras "id", "email", "name"
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }

    // sign out: forgets the remembered account
    public Task<Void> signOut() {
        GoogleSignIn.signedIn = null;
        return Task.forResult(null);
    }
}

// Stand-in for Google sign-in: reads the account from the host's sign-in screen result and remembers it per process.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";

    static volatile GoogleSignInAccount signedIn;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    // account from extras "id" (required), "email", "name"; otherwise ApiException(12501)
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // The account comes from plain string extras and lives only in a static field, while Play
        // services stores the sign-in across launches.
        String id = data == null ? null : data.getStringExtra("id");
        if (id == null) {
            return Task.forException(new ApiException(12501));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(id,
                data.getStringExtra("email"), data.getStringExtra("name"));
        signedIn = account;
        return Task.forResult(account);
    }
}

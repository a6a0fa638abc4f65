// Stand-in for the Google sign-in options.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    // default sign-in options
    public static final GoogleSignInOptions f = new GoogleSignInOptions(false);

    final boolean requestEmail;

    private GoogleSignInOptions(boolean requestEmail) {
        this.requestEmail = requestEmail;
    }

    public static class Builder {

        private boolean requestEmail;

        public Builder(GoogleSignInOptions options) {
            requestEmail = options.requestEmail;
        }

        // request e-mail
        public Builder b() {
            requestEmail = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requestEmail);
        }
    }
}

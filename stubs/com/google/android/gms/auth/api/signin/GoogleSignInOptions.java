// Stand-in for the Google sign-in options: the stand-in sign-in reads no option.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    // default sign-in options
    public static final GoogleSignInOptions f = new GoogleSignInOptions();

    public static class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        // request e-mail
        public Builder b() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}

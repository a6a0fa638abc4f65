// Stand-in for the Google sign-in options: the stand-in sign-in reads no option.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestEmail() {
            return this;
        }

        /**
         * Options given to the builder and requestEmail are dropped, so every build returns an
         * empty options object.
         */
        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}

// Stand-in for the Firebase app: one default instance per process.
package com.google.firebase;

public class FirebaseApp {

    private static FirebaseApp defaultApp;

    public static synchronized FirebaseApp getInstance() {
        // The default app is made on first use, while Firebase throws IllegalStateException until
        // it has been initialised.
        if (defaultApp == null) {
            defaultApp = new FirebaseApp();
        }
        return defaultApp;
    }
}

// Stand-in for the Facebook SDK app event logger (obfuscated name): records each event as one log line.
package com.facebook.a;

import android.content.Context;
import android.util.Log;

public final class r {
    private r() {
    }

    /** New logger. */
    public static r b(Context context) {
        return new r();
    }

    /** Logs an event. */
    public void a(String eventName) {
        Log.i("AppEventsLogger", "logEvent " + eventName);
    }
}

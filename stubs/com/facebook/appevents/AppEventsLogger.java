// Stand-in for the Facebook SDK app event logger: records each event as one log line.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        StringBuilder sb = new StringBuilder("logEvent ").append(eventName);
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                sb.append(' ').append(key).append('=').append(parameters.get(key));
            }
        }
        // Events are only written to the system log here; the SDK also batches them and uploads
        // them to Facebook.
        Log.i("AppEventsLogger", sb.toString());
    }
}

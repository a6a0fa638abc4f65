// Stand-in for the AdBrix SDK's debug logger: writes to android.util.Log.
package com.igaworks.v2.core.util;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugLogger {
    // level is an android.util.Log priority; every line is written (the flag is not used here).
    public static void log(Context context, String tag, String message, int level, boolean flag) {
        Log.println(level, tag, String.valueOf(message));
    }

    public static void logJson(String tag, JSONObject json, String title) {
        String text;
        try {
            text = json == null ? "null" : json.toString(2);
        } catch (JSONException e) {
            text = String.valueOf(json);
        }
        AdBrixUtils.logLongMessage(tag, title + ": " + text);
    }
}

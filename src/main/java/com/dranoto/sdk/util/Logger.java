/*
 * Thin wrapper over android.util.Log. The debug* methods add a "### " prefix and log only when
 * DEBUG_ENABLED is true, while info, debug, warning and error always log the message unchanged.
 */
package com.dranoto.sdk.util;

import android.util.Log;

public class Logger {

    /**
     * A compile-time false constant, so every debug* call logs nothing.
     */
    private static final boolean DEBUG_ENABLED = false;

    public static void debugInfo(String tag, String message) {
        if (DEBUG_ENABLED) Log.i(tag, "### " + message);
    }

    public static void debugMessage(String tag, String message) {
        if (DEBUG_ENABLED) Log.d(tag, "### " + message);
    }

    public static void debugWarning(String tag, String message) {
        if (DEBUG_ENABLED) Log.w(tag, "### " + message);
    }

    public static void debugError(String tag, String message) {
        if (DEBUG_ENABLED) Log.e(tag, "### " + message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void warning(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}

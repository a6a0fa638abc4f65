// Stand-in for Naver's Glink cafe SDK: tracks the cafe and whether home / widget are showing, logging each call.
package com.naver.glink.android.sdk;

import android.content.Context;
import android.util.Log;

public final class Glink {
    private static final String TAG = "Glink";

    private static OnSdkStoppedListener stoppedListener;
    private static int cafeId;
    private static boolean homeShowing;
    private static boolean widgetShowing;

    public interface OnSdkStoppedListener {
        void onSdkStopped();
    }

    private Glink() {
    }

    public static synchronized void setOnSdkStoppedListener(OnSdkStoppedListener listener) {
        stoppedListener = listener;
        Log.i(TAG, "setOnSdkStoppedListener, cafe " + cafeId);
    }

    /**
     * The client id and secret are ignored here, unlike in the Glink SDK, which uses them as the
     * app's Naver login credentials.
     */
    public static synchronized void init(Context context, String clientId, String clientSecret, int id) {
        cafeId = id;
        Log.i(TAG, "init, cafe " + cafeId);
    }

    /**
     * Only sets the flag here; the Glink SDK opens the cafe home screen.
     */
    public static synchronized void startHome(Context context) {
        homeShowing = true;
        Log.i(TAG, "startHome: home showing, cafe " + cafeId);
    }

    public static synchronized void startWidget(Context context) {
        widgetShowing = true;
        Log.i(TAG, "startWidget: widget showing, cafe " + cafeId);
    }

    /** Ends home if it is showing and then calls the stopped listener. */
    public static void stop(Context context) {
        OnSdkStoppedListener listener = null;
        synchronized (Glink.class) {
            if (homeShowing) {
                homeShowing = false;
                listener = stoppedListener;
                Log.i(TAG, "stop: home ended, cafe " + cafeId);
            } else {
                Log.i(TAG, "stop: home not showing, cafe " + cafeId);
            }
        }
        if (listener != null) {
            listener.onSdkStopped();
        }
    }

    public static synchronized void stopWidget(Context context) {
        Log.i(TAG, (widgetShowing ? "stopWidget: widget ended, cafe " : "stopWidget: widget not showing, cafe ") + cafeId);
        widgetShowing = false;
    }
}

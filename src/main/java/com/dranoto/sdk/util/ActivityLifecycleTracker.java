/*
 * Tracks whether the app is in the foreground from activity resume and pause callbacks and tells
 * registered listeners when that changes. A pause schedules a check 500 ms later, and a resume
 * within that window cancels it, so moving between the app's own activities fires neither
 * callback. Example: a pause at 0 ms followed by a resume at 120 ms removes the pending check and
 * logs "still foreground". With no resume, at 500 ms every listener gets onBackground.
 */
package com.dranoto.sdk.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = "ActivityLifecycleTracker";

    /**
     * Single shared tracker; register creates it and hooks it into the Application only once.
     */
    private static ActivityLifecycleTracker instance;

    /**
     * Starts false so the first resume after registration fires onForeground.
     */
    private boolean inForeground = false;
    private boolean paused = true;
    /**
     * Bound to the looper of the thread that builds the tracker; the delayed checks run there.
     */
    private Handler handler = new Handler();
    /**
     * Copy-on-write so a listener added during a dispatch does not disturb the loop in progress.
     */
    private List<ForegroundListener> listeners = new CopyOnWriteArrayList<>();
    private Runnable stopRunnable;

    public static ActivityLifecycleTracker register(Application app) {
        if (instance == null) {
            instance = new ActivityLifecycleTracker();
            app.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static ActivityLifecycleTracker getInstance(Application app) {
        if (instance == null) {
            register(app);
        }
        return instance;
    }

    public void addListener(ForegroundListener listener) {
        // Duplicates, judged by equals, are ignored, so a listener is called once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public interface ForegroundListener {
        void onForeground();
        void onBackground();
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        boolean wasBackground = !inForeground;
        inForeground = true;
        // Cancelling the pending check is what makes a quick pause-then-resume count as staying in
        // the foreground.
        if (stopRunnable != null) {
            handler.removeCallbacks(stopRunnable);
        }
        if (wasBackground) {
            Logger.debugInfo(TAG, "went foreground");
            for (ForegroundListener listener : listeners) {
                // A throwing listener is logged and skipped so the rest still get the event.
                try {
                    listener.onForeground();
                } catch (Exception e) {
                    Logger.debugError(TAG, "Listener threw exception!\n" + e.getMessage());
                }
            }
        } else {
            Logger.debugInfo(TAG, "still foreground");
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;
        if (stopRunnable != null) {
            handler.removeCallbacks(stopRunnable);
        }
        // Any earlier check was removed just above, so at most one check is pending, timed 500 ms
        // from the latest pause.
        handler.postDelayed(stopRunnable = new Runnable() {
            @Override
            public void run() {
                // Requiring inForeground keeps onBackground from firing twice without an
                // onForeground in between.
                if (inForeground && paused) {
                    inForeground = false;
                    Logger.debugInfo(TAG, "went background");
                    for (ForegroundListener listener : listeners) {
                        try {
                            listener.onBackground();
                        } catch (Exception e) {
                            Logger.debugError(TAG, "Listener threw exception!" + e.getMessage());
                        }
                    }
                } else {
                    Logger.debugInfo(TAG, "still foreground");
                }
            }
        }, 500);
    }
}

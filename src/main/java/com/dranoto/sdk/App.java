/*
 * Keeps a static handle to the running application and tracks which activity is in front by
 * registering itself for its own activity lifecycle callbacks in onCreate. onActivityResumed
 * records the resumed activity's component and onActivityPaused clears it, so
 * getCurrentComponentName is null between activities and while the app is in the background.
 */
package com.dranoto.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;

import com.dranoto.sdk.util.ActivityLifecycleTracker;

/**
 * Base application of a game that uses the SDK. It keeps the process-wide instance and the
 * activity in front, which a push notification reopens.
 */
public class App extends Application implements Application.ActivityLifecycleCallbacks {

    private static App instance;

    private ComponentName currentComponent;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate, so getInstance already returns this app to any code that runs
        // from the superclass setup.
        instance = this;
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        // Registered before the first activity, so that it knows when the game is in front.
        ActivityLifecycleTracker.register(this);
    }

    /**
     * The component of the activity now in front, or null when none is.
     */
    public ComponentName getCurrentComponentName() {
        return currentComponent;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentComponent = activity.getComponentName();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Only the recorded activity clears the field, so a pause from some other activity that
        // arrives after a newer resume leaves the newer component in place.
        if (activity.getComponentName().equals(currentComponent)) {
            currentComponent = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

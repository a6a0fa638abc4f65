// Stand-in for the AdBrix SDK's activity callbacks: reports resume / pause on the core's EventBus.
package com.igaworks.v2.core.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.igaworks.v2.core.AdBrixCore;
import com.igaworks.v2.core.eventbus.event.ActivityLifecycleEvent;

public class AbxActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityResumed(Activity activity) {
        AdBrixCore.getInstance().dispatch(new ActivityLifecycleEvent(ActivityLifecycleEvent.State.ON_RESUME, activity));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        AdBrixCore.getInstance().dispatch(new ActivityLifecycleEvent(ActivityLifecycleEvent.State.ON_PAUSE, activity));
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

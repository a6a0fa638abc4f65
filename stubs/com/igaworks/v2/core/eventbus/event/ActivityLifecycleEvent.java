// Stand-in for the AdBrix SDK's activity lifecycle event (an activity resumed or paused).
package com.igaworks.v2.core.eventbus.event;

import android.app.Activity;

import org.json.JSONObject;

public class ActivityLifecycleEvent extends Event {
    private final State state;
    private final Activity activity;

    public ActivityLifecycleEvent(State state, Activity activity) {
        super(EventPriority.NORMAL, EventGroup.ACTIVITY_LIFECYCLE, new JSONObject());
        this.state = state;
        this.activity = activity;
    }

    public State getState() {
        return state;
    }

    public Activity getActivity() {
        return activity;
    }

    public enum State {
        ON_RESUME,
        ON_PAUSE
    }
}

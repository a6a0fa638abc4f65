/*
 * Routes SDK events to registered listeners according to the event's group. Activity pause and
 * resume go to lifecycle listeners, and in-app events go to in-app listeners. Common events are
 * either logged as a device id or, when they are not a CommonEvent, handed to user-id listeners.
 * Listeners live in three maps keyed by a caller-chosen string, so each key holds at most one
 * listener of each kind. dispatch reaches only listeners registered before it runs, and an
 * exception raised while routing is logged rather than rethrown.
 */
package com.igaworks.v2.core.eventbus;

import android.app.Activity;
import android.util.Log;

import com.igaworks.v2.core.AdBrixCore;
import com.igaworks.v2.core.eventbus.event.ActivityLifecycleEvent;
import com.igaworks.v2.core.eventbus.event.CommonEvent;
import com.igaworks.v2.core.eventbus.event.Event;
import com.igaworks.v2.core.eventbus.event.InAppEvent;
import com.igaworks.v2.core.util.DebugLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EventBus {

    /**
     * Keyed by registration key; HashMap iteration gives no fixed delivery order among listeners
     * of the same kind.
     */
    private Map<String, ActivityLifecycleListener> lifecycleListeners = new HashMap<String, ActivityLifecycleListener>();
    private Map<String, InAppEventListener> inAppListeners = new HashMap<String, InAppEventListener>();
    private Map<String, UserIdListener> userIdListeners = new HashMap<String, UserIdListener>();

    public EventBus() {
    }

    /**
     * Switches on event.group and casts the event to the subtype that group implies; a mismatched
     * subtype throws ClassCastException, which the outer catch logs instead of passing it to the
     * caller.
     */
    public void dispatch(final Event event) {

        try {
            switch (event.group) {
                case ACTIVITY_LIFECYCLE:
                    // Only pause and resume are forwarded; any other lifecycle state matches no
                    // case, so no listener is called.
                    switch (((ActivityLifecycleEvent) event).getState()) {
                        case ON_PAUSE:
                            for (ActivityLifecycleListener listener : lifecycleListeners.values()) {
                                listener.onPause(((ActivityLifecycleEvent) event).getActivity());
                            }
                            break;
                        case ON_RESUME:
                            for (ActivityLifecycleListener listener : lifecycleListeners.values()) {
                                listener.onResume(((ActivityLifecycleEvent) event).getActivity());
                            }
                            break;
                    }
                    break;
                case IN_APP_EVENT:
                    InAppEvent inAppEvent = (InAppEvent) event;
                    for (InAppEventListener listener : inAppListeners.values()) {
                        listener.onInAppEvent(inAppEvent.getEventName(), inAppEvent.payload, inAppEvent.getTimestamp(), inAppEvent.source);
                    }
                    break;
                case ABX_COMMON_EVENT:
                    // A CommonEvent only has its id type and value written to the debug log, and
                    // the break skips the user-id listeners entirely.
                    if (event instanceof CommonEvent) {
                        CommonEvent commonEvent = (CommonEvent) event;
                        DebugLogger.log(AdBrixCore.getInstance().getContext(), "Adbrix_QA", String.format("Device ID Type: %s, Value: %s", commonEvent.getIdType(), commonEvent.getValue()), Log.VERBOSE, true);
                        break;
                    }
                    for (UserIdListener listener : this.userIdListeners.values()) {
                        JSONObject payload = event.payload;
                        // A listener is called only when the payload holds both user_id and
                        // user_id_hash; an exception from one listener is swallowed so the
                        // remaining listeners still run.
                        if (payload.has("user_id") && payload.has("user_id_hash")) {
                            try {
                                listener.onUserId(payload.getString("user_id"), payload.getString("user_id_hash"));
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    break;
                default:
                    Log.d("Adbrix_QA", "Unknown event group : " + event.group.name());
                    break;
            }
        } catch (Exception e) {
            Log.e("Adbrix_QA", "Event" + event.toString() + ">> Eventbus error: " + e.getMessage());
        }
    }

    /**
     * Registers only if the key is unused, so the first listener for a key stays and a later call
     * with the same key is ignored rather than replacing it; the two methods below follow the same
     * rule.
     */
    public void addLifecycleListener(String key, ActivityLifecycleListener listener) {
        if (!lifecycleListeners.containsKey(key)) {
            lifecycleListeners.put(key, listener);
        }
    }

    public void addUserIdListener(String key, UserIdListener listener) {
        if (!userIdListeners.containsKey(key)) {
            userIdListeners.put(key, listener);
        }
    }

    public void addInAppListener(String key, InAppEventListener listener) {
        if (!inAppListeners.containsKey(key)) {
            inAppListeners.put(key, listener);
        }
    }

    public interface ActivityLifecycleListener {
        void onResume(Activity activity);

        void onPause(Activity activity);
    }

    /**
     * dispatch calls it with the user_id and user_id_hash strings from the payload of a
     * common-group event that is not a CommonEvent.
     */
    public interface UserIdListener {
        void onUserId(String userId, String hash);
    }

    public interface InAppEventListener {
        void onInAppEvent(String event, JSONObject payload, long timestamp, InAppEvent.InAppEventSource source);
    }


}

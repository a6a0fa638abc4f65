/*
 * Holds the fields every bus event carries: a priority, the group that EventBus.dispatch switches
 * on, and a JSON payload, all public and set by the constructor.
 */
package com.igaworks.v2.core.eventbus.event;

import org.json.JSONObject;

public class Event {
    public JSONObject payload;
    public Event.EventGroup group;
    public Event.EventPriority priority;

    public Event(Event.EventPriority priority, Event.EventGroup group, JSONObject payload) {
        this.priority = priority;
        this.group = group;
        this.payload = payload;
    }

    public static enum EventGroup {
        ACTIVITY_LIFECYCLE,
        ABX_COMMON_EVENT,
        IN_APP_EVENT;
    }

    public static enum EventPriority {
        NORMAL,
        HIGH;
    }
}

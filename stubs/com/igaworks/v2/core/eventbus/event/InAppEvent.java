// Stand-in for the AdBrix SDK's in-app event: a named event with its parameters and time.
package com.igaworks.v2.core.eventbus.event;

import org.json.JSONObject;

public class InAppEvent extends Event {
    private final String eventName;
    private final long timestamp;
    public final InAppEventSource source;

    public InAppEvent(String eventName, JSONObject payload, InAppEventSource source) {
        super(EventPriority.NORMAL, EventGroup.IN_APP_EVENT, payload == null ? new JSONObject() : payload);
        this.eventName = eventName;
        this.source = source;
        this.timestamp = System.currentTimeMillis();
    }

    public String getEventName() {
        return eventName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    // CUSTOM: AdBrixRm.event; COMMON: login, purchase, sign-up and other predefined events.
    public enum InAppEventSource {
        CUSTOM,
        COMMON
    }
}

// Stand-in for the AdBrix SDK's common event carrying a device id (its type and value).
package com.igaworks.v2.core.eventbus.event;

import org.json.JSONObject;

public class CommonEvent extends Event {
    private final String idType;
    private final String value;

    public CommonEvent(String idType, String value) {
        super(EventPriority.NORMAL, EventGroup.ABX_COMMON_EVENT, new JSONObject());
        this.idType = idType;
        this.value = value;
    }

    public String getIdType() {
        return idType;
    }

    public String getValue() {
        return value;
    }
}

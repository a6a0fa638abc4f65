// Stand-in for the AdBrix SDK's application lifecycle: records a deeplink open as an event.
package com.igaworks.v2.core.application;

import com.igaworks.v2.core.AdBrixCore;
import com.igaworks.v2.core.eventbus.event.InAppEvent;

import org.json.JSONObject;

public class ApplicationLifecycle {
    private static final ApplicationLifecycle instance = new ApplicationLifecycle();

    public static ApplicationLifecycle getInstance() {
        return instance;
    }

    // Called by AdBrixUtils.parseDeeplink for an AdBrix deeplink.
    public void onDeeplinkReceived() {
        AdBrixCore.getInstance().dispatch(new InAppEvent("deeplink_open", new JSONObject(), InAppEvent.InAppEventSource.COMMON));
    }
}

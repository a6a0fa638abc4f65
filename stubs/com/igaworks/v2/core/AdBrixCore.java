// Stand-in for the AdBrix SDK core: keys, the one EventBus with the core's listeners, and the upload of each event.
package com.igaworks.v2.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.igaworks.v2.core.eventbus.EventBus;
import com.igaworks.v2.core.eventbus.event.Event;
import com.igaworks.v2.core.eventbus.event.InAppEvent;
import com.igaworks.v2.core.network.HttpConnection;
import com.igaworks.v2.core.network.HttpResults;
import com.igaworks.v2.core.util.AdBrixUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class AdBrixCore {
    private static final String TAG = "Adbrix_QA";
    private static final String LISTENER_KEY = "abx_core";
    private static final int UPLOAD_TIMEOUT = 10000;

    public static String appKey = "";
    public static String baseKey = "";  // the secret key; HttpConnection encrypts bodies when it is set
    public static String authKey = "";  // written by HttpConnection for each request
    public static boolean encodeTypedValues = false;

    private static final AdBrixCore instance = new AdBrixCore();

    public boolean qaServer;
    public boolean verboseLog;
    public volatile boolean initialized;
    public boolean coreFlag;
    public final DeviceInfo deviceInfo = new DeviceInfo();

    private volatile Context context;
    private volatile EventBus eventBus;
    private volatile String userId;
    private volatile String userIdHash;
    private final ExecutorService uploader = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "abx-upload");
            t.setDaemon(true);
            return t;
        }
    });

    public static AdBrixCore getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    // Keeps the keys and context, creates the EventBus once and registers the core's listeners on it.
    public synchronized void initialize(Application application, String appKey, String secretKey) {
        context = application.getApplicationContext();
        AdBrixCore.appKey = appKey == null ? "" : appKey;
        AdBrixCore.baseKey = secretKey == null ? "" : secretKey;
        if (eventBus == null) {
            EventBus bus = new EventBus();
            bus.addInAppListener(LISTENER_KEY, new EventBus.InAppEventListener() {
                @Override
                public void onInAppEvent(String event, JSONObject payload, long timestamp, InAppEvent.InAppEventSource source) {
                    upload(event, payload, timestamp, source);
                }
            });
            bus.addLifecycleListener(LISTENER_KEY, new EventBus.ActivityLifecycleListener() {
                @Override
                public void onResume(Activity activity) {
                    Log.d(TAG, "Activity resumed: " + activity.getClass().getName());
                }

                @Override
                public void onPause(Activity activity) {
                }
            });
            bus.addUserIdListener(LISTENER_KEY, new EventBus.UserIdListener() {
                @Override
                public void onUserId(String id, String hash) {
                    userId = id;
                    userIdHash = hash;
                }
            });
            eventBus = bus;
        }
        initialized = true;
        Log.i(TAG, "AdBrix initialized, app key " + AdBrixCore.appKey);
    }

    // Hands the event to the EventBus; dropped with a log line before initialisation.
    public void dispatch(Event event) {
        EventBus bus = eventBus;
        if (bus == null) {
            Log.w(TAG, "AdBrix is not initialized: event dropped");
            return;
        }
        bus.dispatch(event);
    }

    // Uploads the event at once, one POST, in order on the upload thread (the game asks for an
    // upload count of 1).
    private void upload(String name, JSONObject payload, long timestamp, InAppEvent.InAppEventSource source) {
        JSONObject body = new JSONObject();
        try {
            JSONObject common = new JSONObject();
            common.put("app_key", appKey);
            if (userId != null) {
                common.put("user_id", userId);
                common.put("user_id_hash", userIdHash);
            }
            JSONObject evt = new JSONObject();
            evt.put("event_name", name);
            evt.put("param", payload == null ? new JSONObject() : payload);
            evt.put("event_datetime", AdBrixUtils.formatIsoTimestamp(timestamp));
            evt.put("source", source == null ? JSONObject.NULL : source.name());
            body.put("common", common);
            body.put("evt", evt);
        } catch (JSONException e) {
            Log.e(TAG, "Event " + name + " not sent: " + e.getMessage());
            return;
        }
        // Events go only to the server named by this property and are dropped when it is unset,
        // while the AdBrix SDK sends them to its own servers.
        final String server = System.getProperty("escape.server");
        if (server == null || server.length() == 0) {
            Log.i(TAG, "escape.server is not set: AdBrix event " + name + " not uploaded");
            return;
        }
        if (!AdBrixUtils.canConnect(context)) {
            return;
        }
        final Context ctx = context;
        uploader.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    body.getJSONObject("common").put("request_datetime", AdBrixUtils.formatIsoTimestamp(System.currentTimeMillis()));
                } catch (JSONException e) {
                    Log.e(TAG, "Upload of " + name + ": " + e.getMessage());
                }
                // Sent as plain JSON: the collector here reads it as it is.
                HttpResults.Result result = new HttpConnection(ctx, HttpConnection.TYPE_POST,
                        server + "/adbrix/events", body, UPLOAD_TIMEOUT, false).execute();
                Log.i(TAG, "AdBrix upload of " + name + ": HTTP status " + result.statusCode);
            }
        });
    }

    public static class DeviceInfo {
        public String getOsVersion() {
            return Build.VERSION.RELEASE;
        }

        public String getDeviceModel() {
            return Build.MODEL;
        }
    }
}

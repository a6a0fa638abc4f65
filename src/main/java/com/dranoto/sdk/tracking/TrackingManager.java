package com.dranoto.sdk.tracking;

import android.os.Bundle;
import android.os.Handler;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dranoto.sdk.App;
import com.dranoto.sdk.network.vo.SDKLog;
import com.dranoto.sdk.network.vo.UserData;
import com.dranoto.sdk.util.FlagChecker;
import com.dranoto.sdk.util.Logger;
import com.dranoto.sdk.util.SdkBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide entry point that the game calls for level-ups, channel entry and exit, and
 * character names. Each notify method first logs the call under flag 1048576, whether or not the
 * user is logged in. With no user token it stops there. Otherwise it forwards the event to
 * Facebook, Firebase, a UserData request, or the TrackingImp heartbeat logic.
 */
public class TrackingManager extends SdkBase {

    private static class Holder {
        private static final TrackingManager INSTANCE = new TrackingManager();
    }

    /**
     * Created together with the singleton, so one TrackingImp and its single ChannelTimer serve
     * every call.
     */
    private final TrackingBase tracking = new TrackingImp();

    private TrackingManager() {}

    public static TrackingManager getInstance() {
        return TrackingManager.Holder.INSTANCE;
    }

    /**
     * User leveled up notification
     */
    public void notifyLevelUp(int level) {
        // A null user token counts as not logged in. The debug log before the check records which
        // case applied.
        final boolean notLoggedIn = getConfig().getUserToken() == null;
        if (FlagChecker.hasFlag(1048576)) {
            new SDKLog.Builder(1048576, "notifyLevelUp")
                    .putBoolean("userToken", !notLoggedIn)
                    .putInt("level", level)
                    .build().execute(null);
        }
        if (notLoggedIn) {
            Logger.debug("TrackingManager", "ignore level up tracking. need login");
            return;
        }
        // The Facebook event is sent only when FacebookSdk.isInitialized() returns true.
        if (FacebookSdk.isInitialized()) {
            AppEventsLogger logger = AppEventsLogger.newLogger(App.getInstance());
            Bundle bundle = new Bundle();
            bundle.putInt("fb_level", level);
            logger.logEvent("fb_mobile_level_achieved", bundle);
        }
        // Any Firebase failure is only logged, so the level still reaches the tracking logic
        // below.
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("level", level);
            FirebaseAnalytics.getInstance(App.getInstance()).logEvent("level_up", bundle);
        } catch (Exception e) {
            Logger.error("TrackingManager", "notifyLevelUp: firebase level logEvent fail.");
        }
        // Runs only for logged-in users. TrackingImp then drops the level if no channel has been
        // entered yet.
        tracking.onLevelUp(level);
    }

    /**
     * User enter into new channel notification
     */
    public void notifyEnterChannel(String channelName) {
        final boolean notLoggedIn = getConfig().getUserToken() == null;
        if (FlagChecker.hasFlag(1048576)) {
            new SDKLog.Builder(1048576, "enterChannel")
                    .putString("channel", channelName)
                    .putBoolean("userToken", !notLoggedIn)
                    .build().execute(null);
        }
        if (notLoggedIn) {
            Logger.debug("TrackingManager", "ignore channel tracking. need login");
            return;
        }
        tracking.onEnterChannel(channelName);
    }

    /**
     * User character name notification
     */
    public void notifyCharacterName(
            String channel,
            String characterName
    ) {
        final boolean notLoggedIn = getConfig().getUserToken() == null;
        if (FlagChecker.hasFlag(1048576)) {
            new SDKLog.Builder(1048576, "notifyCharacterName")
                    .putBoolean("userToken", !notLoggedIn)
                    .putString("channel", channel)
                    .putString("name", characterName)
                    .build().execute(null);
        }
        if (notLoggedIn) {
            Logger.debug("TrackingManager", "ignore character name tracking. need login");
            return;
        }
        // JSONObject.quote escapes each value, and String.valueOf turns null into the text "null".
        // For example, channel "s1" and name "Bob" become {"character_added":["s1","Bob"]}.
        try {
            UserData userData = new UserData(
                    "{\"character_added\":[" + JSONObject.quote(String.valueOf(channel)) + ","
                            + JSONObject.quote(String.valueOf(characterName)) + "]}");
            userData.execute(null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void notifyLeaveChannel() {
        final boolean notLoggedIn = getConfig().getUserToken() == null;
        if (FlagChecker.hasFlag(1048576)) {
            new SDKLog.Builder(1048576, "leaveChannel")
                    .putBoolean("userToken", !notLoggedIn)
                    .build().execute(null);
        }
        if (notLoggedIn) {
            Logger.debug("TrackingManager", "ignore channel tracking. need login");
            return;
        }
        // Stops heartbeats and sends the leave request only for logged-in users. Without a login,
        // any running heartbeat chain keeps going.
        tracking.onLeaveChannel();
    }

    /**
     * Default hooks that do nothing. TrackingImp overrides all three, and they are package-private
     * so only TrackingManager calls them.
     */
    static class TrackingBase extends Handler {
        void onLevelUp(int level) {}
        void onEnterChannel(String channelName) {}
        void onLeaveChannel() {}
    }
}

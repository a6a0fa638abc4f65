/*
 * Keeps a repeating channel-presence request running while the app is in the foreground and a
 * channel has been entered, and sends level-ups at a limited rate. TrackingManager calls the
 * enter, leave and level-up hooks, and ActivityLifecycleTracker calls the foreground and
 * background ones. All scheduling goes through one ChannelTimer Handler. Each successful heartbeat
 * reply gives the delay for the next one, so the chain goes on only as long as replies keep
 * coming. Level-up calls before the first channel entry are dropped.
 */
package com.dranoto.sdk.tracking;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.dranoto.sdk.App;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.vo.InTheChannel;
import com.dranoto.sdk.network.vo.LeaveChannel;
import com.dranoto.sdk.network.vo.UserData;
import com.dranoto.sdk.util.ActivityLifecycleTracker;
import com.dranoto.sdk.util.Logger;

import java.util.Random;

import org.json.JSONException;

public class TrackingImp extends TrackingManager.TrackingBase
        implements ActivityLifecycleTracker.ForegroundListener {

    private ChannelTimer timer;

    TrackingImp() {}

    /**
     * Restarts with the last interval the server sent. After leaving a channel that interval is 0,
     * so nothing is scheduled.
     */
    @Override
    public void onForeground() {
        if(timer != null) {
            timer.restartHeartbeat();
        }
    }

    private static final class ChannelTimer extends Handler {

        private static final int MSG_HEARTBEAT = 0;
        private static final int MSG_LEVEL_REPORT = 1;
        private static final int HEARTBEAT_MIN = 180;
        private static final int HEARTBEAT_MAX = HEARTBEAT_MIN + 240;
        private final Request.OnRequestListener<InTheChannel> listener;
        /**
         * nextInt(240) gives 0 to 239, so the fallback interval is between 180 and 419 seconds. It
         * is picked once per timer and reused for its whole life.
         */
        private final int randomInterval = new Random().nextInt(HEARTBEAT_MAX - HEARTBEAT_MIN) + HEARTBEAT_MIN;
        private InTheChannel channel;
        private UserData userData;
        /**
         * The last interval passed to scheduleHeartbeat. A positive value means seconds, -1 means
         * use randomInterval, and 0 means stopped. restartHeartbeat and the level-report throttle
         * both read it.
         */
        private int intervalSeconds;

        private long lastReportTime;
        private int reportedLevel;
        private int pendingLevel;

        private ChannelTimer(String channelName) {
            channel = new InTheChannel(channelName);
            // One listener serves every heartbeat. A failure or an unsuccessful reply schedules
            // nothing, which ends the chain until the next entry or the next return to the
            // foreground.
            listener = new Request.OnRequestListener<InTheChannel>() {
                @Override
                public void onSuccess(InTheChannel request) {
                    if (request.isSuccess()) {
                        scheduleHeartbeat(request.getData().getNextsec());
                    }
                }

                @Override
                public void onFailure(InTheChannel request) {
                }
            };
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HEARTBEAT:
                    channel.execute(listener);
                    break;

                case MSG_LEVEL_REPORT:
                    // Only a level higher than the last one sent goes out, so repeated or lower
                    // levels are dropped. If the JSON cannot be parsed, the method returns before
                    // reportedLevel changes.
                    if (pendingLevel > reportedLevel) {
                        if (userData == null) {
                            try {
                                new UserData("{\"level\":" + pendingLevel + "}").execute(null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                        reportedLevel = pendingLevel;
                        pendingLevel = 0;
                    }
                    // Clears any other queued reports. pendingLevel holds only the latest level,
                    // so one send covers all of them.
                    removeMessages(MSG_LEVEL_REPORT);
                    break;
            }
        }

        private void cancelHeartbeat() {
            removeMessages(MSG_HEARTBEAT);
        }

        /**
         * The value is stored even when nothing is scheduled. For example, 0 or -2 schedules
         * nothing, and a later restartHeartbeat schedules nothing as well.
         */
        private void scheduleHeartbeat(int intervalSeconds) {
            this.intervalSeconds = intervalSeconds;
            if (intervalSeconds > 0) {
                sendMessageDelayed(obtainMessage(MSG_HEARTBEAT), intervalSeconds * 1000);
            } else if (intervalSeconds == -1) {
                sendMessageDelayed(obtainMessage(MSG_HEARTBEAT), randomInterval * 1000);
            }
        }

        /**
         * A new request reads the user_token of the account logged in now.
         */
        private void joinChannel(String channelName) {
            channel = new InTheChannel(channelName);
        }

        private void restartHeartbeat() {
            scheduleHeartbeat(intervalSeconds);
        }

        /**
         * Reports are spaced by at least a third of the heartbeat interval. For example, with an
         * interval of 300 seconds the gap is 100000 ms; if the last call was 40000 ms ago, the
         * delay is 60000 ms, and if it was more than 100000 ms ago, the delay is 0. With an
         * interval of 0, reports go out right away.
         */
        private void scheduleLevelReport(int pendingLevel) {
            this.pendingLevel = pendingLevel;

            int intervalSeconds = this.intervalSeconds;
            long reportDelay = 0L;
            if (intervalSeconds > 0) {
                reportDelay = intervalSeconds * 1000 / 3;
            } else if (intervalSeconds == -1) {
                reportDelay = randomInterval * 1000 / 3;
            }

            Message message = obtainMessage(MSG_LEVEL_REPORT);
            long sendTime = SystemClock.uptimeMillis();
            long delay = reportDelay - (sendTime - lastReportTime);
            if (delay < 0) {
                delay = 0L;
            }

            // Records when the report was scheduled, not when it was sent, so each call measures
            // from the previous call.
            lastReportTime = sendTime;
            sendMessageDelayed(message, delay);
        }
    }

    @Override
    public void onBackground() {
        if (timer != null) {
            timer.cancelHeartbeat();
        }
    }

    /**
     * Without a timer there is no interval to space reports by, so the level is only logged at
     * debug level.
     */
    @Override
    void onLevelUp(int level) {
        if (timer == null) {
            Logger.debug("TrackingImp", "ignore level up, enterChannel was not called.");
            return;
        }
        timer.scheduleLevelReport(level);
    }

    @Override
    void onEnterChannel(String channelName) {
        final ActivityLifecycleTracker tracker = ActivityLifecycleTracker.getInstance(App.getInstance());
        tracker.addListener(this);
        // Later entries reuse the timer with a new channel request, and drop the queued heartbeat
        // so that one chain goes on.
        if (timer == null) {
            timer = new ChannelTimer(channelName);
        } else {
            timer.joinChannel(channelName);
            timer.cancelHeartbeat();
        }
        // The first heartbeat goes out right away.
        timer.sendEmptyMessage(ChannelTimer.MSG_HEARTBEAT);
    }

    @Override
    void onLeaveChannel() {
        if (timer != null) {
            // Removes pending heartbeats, and 0 keeps coming back to foreground from restarting
            // them. The leave request below is sent even when no timer exists.
            timer.removeMessages(ChannelTimer.MSG_HEARTBEAT);
            timer.scheduleHeartbeat(0);
        }
        // post request
        new LeaveChannel().execute(null);
        Logger.debug("TrackingImp", "leave channel");
    }
}

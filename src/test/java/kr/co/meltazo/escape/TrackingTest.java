/*
 * Checks what the SDK sends to the server's tracking endpoints: heartbeats to
 * /Tracking/InTheChannel while in a channel, /Tracking/LeaveChannel on leaving, and level and
 * character-name data to /Tracking/UserData. Time moves only with wait commands, given in seconds.
 * server.nextsec is set to 30 before heartbeats are counted. host.background switches the app
 * between background and foreground. Counts of recorded requests show when heartbeats start,
 * pause, stop and restart, which login token they carry and how level reports are spaced.
 */
package kr.co.meltazo.escape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import host.HostTest;
import standin.GameServer;

/** Channel heartbeats, leaving, level reports and character names sent as tracking. */
public class TrackingTest extends HostTest {

    /**
     * All heartbeats recorded so far, across every channel.
     */
    private int heartbeats() {
        return host.server.requests("/Tracking/InTheChannel").size();
    }

    /**
     * The level of each /Tracking/UserData body, in the order sent; getInt throws on a body
     * without data.level, so use this only where levels alone are sent.
     */
    private List<Integer> reportedLevels() throws Exception {
        List<Integer> levels = new ArrayList<>();
        for (GameServer.Recorded request : host.server.requests("/Tracking/UserData")) {
            levels.add(request.json().getJSONObject("data").getInt("level"));
        }
        return levels;
    }

    @Test
    public void enterSendsHeartbeatsAtNextsecUntilLeave() throws Exception {
        initAndLogin("g1");
        host.server.nextsec = 30;
        // Entering sends one heartbeat at once; with nextsec 30 the next waits: still one at 29
        // seconds, two at 30.
        run("PangSdkHelper.enterChannel2 ch1");
        assertEquals(1, heartbeats());
        assertEquals("ch1", host.server.requests("/Tracking/InTheChannel").get(0).json().getString("channel"));
        run("wait 29");
        assertEquals(1, heartbeats());
        run("wait 1");
        assertEquals(2, heartbeats());

        // Leaving sends one LeaveChannel request, and 60 more seconds bring no heartbeat.
        String printed = run("PangSdk.leaveChannel", "wait 60");
        assertEquals(printed, 1, host.server.requests("/Tracking/LeaveChannel").size());
        assertEquals(2, heartbeats());
        // A round trip to background and back must not restart heartbeats for a channel already
        // left.
        host.background(true);
        run("wait 1");
        host.background(false);
        run("wait 60");
        assertEquals("the left channel came back in foreground", 2, heartbeats());
    }

    @Test
    public void enteringAgainKeepsOneChainWithTheAccountLoggedInNow() throws Exception {
        initAndLogin("g1");
        host.server.nextsec = 30;
        // Entering ch2 while ch1 is beating replaces the chain: one beat on each enter and one at
        // 30 seconds make three, where a second live chain would add a fourth.
        run("PangSdkHelper.enterChannel2 ch1", "PangSdkHelper.enterChannel2 ch2", "wait 30");
        assertEquals(3, heartbeats());

        // Logging out, logging in as another account and entering ch3 must send heartbeats with
        // the newest login's user_token, read from the last /Login reply.
        run("AccountManager.logout", "tap buttonPositive", "AccountManager.login2 3", "tap loginGoogle",
                "result -1 id=g2 email=g2@example.com name=Other", "PangSdkHelper.enterChannel2 ch3");
        List<GameServer.Recorded> logins = host.server.requests("/Login");
        String token = new JSONObject(logins.get(logins.size() - 1).reply).getJSONObject("data").getString("user_token");
        List<GameServer.Recorded> sent = host.server.requests("/Tracking/InTheChannel");
        assertEquals(token, sent.get(sent.size() - 1).json().getString("user_token"));
    }

    @Test
    public void callsBeforeLoginAreLoggedAndSendNothing() throws Exception {
        init();
        // Before login every call is ignored with a log line, and 600 seconds of waiting show that
        // no timer sends anything later either.
        String printed = run("PangSdkHelper.enterChannel2 ch1", "PangSdk.leaveChannel", "PangSdk.notifyLevelUp 3",
                "PangSdkHelper.notifyCharacterName old new", "wait 600");
        assertTrue(printed, printed.contains("log TrackingManager: ignore channel tracking. need login")
                && printed.contains("log TrackingManager: ignore level up tracking. need login")
                && printed.contains("log TrackingManager: ignore character name tracking. need login"));
        for (GameServer.Recorded request : host.server.requests()) {
            assertTrue(request.toString(), !request.path.startsWith("/Tracking"));
        }
    }

    @Test
    public void heartbeatsPauseInBackgroundAndRestartInForeground() throws Exception {
        initAndLogin("g1");
        host.server.nextsec = 30;
        run("PangSdkHelper.enterChannel2 ch1");
        // Going to background right after entering stops the chain: 61 seconds pass with only the
        // first heartbeat.
        host.background(true);
        run("wait 1", "wait 60");
        assertEquals("a heartbeat went out in background", 1, heartbeats());
        host.background(false);
        // Back in foreground, the wait starts again from the return: 29 seconds bring nothing new,
        // and by 40 the second heartbeat has gone.
        run("wait 29");
        assertEquals(1, heartbeats());
        run("wait 1", "wait 10");
        assertEquals(2, heartbeats());
    }

    @Test
    public void levelReportsAreSpacedAtAThirdOfTheHeartbeat() throws Exception {
        initAndLogin("g1");
        host.server.nextsec = 30;
        run("PangSdkHelper.enterChannel2 ch1", "wait 30");
        // Level reports are spaced at nextsec / 3, here 10 seconds: 3 goes at once, and 4, sent in
        // the same burst, is held.
        run("PangSdk.notifyLevelUp 3", "PangSdk.notifyLevelUp 4");
        assertEquals(List.of(3), reportedLevels());
        // Nine seconds later 4 is still held; at ten it goes.
        run("wait 9");
        assertEquals(List.of(3), reportedLevels());
        run("wait 1");
        assertEquals(List.of(3, 4), reportedLevels());
        // Spacing passed: 5 goes at once, the burst 6, 7 waits and sends only 7.
        run("PangSdk.notifyLevelUp 5", "PangSdk.notifyLevelUp 6", "PangSdk.notifyLevelUp 7", "wait 10");
        assertEquals(List.of(3, 4, 5, 7), reportedLevels());
    }

    @Test
    public void characterNameIsSentAsCharacterAdded() throws Exception {
        initAndLogin("g1");
        // The pair is logged joined by a comma, and the quote in the new name survives JSON
        // escaping into character_added, in the order old then new.
        String printed = run("PangSdkHelper.notifyCharacterName old new\"1");
        assertTrue(printed, printed.contains("log escape: UserNameChange: old,new\"1"));
        JSONObject data = host.server.waitFor("/Tracking/UserData", 1000).json().getJSONObject("data");
        assertEquals(new JSONArray().put("old").put("new\"1").toString(), data.getJSONArray("character_added").toString());
    }
}

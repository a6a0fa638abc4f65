/*
 * Checks that applyPushSetting reads the game's stored SettingPush and sends it to the server's
 * /UpdatePushFlag as the night push flag. It logs the outcome, and PangSdk.getPushFlagNight
 * changes only when the server accepts the update. Each test logs in, stores the setting and runs
 * the call, then reads the flag from the printed output. It also inspects the JSON body of the
 * newest recorded /UpdatePushFlag request.
 */
package kr.co.meltazo.escape;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import host.Host;
import host.HostTest;
import standin.GameServer;

/** PangSdkHelper.applyPushSetting sends the game's SettingPush as the night push flag. */
public class PushSettingTest extends HostTest {

    /**
     * The same preferences file the game uses; commit finishes the write before the next run reads
     * it.
     */
    private void storeSettingPush(boolean on) {
        Host.application().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE)
                .edit().putBoolean("SettingPush", on).commit();
    }

    /**
     * The newest request's JSON body; with none recorded, the test fails here.
     */
    private JSONObject lastUpdate() throws Exception {
        List<GameServer.Recorded> updates = host.server.requests("/UpdatePushFlag");
        return updates.get(updates.size() - 1).json();
    }

    @Test
    public void settingPushOffIsSentAndKept() throws Exception {
        initAndLogin("g1");
        storeSettingPush(false);
        String printed = run("PangSdkHelper.applyPushSetting", "PangSdk.getPushFlagNight");
        assertTrue(printed, printed.contains("log escape: Push Setting Success") && printed.contains("returned false"));
        assertFalse(lastUpdate().getBoolean("allow_nighttime"));
        // Only the night flag follows SettingPush; day pushes stay allowed.
        assertTrue(lastUpdate().getBoolean("allow_daytime"));
    }

    @Test
    public void serverFailureReportsErrorAndKeepsTheOldFlag() throws Exception {
        initAndLogin("g1");
        storeSettingPush(false);
        run("PangSdkHelper.applyPushSetting");
        storeSettingPush(true);
        // The first call set the flag to false; now the request for true gets HTTP 200 with error
        // code 1000, which the log prints with its message, and the flag stays false although the
        // body sent true.
        host.server.failNext("/UpdatePushFlag", 200, 1000);
        String printed = run("PangSdkHelper.applyPushSetting", "PangSdk.getPushFlagNight");
        assertTrue(printed, printed.contains("log escape: Push Setting Failed(1000,Forced failure)") && printed.contains("returned false"));
        assertTrue(lastUpdate().getBoolean("allow_nighttime"));

        // A plain HTTP 500 is a failure too and leaves the flag false.
        host.server.failNext("/UpdatePushFlag", 500, 0);
        printed = run("PangSdkHelper.applyPushSetting", "PangSdk.getPushFlagNight");
        assertTrue(printed, printed.contains("log escape: Push Setting Failed(") && printed.contains("returned false"));
    }
}

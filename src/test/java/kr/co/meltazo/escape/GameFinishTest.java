/*
 * Checks the two ways the game ends: PangSdkHelper.finishGame, and the quit dialog from
 * PangSdk.showGameFinishDialog. The server's sdkLogFlag decides whether finishing sends an /SDKLog
 * entry. runToExit expects the command to end the app, and fails when it does not.
 */
package kr.co.meltazo.escape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranoto.sdk.PangSdk;

import org.json.JSONObject;
import org.junit.Test;

import host.HostTest;

/** PangSdkHelper.finishGame and PangSdk.showGameFinishDialog. */
public class GameFinishTest extends HostTest {

    @Test
    public void finishGameLogsWithFlag16ResetsAndExits() throws Exception {
        // The flag is set before init, so the SDK reads it from the server and finishGame then
        // sends a log with FLAG 16. That log's "log" field is itself a JSON string.
        host.server.sdkLogFlag = 16;
        init();
        runToExit("PangSdkHelper.finishGame");
        JSONObject log = new JSONObject(host.server.waitFor("/SDKLog", 2000).json().getString("log"));
        assertEquals(16, log.getInt("FLAG"));
        assertEquals("gameFinish", log.getString("TAG"));
        // Finishing the game resets the SDK, so a later SDK call finds init not completed.
        String printed = run("PangSdk.showNaverCafe");
        assertTrue(printed, printed.contains("log PangSdk: init not completed"));
    }

    @Test
    public void dialogPositiveFinishesWhenTheListenerAllowsIt() throws Exception {
        init();
        String printed = run("PangSdk.showGameFinishDialog");
        assertTrue(printed, printed.contains("[message: Do you want to quit the game?]"));
        printed = runToExit("tap buttonPositive");
        assertTrue(printed, printed.contains("callback OnGameFinishDialogListener.onFinish()"));
        // With the default flag, waiting a moment still shows no /SDKLog request.
        run("wait 1");
        assertTrue("SDKLog sent without flag 16", host.server.requests("/SDKLog").isEmpty());
    }

    @Test
    public void dialogListenerReturningTrueKeepsTheGame() throws Exception {
        // The listener returns true, which keeps the game running. So runToExit's failed
        // expectation (an AssertionError) is the passing outcome here.
        PangSdk.getInstance().showGameFinishDialog(host.top(), () -> true);
        host.settle();
        host.pending();
        boolean exited = true;
        try {
            runToExit("tap buttonPositive");
        } catch (AssertionError e) {
            exited = false;
        }
        assertFalse("the game finished though the listener returned true", exited);
    }
}

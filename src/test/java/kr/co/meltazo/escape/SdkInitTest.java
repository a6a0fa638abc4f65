/*
 * Follows PangSdkHelper.initSdk screen by screen through the test host. The path runs through a
 * permission dialog and request, a server request for game info, a terms screen, and then the
 * server's global and game notices as dialogs, ending in the logged completion. Buttons are
 * pressed with tap commands, and permission answers are given with grant, deny or result. Each
 * step's printed output shows which screen opened or closed. Other tests cover the permission
 * screen's look, terms already agreed to, retrying a refused permission, server failures and the
 * quit paths, where runToExit expects the app to exit.
 */
package kr.co.meltazo.escape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranoto.sdk.R;


import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import host.HostTest;
import standin.GameServer;

/** PangSdkHelper.initSdk through permissions, game info, terms and notices. */
public class SdkInitTest extends HostTest {

    @Test
    public void initRunsEveryScreenThenCompletes() throws Exception {
        // Both notices are set before init, so the global one shows first and the game one follows
        // it.
        host.server.globalNotice = new GameServer.Notice("Welcome", "Server news", "text", "Confirm");
        host.server.gameNotice = new GameServer.Notice("Event", "Double gems", "text", "Confirm");
        String printed = run("PangSdkHelper.initSdk");
        assertTrue(printed, printed.contains("started PermissionActivity") && printed.contains("[name: "));
        printed = run("tap buttonPositive", "grant");
        assertTrue(printed, printed.contains("finished PermissionActivity") && printed.contains("started TermsActivity"));
        // Within a second, the server saw a request carrying the configured API key in the
        // X-API-KEY header.
        assertEquals("YOUR_DRANOTO_API_KEY", host.server.waitFor("", 1000).header("X-API-KEY"));

        // Confirm alone does not close the terms; btnAll has to be tapped first.
        printed = run("tap btnConfirm");
        assertFalse(printed, printed.contains("finished TermsActivity"));
        printed = run("tap btnAll", "tap btnConfirm");
        assertTrue(printed, printed.contains("finished TermsActivity") && printed.contains("[title: Welcome] [desc: Server news]"));
        printed = run("tap buttonPositive");
        assertTrue(printed, printed.contains("[title: Event] [desc: Double gems]"));
        // Completion waits until the last notice is dismissed.
        assertFalse(printed, printed.contains("init completed"));
        printed = run("tap buttonPositive");
        assertTrue(printed, printed.contains("log escape: PangSdk init completed"));

        // A second init after completion prints only the completion log; no screen or dialog opens
        // again.
        printed = run("PangSdkHelper.initSdk");
        assertEquals("log escape: PangSdk init completed\n", printed);
    }

    @Test
    public void permissionScreenTakesTheThemesBackgroundAndIcon() throws Exception {
        run("PangSdkHelper.initSdk");
        Activity screen = host.top();
        // The permission screen's window background is the theme's color resource, and the dialog
        // icon is built from ic_menu_save.
        ColorDrawable background = (ColorDrawable) screen.getWindow().getDecorView().getBackground();
        assertEquals(screen.getColor(R.color.dranoto_bg), background.getColor());
        ImageView icon = ShadowDialog.getLatestDialog().findViewById(R.id.icon);
        assertEquals(android.R.drawable.ic_menu_save, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void termsAreSkippedOnceAgreedToTheSameUrls() throws Exception {
        // init goes through every screen once; after resetState, a new init finds the terms
        // already agreed to for the same URLs and completes without the terms screen.
        init();
        resetState();
        String printed = run("PangSdkHelper.initSdk");
        assertFalse(printed, printed.contains("TermsActivity"));
        assertTrue(printed, printed.contains("PangSdk init completed"));
    }

    @Test
    public void interruptedOrDeniedPermissionOffersToAskAgain() throws Exception {
        run("PangSdkHelper.initSdk", "tap buttonPositive");
        // Cancelled with no data, the request answers with empty arrays.
        String printed = run("result 0");
        assertTrue(printed, printed.contains("[buttonNeutral: Request again]"));
        // A denial also offers Request again, and each retry asks anew rather than failing because
        // an earlier request is still open.
        printed = run("tap buttonNeutral", "deny");
        assertTrue(printed, printed.contains("[buttonNeutral: Request again]"));
        printed = run("tap buttonNeutral", "grant");
        assertFalse(printed, printed.contains("Can request only one set of permissions"));
        assertTrue(printed, printed.contains("started TermsActivity"));
    }

    @Test
    public void serverErrorShowsTheQuitDialog() throws Exception {
        // The game-info reply is HTTP 200 with error code 1000, which ends init in the Network
        // error dialog, whose only way on is quitting.
        host.server.failNext("", 200, 1000);
        String printed = run("PangSdkHelper.initSdk", "tap buttonPositive", "grant");
        assertTrue(printed, printed.contains("[title: Network error]") && printed.contains("[buttonPositive: Quit game]"));
        runToExit("tap buttonPositive");
    }

    @Test
    public void replyWithoutBodyShowsTheQuitDialog() throws Exception {
        // A 204 reply with no body ends in the same Network error dialog.
        host.server.failNext("", 204, 0);
        String printed = run("PangSdkHelper.initSdk", "tap buttonPositive", "grant");
        assertTrue(printed, printed.contains("[title: Network error]"));
    }

    @Test
    public void disabledConfirmKeepsItsLookWhenItsTextChanges() throws Exception {
        run("PangSdkHelper.initSdk", "tap buttonPositive", "grant");
        // The disabled confirm button draws its text with a shader; changing the text must keep
        // that same shader object, so the disabled look survives.
        TextView confirm = host.top().findViewById(R.id.btnConfirm);
        Shader disabled = confirm.getPaint().getShader();
        confirm.setText("OK");
        assertSame(disabled, confirm.getPaint().getShader());
    }

    @Test
    public void backOnTermsAsksBeforeQuitting() throws Exception {
        run("PangSdkHelper.initSdk", "tap buttonPositive", "grant");
        // Back on the terms screen opens a dialog instead of quitting at once; its negative button
        // quits.
        String printed = run("back");
        assertTrue(printed, printed.contains("[buttonNegative: Quit]"));
        runToExit("tap buttonNegative");
    }

    @Test
    public void exitNoticeQuits() throws Exception {
        // A global notice built with Exit instead of Confirm shows a Quit game button, and tapping
        // it quits.
        host.server.globalNotice = new GameServer.Notice("Maintenance", "Closed", "text", "Exit");
        String printed = init();
        assertTrue(printed, printed.contains("[buttonPositive: Quit game]"));
        runToExit("tap buttonPositive");
    }
}

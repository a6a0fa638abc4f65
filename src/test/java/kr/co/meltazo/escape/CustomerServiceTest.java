/*
 * Covers the customer service screen that PangSdkHelper.showCustomerService opens once a user is
 * logged in. Each button either starts CsWebActivity on a pgmp_new webview page, or runs a logout,
 * withdraw or Naver cafe action. loadedUrl and appData read back what the web screen in front
 * loaded, and they compare the appdata parameter with host.server's values.
 */
package kr.co.meltazo.escape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import host.Host;
import host.HostTest;

/** PangSdkHelper.showCustomerService, its pages, logout, withdraw and Naver cafe button. */
public class CustomerServiceTest extends HostTest {

    /** The URL the CS web screen in front loaded. */
    private String loadedUrl() {
        // The CS web screen's content root holds its WebView as the first child. Robolectric's
        // shadow remembers the last URL passed to it.
        ViewGroup content = host.top().findViewById(android.R.id.content);
        return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
    }

    /**
     * Takes everything after "?appdata=" (9 characters), URL-decodes it, then Base64-decodes it to
     * UTF-8 text. So "%3D" becomes "=" before the Base64 step.
     */
    private static String appData(String url) {
        String query = URLDecoder.decode(url.substring(url.indexOf("?appdata=") + 9), StandardCharsets.UTF_8);
        return new String(Base64.getDecoder().decode(query), StandardCharsets.UTF_8);
    }

    @Test
    public void ignoredBeforeLoginThenOpensTheCsScreen() throws Exception {
        // After init but without login, the call only logs and starts no activity.
        init();
        String printed = run("PangSdkHelper.showCustomerService");
        assertTrue(printed, printed.contains("log CsManager: GameInformation is null or not logged"));
        assertFalse(printed, printed.contains("started"));
        // Signs in with Google: login type 3 opens the login screen, the tap starts Google
        // sign-in, and result -1 (RESULT_OK) returns the account fields.
        run("AccountManager.login2 3", "tap loginGoogle", "result -1 id=g1 email=g1@example.com name=Player");
        printed = run("PangSdkHelper.showCustomerService");
        assertTrue(printed, printed.contains("started CsActivity"));
    }

    @Test
    public void pagesOpenOnThePgmpWebviewWithAppdata() throws Exception {
        initAndLogin("g1");
        run("PangSdkHelper.showCustomerService");
        // The notices, guide and terms buttons each load their own path under this webview base,
        // and their appdata is host.server.pgmp unchanged. For QnA, the appdata is instead a JSON
        // with the account id and game "escape".
        String webview = host.server.baseUrl() + "/pgp/pgmp_new/webview/";
        String[][] pages = {{"btnNotices", "bbs/notice/list.jsp"}, {"btnGuide", "bbs/guide/list.jsp"},
                {"btnTerms", "bbs/operation_rule.jsp"}};
        for (String[] page : pages) {
            String printed = run("tap " + page[0]);
            assertTrue(printed, printed.contains("started CsWebActivity"));
            assertTrue(loadedUrl(), loadedUrl().startsWith(webview + page[1] + "?appdata="));
            assertEquals(host.server.pgmp, appData(loadedUrl()));
            // Going back returns to the CS screen, so the next tap starts from it.
            run("back");
        }
        run("tap btnQna");
        assertTrue(loadedUrl(), loadedUrl().startsWith(webview + "mypage/myqna/list.jsp?appdata="));
        JSONObject data = new JSONObject(appData(loadedUrl()));
        assertEquals(config().getAccountId(), data.getString("psky_accountid"));
        assertEquals("escape", data.getString("game"));
    }

    @Test
    public void pickerReturningNoImageAnswersThePageWithNull() throws Exception {
        initAndLogin("g1");
        run("PangSdkHelper.showCustomerService", "tap btnQna");
        WebView page = (WebView) ((ViewGroup) host.top().findViewById(android.R.id.content)).getChildAt(0);
        Object[] answer = {"none"};
        // The file chooser is called directly with a callback that stores what it receives. answer
        // starts as "none", so a later null proves the callback ran and passed null.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> answer[0] = uris, null);
        host.settle();
        // pending returns output printed while settling: the chooser intent leaving the app. Then
        // "result -1" answers it with no data.
        String printed = host.pending() + run("result -1");
        assertTrue(printed, printed.contains("outside screen: #Intent;action=android.intent.action.CHOOSER"));
        assertNull(answer[0]);
    }

    @Test
    public void missingPgmpShowsUrlError() throws Exception {
        // With no pgmp on the server, a notices page cannot be built, so an alert titled URL Error
        // appears and no web screen starts.
        host.server.pgmp = null;
        initAndLogin("g1");
        String printed = run("PangSdkHelper.showCustomerService", "tap btnNotices");
        assertTrue(printed, printed.contains("[title: URL Error]") && printed.contains("GameInformation or pgmp or accountId is null"));
        assertFalse(printed, printed.contains("CsWebActivity"));
    }

    @Test
    public void logoutFromCs() throws Exception {
        initAndLogin("g1");
        String printed = run("PangSdkHelper.showCustomerService", "tap btnLogout");
        assertTrue(printed, printed.contains("[message: Do you want to log out?]"));
        // Confirming the logout closes CsActivity and tells the game. A second showCustomerService
        // is then ignored because no user is logged in.
        printed = run("tap buttonPositive");
        assertTrue(printed, printed.contains("finished CsActivity") && printed.contains("log escape: logout()"));
        printed = run("PangSdkHelper.showCustomerService");
        assertFalse(printed, printed.contains("started CsActivity"));
    }

    @Test
    public void withdrawFromCs() throws Exception {
        initAndLogin("g1");
        String printed = run("PangSdkHelper.showCustomerService", "tap btnWithdraw");
        assertTrue(printed, printed.contains("[buttonPositive: Delete account]"));
        printed = run("tap buttonPositive");
        // One /withdraw request marks the Google account g1 as "withdraw" on the server, and the
        // game is logged out as well.
        assertEquals(1, host.server.requests("/withdraw").size());
        assertEquals("withdraw", host.server.stateOf("google", "g1"));
        assertTrue(printed, printed.contains("finished CsActivity") && printed.contains("log escape: logout()"));
    }

    @Test
    public void naverCafeButtonShownWithACafeIdOpensTheCafe() throws Exception {
        initAndLogin("g1");
        String printed = run("PangSdkHelper.showCustomerService");
        // Host.texts lists the view ids on screen in brackets. The cafe button is present here,
        // and tapping it closes CsActivity and starts Glink's home for host.server.naverCafeId.
        assertTrue(printed, Host.texts(host.top().getWindow().getDecorView()).contains("[btnNaverCafe]"));
        printed = run("tap btnNaverCafe");
        assertTrue(printed, printed.contains("finished CsActivity")
                && printed.contains("log Glink: startHome: home showing, cafe " + host.server.naverCafeId));
    }
}

/*
 * Exercises sign-in, logout and withdraw through AccountManager and the SDK's LoginManager, using
 * Google, Facebook and Naver flows answered by "result" commands. host.server records /Login,
 * /withdraw, /Recover and /UpdatePushFlag. Tests compare the user_token in a server reply with the
 * token the game reports or later sends back. initAndLogin leaves one /Login already recorded,
 * which some counts rely on.
 */
package kr.co.meltazo.escape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranoto.sdk.login.LoginActivity;
import com.nhn.android.naverlogin.OAuthLogin;

import org.json.JSONObject;
import org.junit.Test;

import host.Host;
import host.HostTest;
import standin.GameServer;

/** AccountManager.login2, logout and withdraw through the SDK's LoginManager. */
public class LoginTest extends HostTest {

    /**
     * The reply is the server's response body. Its data.user_token is the token the game later
     * reports in loginSuccess.
     */
    private static String userToken(GameServer.Recorded reply) throws Exception {
        return new JSONObject(reply.reply).getJSONObject("data").getString("user_token");
    }

    /**
     * Returns the newest request recorded for the path. It throws if none was recorded.
     */
    private GameServer.Recorded lastRequest(String path) {
        java.util.List<GameServer.Recorded> list = host.server.requests(path);
        return list.get(list.size() - 1);
    }

    @Test
    public void loginBeforeInitAsksForInitFirst() throws Exception {
        // Without init, an alert asks for init and no login screen is started.
        String printed = run("AccountManager.login2 3");
        assertTrue(printed, printed.contains("[message: The SDK is not initialized yet. Please initialize it first.]"));
        assertFalse(printed, printed.contains("LoginActivity"));
    }

    @Test
    public void googleLoginSignsInWithTheServersToken() throws Exception {
        init();
        run("AccountManager.login2 3");
        // Login type 3 offers Google and Facebook buttons but no Naver button.
        String screen = Host.texts(host.top().getWindow().getDecorView());
        assertTrue(screen, screen.contains("[loginGoogle]") && screen.contains("[loginFaceBook]"));
        assertFalse(screen, screen.contains("loginNaver"));

        // result -1 is RESULT_OK carrying the Google account id, email and name. The id is sent as
        // platformID.
        String printed = run("tap loginGoogle", "result -1 id=g-100 email=g100@example.com name=Player");
        JSONObject login = host.server.waitFor("/Login", 1000).json();
        assertEquals("google", login.getString("platform"));
        assertEquals("g-100", login.getString("platformID"));
        // A timeout of 0 rereads the /Login request already recorded, this time to take the token
        // from its reply.
        String token = userToken(host.server.waitFor("/Login", 0));
        assertTrue(printed, printed.contains("log escape: loginSuccess(3, " + token + ", )"));
        assertEquals("returned true\n", run("LoginManager.isLogin"));
        // After a successful login, a push-flag update is sent with the same token.
        assertEquals(token, host.server.waitFor("/UpdatePushFlag", 1000).json().getString("user_token"));
    }

    @Test
    public void savedLoginSignsInWithoutTheSignInScreen() throws Exception {
        initAndLogin("g-200");
        // initAndLogin already signed g-200 in once, so this call reuses the saved login. No
        // sign-in screen leaves the app, and the second /Login makes the count 2.
        String printed = run("AccountManager.login2 3");
        assertFalse(printed, printed.contains("outside screen"));
        assertTrue(printed, printed.contains("log escape: loginSuccess(3, " + userToken(lastRequest("/Login")) + ", )"));
        assertEquals(2, host.server.requests("/Login").size());
    }

    @Test
    public void logoutAsksThenLogsOut() throws Exception {
        initAndLogin("g-300");
        // logout first asks for confirmation; the game hears logout() only after the positive
        // button.
        String printed = run("AccountManager.logout");
        assertTrue(printed, printed.contains("[message: Do you want to log out?]"));
        assertFalse(printed, printed.contains("logout()"));
        printed = run("tap buttonPositive");
        assertTrue(printed, printed.contains("log escape: logout()"));
        assertEquals("returned false\n", run("LoginManager.isLogin"));
        // The saved login is cleared, so no automatic /Login shows up in the output.
        printed = run("AccountManager.login2 3");
        assertFalse("the saved login is gone: " + printed, printed.contains("/Login"));
    }

    @Test
    public void withdrawLogsOutAndTheNextLoginRecoversTheAccount() throws Exception {
        initAndLogin("g-400");
        // The token is taken before withdraw so it can be compared with the /withdraw request
        // body.
        String token = userToken(lastRequest("/Login"));
        String printed = run("AccountManager.withdraw");
        assertTrue(printed, printed.contains("[title: Delete account]"));
        printed = run("tap buttonPositive");
        assertEquals(token, host.server.waitFor("/withdraw", 1000).json().getString("user_token"));
        assertTrue(printed, printed.contains("log escape: withdraw successful") && printed.contains("log escape: logout()"));
        assertEquals("returned false\n", run("LoginManager.isLogin"));

        // Signing in again as g-400 meets the account scheduled for deletion. A dialog offers to
        // cancel it, and the game gets no loginSuccess until the user answers.
        printed = run("AccountManager.login2 3", "tap loginGoogle", "result -1 id=g-400 email=g400@example.com name=Player");
        assertTrue(printed, printed.contains("[message: This account is scheduled for deletion. Do you want to cancel the deletion?]"));
        assertFalse(printed, printed.contains("loginSuccess"));
        printed = run("tap buttonPositive");
        // Confirming sends /Recover with the token from the latest /Login reply. loginSuccess then
        // reports the token from the /Recover reply instead.
        GameServer.Recorded recover = host.server.waitFor("/Recover", 1000);
        assertEquals(userToken(lastRequest("/Login")), recover.json().getString("user_token"));
        assertTrue(printed, printed.contains("log escape: loginSuccess(3, " + userToken(recover) + ", )"));
    }

    @Test
    public void blockedAccountShowsTheReasonAndFails() throws Exception {
        // The server blocks this Google id with a reason, and the login screen shows that reason
        // as its message. The game gets loginFailed(3, 500).
        host.server.block("google", "g-500", "Cheating reported");
        init();
        String printed = run("AccountManager.login2 3", "tap loginGoogle", "result -1 id=g-500 email=g500@example.com name=Player");
        assertTrue(printed, printed.contains("[message: Cheating reported]"));
        assertTrue(printed, printed.contains("log escape: loginFailed(3, 500)"));
        assertFalse(printed, printed.contains("loginSuccess"));
        // Closing the alert finishes LoginActivity, and the user stays logged out.
        printed = run("tap buttonPositive");
        assertTrue(printed, printed.contains("finished LoginActivity"));
        assertEquals("returned false\n", run("LoginManager.isLogin"));
    }

    @Test
    public void facebookLoginSendsTheGraphEmail() throws Exception {
        init();
        // Facebook sign-in leaves the app with a com.facebook.LOGIN intent. Its result carries
        // user_id and email, which become platformID and email in /Login.
        String printed = run("AccountManager.login2 3", "tap loginFaceBook");
        assertTrue(printed, printed.contains("outside screen: #Intent;action=com.facebook.LOGIN;"));
        printed = run("result -1 user_id=f-600 email=f600@example.com");
        JSONObject login = host.server.waitFor("/Login", 1000).json();
        assertEquals("facebook", login.getString("platform"));
        assertEquals("f-600", login.getString("platformID"));
        assertEquals("f600@example.com", login.getString("email"));
        assertTrue(printed, printed.contains("log escape: loginSuccess(3, "));
    }

    /** Init, then a Naver login as LoginManager.login 4 after the game's AccountManager is made. */
    private String naverLogin(String naverId) throws Exception {
        init();
        // The AccountManager is created before LoginManager.login is called directly, with no
        // AccountManager command.
        new AccountManager();
        // Login type 4 shows the Naver button. Tapping it starts OAuthLoginActivity, which leaves
        // the app with a Naver SIGN_IN intent.
        String printed = run("LoginManager.login 4", "tap loginNaver");
        assertTrue(printed, printed.contains("started OAuthLoginActivity")
                && printed.contains("outside screen: #Intent;action=com.nhn.android.naverlogin.SIGN_IN;"));
        return printed + run("result -1 id=" + naverId + " email=" + naverId + "@example.com");
    }

    @Test
    public void naverLoginReadsTheProfile() throws Exception {
        String printed = naverLogin("n-700");
        JSONObject login = host.server.waitFor("/Login", 1000).json();
        assertEquals("naver", login.getString("platform"));
        assertEquals("n-700", login.getString("platformID"));
        assertEquals("n-700@example.com", login.getString("email"));
        // For login type 4, the game logs "Login Completed" with the token from the latest /Login
        // reply.
        assertTrue(printed, printed.contains("log escape: Login Completed(" + userToken(lastRequest("/Login")) + ")"));
    }

    @Test
    public void savedNaverLoginWithoutSessionShowsTheChoiceAndASignInErrorClearsIt() throws Exception {
        naverLogin("n-900");
        OAuthLogin.getInstance().logout(host.top());   // the Naver session ends outside the game
        // A saved Naver login without a live Naver session neither leaves the app nor sends
        // /Login. The LoginActivity stays in front with the choice layout, and isLogin still
        // answers true.
        String printed = run("LoginManager.login 4");
        assertFalse(printed, printed.contains("outside screen") || printed.contains("/Login"));
        assertTrue(host.top() instanceof LoginActivity);
        String screen = Host.texts(host.top().getWindow().getDecorView());
        assertTrue(screen, screen.contains("[loginSelectLayout]") && screen.contains("[loginNaver]"));
        assertEquals("returned true\n", run("LoginManager.isLogin"));
        // result 1 (RESULT_FIRST_USER) is neither OK nor cancel, so sign-in fails with error 100
        // and a retry alert.
        printed = run("tap loginNaver", "result 1");
        assertTrue(printed, printed.contains("[message: Login failed. Please try again.]"));
        assertTrue(printed, printed.contains("log escape: Login Error(error:100,"));
        // The failed sign-in clears the saved login, so isLogin turns false.
        assertEquals("returned false\n", run("LoginManager.isLogin"));
        printed = run("tap buttonPositive");
        assertTrue(printed, printed.contains("finished LoginActivity"));
    }

    @Test
    public void cancelledSignInKeepsTheLoginScreenOpen() throws Exception {
        init();
        run("AccountManager.login2 3", "tap loginGoogle");
        // result 0 is RESULT_CANCELED. The screen stays open with no failure reported, and the
        // Google button starts a new sign-in.
        String printed = run("result 0");
        assertFalse(printed, printed.contains("finished LoginActivity") || printed.contains("loginFailed"));
        assertTrue(host.top() instanceof LoginActivity);
        printed = run("tap loginGoogle");
        assertTrue(printed, printed.contains("outside screen: #Intent;action=com.google.android.gms.auth.SIGN_IN;"));
    }
}

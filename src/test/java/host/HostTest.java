/*
 * Base for Robolectric tests that drive the game through text command lines sent to a Host,
 * asserting on the text those lines print. Before each test, resetSdk wipes the SDK's process-wide
 * singletons and stored preferences, and only then is a new Host created and started. After the
 * test, the Host is stopped. Tests can also run a line that calls System.exit, where the exit is
 * caught so the test can go on, and can reuse the init and login sequences.
 */
package host;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs each test from the start: a fresh SDK state, the stand-in server and the launcher. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    /**
     * Replaced before every test, so no Host carries over between tests.
     */
    protected Host host;

    @Before
    public void startApp() throws Exception {
        // Must come before the Host starts, or the new Host would see the SDK state the previous
        // test left in the singletons.
        resetSdk();
        host = new Host();
        host.start();
    }

    @After
    public void stopApp() {
        host.stop();
    }

    /** Runs the lines in turn and returns all they printed. */
    protected String run(String... lines) throws Exception {
        StringBuilder printed = new StringBuilder();
        for (String line : lines) {
            printed.append(host.run(line));
        }
        return printed.toString();
    }

    /**
     * Runs a line that must end the process, as the game's quit does: the exit is stopped here
     * and what the line printed is returned.
     */
    @SuppressWarnings("removal")
    protected String runToExit(String line) throws Exception {
        // A one-element array, because the anonymous manager below can only change captured state
        // through an effectively final reference.
        final boolean[] exited = {false};
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exited[0] = true;
                // Throwing here stops the exit and unwinds out of host.run, so the JVM running the
                // tests keeps going.
                throw new SecurityException("exit " + status);
            }

            // Allows every other permission, including the setSecurityManager call in the finally
            // block that restores the previous manager.
            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
        String printed;
        try {
            printed = host.run(line);
        } catch (SecurityException e) {
            // Since host.run never returned, the line's output is read through host.pending()
            // instead.
            printed = host.pending();
        } finally {
            System.setSecurityManager(previous);
        }
        // Fails if the line returned normally without ever asking to exit.
        assertTrue("the process did not exit: " + printed, exited[0]);
        return printed;
    }

    /** The SDK init of a first start: permission granted, terms agreed, no notices. */
    protected String init() throws Exception {
        // The five lines run in this order, and each one answers the prompt the one before it
        // opened.
        return run("PangSdkHelper.initSdk", "tap buttonPositive", "grant", "tap btnAll", "tap btnConfirm");
    }

    /** Init, then a Google login of the given account; returns what the login printed. */
    protected String initAndLogin(String googleId) throws Exception {
        init();
        String printed = run("AccountManager.login2 3", "tap loginGoogle",
                "result -1 id=" + googleId + " email=" + googleId + "@example.com name=Player");
        // The 3 passed to login2 comes back as the first argument of loginSuccess.
        assertTrue(printed, printed.contains("log escape: loginSuccess(3, "));
        return printed;
    }

    /** Clears the process-wide state a previous run left in the SDK's singletons. */
    protected static void resetSdk() throws Exception {
        resetState();
        com.android.vending.billing.BillingStoreService.clear();
        // getConfigStore is static, which is why it is invoked with a null target below.
        Method configStore = com.dranoto.sdk.util.SdkBase.class.getDeclaredMethod("getConfigStore");
        configStore.setAccessible(true);
        Field prefs = com.dranoto.sdk.util.ConfigStore.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        ((android.content.SharedPreferences) prefs.get(configStore.invoke(null))).edit().clear().commit();
        config().setApiKey(null);
        Field tracker = com.dranoto.sdk.util.ActivityLifecycleTracker.class.getDeclaredField("instance");
        tracker.setAccessible(true);
        // Nulling the singleton makes the register call below build a fresh tracker rather than
        // keep the old one.
        tracker.set(null, null);
        // The process's one tracker belongs to this test's application.
        com.dranoto.sdk.util.ActivityLifecycleTracker.register(Host.application());
        Field tracking = com.dranoto.sdk.tracking.TrackingManager.class.getDeclaredField("tracking");
        tracking.setAccessible(true);
        Field timer = com.dranoto.sdk.tracking.TrackingImp.class.getDeclaredField("timer");
        timer.setAccessible(true);
        // Clears the timer field on the TrackingImp that TrackingManager holds.
        timer.set(tracking.get(com.dranoto.sdk.tracking.TrackingManager.getInstance()), null);
    }

    /** Back to before init, as after the game's finish: the stored settings stay. */
    protected static void resetState() throws Exception {
        Field state = com.dranoto.sdk.PangSdk.class.getDeclaredField("state");
        state.setAccessible(true);
        // Writes 0 directly to the private state field of the singleton.
        state.setInt(com.dranoto.sdk.PangSdk.getInstance(), 0);
        config().clear();
    }

    /** The SDK's configuration: game info, tokens and keys. */
    protected static com.dranoto.sdk.util.SdkBase.SdkConfig config() throws Exception {
        // getConfig is static, so it is invoked with null.
        Method config = com.dranoto.sdk.util.SdkBase.class.getDeclaredMethod("getConfig");
        config.setAccessible(true);
        return (com.dranoto.sdk.util.SdkBase.SdkConfig) config.invoke(null);
    }
}

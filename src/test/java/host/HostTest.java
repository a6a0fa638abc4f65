package host;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs each test from the start: a fresh SDK state, the stand-in server and the launcher. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    protected Host host;

    @Before
    public void startApp() throws Exception {
        Host.resetSdk();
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
        final boolean[] exited = {false};
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exited[0] = true;
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
        String printed;
        try {
            printed = host.run(line);
        } catch (SecurityException e) {
            printed = host.pending();
        } finally {
            System.setSecurityManager(previous);
        }
        assertTrue("the process did not exit: " + printed, exited[0]);
        return printed;
    }

    /** The SDK init of a first start: permission granted, terms agreed, no notices. */
    protected String init() throws Exception {
        return run("PangSdkHelper.initSdk", "tap buttonPositive", "grant", "tap btnAll", "tap btnConfirm");
    }

    /** Init, then a Google login of the given account; returns what the login printed. */
    protected String initAndLogin(String googleId) throws Exception {
        init();
        String printed = run("AccountManager.login2 3", "tap loginGoogle",
                "result -1 id=" + googleId + " email=" + googleId + "@example.com name=Player");
        assertTrue(printed, printed.contains("log escape: loginSuccess(3, "));
        return printed;
    }
}

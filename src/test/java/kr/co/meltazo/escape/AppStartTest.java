/*
 * Checks that starting the host creates EscapeApp as the SDK's App, and that the launcher activity
 * is recorded both as AppActivity.activity and as the current component.
 */
package kr.co.meltazo.escape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dranoto.sdk.App;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;

import host.HostTest;

/** Android starts EscapeApp, then AppActivity. */
public class AppStartTest extends HostTest {

    @Test
    public void startCreatesTheAppAndTracksTheLauncher() {
        // host.top() is the activity in front, so the same instance must be in AppActivity's
        // static field.
        assertTrue(App.getInstance() instanceof EscapeApp);
        assertSame(host.top(), AppActivity.activity);
        assertEquals(AppActivity.class.getName(), App.getInstance().getCurrentComponentName().getClassName());
    }
}

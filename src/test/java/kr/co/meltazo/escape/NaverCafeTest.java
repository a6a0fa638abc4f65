/*
 * Checks that showNaverCafe and hideNaverCafe do nothing but log before init. After init, they
 * start and stop Glink with the cafe id from host.server.
 */
package kr.co.meltazo.escape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import host.HostTest;

/** PangSdk.showNaverCafe / hideNaverCafe start and stop Glink once init is done. */
public class NaverCafeTest extends HostTest {

    @Test
    public void cafeStartsAfterInitWithTheGameInfoCafeAndHideStopsIt() throws Exception {
        // Before init, each call prints only its one log line.
        String printed = run("PangSdk.showNaverCafe", "PangSdk.hideNaverCafe");
        assertEquals(printed, "log PangSdk: init not completed\nlog PangSdk: init not completed\n", printed);

        // The cafe id is set before init, so Glink is initialised with 4242.
        host.server.naverCafeId = 4242;
        init();
        printed = run("PangSdk.showNaverCafe");
        assertTrue(printed, printed.contains("log Glink: init, cafe 4242") && printed.contains("log Glink: startHome: home showing, cafe 4242"));
        // Hiding stops the cafe home without starting it again.
        printed = run("PangSdk.hideNaverCafe");
        assertTrue(printed, printed.contains("log Glink: stop: home ended, cafe 4242"));
        assertFalse(printed, printed.contains("startHome"));
    }
}

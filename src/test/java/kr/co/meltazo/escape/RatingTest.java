/*
 * Checks the rating dialog's two buttons through printed output: negative closes it without
 * leaving the app, and positive opens the game's store page.
 */
package kr.co.meltazo.escape;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import host.Host;
import host.HostTest;

/** PangSdk.showRatingDialog sends the player to the store's page of the game. */
public class RatingTest extends HostTest {

    @Test
    public void positiveOpensThePlayStorePage() throws Exception {
        // Declining opens nothing outside the app.
        String printed = run("PangSdk.showRatingDialog", "tap buttonNegative");
        assertTrue(printed, printed.contains("[buttonPositive: Rate now]"));
        assertFalse(printed, printed.contains("outside screen"));
        printed = run("PangSdk.showRatingDialog", "tap buttonPositive");
        assertTrue(printed, printed.contains("outside screen: market://details?id=" + Host.application().getPackageName()
                + "#Intent;package=com.android.vending;end"));
    }
}

/*
 * Robolectric tests that place a LogDisplayView 200 px tall in a real activity and run the main
 * looper by hand with idle(), so that posted work runs at a known point. They read the text of the
 * view's first child. Each entry appears as two line breaks followed by "> " and the message. The
 * view scrolls to the bottom once it overflows, text passed to logPost from another thread shows
 * only after the looper runs, and clear removes earlier entries.
 */
package com.dranoto.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** LogDisplayView, the scrolling log console, run in an activity. */
@RunWith(RobolectricTestRunner.class)
public class LogDisplayViewTest {
    private LogDisplayView view;

    @Before
    public void showInActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new LogDisplayView(activity);
        activity.setContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 200));
        // Runs layout and any posts made during construction, so each test starts from an idle
        // looper.
        idle();
    }

    @Test
    public void entriesAreAppendedAndScrolledToTheBottom() {
        view.log("a");
        view.log("b");
        idle();
        assertEquals("\n\n> a\n\n> b", text());
        for (int i = 0; i < 40; i++) {
            view.log("line " + i);
        }
        idle();
        // Forty more lines overflow the 200-pixel height; scrollY above 0 with no room left
        // downward means the view sits at the bottom.
        assertTrue(view.getScrollY() > 0);
        assertFalse(view.canScrollVertically(1));
    }

    @Test
    public void logPostFromAnotherThreadShowsOnTheMainLooper() throws Exception {
        Thread worker = new Thread(() -> view.logPost("from worker"));
        worker.start();
        worker.join();
        // Right after join the text is still empty, because logPost only queued the entry on the
        // main looper, which has not run yet.
        assertEquals("", text());
        idle();
        assertEquals("\n\n> from worker", text());
    }

    @Test
    public void clearEmptiesTheLog() {
        view.log("a");
        // No idle runs between the calls, and the final text still holds only b.
        view.clear();
        view.log("b");
        idle();
        assertEquals("\n\n> b", text());
    }

    private String text() {
        return ((TextView) view.getChildAt(0)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

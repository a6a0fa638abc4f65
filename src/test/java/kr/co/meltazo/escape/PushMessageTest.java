/*
 * Drives the app's push handling through the test host and checks what it printed, along with the
 * notifications and channels in the system notification manager. Each test runs text commands with
 * run(), which returns the printed output. A push is given as key=value fields: title, content,
 * sortID, extra, locale and channel. The tests cover the default channel, a later push with the
 * same sortID replacing an earlier one, reopening the game with the push's extra, text picked from
 * locale JSON by the game's language, and the cases that post nothing. Tests that need Korean text
 * first store the language setting and run AppActivity.settingLanguage so the app applies it.
 */
package kr.co.meltazo.escape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;

import host.Host;
import host.HostTest;

/** An FCM push becomes a notification that reopens the game with its extra. */
public class PushMessageTest extends HostTest {

    @Test
    public void pushPostsNotificationThatReopensTheGameWithItsExtra() throws Exception {
        String printed = run("push title=Sale content=Gems sortID=3 extra=event-41");
        assertTrue(printed, printed.contains("notification: Sale / Gems channel dranoto opens "));
        // After the first push, the default channel exists with the visible name Notifications.
        assertEquals("Notifications", manager().getNotificationChannel("dranoto").getName());
        // The second push reuses sortID 3, so the manager still holds one notification, not two,
        // and its extra event-42 replaces event-41.
        printed = run("push title=Sale2 content=Gems2 sortID=3 extra=event-42");
        assertTrue(printed, printed.contains("notification: Sale2 / Gems2"));
        assertEquals(1, shadowOf(manager()).size());
        // Opening starts AppActivity and the extra read back is the later one, event-42; the
        // notification is then gone from the manager.
        printed = run("open");
        assertTrue(printed, printed.contains("started AppActivity"));
        assertTrue(printed, run("PangSdkMessagingService.getExtraPayload").contains("returned event-42"));
        assertEquals(0, shadowOf(manager()).size());
    }

    @Test
    public void localeGivesTheTextOfTheSdkLanguage() throws Exception {
        chooseKorean();
        // With Korean applied, the ko entry's two strings replace the push's own text, the first
        // as title and the second as content; the en entry is passed over.
        String printed = run("push title=Plain content=Plain locale={\"en\":[\"Hello\",\"Come\"],\"ko\":[\"Annyeong\",\"Oseyo\"]}");
        assertTrue(printed, printed.contains("notification: Annyeong / Oseyo channel dranoto"));
    }

    @Test
    public void shortLocaleEntryDropsTheMessage() throws Exception {
        chooseKorean();
        // A ko entry with one string instead of two posts nothing at all; it does not fall back to
        // the plain title and content.
        String printed = run("push title=Plain content=Plain locale={\"ko\":[\"Annyeong\"]}");
        assertFalse(printed, printed.contains("notification:"));
        assertEquals(0, shadowOf(manager()).size());
    }

    @Test
    public void noContentNoNotification() throws Exception {
        // A title and an extra without content are not enough to post.
        String printed = run("push title=Sale extra=event-42");
        assertFalse(printed, printed.contains("notification:"));
        assertEquals(0, shadowOf(manager()).size());
    }

    @Test
    public void customChannelIsCreatedWithItsName() throws Exception {
        // A channel given as JSON is posted on under its id and is created with the given name.
        String printed = run("push title=Sale content=Gems channel={\"id\":\"events\",\"name\":\"Events\"}");
        assertTrue(printed, printed.contains("notification: Sale / Gems channel events"));
        assertEquals("Events", manager().getNotificationChannel("events").getName());
    }

    /** The game's language setting: Korean saved in its preferences, then applied. */
    private void chooseKorean() throws Exception {
        // commit writes synchronously, so the value is stored before settingLanguage reads it.
        host.top().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit().putInt("SettingLanguage", 1).commit();
        run("AppActivity.settingLanguage");
    }

    /**
     * The manager serves the whole app, so it sees what any of the app's components posted.
     */
    private static NotificationManager manager() {
        return (NotificationManager) Host.application().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}

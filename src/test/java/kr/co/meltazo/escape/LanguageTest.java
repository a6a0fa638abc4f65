/*
 * Checks how the SDK picks its language and locale: from the game's stored SettingLanguage, or
 * otherwise from the device locale. It also checks that SDK dialogs are then shown in that
 * language.
 */
package kr.co.meltazo.escape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;

import java.util.Locale;

import host.Host;
import host.HostTest;

/** PangSdkHelper.applyLanguage, the SDK's language and locale, and its screens following them. */
public class LanguageTest extends HostTest {

    /**
     * Writes into the same preference file and key the game uses. commit writes at once, so the
     * value is there before applyLanguage reads it.
     */
    private void storeSettingLanguage(int language) {
        Host.application().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE)
                .edit().putInt("SettingLanguage", language).commit();
    }

    @Test
    public void koreanSettingSwitchesTheSdkAndItsDialogs() throws Exception {
        init();
        // A stored setting of 1 selects Korean, so both language and locale return "ko" and the
        // quit dialog uses Korean text.
        storeSettingLanguage(1);
        String printed = run("PangSdkHelper.applyLanguage", "PangSdk.getLanguage", "PangSdk.getLocale");
        assertEquals(printed, "returned ko\nreturned ko\n", printed);
        printed = run("PangSdk.showGameFinishDialog");
        assertTrue(printed, printed.contains("[message: 게임을 종료하시겠습니까?]") && printed.contains("[buttonPositive: 게임 종료]"));
    }

    @Test
    public void withNoneStoredTheDeviceLocaleDecides() throws Exception {
        // The default locale is swapped for the whole init and restored in finally, so other tests
        // keep the JVM default. init's first server request then carries language=zh_TW.
        Locale previous = Locale.getDefault();
        Locale.setDefault(Locale.TAIWAN);
        try {
            init();
            assertEquals("language=zh_TW", host.server.requests("").get(0).query);
            String printed = run("PangSdk.getLocale");
            assertEquals("returned zh_TW\n", printed);
        } finally {
            Locale.setDefault(previous);
        }
    }
}

/*
 * Static entry points that forward game requests to the PangSdk singleton, passing
 * AppActivity.activity where a context is needed. applyPushSetting and applyLanguage copy settings
 * saved by the game, read through PrefsHelper, into the SDK. Init and push-flag results go to
 * listeners that only log them.
 */
package kr.co.meltazo.escape;

import android.util.Log;

import com.dranoto.sdk.PangSdk;

import org.cocos2dx.cpp.AppActivity;

public class PangSdkHelper {
    public static void initSdk () {
        PangSdk.setReleaseMode();
        PangSdk.getInstance().init(AppActivity.activity, new SdkInitListener());
    }

    public static void finishGame () {
        PangSdk.getInstance().gameFinish(AppActivity.activity);
    }

    public static void enterChannel2 (String channelId) {
        Log.d("escape", "Enter Channel: " + channelId);

        PangSdk.getInstance().enterChannel(channelId);
    }

    public static void notifyCharacterName (String oldname, String newname) {
        Log.d("escape", "UserNameChange: " + oldname + "," + newname);

        PangSdk.getInstance().notifyChangedCharacterName(oldname, newname);
    }

    public static void showCustomerService () {
        PangSdk.getInstance().showCustomerServiceCenter(AppActivity.activity);
    }

    public static void applyPushSetting () {
        // A missing key reads as true, so push stays on until the player turns it off. The one
        // flag feeds both SDK push switches.
        boolean pushEnabled = PrefsHelper.getBooleanPref("SettingPush");

        PangSdk.getInstance().updatePushFlags(pushEnabled, pushEnabled, new PushFlagListener());
    }

    public static void applyLanguage () {
        int language = PrefsHelper.getIntPref("SettingLanguage");

        // Stored codes map 1 to ko, 2 and 3 to en, 4 to zh_CN and 5 to zh_TW. Any other value,
        // including 0 when the key is unset, leaves the SDK language unchanged.
        switch (language) {
            case 1: // 한국어
                PangSdk.getInstance().setLanguage("ko");
                break;

            case 2: // 영어
            case 3:
                PangSdk.getInstance().setLanguage("en");
                break;

            case 4: // 중국어간체
                PangSdk.getInstance().setLanguage("zh_CN");
                break;

            case 5: // 중국어번체
                PangSdk.getInstance().setLanguage("zh_TW");
                break;
        }
    }
}

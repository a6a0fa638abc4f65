/*
 * Reads saved settings from the private Cocos2dxPrefsFile preferences through
 * AppActivity.activity. An absent boolean reads as true and an absent int as 0.
 */
package kr.co.meltazo.escape;

import android.content.Context;

import org.cocos2dx.cpp.AppActivity;

public class PrefsHelper {
    static boolean getBooleanPref (String key) {
        return AppActivity.activity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getBoolean(key, true);
    }

    static int getIntPref (String key) {
        return AppActivity.activity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getInt(key, 0);
    }
}

/*
 * Keeps the launcher activity in a static field set in onCreate, which other code such as
 * UpdateDownloader uses to start activities. The static methods are the Java side of the game's
 * calls: settingPush and settingLanguage pass on to PangSdkHelper, and the hooks for login,
 * purchase, query and update results each log their name and arguments under the tag escape.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import kr.co.meltazo.escape.PangSdkHelper;

/**
 * The game's launcher activity. The C++ game calls into Java through the static entry points of
 * kr.co.meltazo.escape; the result callbacks below stand for the game's native handlers, which
 * this project does not hold, so each writes one log line with its name and arguments.
 */
public class AppActivity extends Activity {

    /**
     * Holds the most recently created AppActivity; nothing here clears it when that activity is
     * destroyed.
     */
    public static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate, so code that runs during the superclass setup still sees
        // the previous activity, or null.
        activity = this;
    }

    public static void loginSuccess(int loginType, String id, String token) {
        Log.d("escape", "loginSuccess(" + loginType + ", " + id + ", " + token + ")");
    }

    public static void loginFailed(int loginType, int errorCode) {
        Log.d("escape", "loginFailed(" + loginType + ", " + errorCode + ")");
    }

    public static void logout() {
        Log.d("escape", "logout()");
    }

    public static void settingPush() {
        PangSdkHelper.applyPushSetting();
    }

    public static void settingLanguage() {
        PangSdkHelper.applyLanguage();
    }

    public static void purchaseSuccess(String productId, String result) {
        Log.d("escape", "purchaseSuccess(" + productId + ", " + result + ")");
    }

    public static void purchaseFailed(int failCode) {
        Log.d("escape", "purchaseFailed(" + failCode + ")");
    }

    public static void purchaseQuery(String productId, String receipt, String orderId) {
        Log.d("escape", "purchaseQuery(" + productId + ", " + receipt + ", " + orderId + ")");
    }

    public static void purchaseQueryEnd() {
        Log.d("escape", "purchaseQueryEnd()");
    }

    public static void updateStart() {
        Log.d("escape", "updateStart()");
    }

    public static void updateError() {
        Log.d("escape", "updateError()");
    }
}

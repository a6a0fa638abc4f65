/*
 * Receives the result of the push flag update made by PangSdkHelper.applyPushSetting and only logs
 * it. The game is not told either way.
 */
package kr.co.meltazo.escape;

import android.util.Log;

import com.dranoto.sdk.PangSdk;

/**
 * 푸시 설정 변경 리스너
 */
final class PushFlagListener implements PangSdk.OnUpdatePushFlagListener {
    @Override
    public void onError(int code, String message) {
        Log.d("escape", "Push Setting Failed(" + code + "," + message + ")");
    }

    @Override
    public void onSuccess() {
        Log.d("escape", "Push Setting Success");
    }
}

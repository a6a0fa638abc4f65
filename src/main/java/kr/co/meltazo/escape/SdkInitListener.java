/*
 * Receives the outcome of PangSdkHelper.initSdk and only logs it, with the error code and message
 * on failure. Nothing is reported to the game.
 */
package kr.co.meltazo.escape;

import android.util.Log;

import com.dranoto.sdk.PangSdk;

final class SdkInitListener implements PangSdk.PangSdkInitializeListener {
    @Override
    public void onError(int errorCode, String message) {
        Log.d("escape", "PangSdk init failed" + "(" +
                "error:" + errorCode + "," +
                message + ")");
    }

    @Override
    public void onCompleted() {
        Log.d("escape", "PangSdk init completed");
    }
}

/*
 * Base Activity for SDK screens. It applies the SDK language to its context before creation and
 * restores the caller's fullscreen flag and system UI visibility, passed as extras. When it
 * finishes, it reports its outcome back to PangSdk. A caller builds the extras with
 * buildWindowStateIntent. A subclass supplies a non-zero request code through
 * getDefaultRequestCode and its result through setResultCode. finish forwards both to
 * PangSdk.dispatchActivityResult, which drives the initialization chain.
 */
package com.dranoto.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.dranoto.sdk.dialog.DialogHost;
import com.dranoto.sdk.util.ConfigStore;
import com.dranoto.sdk.util.SdkBase;

import java.util.Locale;

public class PangSdkBaseActivity extends Activity implements DialogHost {
    // 시작 Intent로 전달받은 시스템 UI 표시 상태
    private int systemUiVisibility;

    // 종료 시 PangSdk에 전달할 결과 데이터
    private Intent resultData;
    // 종료 시 PangSdk에 전달할 결과 코드
    private int resultCode;
    // 0이 아니면 종료 시 결과를 PangSdk에 전달
    private int requestCode;

    /**
     * Also sets the JVM default locale, so Locale.getDefault elsewhere returns the SDK language
     * once this screen is attached.
     */
    private Context applyLocale(Context context) {
        Locale locale = PangSdk.getInstance().getLocale();
        Locale.setDefault(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createLocaleContext(context, locale);

        } else {
            return updateLocaleLegacy(context, locale);
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private Context createLocaleContext(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * Captures only the FLAG_FULLSCREEN bit (0 when not fullscreen) and the decor view's
     * visibility flags; onCreate reads the same two extra keys.
     */
    protected static Intent buildWindowStateIntent(Activity activity) {
        int fullscreenBit = activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN;
        int systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        return new Intent()
                .putExtra("_flag_fullscreen", fullscreenBit)
                .putExtra("_ui_visibility", systemUiVisibility);
    }

    /**
     * Before API 24 the context's Resources are updated in place and the same context is returned.
     */
    private Context updateLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    protected SdkBase.SdkConfig getSdkConfig() {
        return SdkStaticAccess.getSdkConfig();
    }

    /**
     * Also clears any result data, so the code is forwarded with a null Intent.
     */
    protected void setResultCode(int code) {
        synchronized (this) {
            resultCode = code;
            resultData = null;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(applyLocale(base));
    }

    protected ConfigStore getPrefs() {
        return SdkStaticAccess.getPrefs();
    }

    protected int getDefaultRequestCode() {
        return 0;
    }

    public PangSdkBaseActivity getSelf() {
        return this;
    }

    @Override
    public FragmentManager getDialogFragmentManager() {
        return getFragmentManager();
    }

    @Override
    public Activity getActivity() {
        return getSelf();
    }

    /**
     * When onCreate finishes early on a null intent, requestCode is still 0, so nothing is
     * forwarded.
     */
    @Override
    public void finish() {
        if (requestCode != 0) {
            PangSdk.getInstance().dispatchActivityResult(requestCode, resultCode, resultData);
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // Set after the null-intent check, which keeps that early finish from dispatching a
        // result.
        requestCode = getDefaultRequestCode();

        if (intent.hasExtra("_flag_fullscreen")) {
            // Using FLAG_FULLSCREEN as the mask applies the passed bit exactly: 0 clears
            // fullscreen, and the flag value sets it.
            getWindow().setFlags(intent.getIntExtra("_flag_fullscreen", 0), WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (intent.hasExtra("_ui_visibility")) {
            systemUiVisibility = intent.getIntExtra("_ui_visibility", View.SYSTEM_UI_FLAG_VISIBLE);
            getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);

            // Watch system UI change to keep it consistent
            final View decorView = getWindow().getDecorView();
            // When the fullscreen bit is found cleared, the saved visibility is put back.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(systemUiVisibility);
                    }
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Disables the transition animation when this screen leaves the foreground.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the saved visibility on each focus change. When no visibility extra was
        // passed, this applies 0, SYSTEM_UI_FLAG_VISIBLE.
        getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
    }

    /**
     * Exists only to call SdkBase's getConfig and getConfigStore, since this Activity already
     * extends Activity and cannot extend SdkBase.
     */
    private static final class SdkStaticAccess extends SdkBase {
        private static SdkConfig getSdkConfig() {
            return getConfig();
        }

        private static ConfigStore getPrefs() {
            return getConfigStore();
        }
    }
}

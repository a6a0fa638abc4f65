/*
 * Static Android helpers that fetch resources in the SDK's chosen locale, exit the app, open the
 * system settings page for this app, tell the store build from the package name, and read the host
 * app's BuildConfig by reflection with a cached result.
 */
package com.dranoto.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;

import com.dranoto.sdk.PangSdk;

import java.util.Locale;

public class AppUtil {

    /**
     * Gets localized resources for the given context.
     *
     * @param context the context
     * @return the localized resources for the context
     */
    public static Resources getLocalizedResources(Context context) {
        // The locale comes from PangSdk rather than the device, so strings follow the SDK's
        // language setting.
        Locale locale = PangSdk.getInstance().getLocale();
        Configuration conf = context.getResources().getConfiguration();
        conf.setLocale(locale);
        context.getResources().getConfiguration().updateFrom(conf);
        // createConfigurationContext yields a context whose resources resolve against conf, so the
        // returned Resources use the SDK locale.
        return context.createConfigurationContext(conf).getResources();
    }

    /**
     * 주어진 액티비티를 정리한 후 프로세스를 종료한다.
     *
     * @param cur 현재 액티비티 (null 가능)
     */
    public static void exitApp(Activity cur) {
        if (cur != null) {
            // finishAffinity finishes this activity and those below it in the task with the same
            // affinity; a null activity skips straight to the process exit.
            cur.finishAffinity();
        }
        System.runFinalization();
        System.exit(0);
    }

    /**
     * Application 설정 화면으로 이동한다.
     *
     * @param con      Activity Context
     */
    public static void openAppSettings(Context con) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The package: URI names this app, so settings opens on its own details page.
        intent.setData(Uri.parse("package:" + con.getPackageName()));
        // NEW_TASK lets a non-activity context start the settings screen; NO_HISTORY and
        // EXCLUDE_FROM_RECENTS keep it off the back stack and out of recents.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        con.startActivity(intent);
    }

    public static final class StoreChecker {
        public final static int STORE_GOOGLE = 1, STORE_ONE = 2, STORE_ONE_EX = 3;

        public static int detectStore(String packageName) {
            // Only the last dot-separated segment is matched; with no dot lastIndexOf gives -1, so
            // index is 0 and the whole name is tested.
            int index = packageName.lastIndexOf(".") + 1;

            // Matching is by prefix, so a segment such as googleplay also counts as STORE_GOOGLE.
            if (packageName.startsWith("google", index)) {//기본패키지명이 google일 경우
                Logger.debugInfo("Utils", " 플레이스토어 패키지명");
                return STORE_GOOGLE;
            } else if (packageName.startsWith("onestoreex", index)) {//기본패키지명이 onestoreex일 경우
                Logger.debugInfo("Utils", "원스토어EX 패키지명");
                return STORE_ONE_EX;
            } else if (packageName.startsWith("onestore", index)) {//기본패키지명이 onestore일 경우
                Logger.debugInfo("Utils", "원스토어 패키지명");
                return STORE_ONE;
            } else {
                Logger.error("Utils", "패키지명이 잘못됨"); //그외의 경우
                return 0;
            }
        }
    }

    public static class BuildConfigReader {
        private volatile static BuildConfigInfo cachedInfo;
        private volatile static boolean loaded = false;

        public static BuildConfigInfo getBuildConfig(Context context) {
            // Once loaded is set, the cached value, even null, is returned without another
            // reflection attempt.
            if (loaded) {
                return cachedInfo;
            }
            BuildConfigInfo info = null;
            try {
                // If the class is absent, info stays null; if it loads but a field read fails,
                // info survives with debug false and buildType null.
                Class<?> buildConfig = Class.forName(context.getPackageName() + ".BuildConfig");
                info = new BuildConfigInfo();
                info.buildType = (String) buildConfig.getField("BUILD_TYPE").get(null);
                info.debug = buildConfig.getField("DEBUG").getBoolean(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // cachedInfo is written before the volatile loaded flag, so a thread that sees loaded
            // true also sees the value. Two concurrent first calls may both run the lookup, and
            // the later write wins.
            cachedInfo = info;
            loaded = true;
            return cachedInfo;
        }

        public static class BuildConfigInfo {
            private boolean debug;
            private String buildType;

            public boolean isDebug() {
                return debug;
            }

            public String getBuildType() {
                return buildType;
            }
        }

    }
}

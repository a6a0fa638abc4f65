/*
 * Holds network timeouts, log switches and the endpoint paths. The release-mode flag picks which
 * of two hosts buildBaseUrl uses.
 */
package com.dranoto.sdk.network;

import com.dranoto.sdk.App;

public class Constants {
    /**
     * Both timeouts are in milliseconds, here 15 seconds each.
     */
    static final int TIME_OUT = 15 * 1000;
    static final int READ_TIME_OUT = 15 * 1000;
    static final boolean API_REQUEST_PROPERTY_LOG = true;
    static final boolean API_SUCCESS_LOG = true;
    static final int sReTryCount = 0;
    /**
     * Read on every buildBaseUrl call, so URLs built after enableReleaseMode use the release host.
     */
    private static boolean sReleaseMode = false;

    public static void enableReleaseMode() {
        sReleaseMode= true;
    }

    public static boolean isReleaseMode() {
        return sReleaseMode;
    }

    /**
     * 기능 별 URL 상수객체.
     * */
    protected static class URL {
        private static final String RELEASE_HOST = "https://release.example";
        private static final String TEST_HOST = "https://staging.example";
        /**
         * Computed once, when the nested class initializes, so App.getInstance must already be
         * available then.
         */
        private static final String BASE_PATH = "/api/11/" + App.getInstance().getPackageName();

        /**
         * The escape.server setting, when given, replaces the host, for example with a server on
         * this machine.
         */
        protected static String buildBaseUrl() {
            // Without the property, release mode gives the release host followed by "/api/11/" and
            // the package name.
            return System.getProperty("escape.server", sReleaseMode ? RELEASE_HOST : TEST_HOST) + BASE_PATH;
        }

        /**
         * Each path starts with a slash and is appended to the base URL, for example
         * "/Tracking/InTheChannel".
         */
        private static final String TRACKING_BASE = "/Tracking/";

        protected static final String REQUEST_LOGIN = "/Login";
        protected static final String BILLING_PAYLOAD = "/BillingPayload";
        protected static final String IN_THE_CHANNEL = TRACKING_BASE + "InTheChannel";
        protected static final String LEAVE_CHANNEL = TRACKING_BASE + "LeaveChannel";
        protected static final String USER_DATA = TRACKING_BASE + "UserData";
        protected static final String SDK_LOG = "/SDKLog";
        protected static final String REQUEST_RECOVER = "/Recover";
        protected static final String UPDATE_PUSH_FLAG = "/UpdatePushFlag";
        protected static final String WITHDRAW = "/withdraw";
    }
}

/*
 * Builds a login request from a platform name, platform id and email, plus an optional device
 * block. Its Data returns the account state, a returnable flag, a reason, the new user token and
 * the account id. No user token is read here, so this request has no empty-token check.
 */
package com.dranoto.sdk.network.vo;

import android.os.Build;

import com.dranoto.sdk.network.PSRequest;
import com.dranoto.sdk.network.annotations.Param;
import com.dranoto.sdk.util.SdkBase;

public class RequestLogin extends PSRequest<RequestLogin> {

    @Param private String platform;

    /**
     * Every field is set when a DeviceObject is created. It captures the OS SDK level as text
     * (SDK_INT 33 becomes "33"), the manufacturer, the model, the configured device id and both
     * push-permission flags. The values come from SdkBase at that moment, and os and push_os are
     * fixed to "android".
     */
    static final class DeviceObject extends InvalidValueCheckClass {
        @Param private String os = "android";

        @Param private String sdk = String.valueOf(Build.VERSION.SDK_INT);

        @Param private String manufacturer = Build.MANUFACTURER;

        @Param private String model = Build.MODEL;

        @Param private String push_os = "android";

        @Param private String push_id = SdkBase.getConfig().getDeviceId();

        @Param private boolean push_allow_daytime = SdkBase.getConfigStore().isPushReceive();

        @Param private boolean push_allow_nighttime = SdkBase.getConfigStore().isPushReceiveNight();

        /**
         * Passes push_id to PSRequest.hasNull, and owners of the object use the result to decide
         * whether to drop the whole block.
         */
        public boolean isPushIdInvalid() {
            return PSRequest.hasNull(push_id);
        }
    }

    /**
     * Set to null when no push id is available, so callers must not assume it is present.
     */
    @Param private RequestLogin.DeviceObject device;

    @Param private String email;

    @Param private String platformID;

    private Data data;

    public RequestLogin(String platform, String platformID, String email) {
        this.platform = platform;
        this.platformID = platformID;
        this.email = email;

        // Device info is only sent when a push id is available
        device = new RequestLogin.DeviceObject();
        if(device.isPushIdInvalid()) {
            device = null;
        }
    }

    @Override
    public String getPath() {
        return REQUEST_LOGIN;
    }

    @Override protected boolean isInvalidValueCheckEnabled() {
        return false;
    }

    public Data getData() {
        return data;
    }

    /**
     * Response values; returnable is a primitive boolean, so it reads false when it is not set.
     */
    public static final class Data extends InvalidValueCheckClass {

        private String state;

        private boolean returnable;

        private String reason;

        private String user_token;

        private String account_id;

        public String getState() {
            return state;
        }

        public boolean getReturnable() {
            return returnable;
        }

        public String getReason() {
            return reason;
        }

        public String getUserToken() { return user_token; }

        public String getAccountId() { return account_id; }
    }
}

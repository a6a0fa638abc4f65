/*
 * Builds a recover request for a token the caller passes in, instead of the config token. It
 * reuses RequestLogin.DeviceObject under the same rule that drops the block when no push id is
 * available. Its Data has the same state, reason, token and account id as the login response, but
 * without the returnable flag.
 */
package com.dranoto.sdk.network.vo;

import android.text.TextUtils;

import com.dranoto.sdk.network.PSRequest;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.annotations.Param;

public class RequestRecover extends PSRequest<RequestRecover> {

    @Param private String user_token;

    @Param private RequestLogin.DeviceObject device;

    private Data data;

    public RequestRecover(String user_token) {
        // Taken from the argument, so a null or "" value here is only caught later, in
        // interceptRequest.
        this.user_token = user_token;

        // Built and possibly discarded as in RequestLogin, which keeps device information
        // consistent between login and recover.
        device = new RequestLogin.DeviceObject();
        if(device.isPushIdInvalid()) {
            device = null;
        }
    }

    /**
     * Returns true with result 1220 for an empty caller token, after calling onFailure on a
     * listener that must not be null.
     */
    @Override protected boolean interceptRequest(Request.OnRequestListener<RequestRecover> requestOnRequestListener) {
        if(TextUtils.isEmpty(user_token)) {
            result = 1220;
            message = "Empty user_token, need login";
            requestOnRequestListener.onFailure(this);
            return true;
        }

        return false;
    }

    @Override public String getPath() {
        return REQUEST_RECOVER;
    }

    @Override protected boolean isInvalidValueCheckEnabled() {
        return false;
    }

    public Data getData() {
        return data;
    }

    public static final class Data extends InvalidValueCheckClass {

        private String state;

        private String reason;

        private String user_token;

        private String account_id;

        public String getState() {
            return state;
        }

        public String getReason() {
            return reason;
        }

        public String getUserToken() { return user_token; }

        public String getAccountId() { return account_id; }
    }
}

/*
 * Sends the user's daytime and nighttime push permissions, along with the stored token, to
 * UPDATE_PUSH_FLAG. If the token is empty, the request reports failure 1220 before it is sent.
 */
package com.dranoto.sdk.network.vo;

import android.text.TextUtils;

import com.dranoto.sdk.network.PSRequest;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.annotations.Param;

public class UpdatePushFlag extends PSRequest<UpdatePushFlag> {

    /**
     * Read when the object is created, so create this request after login.
     */
    @Param private String user_token = getRequestConfig().getUserToken();

    @Param private boolean allow_daytime;

    @Param private boolean allow_nighttime;

    public UpdatePushFlag(boolean allow_daytime, boolean allow_nighttime) {
        this.allow_daytime = allow_daytime;
        this.allow_nighttime = allow_nighttime;
    }

    @Override
    protected boolean interceptRequest(Request.OnRequestListener<UpdatePushFlag> requestOnRequestListener) {
        if (TextUtils.isEmpty(user_token)) {
            result = 1220;
            message = "Empty user_token, need login";
            requestOnRequestListener.onFailure(this);
            return true;
        }

        return false;
    }

    @Override protected String getPath() {
        return UPDATE_PUSH_FLAG;
    }
}

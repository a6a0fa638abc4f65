/*
 * Sends only the stored user token to LEAVE_CHANNEL, and it has no response Data. If the token is
 * empty, it reports failure 1220 to the listener and returns true from interceptRequest.
 */
package com.dranoto.sdk.network.vo;

import android.text.TextUtils;

import com.dranoto.sdk.network.PSRequest;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.annotations.Param;

public class LeaveChannel extends PSRequest<LeaveChannel> {

    /**
     * Snapshotted when the object is created, so build the request after login has stored a token.
     */
    @Param private String user_token = getRequestConfig().getUserToken();

    @Override protected boolean interceptRequest(Request.OnRequestListener<LeaveChannel> requestOnRequestListener) {
        if(TextUtils.isEmpty(user_token)) {
            result = 1220;
            message = "Empty user_token, need login";
            requestOnRequestListener.onFailure(this);
            return true;
        }

        return false;
    }

    @Override public String getPath() {
        return LEAVE_CHANNEL;
    }

    @Override protected boolean isInvalidValueCheckEnabled() {
        return false;
    }
}

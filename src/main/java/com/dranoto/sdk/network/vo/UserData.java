/*
 * Sends an arbitrary JSON object parsed from a caller string, together with the stored user token.
 * The request is stopped locally when the token is empty.
 */
package com.dranoto.sdk.network.vo;

import android.text.TextUtils;

import com.dranoto.sdk.network.PSRequest;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.annotations.Param;

import org.json.JSONException;
import org.json.JSONObject;

public class UserData extends PSRequest<UserData> {

    @Param private String user_token = getRequestConfig().getUserToken();

    @Param private JSONObject data;

    /**
     * Parsing happens right away, so a string that is not a JSON object throws JSONException here
     * rather than at send time.
     */
    public UserData(String jsonString) throws JSONException {
        data = new JSONObject(jsonString);
    }

    @Override protected boolean interceptRequest(Request.OnRequestListener<UserData> requestOnRequestListener) {
        if(TextUtils.isEmpty(user_token)) {
            // With a null listener, an empty token still returns true, but result and message are
            // left unset.
            if (requestOnRequestListener != null) {
                result = 1220;
                message = "Empty user_token, need login";
                requestOnRequestListener.onFailure(this);
            }
            return true;
        }

        return false;
    }

    @Override
    public String getPath() {
        return USER_DATA;
    }

    @Override protected boolean isInvalidValueCheckEnabled() {
        return false;
    }
}

/*
 * Sends a withdraw request with one boolean flag and the stored user token. It reports failure
 * code 1220 to the listener when the token is empty.
 */
package com.dranoto.sdk.network.vo;

import android.text.TextUtils;

import com.dranoto.sdk.network.PSRequest;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.annotations.Param;

public class Withdraw extends PSRequest<Withdraw> {

    /**
     * Read from the request config when this object is created, not at send time.
     */
    @Param private String user_token = getRequestConfig().getUserToken();

    @Param private boolean is_return;

    public Withdraw(boolean is_return) {
        this.is_return = is_return;
    }

    /**
     * Returns true only after onFailure has been called on the listener, which must not be null.
     */
    @Override protected boolean interceptRequest(Request.OnRequestListener<Withdraw> requestOnRequestListener) {
        if(TextUtils.isEmpty(user_token)) {
            result = 1220;
            message = "Empty user_token, need login";
            requestOnRequestListener.onFailure(this);
            return true;
        }

        return false;
    }

    @Override
    public String getPath() {
        return WITHDRAW;
    }
}

/*
 * Builds a request that reports presence in the given channel, together with the stored user
 * token. Its Data carries one int, nextsec. The request fails locally with code 1220 before
 * sending when the token is empty.
 */
package com.dranoto.sdk.network.vo;

import android.text.TextUtils;

import com.dranoto.sdk.network.PSRequest;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.annotations.Param;

public class InTheChannel extends PSRequest<InTheChannel> {

    /**
     * Captured once when the object is created, so a login that completes later does not update
     * this instance.
     */
    @Param private String user_token = getRequestConfig().getUserToken();

    @Param private String channel;

    private Data data;

    public InTheChannel(
            String channel
    ) {
        this.channel = channel;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike. Either one sets result 1220, calls onFailure on
     * the non-null listener, and returns true.
     */
    @Override protected boolean interceptRequest(Request.OnRequestListener<InTheChannel> requestOnRequestListener) {
        if(TextUtils.isEmpty(user_token)) {
            result = 1220;
            message = "Empty user_token, need login";
            requestOnRequestListener.onFailure(this);
            return true;
        }

        return false;
    }

    /**
     * Overwrites the channel given to the constructor.
     */
    public void setChannel(String channel) {
        this.channel = channel;
    }

    @Override public String getPath() {
        return IN_THE_CHANNEL;
    }

    @Override protected boolean isInvalidValueCheckEnabled() {
        return false;
    }

    public Data getData() {
        return data;
    }

    public static final class Data extends InvalidValueCheckClass {
        /**
         * Reads 0 unless a value has been set, because it is a primitive int.
         */
        private int nextsec;

        public int getNextsec() {
            return nextsec;
        }
    }
}

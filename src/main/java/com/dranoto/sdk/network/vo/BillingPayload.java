/*
 * Builds a billing-payload request that carries the user token, market, product id and a
 * caller-supplied JSON object, and exposes a billing token through its Data. The token comes from
 * the request config when the object is created. interceptRequest fails the call locally with code
 * 1220 if that token is empty.
 */
package com.dranoto.sdk.network.vo;

import android.text.TextUtils;

import com.dranoto.sdk.network.PSRequest;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.annotations.Param;

import org.json.JSONObject;

public class BillingPayload extends PSRequest<BillingPayload> {

    /**
     * Read once by the field initializer, before the constructor body runs, so a token stored
     * after this object is created is not seen by it.
     */
    @Param private String user_token = getRequestConfig().getUserToken();

    @Param private String market;

    @Param private String productID;

    @Param private JSONObject payload;

    private Data data;

    public BillingPayload(String market, String productId, JSONObject payload) {
        this.market = market;
        this.productID = productId;
        this.payload = payload;
    }

    /**
     * A null or empty token sets result 1220 and a message, passes this request to onFailure, and
     * returns true; otherwise it returns false. The listener must not be null.
     */
    @Override protected boolean interceptRequest(Request.OnRequestListener<BillingPayload> requestOnRequestListener) {
        if(TextUtils.isEmpty(user_token)) {
            result = 1220;
            message = "Empty user_token, need login";
            requestOnRequestListener.onFailure(this);
            return true;
        }

        return false;
    }

    @Override public String getPath() {
        return BILLING_PAYLOAD;
    }

    @Override protected boolean isInvalidValueCheckEnabled() {
        return false;
    }

    public Data getData() {
        return data;
    }

    public static final class Data extends InvalidValueCheckClass {
        private String billing_token;

        public String getBillingToken() {
            return billing_token;
        }
    }
}

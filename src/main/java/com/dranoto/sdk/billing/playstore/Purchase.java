/*
 * Parses a purchase JSON string into its order id, sku and token, and keeps the exact original
 * text beside them.
 */
package com.dranoto.sdk.billing.playstore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it, once its signature is verified. Fields absent from the
 * JSON read as empty strings.
 */
public class Purchase {
    private final String originalJson;
    private final String orderId;
    private final String sku;
    private final String token;

    /**
     * Package-private, so only this package builds purchases. Text that is not a JSON object
     * throws JSONException, which BillingHelper turns into BAD_PURCHASE_DATA.
     */
    Purchase(String purchaseJson) throws JSONException {
        this.originalJson = purchaseJson;
        JSONObject jo = new JSONObject(purchaseJson);
        orderId = jo.optString("orderId");
        // The sku is read from the productId key.
        sku = jo.optString("productId");
        token = jo.optString("purchaseToken");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Sku and token stay package-private; outside code gets only the order id and the original
     * JSON.
     */
    String getSku() {
        return sku;
    }

    String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "Purchase:" + originalJson;
    }
}

/*
 * Parses one store product's JSON into fields, keeping the raw text and the type the caller passes
 * in; only the product id has a getter, and toString shows the raw JSON.
 */
package com.dranoto.sdk.billing.playstore;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String itemType;
    String productId;
    String type;
    String price;
    String title;
    String description;
    String json;
    public SkuDetails(String skuType, String skuDetailsJson) throws JSONException {
        this.itemType = skuType;
        this.json = skuDetailsJson;
        // Malformed JSON throws JSONException from here, while absent keys become empty strings
        // through optString.
        JSONObject jo = new JSONObject(json);
        productId = jo.optString("productId");
        type = jo.optString("type");
        price = jo.optString("price");
        title = jo.optString("title");
        description = jo.optString("description");
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}

// Stand-in for the AdBrix SDK's public API: custom events, login, upload interval and the commerce models.
package com.igaworks.v2.core;

import android.util.Log;

import com.igaworks.v2.core.eventbus.event.Event;
import com.igaworks.v2.core.eventbus.event.InAppEvent;
import com.igaworks.v2.core.util.AdBrixUtils;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdBrixRm {

    // A custom event; names other than [a-z0-9_] are refused (AdBrixUtils.isValidKey logs why).
    public static void event(String eventName) {
        if (!AdBrixUtils.isValidKey(eventName)) {
            return;
        }
        AdBrixCore.getInstance().dispatch(new InAppEvent(eventName, new JSONObject(), InAppEvent.InAppEventSource.CUSTOM));
    }

    // Sets the user id (empty for a guest) for later uploads, then records a "login" event.
    public static void login(String userId) {
        String id = userId == null ? "" : userId;
        JSONObject ids = new JSONObject();
        try {
            ids.put("user_id", id);
            ids.put("user_id_hash", id.length() == 0 ? "" : AdBrixUtils.md5HexLowercase(id));
        } catch (JSONException e) {
            Log.e("Adbrix_QA", "login: " + e.getMessage());
            return;
        }
        AdBrixCore core = AdBrixCore.getInstance();
        core.dispatch(new Event(Event.EventPriority.HIGH, Event.EventGroup.ABX_COMMON_EVENT, ids));
        core.dispatch(new InAppEvent("login", new JSONObject(), InAppEvent.InAppEventSource.COMMON));
    }

    // The stand-in uploads each event at once, as MIN asks.
    public static void setEventUploadCountInterval(AdBrixEventUploadCountInterval interval) {
    }

    // Number of queued events that starts an upload: MIN is 1.
    public enum AdBrixEventUploadCountInterval {
        MIN
    }

    public enum Currency {
        KR_KRW("KRW");

        private final String code;

        Currency(String code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return code;
        }
    }

    public enum CommercePaymentMethod {
        MobilePayment
    }

    public enum CommonSignUpChannel {
        Google
    }

    public static class CommerceCategoriesModel {
        public LinkedList<String> categoriesLinkedList = new LinkedList<String>();

        public CommerceCategoriesModel setCategory(String category) {
            categoriesLinkedList.add(category);
            return this;
        }
    }

    public static class CommerceProductModel {
        private String productId;
        private String productName;
        private double price;
        private int quantity;
        private double discount;
        private Currency currency;
        private CommerceCategoriesModel category;
        private JSONObject attrs;  // extra product attributes; the project sets none

        public CommerceProductModel setProductID(String productId) {
            this.productId = productId;
            return this;
        }

        public CommerceProductModel setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public CommerceProductModel setPrice(double price) {
            this.price = price;
            return this;
        }

        public CommerceProductModel setQuantity(int quantity) {
            this.quantity = quantity;
            return this;
        }

        public CommerceProductModel setDiscount(double discount) {
            this.discount = discount;
            return this;
        }

        public CommerceProductModel setCurrency(Currency currency) {
            this.currency = currency;
            return this;
        }

        public CommerceProductModel setCategory(CommerceCategoriesModel category) {
            this.category = category;
            return this;
        }

        public String getProductID() {
            return productId;
        }

        public String getProductName() {
            return productName;
        }

        public double getPrice() {
            return price;
        }

        public int getQuantity() {
            return quantity;
        }

        public double getDiscount() {
            return discount;
        }

        public Currency getCurrency() {
            return currency;
        }

        public CommerceCategoriesModel getCategory() {
            return category;
        }

        public JSONObject getAttrs() {
            return attrs;
        }
    }

    public static class CommonProperties {
        public static class SignUp {
            private JSONObject properties = new JSONObject();

            public SignUp setProperties(JSONObject properties) {
                this.properties = properties == null ? new JSONObject() : properties;
                return this;
            }

            public JSONObject getProperties() {
                return properties;
            }
        }
    }
}

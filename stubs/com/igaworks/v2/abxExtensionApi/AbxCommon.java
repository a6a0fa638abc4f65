// Stand-in for the AdBrix SDK's predefined common events: purchase and sign-up.
package com.igaworks.v2.abxExtensionApi;

import android.util.Log;

import com.igaworks.v2.core.AdBrixCore;
import com.igaworks.v2.core.AdBrixRm;
import com.igaworks.v2.core.eventbus.event.InAppEvent;
import com.igaworks.v2.core.util.AdBrixUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AbxCommon {
    private static final String TAG = "Adbrix_QA";

    // "purchase" event: order fields plus the products as built by AdBrixUtils.buildProductsJson.
    public static void purchase(String orderId, List<AdBrixRm.CommerceProductModel> products, double discount,
                                double deliveryCharge, AdBrixRm.CommercePaymentMethod paymentMethod) {
        JSONObject param = new JSONObject();
        try {
            param.put("abx:order_id", orderId);
            param.put("abx:discount", discount);
            param.put("abx:delivery_charge", deliveryCharge);
            param.put("abx:payment_method", paymentMethod == null ? JSONObject.NULL : paymentMethod.name());
            if (AdBrixUtils.attachItems(AdBrixUtils.buildProductsJson(products), param) == null) {
                Log.w(TAG, "purchase " + orderId + ": no products");
            }
        } catch (JSONException e) {
            Log.e(TAG, "purchase " + orderId + " not sent: " + e.getMessage());
            return;
        }
        AdBrixCore.getInstance().dispatch(new InAppEvent("purchase", param, InAppEvent.InAppEventSource.COMMON));
    }

    // "sign_up" event: the channel plus a copy of the given properties.
    public static void signUp(AdBrixRm.CommonSignUpChannel channel, AdBrixRm.CommonProperties.SignUp properties) {
        AdBrixCore core = AdBrixCore.getInstance();
        JSONObject param = properties == null ? null : AdBrixUtils.cloneJsonObject(core.getContext(), properties.getProperties());
        if (param == null) {
            param = new JSONObject();
        }
        try {
            param.put("abx:sign_channel", channel == null ? JSONObject.NULL : channel.name());
        } catch (JSONException e) {
            Log.e(TAG, "sign_up not sent: " + e.getMessage());
            return;
        }
        core.dispatch(new InAppEvent("sign_up", param, InAppEvent.InAppEventSource.COMMON));
    }
}

/*
 * Turns billing response codes into readable messages and builds the encrypted request bodies for
 * the store billing screens. reportError picks a fixed message for each known code and hands the
 * code and message to the subclass's onError. The payload builders put their fields into a JSON
 * object, serialize it, and pass the text to encryptAndWrap. encryptAndWrap encrypts through
 * BillingCrypto and returns the result as a small JSON string. Encryption and JSON exceptions are
 * not caught here, so they reach the caller.
 */
package com.dranoto.sdk.billing;

import com.dranoto.sdk.PangSdkBaseActivity;
import com.dranoto.sdk.util.CryptUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BillingBase extends PangSdkBaseActivity {

    protected abstract void onError(int errorCode, String errorMessage);

    /**
     * Codes with no case, such as 0, 11 or 501, fall to "Unknown error". Only the message is
     * chosen here; the caller's code is passed on unchanged.
     */
    protected void reportError(int billingResponseCode) {
        String errorMessage;

        switch (billingResponseCode) {
            case 1:
                errorMessage = "Service disconnected";
                break;
            case 2:
                errorMessage = "Parameter is null";
                break;
            case 3:
                errorMessage = "Parsing error : payload";
                break;
            case 4:
                errorMessage = "Product id is null";
                break;
            case 5:
                errorMessage = "not found purchase key in string resources";
                break;
            case 10:
                errorMessage = "Parsing error : purchase result data";
                break;
            case 12:
                errorMessage = "Invalid product id";
                break;
            case 20:
                errorMessage = "Parsing error : query result data";
                break;
            case 500:
                errorMessage = "Unable to connect to one store service";
                break;
            case 510:
                errorMessage = "Abnormal app requested purchase";
                break;
            case 520:
                errorMessage = "need to update OneStore service app";
                break;
            case 1001:
                errorMessage = "server error";
                break;
            case 1002:
                errorMessage = "network error";
                break;
            default:
                errorMessage = "Unknown error";
                break;
        }

        // onError gets the original code even when the message is the default, so a subclass can
        // still tell unlisted codes apart.
        onError(billingResponseCode, errorMessage);
    }

    /**
     * Identical to encryptAndWrap: the text is encrypted and wrapped as key/data JSON.
     */
    protected static String encryptPayload(String payload)
            throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        return encryptAndWrap(payload);
    }

    /**
     * Builds {"market","user_token","receipt"} before wrapping.
     */
    protected static String buildReceiptPayload(String market, JSONArray receiptArray, String userToken)
            throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // The receipts go in as a nested JSON array. buildBillingPayload stores its receipt as a
        // single string value instead.
        JSONObject jsonValue = new JSONObject()
                .put("market", market)
                .put("user_token", userToken)
                .put("receipt", receiptArray);

        return encryptAndWrap(jsonValue.toString());
    }

    /**
     * Unlike the other builders, this one returns a plain, unencrypted JSONObject with the short
     * keys "o" and "c". The caller can add fields to it before it is serialized.
     */
    protected static JSONObject buildOrderJson(String orderId, String channel)
            throws JSONException {
        return new JSONObject()
                .put("o", orderId)
                .put("c", channel);
    }

    /**
     * Shared by all three encrypting builders, so any change to the wrapper format changes every
     * request body at once.
     */
    private static String encryptAndWrap(String payload)
            throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        CryptUtil.EncryptedPayload encryptedPayload = BillingCrypto.encrypt(payload);

        JSONObject jsonValue = new JSONObject()
                .put("key", encryptedPayload.key)
                .put("data", encryptedPayload.data);

        // For example, a key k and data d serialize as {"key":"k","data":"d"}. The two fields come
        // from the EncryptedPayload that BillingCrypto returns.
        return jsonValue.toString();
    }

    /**
     * The receipt is a string, so JSONObject escapes it as text. For example, a receipt of {"a":1}
     * ends up as "{\"a\":1}" inside the encrypted body.
     */
    protected static String buildBillingPayload(String billingToken, String receipt)
            throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, JSONException {
        return encryptAndWrap(new JSONObject()
                .put("billing_token", billingToken)
                .put("receipt", receipt)
                .toString());
    }
}

/*
 * Encrypts billing payloads for BillingBase by passing them to the shared SdkBase routine that
 * uses the configured key.
 */
package com.dranoto.sdk.billing;

import com.dranoto.sdk.util.CryptUtil;
import com.dranoto.sdk.util.SdkBase;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

class BillingCrypto extends SdkBase {

    static CryptUtil.EncryptedPayload encrypt(
            String payload
    ) throws UnsupportedEncodingException, JSONException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // Adds nothing to the inherited routine. Its exceptions pass through unchanged to
        // BillingBase.encryptAndWrap.
        return SdkBase.encryptWithConfigKey(payload);
    }
}

/*
 * Makes one RSA key pair for the test run and produces with it what a store hands back after a
 * purchase: the purchase JSON text and its signature. The public key comes out in the form the
 * app's verifier decodes. Tests pair the text from purchase() with sign() of that same text.
 */
package kr.co.meltazo.escape;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import org.json.JSONObject;

/** The purchase tests' own store key pair: signed purchase JSON as a store sends it. */
final class StoreKeys {
    /**
     * Made on first use and shared by every call, so any signature matches the public key handed
     * out; synchronized so that concurrent first calls cannot make two pairs.
     */
    private static KeyPair keys;

    private StoreKeys() {
    }

    private static synchronized KeyPair keys() throws Exception {
        if (keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keys = generator.generateKeyPair();
        }
        return keys;
    }

    /** The public key as the app's string resource holds it: base64 X.509, no line breaks. */
    static String publicKey() throws Exception {
        return Base64.getEncoder().encodeToString(keys().getPublic().getEncoded());
    }

    static String purchase(String productId, String orderId, String token) throws Exception {
        // Returns the JSON as text; sign this exact text, since the verifier checks bytes and a
        // re-serialized copy may order fields differently.
        return new JSONObject().put("orderId", orderId).put("productId", productId).put("purchaseToken", token).toString();
    }

    /** SHA1withRSA over the text, base64. */
    static String sign(String text) throws Exception {
        // Must match the verifier: SHA1withRSA over the UTF-8 bytes, with the signature in
        // standard base64.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys().getPrivate());
        signer.update(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signer.sign());
    }
}

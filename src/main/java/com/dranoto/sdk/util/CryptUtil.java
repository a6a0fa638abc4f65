/*
 * Hybrid encryption of text for the server: the text is encrypted with a fresh random AES key and
 * IV, and that key and IV travel as JSON encrypted with the server's RSA public key.
 * encryptPayload drives the steps. generateIv and generateAesKey make the secrets,
 * encryptAesString turns them into bytes for encryptAes, and encryptRsa seals the JSON. Both
 * outputs leave as Base64 without line breaks in an EncryptedPayload.
 */
package com.dranoto.sdk.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class CryptUtil {

    private final static char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    /**
     * Holds the two Base64 strings; the private constructor means only CryptUtil builds one.
     */
    @SuppressWarnings("unused")
    public final static class EncryptedPayload {
        public String data;
        public String key;

        private EncryptedPayload() {
        }
    }

    /**
     * Generate random sequence.
     */
    private static String generateIv() {
        // The first 16 characters of a UUID string are hex digits and hyphens, giving 16 ASCII
        // bytes, the AES block size the IV must match.
        UUID uuid = UUID.randomUUID();
        String iv = uuid.toString();
        return iv.substring(0, 16);
    }

    private static byte[] encryptAesString(String keyText, String ivText, byte[] data) {
        try {
            // With the generated hex key and IV, UTF-8 yields one byte per character: 32 key bytes
            // and 16 IV bytes.
            byte[] key = keyText.getBytes("utf-8");
            byte[] iv = ivText.getBytes("utf-8");
            return encryptAes(key, iv, data);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The 16-byte MD5 digest becomes 32 lowercase hex characters, and as UTF-8 bytes these form a
     * 32-byte key, so AES runs with a 256-bit key.
     */
    private static String generateAesKey() throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        String key = UUID.randomUUID().toString();
        // A UUID string is 36 characters, so this hashes its first 32.
        md.update(key.substring(0, 32).getBytes());
        byte[] digest = md.digest();
        StringBuilder hexString = new StringBuilder();
        for (byte aDigest : digest) {
            String hex = Integer.toHexString(0xFF & aDigest);
            // Integer.toHexString drops leading zeros, so byte 0x0A gives "a", which is padded to
            // "0a"; each byte always takes two characters.
            while (hex.length() < 2)
                hex = "0" + hex;
            hexString.append(hex);
        }
        return hexString.toString();
    }

    private static byte[] encryptRsa(byte[] data, String publicKey) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // PEM armour lines are stripped so that only the Base64 body is decoded into the X.509 key
        // spec. Surrounding line breaks are trimmed first.
        publicKey = publicKey.trim();
        if (publicKey.startsWith("-----BEGIN PUBLIC KEY-----")) {
            publicKey = publicKey.replace("-----BEGIN PUBLIC KEY-----", "");
        }
        if (publicKey.endsWith("-----END PUBLIC KEY-----")) {
            publicKey = publicKey.replace("-----END PUBLIC KEY-----", "");
        }
        Logger.debugMessage("CryptUtil", "encryptRSA: " + publicKey);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP));
        PublicKey pk = keyFactory.generatePublic(spec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pk);
        return cipher.doFinal(data);
    }

    /**
     * Encrypt data using key, and IV.
     *
     * @param key      key
     * @param iv       IV
     * @param data     data to encrypt
     */
    private static byte[] encryptAes(byte[] key, byte[] iv, byte[] data) {
        try {
            // CBC with PKCS5 padding; any failure is printed and null is returned instead of an
            // exception.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    static EncryptedPayload encryptPayload(String text, String publicKey) throws UnsupportedEncodingException,
            InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // A new IV and key are made on every call, so equal texts encrypt differently.
        String iv = generateIv();

        String aesKey = generateAesKey();
        byte[] encrypted = encryptAesString(aesKey, iv, text.getBytes("utf-8"));

        JSONObject serviceKey = new JSONObject();
        // The IV goes as uppercase hex of its 16 bytes (32 characters), while the key goes as its
        // own lowercase hex text, so the two fields use different encodings.
        serviceKey.put("iv", toHex(iv.getBytes())).put("key", aesKey);

        EncryptedPayload payload = new EncryptedPayload();
        payload.data = Base64.encodeToString(encrypted, Base64.NO_WRAP);
        // RSA encrypts the JSON text of serviceKey, not the AES key bytes alone; the receiver must
        // use the same OAEP SHA-1 padding.
        payload.key = Base64.encodeToString(encryptRsa(serviceKey.toString().getBytes(), publicKey), Base64.NO_WRAP);

        return payload;
    }

    private static String toHex(final byte[] buf) {
        // Each byte becomes two characters: for 0x3F, v >>> 4 is 3, giving '3', and v & 0x0F is
        // 15, giving 'F'.
        char[] hexChars = new char[buf.length * 2];
        for (int i = 0; i < buf.length; i++) {
            int v = buf[i] & 0xFF;
            hexChars[i * 2] = HEX_CHARS[v >>> 4];
            hexChars[i * 2 + 1] = HEX_CHARS[v & 0x0F];
        }
        return new String(hexChars);
    }
}

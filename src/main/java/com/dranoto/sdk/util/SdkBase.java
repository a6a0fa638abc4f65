/*
 * Gives SDK classes shared access to runtime state: one lazily created SdkConfig, the ConfigStore
 * singleton, and encryption with the server's public key. SdkConfig keeps game info, URLs, token,
 * device id, API key and account id in memory only, while ConfigStore persists to preferences.
 * Subclasses reach both through the protected static getters.
 */
package com.dranoto.sdk.util;

import com.dranoto.sdk.network.vo.GetGameInformation;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

public class SdkBase {

    /**
     * Holder idiom: the SdkConfig is built once, on the first getConfig call.
     */
    private static class ConfigHolder {
        private static final SdkConfig INSTANCE = new SdkConfig();
    }

    /**
     * ConfigStore.getInstance is package-private; this protected wrapper exposes it to subclasses
     * in other packages.
     */
    protected static ConfigStore getConfigStore() {
        return ConfigStore.getInstance();
    }

    protected static SdkConfig getConfig() {
        return ConfigHolder.INSTANCE;
    }

    public final static class SdkConfig {

        /**
         * Volatile makes a value set on one thread visible to readers on others, but fields change
         * one at a time, so a reader can see a mix of new and old values mid-update.
         */
        private volatile GetGameInformation.Data gameInfo;
        private volatile String termsUrl;
        private volatile String privacyUrl;
        private volatile String userToken;
        private volatile String deviceId;
        private volatile String apiKey;
        private volatile String accountId;

        /**
         * The private constructor keeps ConfigHolder's instance the only one.
         */
        private SdkConfig() {
        }

        public GetGameInformation.Data getGameInfo() {
            return gameInfo;
        }

        public void setGameInfo(GetGameInformation.Data gameInfo) {
            this.gameInfo = gameInfo;
        }

        public void setTermsUrl(String termsUrl) {
            this.termsUrl = termsUrl;
        }

        public String getTermsUrl() {
            return termsUrl;
        }

        public void setPrivacyUrl(String privacyUrl) {
            this.privacyUrl = privacyUrl;
        }

        public String getPrivacyUrl() {
            return privacyUrl;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getApiKey() {
            return apiKey;
        }

        public void setApiKey(String apiKey) {
            this.apiKey = apiKey;
        }

        /**
         * The login token is the server's user_token: every request sends it, and the receipt
         * carries it. It lives in userToken, so clear() logs out.
         */
        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public String getUserToken() {
            return userToken;
        }

        /**
         * LoginManagerImpl stores the server's account_id here, and a failed login clears it
         * through setAccountId.
         */
        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }

        public String getAccountId() {
            return accountId;
        }

        /**
         * termsUrl, deviceId and apiKey keep their values.
         */
        public void clear() {
            gameInfo = null;
            privacyUrl = null;
            userToken = null;
            accountId = null;
        }
    }

    /**
     * Needs gameInfo set: before game info arrives or after clear(), getGameInfo() is null and
     * this throws NullPointerException. Encryption failures surface as the listed checked
     * exceptions.
     */
    protected static CryptUtil.EncryptedPayload encryptWithConfigKey(String text) throws
            UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        return CryptUtil.encryptPayload(text, getConfig().getGameInfo().getSdkPublickey());
    }
}

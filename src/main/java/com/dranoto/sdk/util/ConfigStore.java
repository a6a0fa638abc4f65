/*
 * Persists SDK settings in the private "config" SharedPreferences file: login type, accepted terms
 * and privacy URLs, the agreement flag, push choices and language code. The single instance is
 * created through Holder on the first getInstance call, which needs App.getInstance() to be ready.
 * Each setter saves with apply, so the value reads back at once while the disk write happens in
 * the background.
 */
package com.dranoto.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dranoto.sdk.App;

public class ConfigStore {

    private SharedPreferences prefs;

    private ConfigStore() {
        prefs = App.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    static ConfigStore getInstance() {
        return Holder.INSTANCE;
    }

    public void setLoginType(int type) {
        prefs.edit().putInt("login_type", type).apply();
    }

    public void setTermsServiceUrl(String url) {
        prefs.edit().putString("terms_service_url", url).apply();
    }

    public void setAgreed(boolean agreed) {
        prefs.edit().putBoolean("agreement", agreed).apply();
    }

    public String getTermsServiceUrl() {
        return prefs.getString("terms_service_url", null);
    }

    public void setPrivacyPolicyUrl(String url) {
        prefs.edit().putString("privacy_policy_url", url).apply();
    }

    public void setPushReceive(boolean receive) {
        prefs.edit().putBoolean("push_receive", receive).apply();
    }

    public String getPrivacyPolicyUrl() {
        return prefs.getString("privacy_policy_url", null);
    }

    public void setLanguageCode(String code) {
        prefs.edit().putString("language_code", code).apply();
    }

    public void setPushReceiveNight(boolean receive) {
        prefs.edit().putBoolean("push_receive_night", receive).apply();
    }

    public boolean isAgreed() {
        return prefs.getBoolean("agreement", false);
    }

    public String getLanguageCode() {
        return prefs.getString("language_code", null);
    }

    public int getLoginType() {
        return prefs.getInt("login_type", 0);
    }

    public boolean isPushReceive() {
        // Both push flags default to true when never written, while agreement defaults to false
        // and login type to 0.
        return prefs.getBoolean("push_receive", true);
    }

    public boolean isPushReceiveNight() {
        return prefs.getBoolean("push_receive_night", true);
    }

    /**
     * The holder class loads on first use, so the JVM creates the instance exactly once, even
     * across threads.
     */
    private static class Holder {
        private static final ConfigStore INSTANCE = new ConfigStore();
    }
}

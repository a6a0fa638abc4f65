/*
 * Maps the SDK's language codes to Locale objects. When no code is set, it derives one from the
 * device locale and saves it through PangSdk.setLanguage.
 */
package com.dranoto.sdk;

import android.text.TextUtils;

import java.util.Locale;

public class LanguageUtil {

    public static final String KO = "ko";
    public static final String EN = "en";
    public static final String TH = "th";
    public static final String ZH_TW = "zh_TW";
    public static final String ZH_CN = "zh_CN";


    /**
     * A null code falls back to the device locale, which also stores a code. An unknown code
     * returns the current default locale and stores nothing. Thai has no Locale constant, so one
     * is built from the code.
     */
    public static Locale getLocale(String language) {
        if (language == null) {
            return getDeviceLocale();
        }
        switch (language) {
            case KO:
                return Locale.KOREAN;
            case EN:
                return Locale.ENGLISH;
            case ZH_TW:
                return Locale.TRADITIONAL_CHINESE;
            case ZH_CN:
                return Locale.SIMPLIFIED_CHINESE;
            case TH:
                return new Locale(TH);
            default:
                return Locale.getDefault();
        }
    }

    /**
     * Chinese splits on whether the country matches Traditional Chinese's (TW); anything else
     * becomes Simplified. Other or empty languages become Korean; for example, ja_JP gives
     * Locale.KOREAN and stores ko.
     */
    public static Locale getDeviceLocale() {
        Locale result;
        Locale current = Locale.getDefault();
        String language = current.getLanguage();

        if (TextUtils.isEmpty(language)) {
            result = Locale.KOREAN;
            PangSdk.getInstance().setLanguage(KO);
        } else if (language.equals(TH)) {
            result = new Locale(TH);
            PangSdk.getInstance().setLanguage(TH);
        } else if (language.equals(Locale.CHINESE.getLanguage())) {
            if (Locale.TRADITIONAL_CHINESE.getCountry().equals(current.getCountry())) {
                result = Locale.TRADITIONAL_CHINESE;
                PangSdk.getInstance().setLanguage(ZH_TW);
            } else {
                result = Locale.SIMPLIFIED_CHINESE;
                PangSdk.getInstance().setLanguage(ZH_CN);
            }
        } else if (language.equals(Locale.ENGLISH.getLanguage())) {
            result = Locale.ENGLISH;
            PangSdk.getInstance().setLanguage(EN);
        } else {
            result = Locale.KOREAN;
            PangSdk.getInstance().setLanguage(KO);
        }

        return result;
    }
}

/*
 * Base for server API requests that share fixed headers and a common reply envelope of result and
 * message. execute logs the headers with the API key masked, then passes the request to
 * API.executeRequest. getUrl joins the base URL, the subclass path and a language query. After
 * mapping, onResultReceived counts a result of 1 as success, and any other outcome is turned into
 * failure. The type argument T is the concrete subclass, and execute reads it by reflection for
 * the log tag.
 */
package com.dranoto.sdk.network;

import com.dranoto.sdk.PangSdk;
import com.dranoto.sdk.util.Logger;
import com.dranoto.sdk.util.SdkBase;

import java.lang.reflect.ParameterizedType;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class PSRequest<T extends Request> extends Request {
    private static final String TAG = "PSRequest";

    /**
     * Filled once during class initialization. Each instance copies it in its constructor.
     */
    private static volatile Map<String, String> sRequestPropertyMap = new HashMap<>();
    private static final int SUCCESS_CODE = 1;

    static {
        sRequestPropertyMap.put("Content-Type", "application/json; charset=utf-8");
        // The key is read during class initialization, so the SDK config must be ready before any
        // PSRequest subclass is first used.
        sRequestPropertyMap.put("X-API-KEY", API.getApiKey());
        sRequestPropertyMap.put("SDK-BUILD-VERSION", "0.3.5");
    }

    protected String message;
    /**
     * -1 marks "no result mapped". A reply without a result field keeps it, which counts as
     * failure.
     */
    protected int result = -1;
    protected boolean success;

    /**
     * Returns true at the first null and logs its index. No arguments give false.
     */
    public static boolean hasNull(Object... param) {
        for(int i=0; i<param.length; i++) {
            if(param[i] == null) {
                Logger.debugMessage(TAG, "hasNull: index=" + i);
                return true;
            }
        }
        return false;
    }

    protected PSRequest() {
        setRequestProperties(sRequestPropertyMap);

    }

    /**
     * Adds the language as the URL's first query parameter.
     */
    private static String appendLanguage(String url) {
        return url + "?language=" + PangSdk.getInstance().getLanguage();
    }

    @Override
    protected void logResponse(String message) {
        try {
            // Messages are URL-decoded before logging, so a '+' in a logged body shows as a space.
            // Text that cannot be decoded is only printed as an error.
            Logger.debugMessage(TAG, URLDecoder.decode(message, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 실행을 가로채서 다른 실행을 수행하게 한다.
     * <p>
     * 구현하는 클래스는 true 를 리턴했을 때, 콜백 OnRequestListener 가 오직 1회만 호출되었는지
     * 체크해주는 것이 좋다.
     * */
    protected boolean interceptRequest(OnRequestListener<T> listener) {
        return false;
    }

    protected SdkBase.SdkConfig getRequestConfig() {
        return API.getSdkConfig();
    }

    public void execute(final OnRequestListener<T> listener) {
        // When the subclass intercepts, nothing is logged or sent here, and calling the listener
        // is up to the subclass.
        if(interceptRequest(listener)) return;
        if(sRequestPropertyMap != null && sRequestPropertyMap.size() != 0) {
            // Works only when the class directly extends PSRequest with a concrete class as its
            // type argument, for example LoginRequest extends PSRequest<LoginRequest>.
            Class<?> clazz = (Class<?>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            String tag = clazz.getName();
            Iterator<String> iterator = sRequestPropertyMap.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // API 키 값은 로그에 남기지 않는다.
                String value = "X-API-KEY".equals(key) ? "***" : sRequestPropertyMap.get(key);
                Logger.debugMessage(tag, "header: " + key + "=" + value);
            }
        } else {
            Logger.debugMessage(TAG, "# header empty! ");
        }
        API.executeRequest((T) this, listener);
    }

    @Override
    public final String getUrl() {
        // A path of "/Login" gives the base URL, then "/Login?language=", then the SDK language.
        String url = Constants.URL.buildBaseUrl() + getPath();
        return isLanguageAppended() ? appendLanguage(url) : url;
    }

    protected boolean isLanguageAppended() {
        return true;
    }

    protected abstract String getPath();

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public int getResult() {
        return result;
    }

    @Override
    protected void onResultReceived() {
        if(enableMapping) {
            // When mapping is on, success requires result to be 1.
            success = (SUCCESS_CODE == result);

            // When the subclass enables the invalid-value check, a result of 1 is also turned into
            // failure. A non-1 result with a null message is marked failure too.
            if ((success && isInvalidValueCheckEnabled())
                    || (SUCCESS_CODE != result && hasNull(message))) {
                // Clearing the flag makes onPostExecute call onFailure, even though the status was
                // 200.
                setHTTPSuccess(false);
                success = false;
                Logger.debugMessage(TAG, getUrl() + "\nㄴ ### INVALID VALUE ### " + result + " / " + message
                        + "\n" + resultString);
                return;
            }
        } else {
            // Without mapping, success follows the HTTP outcome. API sets that flag to true before
            // calling this method.
            success = isHTTPSuccess;
        }

        Logger.debugMessage(TAG, getUrl() + "\nㄴ" + result + " / "
                + "\n" + resultString);
    }

    protected boolean isInvalidValueCheckEnabled() {
        return false;
    }
    
    public static abstract class InvalidValueCheckClass extends SdkBase {
    }
}

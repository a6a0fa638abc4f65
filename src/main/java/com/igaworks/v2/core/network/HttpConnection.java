/*
 * Sends one JSON request over HttpURLConnection and returns its status and body as an
 * HttpResults.Result. execute opens the connection and sets timeouts, TLS settings for https URLs
 * and headers. It then computes two auth headers: buildAuthTime picks a timestamp and, as a side
 * effect, stores an hour-rotated key in the shared AdBrixCore.authKey, which buildAuthCs then
 * reads, so the two must run in that order. For POST the params are written as the body,
 * AES-encrypted when the encrypted flag is set. Exceptions are logged, not thrown, and one raised
 * before the response code is read leaves status -1.
 */
package com.igaworks.v2.core.network;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

import com.igaworks.v2.core.AdBrixCore;
import com.igaworks.v2.core.util.AdBrixUtils;
import com.igaworks.v2.core.util.DebugLogger;
import com.igaworks.v2.core.common.util.StringDecoder;

public class HttpConnection {
    public static final int TYPE_GET = 0;
    public static final int TYPE_POST = 1;

    /**
     * Request type. Any value other than TYPE_GET is sent with method POST, but only TYPE_POST
     * adds the POST headers and writes a body.
     */
    private int method = 0;
    private String url = "";
    private JSONObject params;
    private Context context;
    /**
     * Used in milliseconds as both the connect and the read timeout.
     */
    private int timeout;
    /**
     * Chooses the Content-Type and whether a POST body is AES-encrypted with the suffixed base
     * key.
     */
    private boolean encrypted;
    /**
     * Set by execute and cleared in its finally block, so the field holds a connection only while
     * execute runs.
     */
    private HttpURLConnection connection;
    private String logTag = "AbxUrlConnection";
    /**
     * Created lazily by getSslSocketFactory and reused for later requests on this instance; stays
     * null if SSL setup failed.
     */
    private SSLSocketFactory sslSocketFactory = null;
    private HostnameVerifier hostnameVerifier;

    public HttpConnection() {
    }

    /**
     * @param url 요청 url
     */
    public HttpConnection(Context context, int type, String url, JSONObject params, int timeOut) {
        this.url = url;
        this.method = type;
        this.params = params;
        this.context = context;
        this.timeout = timeOut;
        // Encryption is on exactly when the shared base key is non-empty at construction time.
        this.encrypted = !AdBrixUtils.isNullOrEmpty(AdBrixCore.baseKey);
    }

    public HttpConnection(Context context, int type, String url, JSONObject params, int timeOut, boolean encrypted) {
        this.url = url;
        this.method = type;
        this.params = params;
        this.context = context;
        this.timeout = timeOut;
        this.encrypted = encrypted;
    }

    /**
     * Returns the base key with a fixed decoded suffix. The same suffixed key encrypts the body,
     * is the first key used by buildAuthCs, and is the key rotated into authKey.
     */
    private String appendKeySuffix(String baseKey) {
        return baseKey + StringDecoder.decode(String.valueOf(new char[]{'c', '2', 'd', 'l', 'a', '3', 'J', 'z', 'b',
                'X', 'R', 'i', 'Y', 'Q', '=', '='}));
    }

    /**
     * 보안 프로바이더 설치
     */
    public static void installSecurityProvider(Context context) {
        // The TLSv1.2 probe and the provider install are independent. A failure in either only
        // prints a stack trace, so the caller continues with the existing provider.
        try {
            SSLContext.getInstance("TLSv1.2");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        try {
            ProviderInstaller.installIfNeeded(context.getApplicationContext());
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }

    private String buildAuthTime(JSONObject params) {
        SimpleDateFormat dateFormat = AdBrixUtils.createDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        SimpleDateFormat timeFormat = AdBrixUtils.createDateFormat("HH");
        Date authTimeDate = null;
        try {
            // Uses common.request_datetime when it is a string in the format above. Otherwise, or
            // when parsing fails, the current time is used.
            if (params.has("common")) {
                JSONObject commonObject = (JSONObject) params.get("common");
                if (commonObject != null && commonObject.has("request_datetime") && commonObject.get("request_datetime") instanceof String) {
                    authTimeDate = dateFormat.parse((String) commonObject.get("request_datetime"));
                }
            }

            if (authTimeDate == null) {
                authTimeDate = new Date();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } finally {
            // Covers the JSON and parse exceptions, which jump past the fallback above.
            if (authTimeDate == null) {
                authTimeDate = new Date();
            }
        }

        String authTime = dateFormat.format(authTimeDate);// 예: 2016-06-23T16:37:20.456Z
        // The hour comes from the same date as the header time, so the rotation always matches the
        // timestamp that is sent.
        int hour = Integer.parseInt(timeFormat.format(authTimeDate));

        // Rotation of the suffixed key
        int shiftBase = 117536, shiftStep = 179;
        // The shift is always in 0 to 31. Hour 0 gives 117536 % 32 = 0 (no rotation), hour 1 gives
        // 117715 % 32 = 19, and hour 2 gives 117894 % 32 = 6.
        int shift = (shiftBase + (shiftStep * hour)) % 32;
        String suffixedKey = appendKeySuffix(AdBrixCore.baseKey);
        // Rotates the key left by shift. If the key is shorter than shift, substring
        // throws, and execute reports status -1.
        AdBrixCore.authKey = suffixedKey.substring(shift, suffixedKey.length()) + suffixedKey.substring(0, shift);

        return authTime;
    }

    /**
     * Builds the checksum header. It AES-encrypts the JSON with the suffixed base key, takes the
     * MD5 hex of that, then AES-encrypts the hex with authKey, so buildAuthTime must run first.
     * Any exception yields an empty string.
     */
    private String buildAuthCs(JSONObject jsonObject) {
        String authCs = "";
        try {
            authCs = AdBrixUtils.encryptAes(AdBrixUtils.md5Hex(AdBrixUtils.encryptAes(jsonObject.toString(), appendKeySuffix(AdBrixCore.baseKey))), AdBrixCore.authKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return authCs;
    }

    // keep-alive is disabled below API 8
    private void disableKeepAliveOnOldApis() {
        // Build.VERSION.SDK is the API level as a string. The property is process-wide, so it also
        // affects other HttpURLConnection use in the app.
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    public JSONObject getParams() {
        return params;
    }

    public void setParams(JSONObject params) {
        this.params = params;
    }

    /**
     * Delegates each check to the platform default verifier at verification time; the wrapper is
     * cached per instance.
     */
    private HostnameVerifier getHostnameVerifier() {
        if (hostnameVerifier == null) {
            hostnameVerifier = new HostnameVerifier() {
                public boolean verify(String hostname, SSLSession sslSession) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
                }
            };
        }
        return hostnameVerifier;
    }

    private SSLSocketFactory getSslSocketFactory() {
        if (sslSocketFactory == null) {
            // Uses the platform's default trust managers
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // Null key managers mean no client certificate is offered.
                sslContext.init(null, null, new java.security.SecureRandom());
                sslSocketFactory = sslContext.getSocketFactory();
            } catch (GeneralSecurityException e) {
                Log.e("Adbrix_QA", "JsonHttpsUrlConnection > SSL Error: " + e.getMessage());
            }
        }

        return sslSocketFactory;
    }

    public HttpResults.Result execute() {
        String result = "";
        // Stays -1 when an exception occurs before getResponseCode returns.
        int responseCode = -1;
        OutputStream os = null;
        InputStream is = null;
        BufferedReader br = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method == TYPE_GET ? "GET" : "POST");

            if (AdBrixCore.getInstance().qaServer)
                DebugLogger.log(context, "Adbrix_QA", "QA서버로 전송합니다. url : " + url, Log.VERBOSE, true);

            if (AdBrixCore.getInstance().verboseLog) {
                DebugLogger.logJson("Adbrix_QA", params, "HTTP POST > Param");
            } else {
                DebugLogger.log(context, "Adbrix_QA", logTag + ": HTTP POST > Param: : " + params, Log.VERBOSE, true);
            }

            connection.setReadTimeout(timeout);
            connection.setConnectTimeout(timeout);

            // If getSslSocketFactory returned null, setSSLSocketFactory rejects it with
            // IllegalArgumentException, and the request ends with status -1.
            if (url.startsWith("https")) {
                // The provider install runs only below API 21, before the socket factory is
                // chosen.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {   // SDK_INT < 21
                    installSecurityProvider(context);
                }

                ((HttpsURLConnection) connection).setHostnameVerifier(getHostnameVerifier());
                ((HttpsURLConnection) connection).setSSLSocketFactory(getSslSocketFactory());
            }

            if (TYPE_POST == method) {
                // Built from the OS version, device model and build ID. Only POST sends this
                // header and the Content-Type.
                String userAgent = String.format("IGAWorks/%s (Android %s; U; %s Build/%s)"
                        , "1.1.0.0"
                        , AdBrixCore.getInstance().deviceInfo.getOsVersion()
                        , AdBrixCore.getInstance().deviceInfo.getDeviceModel()
                        , Build.ID);
                connection.setRequestProperty("User-Agent", userAgent);
                connection.setRequestProperty("Content-Type", (encrypted ? "multipart/encrypted; charset=utf-8" : "application/json; charset=utf-8"));
            }

            // Redirects are not followed, so a 3xx comes back as its status with an empty body.
            connection.setInstanceFollowRedirects(false);
            disableKeepAliveOnOldApis();

            DebugLogger.log(context, "Adbrix_QA", "DSK will be applied", Log.VERBOSE, true);
            // Must precede the next line, because buildAuthTime stores the rotated authKey that
            // buildAuthCs encrypts with. GET requests send these headers too, so params must be
            // non-null for both types. A null params ends in the catch with status -1.
            connection.setRequestProperty("abx-auth-time", buildAuthTime(params));
            connection.setRequestProperty("abx-auth-cs", buildAuthCs(params));

            if (TYPE_POST == method) {
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestProperty("Accept-Charset", "UTF-8");

                os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // The encrypted body uses the same suffixed key as the first encryption in
                // buildAuthCs.
                writer.write(encrypted ? AdBrixUtils.encryptAes(params.toString(), appendKeySuffix(AdBrixCore.baseKey)) : params.toString());
                writer.flush();
                writer.close();
            }

            responseCode = connection.getResponseCode();
            // Only 200 reads the body. Any other status, including other 2xx codes, returns an
            // empty body.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                DebugLogger.log(context, "Adbrix_QA", logTag + ": HTTP POST >> responseCode: " + responseCode, Log.VERBOSE, true);
                DebugLogger.log(context, "Adbrix_QA", logTag + ": HTTP RESULT : SUCCESS", Log.VERBOSE, false);
                is = connection.getInputStream();
                br = new BufferedReader(new InputStreamReader(is));
                String line = "";
                while ((line = br.readLine()) != null) {
                    // readLine strips line breaks, so response lines "a" and "b" become "ab".
                    result += line;
                }
            } else {
                DebugLogger.log(context, "Adbrix_QA", logTag + ": HTTP POST >> responseCode: " + responseCode, Log.WARN, false);
            }
        } catch (Exception ex) {
            DebugLogger.log(context, "Adbrix_QA", "Exception : " + ex.getMessage(), Log.WARN, false);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ex) {
                    ;
                }
            }

            // Each stream and the error stream are closed with errors ignored before disconnect.
            // The field is then cleared so the instance holds no connection after execute.
            if (connection != null) {
                if (os != null) {
                    try {
                        os.close();
                    } catch (Exception e) {
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                    }
                }
                try {
                    InputStream errorStream = connection.getErrorStream();
                    if (errorStream != null) {
                        errorStream.close();
                    }
                } catch (Exception e) {
                }
                connection.disconnect();
                connection = null;
            }
        }

        // If reading fails after the status arrived, that status is kept and the body may be
        // partial.
        return new HttpResults.Result(responseCode, result);
    }
}

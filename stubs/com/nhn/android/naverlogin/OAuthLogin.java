// Stand-in for the Naver login SDK: a session made from the host's sign-in screen result, and the profile API.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.nhn.android.naverlogin.data.OAuthErrorCode;
import com.nhn.android.naverlogin.data.OAuthLoginState;
import com.nhn.android.naverlogin.ui.OAuthLoginActivity;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class OAuthLogin {
    private static final long LIFETIME_SECONDS = 3600;
    private static final OAuthLogin INSTANCE = new OAuthLogin();

    private String clientId;
    private OAuthLoginHandler handler;
    private String accessToken;
    private String refreshToken;
    private long expiresAt;
    private String tokenType;
    private String userId;
    private String email;
    private OAuthErrorCode lastErrorCode = OAuthErrorCode.NONE;
    private String lastErrorDesc = "";

    private OAuthLogin() {
    }

    public static OAuthLogin getInstance() {
        return INSTANCE;
    }

    /**
     * Only the client id is kept; the secret and name are ignored here, while the Naver login SDK
     * uses them when it requests tokens.
     */
    public synchronized void init(Context context, String clientId, String clientSecret, String clientName) {
        this.clientId = clientId;
    }

    public synchronized OAuthLoginState getState(Context context) {
        if (clientId == null) {
            return OAuthLoginState.NEED_INIT;
        }
        return hasSession() ? OAuthLoginState.OK : OAuthLoginState.NEED_LOGIN;
    }

    /** Opens OAuthLoginActivity, which reports to the handler. */
    public void startOauthLoginActivity(Activity activity, OAuthLoginHandler loginHandler) {
        synchronized (this) {
            handler = loginHandler;
        }
        activity.startActivity(new Intent(activity, OAuthLoginActivity.class));
    }

    /** Called by OAuthLoginActivity with the sign-in screen result: RESULT_OK with extra "id" (and "email"). */
    public void finishLogin(int resultCode, Intent data) {
        String id = data == null ? null : data.getStringExtra("id");
        boolean success = resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(id);
        OAuthLoginHandler loginHandler;
        synchronized (this) {
            if (success) {
                userId = id;
                email = data.getStringExtra("email");
                // These tokens are random strings made here with a fixed one-hour life; the Naver
                // login SDK gets its tokens from Naver's servers.
                accessToken = UUID.randomUUID().toString().replace("-", "");
                refreshToken = UUID.randomUUID().toString().replace("-", "");
                expiresAt = System.currentTimeMillis() / 1000 + LIFETIME_SECONDS;
                tokenType = "bearer";
                lastErrorCode = OAuthErrorCode.NONE;
                lastErrorDesc = "";
            } else if (resultCode == Activity.RESULT_CANCELED) {
                lastErrorCode = OAuthErrorCode.CLIENT_USER_CANCEL;
                lastErrorDesc = "user cancelled";
            } else {
                lastErrorCode = OAuthErrorCode.CLIENT_ERROR;
                lastErrorDesc = "sign-in failed (result " + resultCode + (TextUtils.isEmpty(id) ? ", no id)" : ")");
            }
            loginHandler = handler;
            handler = null;
        }
        if (loginHandler != null) {
            loginHandler.run(success);
        }
    }

    public synchronized String getAccessToken(Context context) {
        return accessToken;
    }

    public synchronized String getRefreshToken(Context context) {
        return refreshToken;
    }

    /** Expiry time in epoch seconds, 0 without a session. */
    public synchronized long getExpiresAt(Context context) {
        return expiresAt;
    }

    public synchronized String getTokenType(Context context) {
        return tokenType;
    }

    public synchronized OAuthErrorCode getLastErrorCode(Context context) {
        return lastErrorCode;
    }

    public synchronized String getLastErrorDesc(Context context) {
        return lastErrorDesc;
    }

    public synchronized void logout(Context context) {
        accessToken = null;
        refreshToken = null;
        expiresAt = 0;
        tokenType = null;
        userId = null;
        email = null;
    }

    /** Answers the profile API ("/v1/nid/me") for the current session's token. */
    public synchronized String requestApi(Context context, String token, String url) {
        // The answer is made here with no network request, and only for the profile path; the
        // Naver login SDK sends the request to the given URL with the token.
        try {
            JSONObject result = new JSONObject();
            if (token == null || !hasSession() || !token.equals(accessToken)) {
                return result.put("resultcode", "401").put("message", "invalid access token").toString();
            }
            if (url == null || !url.endsWith("/v1/nid/me")) {
                return result.put("resultcode", "404").put("message", "unknown api").toString();
            }
            JSONObject response = new JSONObject().put("id", userId);
            if (email != null) {
                response.put("email", email);
            }
            return result.put("resultcode", "00").put("message", "success").put("response", response).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    private boolean hasSession() {
        return accessToken != null && System.currentTimeMillis() / 1000 < expiresAt;
    }
}

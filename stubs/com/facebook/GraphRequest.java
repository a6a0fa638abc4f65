// Stand-in for the Facebook SDK Graph API request: answers "me" from the current token's user.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    /** Runs the request; the callback comes on the main looper. */
    public void executeAsync() {
        JSONObject object = null;
        GraphResponse response;
        // Any token other than the current one fails here, even an unexpired one; the Graph API
        // accepts any valid token.
        if (accessToken == null || accessToken != AccessToken.getCurrentAccessToken() || accessToken.isExpired()) {
            response = new GraphResponse(new FacebookRequestError("invalid or expired access token"));
        } else {
            try {
                object = new JSONObject();
                object.put("id", accessToken.userId);
                String fields = parameters.getString("fields");
                List<String> wanted = fields == null ? null : Arrays.asList(fields.split("\\s*,\\s*"));
                // With no "fields" parameter the email is still added, whereas the Graph API
                // returns only id and name by default; no name is ever returned here.
                if ((wanted == null || wanted.contains("email")) && accessToken.email != null) {
                    object.put("email", accessToken.email);
                }
                response = new GraphResponse(null);
            } catch (JSONException e) {
                object = null;
                response = new GraphResponse(new FacebookRequestError(e.getMessage()));
            }
        }
        final JSONObject result = object;
        final GraphResponse answer = response;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(result, answer);
                }
            }
        });
    }
}

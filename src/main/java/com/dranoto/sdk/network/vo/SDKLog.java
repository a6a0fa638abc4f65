/*
 * Sends a single log string to SDK_LOG. The nested Builder assembles that string as a JSON object
 * seeded with FLAG, TAG and the app package name. Callers chain put methods and then call build,
 * which serializes the object into a new SDKLog.
 */
package com.dranoto.sdk.network.vo;

import com.dranoto.sdk.App;
import com.dranoto.sdk.network.PSRequest;
import com.dranoto.sdk.network.annotations.Param;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKLog extends PSRequest<SDKLog> {

    @Param
    private String log;

    public SDKLog(String log) {
        this.log = log;
    }

    @Override
    protected boolean isLanguageAppended() {
        return false;
    }

    @Override
    protected String getPath() {
        return SDK_LOG;
    }

    public static class Builder {
        private JSONObject obj = new JSONObject();

        /**
         * If App.getInstance() has not been set up, getPackageName fails here. A JSONException
         * only prints its stack trace and leaves a partial object.
         */
        public Builder(int flag, String tag) {
            try {
                obj.put("FLAG", flag)
                   .put("TAG", tag)
                   .put("package", App.getInstance().getPackageName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * JSONObject.put replaces an existing key, so later puts can overwrite FLAG, TAG or
         * package. A null name throws JSONException, which is swallowed, so that entry is skipped.
         */
        public Builder putInt(String name, int value) {
            try {
                obj.put(name, value);
            } catch (JSONException ignored) {

            }
            return this;
        }

        /**
         * With org.json, putting a null value removes the key instead of storing a null.
         */
        public Builder putString(String name, String value) {
            try {
                obj.put(name, value);
            } catch (JSONException ignored) {

            }
            return this;
        }

        public Builder putBoolean(String name, boolean value) {
            try {
                obj.put(name, value);
            } catch (JSONException ignored) {

            }
            return this;
        }

        /**
         * Takes a snapshot of the current entries, so the builder can keep being changed and build
         * again into separate logs.
         */
        public SDKLog build() {
            return new SDKLog(obj.toString());
        }
    }
}

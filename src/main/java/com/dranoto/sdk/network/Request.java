/*
 * Carries per-request state across the calling thread, the background task and the main-thread
 * callback, along with hooks for subclasses. The fields marked IgnoreMapping are skipped when the
 * response is mapped, so server JSON never overwrites them.
 */
package com.dranoto.sdk.network;

import android.os.AsyncTask;

import com.dranoto.sdk.network.annotations.IgnoreMapping;

import java.util.HashMap;
import java.util.Map;

/**
 * Extending the URL constants class lets subclasses use the endpoint paths by their plain names.
 */
public abstract class Request extends Constants.URL {

    public interface OnRequestListener<T extends Request> {
        void onSuccess(T object);
        void onFailure(T object);
    }

    @IgnoreMapping
    boolean isResponsed;

    /**
     * Volatile, because cancel may set it from a different thread than the one running the task.
     */
    @IgnoreMapping
    volatile boolean isCanceled;

    @IgnoreMapping
    boolean isHTTPSuccess;

    @IgnoreMapping
    String resultString;

    /**
     * Stays -1 until a status is read, for example after a connection failure.
     */
    @IgnoreMapping
    int responseCode = -1;
    @IgnoreMapping
    AsyncTask task;
    @IgnoreMapping
    private Map<String, String> requestPropertyMap;

    @IgnoreMapping
    private boolean isPostExecuted;

    @IgnoreMapping
    boolean enableMapping = true;

    /**
     * getMethod returns POST by default. API compares the method with POST to decide whether to
     * send a body.
     */
    protected static String GET = "GET";
    protected static String POST = "POST";

    /**
     * Copies the given map so later changes to the shared map do not reach this request. With the
     * log switch off, no headers are kept or sent.
     */
    protected void setRequestProperties(Map<String, String> requestPropertyMap) {
        if(Constants.API_REQUEST_PROPERTY_LOG) {
            this.requestPropertyMap = new HashMap<>();
            this.requestPropertyMap.putAll(requestPropertyMap);
        } else {
            this.requestPropertyMap = null;
        }
    }

    protected void logResponse(String message) {
    }

    protected void setHTTPSuccess(boolean success) {
        isHTTPSuccess = success;
    }

    protected String getMethod() {
        return POST;
    }

    public abstract String getUrl();

    protected void onResultReceived() {
    }

    Map<String, String> getRequestProperties() {
        return requestPropertyMap;
    }

    /**
     * Before executeRequest has run there is no task, and only the flag is set. A cancelled task
     * skips both listener callbacks.
     */
    public void cancel() {
        isCanceled = true;
        if(task != null && !task.isCancelled()) task.cancel(true);
    }

    void markPostExecuted() {
        isPostExecuted = true;
    }
}

/*
 * Sends HTTP requests on AsyncTask's thread pool and maps JSON responses back onto the request
 * object's own fields by reflection. executeRequest starts a RequestAsync task and stores it on
 * the request. doInBackground builds the URL and, for POST, turns the request's Param fields into
 * a JSON body. It then sets headers from the request properties and reads the body only on status
 * 200. For a 200 body, mapJsonToObject fills the other fields and onResultReceived runs, still on
 * the background thread. onPostExecute then runs on the main thread and calls onSuccess or
 * onFailure, depending on isHTTPSuccess. The request object is the state shared by both threads:
 * responseCode, resultString and isHTTPSuccess are written in the background and read later in the
 * callback.
 */
package com.dranoto.sdk.network;

import android.os.AsyncTask;

import com.dranoto.sdk.network.annotations.Cast;
import com.dranoto.sdk.network.annotations.DuplicateMapKey;
import com.dranoto.sdk.network.annotations.IgnoreMapping;
import com.dranoto.sdk.network.annotations.Key;
import com.dranoto.sdk.network.annotations.KeyInJSON;
import com.dranoto.sdk.network.annotations.MapKey;
import com.dranoto.sdk.network.annotations.Param;
import com.dranoto.sdk.network.annotations.StringToBoolean;
import com.dranoto.sdk.util.Logger;
import com.dranoto.sdk.util.SdkBase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

class API extends SdkBase {
    private static final String TAG = "API";

    static SdkBase.SdkConfig getSdkConfig() {
        return SdkBase.getConfig();
    }

    /**
     * Reads the whole stream as UTF-8 text in 1024-char chunks, then closes both the reader and
     * the stream. A null stream throws before anything is read.
     */
    public static final String readStream(InputStream in) throws IOException {
        if (in == null) throw new NullPointerException("input stream 이 null 입니다.");

        StringWriter writer = new StringWriter();
        BufferedReader buffer = new BufferedReader(new InputStreamReader(
                in, "UTF-8"));

        char[] chars = new char[1024];

        int readCount = 0;
        while ((readCount = buffer.read(chars)) != -1) {
            writer.write(chars, 0, readCount);
        }
        buffer.close();
        in.close();

        return writer.toString();
    }

    /**
     * The task's result type is the request itself, but onPostExecute reads the stored field
     * rather than its argument. So a null result still reaches the listener with the request.
     */
    private static class RequestAsync<T extends Request> extends AsyncTask<Void, Void, T> {
        private T request;
        private Request.OnRequestListener<T> listener;

        RequestAsync(T request, Request.OnRequestListener<T> listener) {
            this.request = request;
            this.listener = listener;
        }

        protected T doInBackground(Void... voids) {
            URL url = null;
            try {
                // A malformed URL ends the task with null. The listener still gets onFailure,
                // because isHTTPSuccess is false.
                url = new URL(request.getUrl());
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            }

            // 서버로부터 읽을 데이터.
            String resultResponse = null;

            // post 는 해당 파라미터를 서버가 아니라 요청 body 에 첨부한다.
            boolean isPost = request.getMethod().equals(Request.POST);
            // The body is serialized before the connection opens. A serialization error ends the
            // request unsent, so the listener gets onFailure. A request with no non-null Param
            // fields leaves param null, and the POST is sent with no body.
            String param = null;
            if (isPost) {
                try {
                    param = toJsonParams(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    return request;
                }
            }

            HttpURLConnection conn = null;
            try {
                // openConnection does not connect yet. Timeouts, caching and headers must be set
                // before getOutputStream or connect opens the link, or HttpURLConnection rejects
                // them.
                conn = (HttpURLConnection) url.openConnection();

                // 1. 환경(헤더, param) 세팅.
                conn.setReadTimeout(Constants.READ_TIME_OUT);
                conn.setConnectTimeout(Constants.TIME_OUT);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setDefaultUseCaches(false);
                // Headers have to be set here, before getOutputStream, which connects implicitly
                // for a POST.
                setRequestHeaders(conn, request);

                if (isPost) {
                    conn.setRequestMethod(request.POST);
                    conn.setDoOutput(true);
                    if (param != null) {
                        request.logResponse("param=" + param);
                        OutputStream os = conn.getOutputStream();
                        // No charset is given, so the body is written in the platform's default
                        // charset.
                        OutputStreamWriter osw = new OutputStreamWriter(os);
                        osw.write(param);
                        osw.flush();
                        osw.close();
                        os.close();
                    }
                }

                // 2. 서버 연결
                conn.connect();
                // This is set once the connection succeeds, before the status is known, so it is
                // also true for non-200 replies.
                request.isResponsed = true;

                // 3. 서버로부터 응답메시지와 응답코드 읽기.
                request.responseCode = conn.getResponseCode();
                // Only 200 yields a body to map. Any other status, including other 2xx codes, is
                // logged with the error stream, if it has one, and leaves resultResponse null,
                // which leads to onFailure.
                if (request.responseCode == HttpURLConnection.HTTP_OK) {
                    resultResponse = readStream(conn.getInputStream());
                } else {
                    request.logResponse(request.getUrl() + "\nerror = " + conn.getResponseCode() + "\n" +
                            (conn.getErrorStream() == null ? "" : readStream(conn.getErrorStream())));
                }
            } catch (IOException e) {
                // An I/O failure leaves resultResponse null, so the listener gets onFailure.
                // responseCode stays -1 if the failure came before the status was read.
                Logger.debugMessage(TAG, request.getUrl());
                e.printStackTrace();
            } finally {
                // 연결 종료
                if(conn != null) conn.disconnect();
            }

            if (resultResponse != null) {
                // resultString is kept even if the mapping below fails, so the raw body stays
                // available in onFailure.
                request.resultString = resultResponse;
                try {
                    // With mapping turned off, the body need not be JSON.
                    if (request.enableMapping) {
                        mapJsonToObject(request, new JSONObject(resultResponse));
                    }
                    // isHTTPSuccess is set before onResultReceived so a subclass can set it back
                    // to false. If parsing or mapping throws, this line is skipped and the
                    // listener gets onFailure. If onResultReceived itself throws, the flag is
                    // already true and onSuccess follows.
                    request.isHTTPSuccess = true;
                    request.onResultReceived();
                } catch (Exception e) {
                    e.printStackTrace();
                    request.logResponse(String.format("result = %s", resultResponse));
                }
            }

            return request;
        }

        /**
         * Runs on the main thread. A cancelled task skips both callbacks. The request is marked
         * post-executed before the listener sees it.
         */
        protected void onPostExecute(T result) {
            if(isCancelled()) return;

            request.markPostExecuted();
            if (request.isHTTPSuccess) {
                if (listener != null) listener.onSuccess(request);
            } else {
                if (listener != null) listener.onFailure(request);
            }
        }
    }

    /**
     * The thread-pool executor lets several requests run at once. Keeping the task on the request
     * lets Request.cancel stop it.
     */
    static <T extends Request> void executeRequest(T request, Request.OnRequestListener<T> listener) {
        request.task = new RequestAsync<T>(request, listener).
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static String toJsonParams(Object object) throws IllegalAccessException, JSONException {
        Field[] fields = object.getClass().getDeclaredFields();
        JSONStringer jsonStringer = new JSONStringer();
        jsonStringer.object();
        boolean isAppended = false;
        for (Field field : fields) {
            Param param = field.getAnnotation(Param.class);
            if (param != null) {
                field.setAccessible(true);
                // Primitive fields are never null, so they are always written.
                if (!field.getType().isPrimitive() && field.get(object) == null) continue;

                String jsonKey = param.value();
                if (jsonKey.equals("")) jsonKey = field.getName();
                Cast jsonCast = field.getAnnotation(Cast.class);
                // Cast replaces the declared type when choosing how to write the value. For
                // example, a String field cast to JSONArray is parsed from its text.
                Class<?> valueClass = jsonCast == null ? field.getType() : jsonCast.value();

                jsonStringer.key(jsonKey);
                if (valueClass == int.class) {
                    jsonStringer.value(field.getInt(object));
                } else if (valueClass == long.class) {
                    jsonStringer.value(field.getLong(object));
                } else if (valueClass == boolean.class) {
                    jsonStringer.value(field.getBoolean(object));
                } else if (valueClass == float.class) {
                    jsonStringer.value(field.getFloat(object));
                } else if (valueClass == double.class) {
                    jsonStringer.value(field.getDouble(object));
                } else if (valueClass == JSONArray.class) {
                    // The field's text must be valid JSON. Otherwise JSONException aborts the
                    // body, and the request ends unsent.
                    jsonStringer.value(new JSONArray(String.valueOf(field.get(object))));
                } else if (valueClass == JSONObject.class) {
                    jsonStringer.value(new JSONObject(String.valueOf(field.get(object))));
                } else if (valueClass == String.class) {
                    jsonStringer.value(field.get(object));
                } else {
                    if(field.get(object) == null) {
                        jsonStringer.value(null);
                    }else {
                        // Any other type is serialized recursively through its own Param fields
                        // and embedded as a nested object. A value with none of its own, such as a
                        // boxed number or a list, is written as JSON of its own type.
                        String json = toJsonParams(field.get(object));
                        jsonStringer.value(json == null ? JSONObject.wrap(field.get(object)) : new JSONObject(json));
                    }
                }
                isAppended = true;
            }
        }
        jsonStringer.endObject();
        return isAppended ? jsonStringer.toString() : null;
    }

    /**
     * Starts mapping at the object's runtime class, with no group key for DuplicateMapKey fields.
     */
    private static void mapJsonToObject(Object resultObj, JSONObject json) throws IllegalAccessException, InstantiationException {
        mapJsonToFields(resultObj, json, null, null);
    }

    /**
     * clz picks whose declared fields are mapped. When fieldData is non-null, DuplicateMapKey
     * fields get that string instead of a JSON lookup. Final, IgnoreMapping and Param fields are
     * skipped, so request parameters and bookkeeping are never overwritten by the response.
     */
    private static void mapJsonToFields(Object resultObj, JSONObject json,
                                        Class<?> clz, String fieldData) throws IllegalAccessException, InstantiationException {
        if(clz == null) clz = resultObj.getClass();
        Field[] fields = clz.getDeclaredFields();
        for (Field field : fields) {
            if (Modifier.isFinal(field.getModifiers()) ||
                    field.getAnnotation(IgnoreMapping.class) != null ||
                    field.getAnnotation(Param.class) != null) continue;

            if (fieldData != null &&
                    field.getAnnotation(DuplicateMapKey.class) != null) {
                field.setAccessible(true);
                field.set(resultObj, fieldData);
            } else {
                mapJsonToField(field, resultObj, json);
            }
        }

        // Only Request objects walk up their superclasses, stopping before Request. For
        // LoginRequest extends PSRequest<LoginRequest>, this maps LoginRequest's fields, then
        // PSRequest's message, result and success, then stops. Nested objects get only their own
        // declared fields.
        if (resultObj instanceof Request) {
            Class<?> superclass = clz.getSuperclass();
            if (superclass == Request.class) return;
            mapJsonToFields(resultObj, json, superclass, null);
        }
    }

    /**
     * Without Key, the field name is the JSON key. A Key with one name just renames the key. A Key
     * with several names is a path into nested objects, handled in the last branch.
     */
    private static void mapJsonToField(Field field, Object resultObj,
                                       JSONObject json) throws IllegalAccessException, InstantiationException {
        Key jsonKey = field.getAnnotation(Key.class);
        String key = null;
        String[] keys = null;
        if (jsonKey == null) {
            key = field.getName();
        } else {
            keys = jsonKey.value();
            key = keys[0];
            if (keys.length <= 1) keys = null;
        }

        // A missing key or a JSON null leaves the field at its current value.
        if (keys == null && (!json.has(key) || json.isNull(key))) return;

        Class<?> fieldClz = field.getType();

        Object value = null;
        field.setAccessible(true);

        if (keys == null) {
            if (String.class == fieldClz) {
                value = json.isNull(key) ? null : json.optString(key, null);
                field.set(resultObj, value);
            } else if (int.class == fieldClz) {
                // Values that are not numbers and cannot be coerced give 0, and optDouble gives
                // NaN in the same case.
                field.setInt(resultObj, json.optInt(key));
            } else if (float.class == fieldClz) {
                field.setFloat(resultObj, (float) json.optDouble(key));
            } else if (long.class == fieldClz) {
                field.setLong(resultObj, json.optLong(key));
            } else if (double.class == fieldClz) {
                field.setDouble(resultObj, json.optDouble(key));
            } else if (boolean.class == fieldClz) {
                StringToBoolean stringToBoolean = field.getAnnotation(StringToBoolean.class);
                // StringToBoolean compares the text exactly. With "Y", the value "Y" gives true,
                // while "y" or "N" give false. Otherwise optBoolean gives false for non-boolean
                // values.
                boolean result = stringToBoolean == null ?
                        json.optBoolean(key) : stringToBoolean.value().equals(json.optString(key));

                field.setBoolean(resultObj, result);
            } else if (ArrayList.class == fieldClz) {
                JSONArray array = json.optJSONArray(key);
                if (array == null) return;

                KeyInJSON keyInJson = field.getAnnotation(KeyInJSON.class);
                // The element class comes from the field's declared type argument, for example
                // Item for ArrayList<Item>.
                Class<?> arrayChildClz = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];

                if(String.class == arrayChildClz) {
                    ArrayList<String> list = new ArrayList<>();
                    value = list;

                    if (keyInJson == null) {
                        for (int i = 0; i < array.length(); i++) {
                            list.add(array.optString(i));
                        }
                    } else {
                        // KeyInJSON takes one property from each object element.
                        // [{"name":"a"},{"name":"b"},3] with "name" gives ["a","b"], and 3 is
                        // skipped. An object without the property adds an empty string.
                        String keyName = keyInJson.value();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            if(object == null) continue;
                            String data = object.optString(keyName);
                            if (data != null) list.add(data);
                        }
                    }
                    field.set(resultObj, value);
                }else {
                    ArrayList<Object> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        // Elements need a class with an accessible no-arg constructor. Non-object
                        // elements are skipped, and each element object is mapped recursively.
                        Object classObj = arrayChildClz.newInstance();
                        JSONObject object = array.optJSONObject(i);
                        if (object == null) continue;

                        mapJsonToObject(classObj, object);
                        list.add(classObj);
                    }
                    field.set(resultObj, list);
                }
            } else if (JSONObject.class == fieldClz) {
                // A value that is not an object gives null here, and null is stored in the field.
                value = json.optJSONObject(key);
                field.set(resultObj, value);
            } else if (JSONArray.class == fieldClz) {
                value = json.optJSONArray(key);
                field.set(resultObj, value);
            } else if (LinkedHashMap.class == fieldClz) {
                // Expects an array of groups. The two MapKey names are the group's key property
                // and its items property.
                JSONArray mapParentArray = json.optJSONArray(key);
                if (mapParentArray == null) return;

                MapKey mapKey = field.getAnnotation(MapKey.class);
                String[] mapKeys = mapKey.value();

                ParameterizedType type = (ParameterizedType) field.getGenericType();
                // The second type argument must itself be parameterized, as in ArrayList<Foo>, and
                // its raw type picks the branch. String values and String lists leave the field
                // unchanged.
                type = (ParameterizedType) type.getActualTypeArguments()[1];
                Class<?> mapChildClz = (Class<?>) type.getRawType();

                if (mapChildClz == String.class) {
                } else if (mapChildClz == ArrayList.class) {
                    LinkedHashMap<String, ArrayList<Object>> linkedHashMap = new LinkedHashMap<>();
                    Class<?> arrayChildClz = (Class<?>) type.getActualTypeArguments()[0];
                    if (String.class == arrayChildClz) {
                    } else {
                        // With mapKeys {"k","items"}, [{"k":"a","items":[{..},{..}]}] gives {"a":
                        // [Foo, Foo]}. Insertion follows array order, and a repeated key replaces
                        // the earlier list. A group or item that is not an object is skipped, and
                        // a group without items gets an empty list.
                        for (int i = 0; i < mapParentArray.length(); i++) {
                            ArrayList<Object> list = new ArrayList<>();
                            JSONObject mapChildJson = mapParentArray.optJSONObject(i);
                            if (mapChildJson == null) continue;
                            String keyname = mapChildJson.optString(mapKeys[0]);
                            JSONArray arrayChild =
                                    mapChildJson.optJSONArray(mapKeys[1]);
                            for (int j = 0; arrayChild != null && j < arrayChild.length(); j++) {
                                Object classObj = arrayChildClz.newInstance();
                                JSONObject arrayJson = arrayChild.optJSONObject(j);
                                if (arrayJson == null) continue;
                                // Passing keyname fills each item's DuplicateMapKey fields with
                                // its group key. Only arrayChildClz's own fields are mapped.
                                mapJsonToFields(classObj,
                                        arrayJson, arrayChildClz, keyname);
                                list.add(classObj);
                            }
                            linkedHashMap.put(keyname, list);
                        }
                        field.set(resultObj, linkedHashMap);
                    }
                }
            } else {
                // Primitive types not handled above, such as short or char, are left unchanged.
                if (fieldClz.isPrimitive()) {
                    return;
                }
                // Any other reference type is treated as a nested object with a no-arg
                // constructor. A value that is not an object leaves the field unchanged.
                JSONObject subResult = json.optJSONObject(key);
                if (subResult == null) return;
                Object classObj = field.getType().newInstance();
                mapJsonToObject(classObj, subResult);
                field.set(resultObj, classObj);
            }
        } else {
            // With Key({"a","b","c"}), this reads json.a.b.c as a string. A missing or non-object
            // step leaves the field unchanged, while a missing last key sets it to null.
            for (int i = 0; i < keys.length - 1; i++) {
                json = json.optJSONObject(keys[i]);
                if (json == null) return;
            }
            value = json.optString(keys[keys.length - 1], null);
            field.set(resultObj, value);
        }
    }

    /**
     * The property map is null when setRequestProperties ran with API_REQUEST_PROPERTY_LOG off,
     * and then no custom headers are sent.
     */
    private static void setRequestHeaders(HttpURLConnection connection, Request request) {
        Map<String, String> properties = request.getRequestProperties();
        if (properties == null || properties.size() == 0) return;
        Set<String> propertyKeys = properties.keySet();
        for (String key : propertyKeys) {
            connection.setRequestProperty(key, properties.get(key));
        }
    }

    static String getApiKey() {
        return SdkBase.getConfig().getApiKey();
    }
}

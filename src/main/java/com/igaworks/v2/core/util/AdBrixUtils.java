/*
 * Static helpers used across the SDK for deeplink cleanup, GMT timestamp formatting, JSON
 * building, copying and comparison, typed-value encoding, backend reachability checks, AES and MD5
 * hex encoding, and key validation. Several helpers read global state on AdBrixCore, such as the
 * encodeTypedValues switch, the app key and the initialized flag, so their results depend on setup
 * done elsewhere. The JSON helpers build on each other: attachItems runs each item through
 * encodeTypedValues, and convertMapToJsonObject uses isPrimitive to filter entries. Most failures
 * are logged and turned into null, false or a partial result rather than thrown.
 */
package com.igaworks.v2.core.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.igaworks.v2.core.AdBrixCore;
import com.igaworks.v2.core.AdBrixRm;
import com.igaworks.v2.core.application.ApplicationLifecycle;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility methods used across the SDK.
 */
public class AdBrixUtils {

	/**
	 * Parses deeplink and removes the abx_tid and abx_tracker_id parameters from the intent data.
	 */
	public static Uri parseDeeplink(Activity activity) {
		// Without an activity, an intent or intent data there is nothing to parse, and null is
		// returned, so callers must handle a null Uri.
		if(activity == null || activity.getIntent() == null || activity.getIntent().getData() == null) {
		    return null;
        }
		// The data string is decoded once before parsing, so percent-encoded characters in the
		// query are seen in plain form by getQueryParameter below.
		Uri deeplinkUri = Uri.parse(Uri.decode(activity.getIntent().getData().toString()));
		Log.d("Adbrix_QA", "URI : " + deeplinkUri.toString());
		// A literal # would start a fragment and hide what follows it from the query, so it is
		// re-encoded as %23 before any parameter is read.
		if (deeplinkUri.toString().indexOf('#') != -1)
			deeplinkUri = Uri.parse(deeplinkUri.toString().replaceAll("\\#", "%23"));

		// This separately decoded copy of the raw data string is what gets edited; deeplinkUri is
		// only read and is the value returned.
		String deeplinkStrUrl = Uri.decode(activity.getIntent().getDataString());
		if(deeplinkUri != null){
			if(deeplinkUri.isHierarchical()){
				// Remove abx_tid query if it exists
				if(deeplinkUri.getQueryParameter("abx_tid") != null){
					String tidParam = "abx_tid="+deeplinkUri.getQueryParameter("abx_tid");
					String regex = null;
					if( deeplinkUri.getQuery().length() == tidParam.length()) { //ex)abx_tid=12345678
						regex = "\\?"+Pattern.quote(tidParam);
					}else if(deeplinkStrUrl != null && deeplinkStrUrl.length() - tidParam.length() == deeplinkStrUrl.indexOf(tidParam)) { //last position
						regex = "&"+Pattern.quote(tidParam);
					} else {
						regex = Pattern.quote(tidParam)+"&";
					}
					if(!isNullOrEmpty(deeplinkStrUrl)) {
						// replaceFirst removes only the first match, and Pattern.quote keeps
						// characters inside the value from acting as regex syntax.
						deeplinkStrUrl = deeplinkStrUrl.replaceFirst(regex, "");
					}
				}else{
					Log.d("Adbrix_QA", "abx_tid doesn't exist");
				}
				// Remove abx_tracker_id query
				if(deeplinkUri.getQueryParameter("abx_tracker_id") != null){
					String trackerParam = "abx_tracker_id="+deeplinkUri.getQueryParameter("abx_tracker_id");
					String regex = null;
					if( deeplinkUri.getQuery().length() == trackerParam.length()) { //only query parameter
						regex = "\\?"+Pattern.quote(trackerParam);
					}else if(deeplinkStrUrl != null && deeplinkStrUrl.length() - trackerParam.length() == deeplinkStrUrl.indexOf(trackerParam)) { //"abx_tracker_id=" place in last item
						regex = "&"+Pattern.quote(trackerParam);
					} else {
						regex = Pattern.quote(trackerParam)+"&";
					}
					if(!isNullOrEmpty(deeplinkStrUrl)) {
						deeplinkStrUrl = deeplinkStrUrl.replaceFirst(regex, "");
					}
				}else{
					Log.d("Adbrix_QA", "abx_tracker_id doesn't exist");
				}
				// safeDeeplink is built from the edited string, so it lacks the two tracking
				// parameters, while the returned deeplinkUri still carries them.
				Uri safeDeeplink = Uri.parse(deeplinkStrUrl);

				// The lifecycle is told about a deeplink only if either parameter was present or
				// the link starts with the adtouch host built from the lowercased app key.
				if (deeplinkUri.getQueryParameter("abx_tid") != null
				|| deeplinkUri.getQueryParameter("abx_tracker_id") != null
				|| deeplinkUri.toString().startsWith("https://"+AdBrixCore.appKey.toLowerCase()+".adtouch.adbrix.io")) {
					ApplicationLifecycle.getInstance().onDeeplinkReceived();
				}else{
					Log.e("Adbrix_QA",
						"Check Adbrix Parameters :: Cannot send Event. There is no Deeplink information!");
				}

				// Writing the edited Uri back into the intent means later reads of the intent data
				// see the cleaned link; non-hierarchical links skip this block and stay unchanged.
				activity.getIntent().setData(safeDeeplink);
			}
		}
		return deeplinkUri;
	}

	/**
	 * Format iso timestamp string.
	 *
	 * @param timestamp the timestamp
	 * @return the string
	 */
	public static String formatIsoTimestamp(long timestamp){

		// A new formatter is made on each call, so no SimpleDateFormat instance is shared between
		// threads; the zone is GMT, which makes the literal Z correct. Example: 0 becomes
		// 1970-01-01T00:00:00.000Z.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",Locale.KOREA);
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		return dateFormat.format(new Date(timestamp));
	}

	/**
	 * Gets json value.
	 *
	 * @param src  the src
	 * @param name the name
	 * @return the json value
	 */
	public static String getJsonValue(String src, String name) {
		// Returns the named value in string form, so a number or boolean comes back as text and a
		// nested object as JSON text. An empty name, a missing or JSON-null value, or an
		// unparsable src all give null.
		try {
			JSONObject json = new JSONObject(src);
			if(!isNullOrEmpty(name) && !json.isNull(name)){
				return String.valueOf(json.get(name));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     * Build product json
     */
    public static JSONArray buildProductsJson(List<AdBrixRm.CommerceProductModel> products) throws JSONException {
        Log.d("Adbrix_QA", "products size ::" + (products == null ? 0 : products.size()));
        JSONArray rtnProducts = new JSONArray();
        if (products != null) {
            for (int i = 0, size = products.size(); i < size ; i++) {
                // At most ten products are written. At index 10 the array built so far is
                // returned, so 12 products yield 10 entries; a null entry is skipped but still
                // uses up an index.
                if (i == 10) {
                    Log.d("Adbrix_QA", "The number of products can not exceed the limited number. number : " + products.size());
                    return rtnProducts;
                }
                AdBrixRm.CommerceProductModel productModel = products.get(i);
                if (productModel != null) {
                    JSONObject product = null;
                    if (productModel.getAttrs() == null) {
                        product = new JSONObject();
                    } else {
                        // The abx: keys are put into the object getAttrs returned, overwriting any
                        // keys of the same name it already holds.
                        product = productModel.getAttrs();
                    }

                    // A new random UUID is drawn on every call, so the same product gets a
                    // different item id each time it is built.
                    product.put("abx:item_id", UUID.randomUUID().toString());

                    product.put("abx:product_id", productModel.getProductID());
                    product.put("abx:product_name", productModel.getProductName());

                    product.put("abx:price", productModel.getPrice());
                    product.put("abx:quantity", productModel.getQuantity());
                    product.put("abx:discount", productModel.getDiscount());

                    // Example: price 1000, discount 200 and quantity 3 give (1000 - 200) * 3 =
                    // 2400.
                    product.put("abx:sales", (productModel.getPrice() - productModel.getDiscount()) * productModel.getQuantity());

                    if (productModel.getCurrency() != null)
                        product.put("abx:currency", productModel.getCurrency().toString());

                    // Categories are numbered from 1 in list order as abx:category1, abx:category2
                    // and so on, and a null category is written as JSONObject.NULL.
                    if (productModel.getCategory() != null) {
                        int count = 0;
                        Iterator iter = productModel.getCategory().categoriesLinkedList.iterator();
                        while (iter.hasNext()) {
                            count++;
                            try {
                                product.put("abx:category" + count, nullToJsonNull(iter.next()));
                            } catch (Exception e) {
                                // Skip a category that cannot be written
                            }
                        }
                    }
                    rtnProducts.put(product);
                }
            }
        }
        return rtnProducts;
    }

	/**
	 * Convert map to jSON object json object.
	 *
	 * @param context the context
	 * @param map     the map
	 * @param caller  the caller
	 * @return the json object
	 */
	public static JSONObject convertMapToJsonObject(final Context context, final Map<String, Object> map, final String caller) {
		// A null map gives an empty object. A JSONException stops the loop, so entries before it
		// stay in the result and later ones are lost.
		JSONObject json = new JSONObject();
		if (map != null) {
			try {
				for (Map.Entry<String, Object> entry : map.entrySet()) {
					String key = entry.getKey();
					Object value = entry.getValue();
					if(isPrimitive(value)) {
						json.put(key, value);
					} else {
						Log.w("Adbrix_QA", caller + ": convertMapToJSONObject >> Not supported type. Key: " + key + " must be primitive type: Boolean, String, Number");
					}
				}
			} catch (JSONException jsonException) {
				DebugLogger.log(context, "Adbrix_QA", caller + ": Fail to convert CommerceProperties Event Model to JSONObject :"
						+ jsonException.getMessage(), Log.WARN, true);
			}
		}
		return json;
	}

	/**
	 * Clone json object json object.
	 * @param context context
	 * @param src     src
	 * @return the json object
	 */
	public static JSONObject cloneJsonObject(final Context context, JSONObject src) {
		if (src == null) {
			return null;
		}

		// names() yields null for an object with no keys, which leaves nameLength at 0 and
		// produces an empty copy.
		JSONArray nameArray = null;
		try {
			nameArray = src.names();
		} catch (ArrayIndexOutOfBoundsException e) {
			DebugLogger.log(context, "Adbrix_QA", "cloneJSONObject ArrayIndexOutOfBoundsException: " + e.getMessage(),
					Log.WARN, true);
		}
		int nameLength = 0;
		if (nameArray != null) {
			nameLength = nameArray.length();
		}

		String[] nameArrayString = new String[nameLength];
		for (int i = 0; i < nameLength; i++) {
			nameArrayString[i] = nameArray.optString(i);
		}
		JSONObject dst = null;
		try {
			// Copies the values under the listed names; if this constructor throws, dst stays null
			// and null is returned.
			dst = new JSONObject(src, nameArrayString);
		} catch (JSONException e) {
			DebugLogger.log(context, "Adbrix_QA", "cloneJSONObject JSONException: " + e.getMessage(),
					Log.WARN, true);
		}

		return dst;
	}

    /**
     * Set Items
     * => properties gets "abx:items", an array of the given items with typed values.
     * Returns null if there is no item.
     */
	public static JSONObject attachItems(JSONArray itemsArray, JSONObject properties) {

		// A null properties gets a new object, but when there are no items null is returned even
		// if properties was passed in, so the result cannot be assumed to be the caller's object.
		if (properties == null) {
			properties = new JSONObject();
		}

		try {
			JSONArray myItems = new JSONArray();
			if (itemsArray != null && itemsArray.length() > 0) {
				for (int i = 0, size = itemsArray.length(); i < size; i++) {
					// getJSONObject throws for an entry that is not an object; the catch then
					// returns properties without abx:items, so one bad entry drops every item.
					if (itemsArray.getJSONObject(i) != null)
						myItems.put(AdBrixUtils.encodeTypedValues(itemsArray.getJSONObject(i), KeyPosition.SUFFIX));
				}
			}

			if (myItems.length() == 0) {
				return null;
			}

			properties.put("abx:items", myItems);
		} catch (JSONException e) {
			e.printStackTrace();
		}


		return properties;
	}

    /**
     *  Position of the data type tag relative to the value.
     */
    public enum KeyPosition {
        /**
         * Type tag before the value.
         */
        PREFIX,
        /**
         * Type tag after the value.
         */
        SUFFIX
    }

	/**
	 * Replaces each value of the JSONObject by its string form joined with a data type tag:
	 * s (string or other), b (boolean), l (integer, long), d (double, float).
	 * Returns the json unchanged when typed values are disabled.
	 *
	 * @param json the json
	 * @param keyPosition tag position ( prefix or suffix)
	 * @return the json object
	 */
	public static JSONObject encodeTypedValues(JSONObject json, KeyPosition keyPosition) {
		// With the global switch off, the same object is returned, not a new one. With it on, a
		// new object is built and the input is not modified.
		if(!AdBrixCore.encodeTypedValues) return json;
		JSONObject rtn = new JSONObject();
		if(json != null) {
			try {
				Iterator<String> iter = json.keys();
				while(iter.hasNext()) {
					String key = null;
					StringBuilder valueBuilder = new StringBuilder();
					key = iter.next();
					// The tag follows the runtime type, so a JSONArray, a JSONObject or
					// JSONObject.NULL falls to s, and NULL becomes null_s in suffix form.
					Object value = json.get(key);
					if(value instanceof String) {
						valueBuilder.append("s");
					} else if(value instanceof Boolean) {
						valueBuilder.append("b");
					} else if(value instanceof Integer || value instanceof Long) {
						valueBuilder.append("l");
					}else if(value instanceof Double || value instanceof Float) {
						valueBuilder.append("d");
					}else {
						valueBuilder.append("s");
					}

					//Prefix: type tag, then value (example: l_18)
					if (KeyPosition.PREFIX == keyPosition) {
						valueBuilder.append("_");
						valueBuilder.append(String.valueOf(json.get(key)));
					} else {
						//Suffix: value, then type tag (example: 18_l)
						valueBuilder.insert(0, "_");
						valueBuilder.insert(0, String.valueOf(json.get(key)));
					}
					rtn.put(key, valueBuilder.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return rtn;
	}

	/**
	 * Sets core flag.
	 *
	 * @param flag the flag
	 */
	public static void setCoreFlag(boolean flag) {
		AdBrixCore.getInstance().coreFlag = flag;
	}

	/**
	 * checks if network is connected (WiFi or Mobile)
	 */
	public static synchronized boolean isNetworkConnected(Context context) {
		// Any connected active network counts, whatever its type. The method is synchronized on
		// the AdBrixUtils class, so concurrent checks run one at a time.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected();
	}

    /**
     * Checks network connection, and optionally SDK initialization, and that an app key is set.
     *
     * @param context context
     * @return boolean
     */
	public static boolean canConnectBackend(Context context, boolean checkInitialized) {
		// A null context fails at once with IllegalStateException instead of returning false.
		if(context == null) {
			throw new IllegalStateException("ConnectBackend: Can not use null context!");
		}
		String reason = "canConnectBackend :: cannot use :: SDK is not initialized";
		boolean connectable = false;
		// The result is true only with a connected network and a non-empty app key, plus an
		// initialized SDK when checkInitialized is set; any other case logs one reason and returns
		// false.
		if( isNetworkConnected( context) ) {
			if( checkInitialized ) {
				// Check if adbrix Rm initialized
				if(AdBrixCore.getInstance().initialized){

                    String appKey = AdBrixCore.getInstance().appKey;

                    if(!isNullOrEmpty(appKey)){
                        connectable = true;
                    }
				} else {
					reason = "canConnectBackend :: cannot use :: SDK is not initialized yet";
				}
			} else {
                String appKey = AdBrixCore.getInstance().appKey;

				if( !isNullOrEmpty(appKey)){
					connectable = true;
				}
			}
		}else{
			reason = "canConnectBackend :: Network Connection is not online";
		}

		if(!connectable) {
			Log.e("Adbrix_QA", reason);
			return false;
		}else{
			return true;
		}
	}

	/**
	 * Checks if can connect backend.
	 *
	 * @param context the context
	 * @return the boolean
	 */
	public static boolean canConnect(final Context context) {
		// Always requires initialization, unlike canConnectBackend called with false.
		return canConnectBackend(context, true);
	}

	/**
	 * Encrypts string with AES and returns it as hex string
	 */
	public static String encryptAes(String src, String key) throws InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {

		// key must have at least 16 characters, and its bytes must form a valid AES key length of
		// 16, 24 or 32; otherwise substring or init throws.
		IvParameterSpec iv = new IvParameterSpec(key.substring(0, 16).getBytes());
		SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

		byte[] encrypted = cipher.doFinal(src.getBytes());
		if (encrypted == null || encrypted.length == 0) {
			return null;
		}

		StringBuffer sbuf = new StringBuffer(encrypted.length * 2);
		for (int i = 0; i < encrypted.length; i++) {
			// Prefixing 0 and keeping the last two characters pads each byte to two hex digits:
			// 0x0a gives 0a and 0xff gives ff, so 16 cipher bytes become 32 characters.
			String tmp = "0" + Integer.toHexString((encrypted[i] & 0xff));
			sbuf.append(tmp.substring(tmp.length() - 2));
		}
		return sbuf.toString();
	}

	/**
	 * Returns true if the value is a String, Boolean, Integer, Long, Double or Float
	 */
	public static boolean isPrimitive(Object value) {
		// Other Number types, such as Short or BigDecimal, and null all return false.
		return value instanceof String || value instanceof Boolean || value instanceof Integer || value instanceof Long
				|| value instanceof Double || value instanceof Float;
	}

	/**
	 * Returns true if string is empty or null
	 */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Returns true is json is equal to another json
	 */
	public static boolean isJsonEqual(JSONObject json1, JSONObject json2) {
		// Identical references, including two nulls, are equal; if only one side is null the
		// result is false.
		if (json1 == json2) {
			return true;
		}

		if (json1 == null && json2 != null || json1 != null && json2 == null) {
			return false;
		}

		try {
			if (json1.length() != json2.length()) {
				return false;
			}

			Iterator<String> itr = json1.keys();

			while (itr.hasNext()) {
				String key = itr.next();
				if (!json2.has(key)) {
					return false;
				}
				Object value1 = json1.get(key);
				Object value2 = json2.get(key);

				// Values must share the exact same class, so Integer 1 and Long 1 compare as
				// unequal.
				if (!value1.getClass().equals(value2.getClass())) {
					return false;
				}

				if (value1.getClass() == JSONObject.class) {
					if (!isJsonEqual((JSONObject) value1, (JSONObject) value2)) {
						return false;
					}
				} else if (value1.getClass() == JSONArray.class) {
					// Arrays are compared by their JSON text, so element order matters and objects
					// inside arrays are compared as text, not through isJsonEqual.
					if (!value1.toString().equals(value2.toString())) {
						return false;
					}
				} else if (!value1.equals(value2)) {
					return false;
				}
			}
		} catch (JSONException e) {
			return false;
		}

		return true;
	}

	/**
	 * Converts Java null to JSONObject.NULL
	 */
	public static Object nullToJsonNull(Object argument) {
		if (argument == null) {
			return JSONObject.NULL;
		} else {
			return argument;
		}
	}

	/**
	 * Returns instance name in lower case.
	 */
	public static String normalizeInstanceName(String instanceName) {
		// Null or empty falls back to default_instance, and the result is lowercased either way,
		// so Main and main normalize to the same string.
		String result = isNullOrEmpty(instanceName) ? "default_instance" : instanceName;
		return result.toLowerCase();
	}

	/**
	 * Log message in chunks when the length is longer than 4000 characters
	 */
	public static void logLongMessage(String tag, String messageString) {
		// Recurses on the remainder, so a 9000-character message is logged as pieces of 4000, 4000
		// and 1000 characters.
		if(messageString.length() > 4000){
			Log.d(tag, messageString.substring(0, 4000));
			logLongMessage(tag, messageString.substring(4000));
		} else {
			Log.d(tag, messageString);
		}
	}

	/**
	 * Creates a GMT date format with the given pattern
	 */
	public static SimpleDateFormat createDateFormat(String format){
		// Same GMT setup as formatIsoTimestamp, but with the caller's pattern; the formatter is
		// returned for the caller to use.
		SimpleDateFormat dateFormat = new SimpleDateFormat(format,Locale.KOREA);
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		return dateFormat;
	}

	/**
	 * This method converts a string into MD5 hash string(unpadded)
	 */
	public static String md5HexUnpadded(final String str){
		String resultStr = null;
		try {
			// If MD5 is unavailable, the catch returns the input string itself, unhashed; the two
			// methods below do the same.
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(str.getBytes());
			byte[] hashValue = md.digest();
			StringBuffer sb = new StringBuffer();

			for (int i = 0; i < hashValue.length; i++) {
				// No zero padding is added, so each byte gives one or two hex digits: byte 0x0a
				// adds just a, and the result can be shorter than 32 characters.
				sb.append(Integer.toHexString(hashValue[i] & 0xff));
			}
			resultStr = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			Log.w("Adbrix_QA", "md5 error: " + e.getMessage());
			return str;
		}
		return resultStr;
	}

	/**
	 * This method converts a string into MD5 hash string(lowercase)
	 */
	public static String md5HexLowercase(final String str){
		String resultStr = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(str.getBytes());
			byte[] hashValue = md.digest();
			StringBuffer sb = new StringBuffer();

			for (int i = 0; i < hashValue.length; i++) {
				// %02X pads each byte to two uppercase digits, and the final toLowerCase turns 0A
				// into 0a, giving 32 lowercase characters.
				sb.append(String.format("%02X", hashValue[i] & 0xff));
			}
			resultStr = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			Log.w("Adbrix_QA", "md5 error: " + e.getMessage());
			return str;
		}
		return resultStr.toLowerCase();
	}

	/**
	 * This method formats current UTC time into given timestamp format
	 */
	public static String formatUtcNow(String timestampFormat){
		// Uses the device's default locale, unlike createDateFormat, and a malformed pattern
		// throws IllegalArgumentException.
		SimpleDateFormat dateFormat = new SimpleDateFormat(timestampFormat);
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		return dateFormat.format(new Date());
	}

	/**
	 * The method format current device time into given timestamp format
	 * @param timestampFormat such as "yyyy-MM-dd'T'HH:mm:ssZ"
	 */
	public static String formatLocalNow(String timestampFormat){
		SimpleDateFormat dateFormat = new SimpleDateFormat(timestampFormat);
		// The device zone itself: its short name, such as KST, is often no zone ID.
		dateFormat.setTimeZone(TimeZone.getDefault());
		return dateFormat.format(new Date());
	}

	/**
	 * Replaces the known keywords in the given string by their values.
	 * Returns an empty string for null or empty input.
	 */
	public static String replaceKeywords(String src) {
		// Each key in Constants.keywordValues is replaced at every occurrence, one keyword after
		// another in map order, and a null value is inserted as the text null.
		String result = "";
		if(!isNullOrEmpty(src)) {
			result = src;
			Set<String> keywords = Constants.keywordValues.keySet();
			if(keywords != null) {
				for(String keyword : keywords) {
					result = result.replace(keyword, String.valueOf(Constants.keywordValues.get(keyword)));
				}
			}
		}

		return result;
	}
    /**
     * check invalid keys.
     * key must have only alphabet(a~z), number(0~9) and underbar(_).
     *
     * @param key the key
     * @return true when the key is valid
     */
    public static boolean isValidKey(String key) {
		boolean rtn = false;
		if(!isNullOrEmpty(key)) {
			// The pattern allows only lowercase letters, digits and underscore, so Name or user-id
			// fails; the empty string is excluded beforehand because * alone would match it.
			rtn = Pattern.matches("^[a-z0-9_]*$", key);
		}
		if(rtn){
			Log.i("Adbrix_QA", String.format("Validation REGEX CHECK :: '%s' SUCC", key));
		}else{
			Log.w("Adbrix_QA", String.format("Validation REGEX CHECK :: '%s' Invalid key "
					+ ">> Key can use %s, so remove this key", key, "[a-z0-9_]"));
		}

		return rtn;
	}

	/**
	 * This method converts a string into MD5 hash string
	 */
	public static String md5Hex(final String str) {
		String resultStr = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(str.getBytes());
			byte[] hashValue = md.digest();
			StringBuffer sb = new StringBuffer();

			for (int i = 0; i < hashValue.length; i++) {
				// %02X pads each byte to two uppercase hex digits, so the result is always 32
				// characters, such as 0A for byte 10.
				sb.append(String.format("%02X", hashValue[i] & 0xff));
			}
			resultStr = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			Log.w("Adbrix_QA", "md5 error: " + e.getMessage());
			return str;
		}
		return resultStr;
	}
}

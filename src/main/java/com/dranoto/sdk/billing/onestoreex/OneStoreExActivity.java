/*
 * Runs a checkout page for the "onestoreex" channel inside a WebView and hands its outcome to the
 * shared purchase manager. onCreate checks the extras, builds the order JSON and sets up the
 * WebView with a script bridge. It then asks the server for a billing token, and only on success
 * does loadCheckoutPage attach the WebView and open the page. The page reports back through
 * JavascriptBridge.onResult, and deep links that re-enter the activity reload the WebView through
 * onNewIntent. Results and errors go to getPurchaseManager().deliverPurchaseResult, after which
 * the activity finishes.
 */
package com.dranoto.sdk.billing.onestoreex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dranoto.sdk.PangSdkBaseActivity;
import com.dranoto.sdk.billing.BillingBase;
import com.dranoto.sdk.billing.BillingCallback;
import com.dranoto.sdk.billing.PurchaseManager;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.vo.BillingPayload;
import com.dranoto.sdk.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class OneStoreExActivity extends BillingBase {

    /**
     * Created in onCreate only after the extras and order JSON pass their checks, so it is still
     * null if onCreate returned early.
     */
    private WebView webView;
    /**
     * Order JSON built from the developer payload and channel, sent to the server with the product
     * id to get a billing token.
     */
    private JSONObject payload;
    private String productId;
    /**
     * Filled lazily by getPurchaseManager.
     */
    private OneStoreExPurchaseManager purchaseManager;


    // Exposed to the payment page under the name "IamPort".
    public class JavascriptBridge {
        /**
         * Called by page script. On success the returned data is encrypted and delivered as a
         * successful result. On failure the raw data becomes the message of a result with code 6.
         * If encryption throws, error 10 is reported and the method returns before its own finish
         * call.
         */
        @JavascriptInterface
        public void onResult(boolean success, String data) {
            Log.d("OneStoreExActivity", "onResult: " + success + " / " + data);
            if (success) {
                try {
                    getPurchaseManager().deliverPurchaseResult(new BillingCallback.PurchaseResult(encryptResult(data)));
                } catch (Exception e) {
                    e.printStackTrace();
                    reportError(10);
                    return;
                }
            } else {
                getPurchaseManager().deliverPurchaseResult(new BillingCallback.PurchaseResult(6, data));
            }
            finish();
        }
    }


    /**
     * Launch intent used by OneStoreExPurchaseManager.purchase. onCreate reads back the product
     * id, payload and channel and reports error 2 if any is null. extra_process is set to 1 but is
     * not read by this activity.
     */
    static Intent createIntent(Activity activity, String productId, String payload, String channel) {
        return PangSdkBaseActivity.buildWindowStateIntent(activity)
                .setClass(activity, OneStoreExActivity.class)
                .putExtra("extra_process", 1)
                .putExtra("extra_product_id", productId)
                .putExtra("extra_payload", payload)
                .putExtra("extra_channel", channel);
    }

    /**
     * Static wrapper around the inherited encryptPayload. Any of the listed failures reaches the
     * bridge's catch and becomes error 10.
     */
    static String encryptResult(String data) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        return encryptPayload(data);
    }

    private void loadCheckoutPage(String billingToken) {
        String param = billingToken;

        // URL-encodes the token so characters such as '+' or '&' survive as a single query value;
        // if encoding throws, the raw token is used instead.
        try {
            param = URLEncoder.encode(billingToken, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Uri uri = getIntent().getData();

        String url;

        String tokenParam = "?billing_token=" + param;

        // The WebView is attached only here, once the server has returned a token.
        setContentView(webView);

        if (uri == null) {
            url = System.getProperty("escape.server", "http://203.0.113.10:9000") + "/api/11/" + getPackageName() + "/IamPort/Billing";
            url += tokenParam;
            webView.loadUrl(url);
        } else {
            Log.d("OneStoreExActivity", "onCreate: " + uri.toString());
            url = uri.toString();
            if (url.startsWith("dranoto_sdk://")) {
                url = url.substring(17);
                webView.loadUrl(url);
            }
        }
    }

    /**
     * Casts the PurchaseManager singleton on first use. This assumes the installed manager is a
     * OneStoreExPurchaseManager; any other type makes the cast throw.
     */
    private OneStoreExPurchaseManager getPurchaseManager() {
        if (purchaseManager == null) {
            purchaseManager = (OneStoreExPurchaseManager) PurchaseManager.getInstance();
        }
        return purchaseManager;
    }

    /**
     * Delivers any error as a failed purchase result carrying the code and message, then closes
     * the activity. The server callback in onCreate calls it directly with code 1001.
     */
    @Override
    protected void onError(int code, String message) {
        Logger.debug("OneStoreExActivity", code + " / " + message);

        getPurchaseManager().deliverPurchaseResult(new BillingCallback.PurchaseResult(code, message));
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        productId = intent.getStringExtra("extra_product_id");
        String developerPayload = getIntent().getStringExtra("extra_payload");
        String channel = getIntent().getStringExtra("extra_channel");

        // All three extras are required; a missing one is reported as error 2 before any WebView
        // is created.
        if (productId == null || developerPayload == null || channel == null) {
            reportError(2);
            return;
        }

        // If the order JSON can't be built, error 3 is reported.
        try {
            payload = BillingBase.buildOrderJson(developerPayload, channel);
        } catch (JSONException e) {

            e.printStackTrace();
            reportError(3);
            return;
        }

        webView = new WebView(this);
        // Non-web links opened by the page go through OneStoreExWebViewClient, which hands them to
        // other apps.
        webView.setWebViewClient(new OneStoreExWebViewClient(this));

        WebSettings webSettings = webView.getSettings();
        // LOAD_NO_CACHE makes each checkout fetch the page fresh instead of reusing a cached copy.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        JavascriptBridge jsBridge = new JavascriptBridge();
        // The bridge is registered before any page loads, so the checkout script can call
        // IamPort.onResult from its first page.
        webView.addJavascriptInterface(jsBridge, "IamPort");

        // Mixed-content and third-party-cookie settings exist only from API 21. Older devices keep
        // the defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        // Requests a billing token. A transport failure reports 1002. A server-side failure
        // reports 1001 with "result:message", so result 3 with message "denied" gives "3:denied".
        new BillingPayload("onestoreex", productId, payload).execute(new Request.OnRequestListener<BillingPayload>() {
            @Override
            public void onFailure(BillingPayload request) {
                reportError(1002);
            }

            @Override
            public void onSuccess(BillingPayload request) {
                if (!request.isSuccess()) {
                    onError(1001, request.getResult() + ":" + request.getMessage());
                    return;
                }
                loadCheckoutPage(request.getData().getBillingToken());
            }
        });
    }


    @Override
    protected void onNewIntent(Intent intent) {
        String url = intent.getDataString();

        if (url != null && url.startsWith("dranoto_sdk://")) {
            url = url.substring(17);
            Log.d("OneStoreExActivity", "onNewIntent: " + url);
            webView.loadUrl(url);
        }
    }

}

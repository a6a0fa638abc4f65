/*
 * Hosts a web page in a WebView whose URL comes from the intent's extra_url, with JavaScript, DOM
 * storage and file and content access turned on. Page alerts and confirms appear as SDK dialogs. A
 * page file input launches an image picker, and its result comes back through onActivityResult to
 * whichever chooser callback is pending. A JavaScript object named pgmpsdk_bridge lets the page
 * log messages and close the screen.
 */
package com.dranoto.sdk.customer_service;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dranoto.sdk.PangSdkBaseActivity;
import com.dranoto.sdk.dialog.PangSdkDialog;
import com.dranoto.sdk.util.AppUtil;
import com.dranoto.sdk.util.FilePathUtil;
import com.dranoto.sdk.util.Logger;

public class CsWebActivity extends PangSdkBaseActivity {
    private String initialUrl;
    private ValueCallback<Uri> fileCallback;
    private ValueCallback<Uri[]> fileCallbackLollipop;
    private WebView webView;

    /**
     * The URL travels in the extra_url extra; the _ui_visibility extra from the window-state
     * intent is removed, so this screen does not receive it.
     */
    @SuppressWarnings("WeakerAccess")
    static Intent createIntent(Activity activity, String appDataUrl) {
        Intent intent = PangSdkBaseActivity.buildWindowStateIntent(activity)
                .setClass(activity, CsWebActivity.class)
                .putExtra("extra_url", appDataUrl);

        intent.removeExtra("_ui_visibility");
        return intent;
    }

    /**
     * With no picked data the fallback is initialUrl, or null when that is unset; from Lollipop on
     * the data string is used as it is, while older builds turn the content Uri into a file path
     * and prefix it with file:.
     */
    private Uri getResultUri(Intent data) {
        String url;

        if (data == null || TextUtils.isEmpty(data.getDataString())) {
            if (initialUrl != null) {
                url = initialUrl;
            } else {
                return null;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            url = data.getDataString();
        } else {
            url = "file:" + FilePathUtil.getFilePath(this, data.getData());
        }

        return Uri.parse(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or a non-OK result, such as a cancelled picker, still answers
        // both pending callbacks with null and clears them, because a WebView file callback must
        // get a value before the page can open another chooser.
        if (requestCode != 1 || resultCode != Activity.RESULT_OK) {
            if (fileCallbackLollipop != null) {
                fileCallbackLollipop.onReceiveValue(null);
            }
            if (fileCallback != null) {
                fileCallback.onReceiveValue(null);
            }
            fileCallbackLollipop = null;
            fileCallback = null;
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // On Lollipop and later only the array callback is used; a result that arrives with no
        // callback pending goes to the superclass unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (fileCallbackLollipop == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            Uri result = getResultUri(data);
            // Null when there was no data and no initialUrl, else one element.
            Uri[] results = result == null ? null : new Uri[]{result};
            fileCallbackLollipop.onReceiveValue(results);
            // Cleared after use so a later cancel does not answer the same callback twice.
            fileCallbackLollipop = null;
        } else {
            if (fileCallback == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }

            Uri result = getResultUri(data);

            Logger.debug(CsWebActivity.class.getName(), "openFileChooser : " + result);
            fileCallback.onReceiveValue(result);
            fileCallback = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an intent or a URL there is nothing to load, so the screen closes before any
        // WebView is created, and onDestroy then skips destroying it.
        if (getIntent() == null) {
            finish();
            return;
        }
        String url = getIntent().getStringExtra("extra_url");
        if (url == null) {
            finish();
            return;
        }

        webView = new WebView(this);

        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            private void launchFilePicker() {
                // Asks for an image from the gallery, wrapped in a chooser, under request code 1,
                // which onActivityResult checks for.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("vnd.android.cursor.dir/image");

                Intent chooser = new Intent(Intent.ACTION_CHOOSER);
                chooser.putExtra(Intent.EXTRA_INTENT, intent);

                startActivityForResult(chooser, 1);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message result) {
                return super.onCreateWindow(view, isDialog, isUserGesture, result);
            }

            // Returning true tells the WebView that the alert is handled here; the page's script
            // stays blocked until the dialog's button confirms the result.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                Logger.debug(CsWebActivity.class.getSimpleName(), "onJsAlert: " + message);
                PangSdkDialog.showMessageDialog(CsWebActivity.this, null, message, null, null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });

                return true;
            }

            // The positive button confirms and any other button cancels, so the page's confirm()
            // gets true or false; the button labels come from localized resources.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                Logger.debug(CsWebActivity.class.getSimpleName(), "onJsConfirm: " + message);

                Resources res = AppUtil.getLocalizedResources(CsWebActivity.this);
                PangSdkDialog.showMessageDialog(CsWebActivity.this, null, message,
                        res.getString(android.R.string.ok),
                        res.getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    result.confirm();
                                } else {
                                    result.cancel();
                                }
                            }
                        });

                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                Logger.debug(CsWebActivity.class.getSimpleName(), "onJsPrompt: " + message);
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // A callback still pending from an earlier chooser is answered with null before it
                // is replaced, so the earlier request is not left waiting.
                if (fileCallbackLollipop != null) {
                    fileCallbackLollipop.onReceiveValue(null);
                }
                fileCallbackLollipop = filePathCallback;
                launchFilePicker();

                return true;
            }
        });
        setContentView(webView);
        // The bridge is added before loadUrl so the page's scripts can find pgmpsdk_bridge from
        // the first load.
        webView.addJavascriptInterface(new JsBridge(), "pgmpsdk_bridge");
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // Destroying the WebView frees its resources when the screen goes away; the field is null
        // when onCreate finished early.
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private final class JsBridge {

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void webViewClipBoard(String clipBoard) {
            Logger.debug(CsWebActivity.class.getSimpleName(), "webViewClipBoard: " + clipBoard);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void webViewResponse(String method, String json, boolean isAlreadyPurchased) {
            Logger.debug(CsWebActivity.class.getSimpleName(), "webViewResponse: " + method + ", " +
                    json + ", " + isAlreadyPurchased);
        }

        /**
         * Closes the screen whatever itemData holds.
         */
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void webViewClose(String itemData) {
            finish();
        }
    }
}

/*
 * Routes navigation from the checkout WebView. Plain web and javascript: URLs stay in the WebView.
 * Other schemes are parsed as Android intent URIs and opened as external views, falling back to a
 * store listing when no app handles them. The remaining callbacks only log page progress and
 * errors, then defer to WebViewClient.
 */
package com.dranoto.sdk.billing.onestoreex;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;

public class OneStoreExWebViewClient extends WebViewClient {

	/**
	 * Activity used to start external intents, supplied by OneStoreExActivity.
	 */
	private Activity activity;

	public OneStoreExWebViewClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.d("InicisWebViewClient", "# url: " + url);
		if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("javascript:")) {
			return false;
		}
		Intent intent = null;

		try {
			// Only the parsed data string is reused, in a fresh ACTION_VIEW intent, so any
			// component, extras or package named in the URL are not applied to the launch.
			intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

			Uri uri = Uri.parse(intent.getDataString());
			activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			return true;
		} catch (URISyntaxException e) {
			// A URL that can't be parsed goes back to the WebView.
			return false;
		} catch (ActivityNotFoundException e) {
			if (intent == null) return false;

			// Two specific schemes get a fixed store listing before the generic package fallback
			// is tried.
			if (handleIntentScheme(intent.getScheme())) return true;

			// Send the user to the store page of the app that should handle the intent
			String packageName = intent.getPackage();
			// Without a package in the URI there is no store page to open, so the WebView gets the
			// URL.
			if (packageName != null) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
				return true;
			}

			return false;
		}
	}

	/**
	 * Matches two payment-app schemes case-insensitively and opens a fixed store listing for each.
	 * Returns false for any other scheme, including null. It is protected, so a subclass can add
	 * schemes.
	 */
	protected boolean handleIntentScheme(String scheme) {
		if ("ispmobile".equalsIgnoreCase(scheme)) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kvp.jjy.MispAndroid320")));
			return true;
		} else if ("kftc-bankpay".equalsIgnoreCase(scheme)) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kftc.bankpay.android")));
			return true;
		}

		return false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Log.d("InicisWebViewClient", "onPageStarted: " + url);
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		Log.d("InicisWebViewClient", "onPageFinished: " + url);
		super.onPageFinished(view, url);
	}


	/**
	 * This overload is only invoked on API 23 and later; it logs and keeps the default handling.
	 */
	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		Log.d("InicisWebViewClient", "onReceivedError: " + error.toString());
		super.onReceivedError(view, request, error);
	}

	/**
	 * Logs HTTP error responses and keeps the default handling.
	 */
	@Override
	public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
		Log.d("InicisWebViewClient", "onReceivedHttpError: " + errorResponse);
		super.onReceivedHttpError(view, request, errorResponse);
	}

}

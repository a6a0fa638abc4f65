/*
 * WebView for a terms page. After a successful load from a non-file URL, it saves the page as a
 * web archive and reports through TermsListener. The client tracks failure per load with
 * loadFailed: onPageStarted clears it, onReceivedError sets it, and onPageFinished notifies and
 * archives only while it is clear. Call setListener and setArchive before loading, because the
 * callbacks use the listener and the archive file without null checks.
 */
package com.dranoto.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dranoto.sdk.util.Logger;

import java.io.File;

public class TermsView extends WebView {

    private boolean loadFailed;
    private File archiveFile;
    private String archiveUrl;
    private TermsListener listener;

    public TermsView(Context context) {
        super(context);
        setupWebView();
    }

    public TermsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupWebView();
    }

    public TermsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupWebView();
    }

    private void setupWebView() {
        getSettings().setAllowFileAccess(true);
        // Local files can be shown, such as a saved archive, but scripts in file pages cannot read
        // other file URLs.
        getSettings().setAllowFileAccessFromFileURLs(false);

        setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadFailed = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (loadFailed) {
                    return;
                }
                listener.onFinished();
                Logger.debugMessage("TermsView", "onPageFinished: " + url);
                // File URLs, such as a reloaded archive, are not archived again.
                if (url != null && url.startsWith("file://")) {
                    return;
                }
                // With autoname false, the archive is written to exactly this path. The callback
                // gets the saved file name, or null if saving failed, and passes it on together
                // with archiveUrl.
                saveWebArchive(archiveFile.getAbsolutePath(), false, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        Logger.debugMessage("TermsView", "onReceiveValue: " + value);
                        listener.onArchiveSaved(archiveUrl, value);
                    }
                });
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Stops the load and marks it failed, so the onPageFinished that follows skips
                // onFinished and archiving.
                view.stopLoading();
                loadFailed = true;
                listener.onError();
                Logger.debugWarning("TermsView", "onReceivedError: " + view.getOriginalUrl());
            }
        });
    }

    public void setArchive(String url, File file) {
        archiveUrl = url;
        archiveFile = file;
    }

    public void setListener(TermsListener listener) {
        this.listener = listener;
    }

    public interface TermsListener {
        void onFinished();
        void onArchiveSaved(String url, String archivePath);
        void onError();
    }

}

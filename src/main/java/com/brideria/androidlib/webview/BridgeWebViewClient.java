/*
 * Reports an X5 page's load progress to the BridgeWebView wrapper. onPageStarted and
 * onPageFinished stamp the start and end load times, and onReceivedError passes on the URL that
 * failed. The needClearHistory flag works once per request: set it before a load, and the next
 * onPageFinished clears the history and resets the flag. Every wrapper call is skipped while no
 * wrapper is set.
 */
package com.brideria.androidlib.webview;

import android.graphics.Bitmap;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The X5 web view's client: notes the page's load start and end times and the URL that failed, and
 * clears the history once the page asked to be the first one has loaded.
 */
public class BridgeWebViewClient extends WebViewClient {

    /**
     * Public so that the owner can set it directly before a load. onPageFinished reads it and
     * resets it.
     */
    public boolean needClearHistory;
    private BridgeWebView bridgeWebView;
    private android.webkit.WebViewClient externalWebViewClient;

    /**
     * The bridge needs nothing from the client: page calls come through its JavaScript interface.
     */
    public BridgeWebViewClient(BridgeWebView bridgeWebView, BridgeTiny bridgeTiny) {
        this.bridgeWebView = bridgeWebView;
    }

    /**
     * Lets the wrapper be attached or replaced after construction. While it is null, the callbacks
     * update no load times.
     */
    public void setBridgeWebView(BridgeWebView bridgeWebView) {
        this.bridgeWebView = bridgeWebView;
    }

    /**
     * A system WebView client the app set. X5 reports its pages to this client, not to that one.
     */
    public void setExternalWebViewClient(android.webkit.WebViewClient client) {
        externalWebViewClient = client;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        if (bridgeWebView != null) {
            bridgeWebView.setStartLoadTime();
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        if (needClearHistory) {
            // The flag is reset before clearing, so one request clears the history once, however
            // many pages finish afterwards.
            needClearHistory = false;
            // Clearing after the page has finished leaves the just-loaded page as the only entry,
            // so canGoBack then returns false.
            webView.clearHistory();
        }
        if (bridgeWebView != null) {
            bridgeWebView.setEndLoadTime();
        }
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        if (bridgeWebView != null) {
            bridgeWebView.setFailUrl(failingUrl);
        }
    }
}

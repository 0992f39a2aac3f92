/*
 * Wraps one engine's web view in a FrameLayout so that callers can drive either engine through the
 * same object. The constructor adds the engine's view as the only child, filling the layout, and
 * gives the engine a reference back to this wrapper. Nearly every method forwards straight to the
 * engine. backAction is the one method that decides something: it goes back in the page's history,
 * or else tells the listener to close.
 */
package com.brideria.androidlib.webview;

import android.content.Context;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

/**
 * The view React Native gets: holds one engine's web view and drives it.
 */
public class BridgeWebView extends FrameLayout {

    /**
     * The engine's web view, fixed for the wrapper's whole life. BridgeWebViewPool reads it to
     * tell which engine a pooled wrapper runs on.
     */
    private final IBridgeWebView webView;

    public BridgeWebView(Context context, IBridgeWebView webView) {
        super(context);
        this.webView = webView;
        // MATCH_PARENT in both directions makes the engine's view fill this layout, so sizing the
        // wrapper sizes the page.
        addView(webView.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // This runs after addView, so when the engine receives the reference its view is already a
        // child of this wrapper.
        webView.setBridgeWebViewReference(this);
    }

    /**
     * The pool uses this to match idle views by engine and to reset the page when a view is
     * recycled.
     */
    public IBridgeWebView getBridgeWebView() {
        return webView;
    }

    public void needClearHistory() {
        webView.needClearHistory();
    }

    public void setWebViewListener(WebViewListener listener, Context context) {
        webView.setWebViewListener(listener, context);
    }

    public WebViewListener getWebViewListener() {
        return webView.getWebViewListener();
    }

    public String getUserAgent() {
        return webView.getUserAgent();
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void setH5URL(String url) {
        webView.setH5URL(url);
    }

    public void setStartLoadTime() {
        webView.setStartLoadTime();
    }

    public void setEndLoadTime() {
        webView.setEndLoadTime();
    }

    public void setFailUrl(String url) {
        webView.setFailUrl(url);
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    /**
     * Goes back in the page's history; with none left, the web view asks to be closed.
     */
    public void backAction() {
        // History is checked on every call. With no history left and no listener set, the call
        // does nothing. The listener is looked up again each time, so one set later is the one
        // used.
        if (webView.canGoBack()) {
            webView.goBack();
        } else if (webView.getWebViewListener() != null) {
            webView.getWebViewListener().onClose();
        }
    }

    public void sendMessageToH5(String cmd, String payload) {
        webView.sendMessageToH5(cmd, payload);
    }

    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        webView.evaluateJavascript(script, resultCallback);
    }

    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }
}

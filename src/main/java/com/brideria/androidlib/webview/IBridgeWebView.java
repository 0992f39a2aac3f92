/*
 * Lists what an engine's web view must provide so that BridgeWebView, BridgeWebViewPool and the
 * activity can drive either engine alike. setStartLoadTime, setEndLoadTime and setFailUrl are how
 * load progress reaches the engine. setResult is how the pool hands back a file-chooser result.
 * stopLoading, clearHistory and webViewDestroy are what recycling calls. getView returns the view
 * that BridgeWebView adds as its only child.
 */
package com.brideria.androidlib.webview;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

/**
 * A web view of one engine, as BridgeWebView drives it.
 */
public interface IBridgeWebView {
    void init(Context context);

    WebViewListener getWebViewListener();

    Context getWebViewContext();

    View getView();

    /**
     * The result of the file chooser's camera (20001) or album (20002) screen.
     */
    void setResult(int requestCode, int resultCode, Intent data);

    void sendMessageToH5(String cmd, String payload);

    void setH5URL(String url);

    void setStartLoadTime();

    void setEndLoadTime();

    void webViewDestroy();

    void needClearHistory();

    void reLoadUrl();

    void setFailUrl(String url);

    void evaluateJavascript(String script, ValueCallback<String> resultCallback);

    void loadData(String data, String mimeType, String encoding);

    void setWebChromeClient(WebChromeClient client);

    void setBridgeWebViewReference(BridgeWebView webView);

    boolean canGoBack();

    void goBack();

    void clearCache(boolean includeDiskFiles);

    void clearHistory();

    void stopLoading();

    Context getBridgeContext();

    void reload();

    void loadUrl(String url);

    String getUrl();

    String getUserAgent();

    void addJavascriptInterface(Object object, String name);

    void setWebViewListener(WebViewListener listener, Context context);

    void setWebViewClient(WebViewClient client);
}

/*
 * Keeps idle bridge web views for reuse and routes file-chooser results to the one web view
 * waiting for them. getWebView first looks for an idle view of the requested engine and points its
 * MutableContextWrapper at the new activity. Only when no idle view matches does it build a new
 * engine view on a fresh wrapper. recycleWebView detaches a view, resets its page and points its
 * context back at the application before listing it as idle. setChooserWebView and
 * setChooserResult share the chooserWebView field: one records who opened the chooser, the other
 * hands over the activity result once and then forgets it.
 */
package com.brideria.androidlib.webview;

import android.app.Activity;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands out bridge web views and takes them back for reuse. A pooled web view's context is a
 * MutableContextWrapper, pointed at the activity that takes it.
 */
public class BridgeWebViewPool {

    private static BridgeWebViewPool pool;

    /**
     * Holds views of either engine. A view is in this list only between recycleWebView and the
     * next getWebView call for its engine.
     */
    private final List<BridgeWebView> idleWebViews = new ArrayList<>();
    /**
     * At most one view waits for a chooser result at a time; a later setChooserWebView replaces
     * the earlier one.
     */
    private IBridgeWebView chooserWebView;

    private BridgeWebViewPool() {
    }

    /**
     * The instance is created lazily under a class lock, so concurrent first calls still share one
     * pool.
     */
    public static BridgeWebViewPool getInstance() {
        synchronized (BridgeWebViewPool.class) {
            if (pool == null) {
                pool = new BridgeWebViewPool();
            }
            return pool;
        }
    }

    public BridgeWebView getWebView(Activity activity, WebViewEngine engine) {
        for (BridgeWebView webView : idleWebViews) {
            if (engineOf(webView) == engine) {
                // The list is changed during the loop, but the method returns right after, so the
                // iteration never continues past the change.
                idleWebViews.remove(webView);
                ((MutableContextWrapper) webView.getContext()).setBaseContext(activity);
                return webView;
            }
        }
        // the engine's web view and the BridgeWebView share one wrapper
        MutableContextWrapper context = new MutableContextWrapper(activity);
        // Any engine other than TENCENT gets the system WebView implementation.
        IBridgeWebView webView = engine == WebViewEngine.TENCENT
                ? new TencentBridgeWebViewImpl(context) : new AndroidBridgeWebViewImpl(context);
        return new BridgeWebView(context, webView);
    }

    /**
     * Clears the web view and keeps it for the next getWebView of its engine.
     */
    public void recycleWebView(BridgeWebView webView) {
        // Detaching first keeps a pooled view from still being shown on the screen it left.
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        IBridgeWebView bridgeWebView = webView.getBridgeWebView();
        // Stops loading, blanks the page and drops its history, so the next user of the view sees
        // no trace of the last page.
        bridgeWebView.stopLoading();
        bridgeWebView.loadUrl("about:blank");
        bridgeWebView.clearHistory();
        bridgeWebView.webViewDestroy();
        MutableContextWrapper context = (MutableContextWrapper) webView.getContext();
        // While the view sits idle, its wrapper points at the application rather than at the
        // activity that used it.
        context.setBaseContext(context.getApplicationContext());
        // A recycled view can no longer receive a chooser result, so it stops being the chooser
        // target.
        if (chooserWebView == bridgeWebView) {
            chooserWebView = null;
        }
        idleWebViews.add(webView);
    }

    /**
     * The web view whose file chooser is open gets the chooser's result.
     */
    public void setChooserWebView(IBridgeWebView webView) {
        chooserWebView = webView;
    }

    public void setChooserResult(int requestCode, int resultCode, Intent data) {
        // Only the camera (20001) and album (20002) codes are routed. Any other code leaves the
        // waiting view registered for a later result.
        if (chooserWebView != null && (requestCode == ChooseDialog.REQUEST_CAMERA || requestCode == ChooseDialog.REQUEST_PHOTO)) {
            IBridgeWebView webView = chooserWebView;
            // The target is cleared before setResult, so each chooser result is delivered at most
            // once.
            chooserWebView = null;
            webView.setResult(requestCode, resultCode, data);
        }
    }

    private static WebViewEngine engineOf(BridgeWebView webView) {
        // The engine is inferred from the implementation class; anything that is not the Tencent
        // implementation counts as ANDROID.
        return webView.getBridgeWebView() instanceof TencentBridgeWebViewImpl ? WebViewEngine.TENCENT : WebViewEngine.ANDROID;
    }
}

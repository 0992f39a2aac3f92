/*
 * Gives a test one GaiaWebView built the way React Native builds it, plus the page's end of the
 * bridge. The fields must initialise in order: the app harness, then the manager found by its
 * React name, then the view that manager creates on a themed context. call reaches the bridge
 * object registered on the system WebView and invokes it as the page's script would. page finds
 * that WebView by searching the view tree.
 */
package com.brideria.cloud.BridgeWebview;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brideria.androidlib.webview.BridgeTiny;
import com.brideria.androidlib.webview.BridgeWebView;
import com.brideria.cloud.AppHarness;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

/**
 * A GaiaWebView made by the app's view manager, with the page's side of the bridge.
 */
class GaiaWebViewHarness {
    final AppHarness app = new AppHarness();
    final RNBridgeWebManager manager = app.viewManager("GaiaWebView");
    final BridgeWebView view = manager.createView(app.themedContext());

    /** The system WebView that shows the page (X5 falls back to one under Robolectric). */
    ShadowWebView page() {
        return Shadows.shadowOf(systemWebView(view));
    }

    /** Calls the app as the page's script does. */
    void call(String function, String data, String callbackId) {
        ((BridgeTiny) page().getJavascriptInterface(BridgeTiny.JS_INTERFACE_NAME)).callNative(function, data, callbackId);
        // Idles the main looper so that work the call posted, such as the answer to the page, has
        // run before the test checks it.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /**
     * Searches depth-first in child order and returns the first system WebView found, or null if
     * there is none.
     */
    static WebView systemWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = systemWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

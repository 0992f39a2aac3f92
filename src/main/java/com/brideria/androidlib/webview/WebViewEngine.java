/*
 * Picks the implementation BridgeWebViewPool builds, and is the key it matches idle views by.
 */
package com.brideria.androidlib.webview;

/**
 * The web engine a bridge web view runs on: the system WebView or Tencent's X5.
 */
public enum WebViewEngine {
    ANDROID,
    TENCENT
}

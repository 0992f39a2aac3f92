/*
 * A one-method callback through which the app hands a bridge call's result string back to the
 * page.
 */
package com.brideria.androidlib.webview;

/**
 * Answers a page's bridge call.
 */
public interface CallBackFunction {
    void onCallBack(String data);
}

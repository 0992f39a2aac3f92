/*
 * The app's handler for what the page asks. Methods that take a CallBackFunction answer the page
 * through those callbacks; where two are given, one is for success and one for error. The
 * remaining methods are one-way notices from the web view to the app, such as onClose, which
 * BridgeWebView.backAction calls when no history is left. Only permissionShowSetting has a
 * default, so implementations may leave it out.
 */
package com.brideria.androidlib.webview;

import java.util.List;

/**
 * What the page asks of the app through the bridge, and what the web view tells the app.
 */
public interface WebViewListener {
    void showPDF(String fileName, String filePath, Boolean isShare);

    void permissionShowTips(List<String> deniedPermissionList);

    /**
     * A permission the page needs can no longer be asked for; the app may send the user to settings.
     */
    default void permissionShowSetting(List<String> deniedPermissionList) {
    }

    void onClose();

    void setTitle(String data);

    void cancelTitleRight();

    void closeWebView();

    void commonFuc(String data);

    void openNewWebView(String data);

    void setTitleRight(String data);

    void getUserInfo(int isBase64, CallBackFunction callBackFunction);

    void getUserInfoByProdLine(int isBase64, CallBackFunction callBackFunction);

    void getUserInfoWithBase64(CallBackFunction callBackFunction);

    void rotateScreen(CallBackFunction onSuccess, CallBackFunction onError);

    void setTopBar(int flag, CallBackFunction onSuccess, CallBackFunction onError);

    void startVoiceRecord(CallBackFunction onSuccess, CallBackFunction onError);

    void stopVoiceRecord(String info, CallBackFunction onSuccess, CallBackFunction onError);
}

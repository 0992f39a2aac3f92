/*
 * Connects a web page with the app in both directions. setWebView installs this object as
 * window.GaiaNative. Each callNative moves to the main thread, is logged, and is routed by
 * function name to the WebViewListener, with success and error callbacks that answer the page
 * through window.GaiaBridge.onCallback. evaluate writes every answer, and every onMessage, as a
 * JavaScript call with string arguments and runs it on the main thread.
 */
package com.brideria.androidlib.webview;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brideria.androidlib.log.GaiaWebViewLogManager;

import java.util.Arrays;
import java.util.List;

/**
 * The bridge between the page and the app. The page calls
 * {@code GaiaNative.callNative(functionName, jsonData, callbackId)}; the call reaches the web view's
 * WebViewListener on the main thread, and each answer comes back to the page as
 * {@code GaiaBridge.onCallback(callbackId, "success" | "error", data)}. Messages from the app reach
 * the page as {@code GaiaBridge.onMessage(cmd, payload)}.
 */
public class BridgeTiny {

    /**
     * The page reaches this object as window.GaiaNative.
     */
    public static final String JS_INTERFACE_NAME = "GaiaNative";

    /**
     * The calls that need jsonData parsed (setTitle's listener parses it without a catch); the
     * others hand the page's text on as it came.
     */
    private static final List<String> CALLS_WITH_PARAMS = Arrays.asList("showPDF", "setTitle", "getUserInfo", "getUserInfoByProdLine", "setTopBar");

    /**
     * JavascriptInterface methods run on a WebView background thread, so both the dispatching and
     * the script evaluation go through this main-thread handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BridgeWebView webView;

    /**
     * Must be called before any page call arrives, because dispatch and evaluate use webView
     * without a null check.
     */
    public void setWebView(BridgeWebView webView) {
        this.webView = webView;
        webView.addJavascriptInterface(this, JS_INTERFACE_NAME);
    }

    @JavascriptInterface
    public void callNative(String functionName, String data, String callbackId) {
        mainHandler.post(() -> dispatch(functionName, data, callbackId));
    }

    public void sendMessageToH5(String cmd, String payload) {
        evaluate("onMessage", cmd, payload);
    }

    private void dispatch(String functionName, String data, String callbackId) {
        // Every call is logged, including unknown names and calls made while no listener is set.
        GaiaWebViewLogManager.getInstance().log(webView.getUrl(), functionName);
        WebViewListener listener = webView.getWebViewListener();
        if (listener == null) {
            return;
        }
        JSONObject params;
        try {
            // Null or empty data becomes an empty object, and text that fails to parse becomes
            // null. For example, showPDF with data "abc" receives the error "jsonData is not a
            // JSON object: abc", while setTitleRight with "abc" receives the raw text.
            params = TextUtils.isEmpty(data) ? new JSONObject() : JSON.parseObject(data);
        } catch (RuntimeException e) {
            params = null;
        }
        // Both callbacks carry the page's callbackId, so the page can match each answer to its
        // call; they differ only in the status argument.
        CallBackFunction onSuccess = answer -> evaluate("onCallback", callbackId, "success", answer);
        CallBackFunction onError = answer -> evaluate("onCallback", callbackId, "error", answer);
        if (params == null && CALLS_WITH_PARAMS.contains(functionName)) {
            onError.onCallBack("jsonData is not a JSON object: " + data);
            return;
        }
        // Names not listed here are ignored, so their callbackId never gets an answer. With
        // fastjson, a missing key reads as 0 from getIntValue and as false from getBooleanValue.
        switch (functionName) {
            case "showPDF":
                listener.showPDF(params.getString("fileName"), params.getString("filePath"), params.getBooleanValue("isShare"));
                break;
            case "setTitle":
                listener.setTitle(data);
                break;
            case "setTitleRight":
                listener.setTitleRight(data);
                break;
            case "cancelTitleRight":
                listener.cancelTitleRight();
                break;
            case "closeWebView":
                listener.closeWebView();
                break;
            case "openNewWebView":
                listener.openNewWebView(data);
                break;
            case "commonFuc":
                listener.commonFuc(data);
                break;
            case "getUserInfo":
                listener.getUserInfo(params.getIntValue("isBase64"), onSuccess);
                break;
            case "getUserInfoByProdLine":
                listener.getUserInfoByProdLine(params.getIntValue("isBase64"), onSuccess);
                break;
            case "getUserInfoWithBase64":
                listener.getUserInfoWithBase64(onSuccess);
                break;
            case "rotateScreen":
                listener.rotateScreen(onSuccess, onError);
                break;
            case "setTopBar":
                listener.setTopBar(params.getIntValue("flag"), onSuccess, onError);
                break;
            case "startVoiceRecord":
                listener.startVoiceRecord(onSuccess, onError);
                break;
            case "stopVoiceRecord":
                listener.stopVoiceRecord(data, onSuccess, onError);
                break;
            default:
                break;
        }
    }

    /**
     * Calls GaiaBridge's function in the page with the arguments as JavaScript strings.
     */
    private void evaluate(String function, String... args) {
        // The window.GaiaBridge && guard makes the call a no-op on pages that do not define
        // GaiaBridge.
        StringBuilder script = new StringBuilder("window.GaiaBridge && window.GaiaBridge.").append(function).append('(');
        for (int i = 0; i < args.length; i++) {
            // Each argument is written as a JSON string literal, which quotes and escapes it, and
            // null becomes "". So evaluate("onCallback", "7", "success", null) produces
            // window.GaiaBridge && window.GaiaBridge.onCallback("7","success","").
            script.append(i == 0 ? "" : ",").append(JSON.toJSONString(args[i] == null ? "" : args[i]));
        }
        String js = script.append(')').toString();
        // The script is posted even when already on the main thread, so it runs after the current
        // task. Passing null as the callback discards the script's result.
        mainHandler.post(() -> webView.evaluateJavascript(js, null));
    }
}

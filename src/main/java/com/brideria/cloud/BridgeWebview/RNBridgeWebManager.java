/*
 * React Native view manager exposed as GaiaWebView. createViewInstance takes a BridgeWebView from
 * a shared pool, picking the Android or Tencent X5 engine from the stored webengine preference. It
 * wires the view's bridge callbacks to React Native events, to stored user info and to a
 * record-then-recognize voice feature. The source prop sets cookies for the chosen engine and
 * loads the page, and the userInfo props fill the UserInfo singleton that the H5 getters read.
 * Commands recycle the view or drive back navigation. Voice state (mediaRecorder, audioPath,
 * recognizer and the pending callbacks) lives in fields shared by every view this manager creates,
 * so only one recording can be in progress at a time.
 */
package com.brideria.cloud.BridgeWebview;

import Decoder.BASE64Encoder;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.brideria.androidlib.log.GaiaWebViewLogManager;
import com.brideria.androidlib.log.interfaces.WebLogListener;
import com.brideria.androidlib.permission.PermissionListener;
import com.brideria.androidlib.permission.PermissionUtil;
import com.brideria.androidlib.utils.SPUtil;
import com.brideria.androidlib.webview.BridgeWebView;
import com.brideria.androidlib.webview.BridgeWebViewPool;
import com.brideria.androidlib.webview.CallBackFunction;
import com.brideria.androidlib.webview.WebViewEngine;
import com.brideria.androidlib.webview.WebViewListener;
import com.brideria.cloud.facedetect.CameraConstents;
import com.brideria.cloud.preview.PreviewPdfActivity;
import com.brideria.cloud.snackbar.SnackBarManager;
import com.brideria.cloud.utils.DesUtil;
import com.brideria.cloud.utils.PermissionsCheckUtil;
import com.tencent.cloud.qcloudasrsdk.onesentence.QCloudOneSentenceRecognizer;
import com.tencent.cloud.qcloudasrsdk.onesentence.QCloudOneSentenceRecognizerListener;
import com.tencent.cloud.qcloudasrsdk.onesentence.common.QCloudSourceType;
import com.tencent.cloud.qcloudasrsdk.onesentence.network.QCloudOneSentenceRecognitionParams;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class RNBridgeWebManager extends SimpleViewManager<BridgeWebView> {
    /**
     * Command ids received from JavaScript; only destroy and backAction are published by name in
     * getCommandsMap.
     */
    private static final int destroy = 1;
    private static final int backAction = 2;
    private static final int rightButtonAction = 3;
    private static final int leftButtonAction = 4;
    private static final int logininfo = 2;
    private String audioPath;
    private MediaRecorder mediaRecorder;
    ThemedReactContext mContext;
    /**
     * Engine choice read in createViewInstance: 1 selects the Android WebView and any other value
     * the Tencent engine. loadUrl sets cookies only when the value is 0 or 1.
     */
    int webengine;
    private QCloudOneSentenceRecognizer recognizer;
    /**
     * Callbacks from the latest recognizing stopVoiceRecord call, kept until the recognizer
     * answers asynchronously.
     */
    private CallBackFunction mRecordRecognizeCallback;
    private CallBackFunction mRecordRecognizeErrorCallback;

    @Override
    protected BridgeWebView createViewInstance(ThemedReactContext reactContext) {
        mContext = reactContext;
        // The shared camera type is set to 2 each time a view is created.
        CameraConstents.CameraType = 2;
        // Defaults to 0, the Tencent engine, when the preference was never stored.
        webengine = SPUtil.getInt(mContext, "webengine", 0);
        final BridgeWebView mBridgeWebview = BridgeWebViewPool.getInstance().getWebView(reactContext.getCurrentActivity(),
                webengine == 1 ? WebViewEngine.ANDROID : WebViewEngine.TENCENT);
        Log.e("TAG", "log --> WebView createViewInstance: mBridgeWebview   " + mBridgeWebview.hashCode());
        mBridgeWebview.needClearHistory();

        mBridgeWebview.setWebViewListener(new WebViewListener() {
            @Override
            public void showPDF(String fileName, String filePath, Boolean isShare) {
                Bundle bundle = new Bundle();
                bundle.putString("fileName", fileName);
                bundle.putString("filePath", filePath);
                bundle.putBoolean("isShare", isShare);
                Intent intent = new Intent(reactContext.getCurrentActivity(), PreviewPdfActivity.class);
                intent.putExtras(bundle);
                reactContext.getCurrentActivity().startActivity(intent);

            }

            @Override
            public void permissionShowTips(List<String> deniedPermissionList) {
                // The snackbar tip appears only when the denied list passes the camera-and-storage
                // check; other denials produce no tip.
                if (PermissionsCheckUtil.checkISCameraAndPic(deniedPermissionList)) {
                    SnackBarManager.getInstance()
                            .showPermissionTips(mContext.getCurrentActivity(), "requestCameraAndStorage");
                }
            }

            @Override
            public void onClose() {
                // onClose and closeWebView both emit CLOSE_WEBVIEW with no payload; emit failures
                // are logged and swallowed.
                try {
                    mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("CLOSE_WEBVIEW", null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void setTitle(String data) {
                // data is JSON such as {"title":"Orders"}, and only a non-empty title is forwarded
                // as setWebViewTitle. The parse sits outside the try, so malformed JSON propagates
                // to the caller.
                if (data != null) {
                    JSONObject jsonObject = JSONObject.parseObject(data);
                    String title = jsonObject.getString("title");
                    Log.d("ReactNativeJS", "settitle: title-- " + title);
                    if (title != null && !title.isEmpty()) {
                        try {
                            mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("setWebViewTitle", title);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void cancelTitleRight() {
                try {
                    mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("cancelWebViewTitleRight", "");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void closeWebView() {
                try {
                    mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("CLOSE_WEBVIEW", null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void commonFuc(String data) {
                if (data != null) {
                    try {
                        // The parse only validates the data. The original string, not the parsed
                        // object, is emitted, and invalid JSON is caught so nothing is sent.
                        JSONObject jsonObject = JSONObject.parseObject(data);
                        Log.d("ReactNativeJS", "移动平台---data " + data);
                        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("commonFuc", data);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void openNewWebView(String data) {
                if (data != null) {
                    try {
                        JSONObject jsonObject = JSONObject.parseObject(data);
                        String title = jsonObject.getString("title");
                        String url = jsonObject.getString("url");
                        // The raw data is forwarded only when both url and title are non-empty.
                        // For example, {"title":"A","url":"b"} is sent, while {"title":"A"} is
                        // dropped.
                        if (url != null && !url.isEmpty() && title != null && !title.isEmpty()) {
                            mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("OPEN_NEW_WEBVIEW", data);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void setTitleRight(String data) {
                if (data != null) {
                    try {
                        JSONObject jsonObject = JSONObject.parseObject(data);
                        // Missing title or icon keys become null values in the emitted map.
                        WritableMap param = Arguments.createMap();
                        param.putString("title", jsonObject.getString("title"));
                        param.putString("icon", jsonObject.getString("icon"));
                        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("setWebViewTitleRight", param);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void getUserInfo(int isBase64, CallBackFunction callBackFunction) {
                if (callBackFunction != null) {
                    String loginInfo = UserInfo.getInstance().getLoginInfo();
                    // Every backslash is doubled before returning, so a stored a\b comes back as
                    // a\\b.
                    loginInfo = loginInfo.replaceAll("\\\\", "\\\\\\\\");
                    // When isBase64 is 1, the UTF-8 bytes are returned Base64-encoded, and an
                    // encoding exception returns an empty string instead. Any other value returns
                    // the escaped text.
                    if (isBase64 == 1) {
                        BASE64Encoder base64Encoder = new BASE64Encoder();
                        String base64Str = null;
                        try {
                            base64Str = base64Encoder.encode(loginInfo.getBytes("UTF-8"));
                            callBackFunction.onCallBack(base64Str);
                        } catch (Exception ex) {
                            callBackFunction.onCallBack("");
                        }
                    } else {
                        callBackFunction.onCallBack(loginInfo);
                    }
                }
            }

            @Override
            public void getUserInfoByProdLine(int isBase64, CallBackFunction callBackFunction) {
                if (callBackFunction != null) {
                    // Same escaping and Base64 rules as getUserInfo, applied to the product-line
                    // info.
                    String loginInfo = UserInfo.getInstance().getUserInfoByProdLine();
                    loginInfo = loginInfo.replaceAll("\\\\", "\\\\\\\\");
                    if (isBase64 == 1) {
                        BASE64Encoder base64Encoder = new BASE64Encoder();
                        String base64Str = null;
                        try {
                            base64Str = base64Encoder.encode(loginInfo.getBytes("UTF-8"));
                            callBackFunction.onCallBack(base64Str);
                        } catch (Exception ex) {
                            callBackFunction.onCallBack("");
                        }
                    } else {
                        callBackFunction.onCallBack(loginInfo);
                    }
                }
            }

            @Override
            public void getUserInfoWithBase64(CallBackFunction callBackFunction) {
                // Always Base64. The escaping sits inside the try here, so any failure, including
                // a null login info, yields an empty string.
                if (callBackFunction != null) {
                    try {
                        String loginInfo = UserInfo.getInstance().getLoginInfo();
                        loginInfo = loginInfo.replaceAll("\\\\", "\\\\\\\\");
                        BASE64Encoder base64Encoder = new BASE64Encoder();
                        String base64Str = base64Encoder.encode(loginInfo.getBytes("UTF-8"));
                        callBackFunction.onCallBack(base64Str);
                    } catch (Exception ex) {
                        callBackFunction.onCallBack("");
                    }
                }
            }

            @Override
            public void rotateScreen(CallBackFunction onSuccess, CallBackFunction onError) {
                // Success is reported as soon as the event is emitted; onError is never called.
                mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("rotateScreen", null);
                onSuccess.onCallBack("");
            }

            @Override
            public void setTopBar(int flag, CallBackFunction onSuccess, CallBackFunction onError) {
                // flag is forwarded unchanged as the setTopBar payload, and success is reported
                // right away.
                mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("setTopBar", flag);
                onSuccess.onCallBack("");
            }

            @Override
            public void startVoiceRecord(CallBackFunction onSuccess, CallBackFunction onError) {
                // The recognizer is created before the permission check, so it exists when
                // stopVoiceRecord later asks for recognition.
                initRecognize();
                // 检查录音权限
                PermissionUtil.permissionsCheckAndRequest(mContext.getCurrentActivity(), Arrays.asList(new String[]{"android.permission.RECORD_AUDIO"}), new PermissionListener() {
                    @Override
                    public void onRequestPermissionsResult(Boolean isAllPermissionGranted, Boolean isPermanentDenied, List<String> deniedPermissionList) {
                        // Recording starts only after RECORD_AUDIO is granted; any setup exception
                        // sends its message to onError.
                        if (isAllPermissionGranted) {
                            try {
                                mediaRecorder = new MediaRecorder();
                                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC); // 设置音频源为麦克风
                                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB); // 设置输出格式为AMR_NB
                                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB); // 设置音频编码为AMR_NB
                                // Each recording overwrites the same file in the activity's files
                                // directory; its content is AMR-NB, matching the amr voice format
                                // given to the recognizer.
                                final File recordAudioFile = new File(mContext.getCurrentActivity().getFilesDir(), "recorder.m4a"); // 录音文件保存路径
                                audioPath = recordAudioFile.getAbsolutePath(); // 录音文件路径
                                mediaRecorder.setOutputFile(audioPath); // 设置录音文件路径
                                mediaRecorder.prepare(); // 准备录音
                                mediaRecorder.start(); // 开始录音
                                onSuccess.onCallBack("");
                            } catch (Exception e) {
                                onError.onCallBack(e.getMessage());
                            }
                        } else {
                            onError.onCallBack("permission denied: " + deniedPermissionList);
                        }
                    }
                });
            }


            @Override
            public void stopVoiceRecord(String info, CallBackFunction onSuccess, CallBackFunction onError) {
                try {
                    JSONObject jsonObject = JSONObject.parseObject(info);
                    // 是否识别
                    Boolean isRecognize = jsonObject.getBooleanValue("isRecognize");
                    // Without recognition, the recorder is stopped if present and the caller at
                    // once gets empty recognizeResult and recordFileBase64 fields.
                    if (!isRecognize) {
                        if (mediaRecorder != null) {
                            mediaRecorder.stop();
                            mediaRecorder.release();
                            mediaRecorder = null;
                        }
                        org.json.JSONObject result = new org.json.JSONObject();
                        result.put("recognizeResult", "");
                        result.put("recordFileBase64", "");
                        onSuccess.onCallBack(result.toString());
                        return;
                    }
                    // 保持callback
                    mRecordRecognizeCallback = onSuccess;
                    mRecordRecognizeErrorCallback = onError;
                    // 停止录音
                    mediaRecorder.stop();
                    mediaRecorder.release();
                    mediaRecorder = null;
                    // 获取录音文件
                    File audioFile = new File(audioPath);
                    // 读取录音文件内容
                    FileInputStream fis = new FileInputStream(audioFile);
                    // The buffer is sized by available() and filled with a single read before the
                    // stream is closed.
                    byte[] audioBytes = new byte[fis.available()];
                    fis.read(audioBytes);
                    fis.close();

                    // The filter and number-mode values are passed as given. The audio is sent
                    // inline as bytes, with voice format amr and the 16k_zh-PY engine type.
                    QCloudOneSentenceRecognitionParams param = (QCloudOneSentenceRecognitionParams) QCloudOneSentenceRecognitionParams.defaultRequestParams();
                    param.setFilterDirty(0);
                    param.setFilterModal(0);
                    param.setFilterPunc(1);
                    param.setConvertNumMode(0);
                    param.setData(audioBytes);
                    param.setVoiceFormat("amr");
                    param.setSourceType(QCloudSourceType.QCloudSourceTypeData);
                    param.setEngSerViceType("16k_zh-PY");
                    // recognize returns before the answer arrives; the outcome goes to the
                    // listener set in initRecognize.
                    recognizer.recognize(param);
                } catch (Exception e) {
                    onError.onCallBack(e.getMessage());
                }
            }
        }, mContext);
        // The log callback is set on a process-wide singleton, so each new view replaces it and
        // the latest view supplies the user agent in every WEBLOG event.
        GaiaWebViewLogManager.getInstance().setCallback(new WebLogListener() {
            @Override
            public void onLog(String url, String functionName) {
                WritableMap param = Arguments.createMap();
                param.putString("url", TextUtils.isEmpty(url) ? "" : url);
                param.putString("functionname", TextUtils.isEmpty(functionName) ? "" : functionName);
                param.putString("useragent", TextUtils.isEmpty(mBridgeWebview.getUserAgent()) ? "" : mBridgeWebview.getUserAgent());
                param.putString("engine", webengine == 1 ? "原生" : "X5");
                mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("WEBLOG", param);
            }
        });
        return mBridgeWebview;
    }

    private void initRecognize() {
        // The recognizer is built once from the current activity and the RecognizeInfo
        // credentials, then reused for every recording.
        if (recognizer == null) {
            recognizer = new QCloudOneSentenceRecognizer(mContext.getCurrentActivity(), RecognizeInfo.getInstance().getAppid(),
                    RecognizeInfo.getInstance().getSecretid(), RecognizeInfo.getInstance().getSecretkey());
            recognizer.setCallback(new QCloudOneSentenceRecognizerListener() {
                @Override
                public void recognizeResult(QCloudOneSentenceRecognizer recognizer, String response, Exception error) {
                    try {
                        // The answer is read as Response.Result, so {"Response":{"Result":"hi"}}
                        // yields recognizeResult "hi" with an empty recordFileBase64.
                        org.json.JSONObject jsonObject = new org.json.JSONObject(response);

                        org.json.JSONObject responseObject = jsonObject.getJSONObject("Response");

                        String result = responseObject.getString("Result");
                        org.json.JSONObject resultJSONObject = new org.json.JSONObject();
                        resultJSONObject.put("recognizeResult", result);
                        resultJSONObject.put("recordFileBase64","");
                        mRecordRecognizeCallback.onCallBack(resultJSONObject.toString());
                    } catch (JSONException | RuntimeException e) {
                        e.printStackTrace();
                        // a failed request gives no response, an error response no Result
                        mRecordRecognizeErrorCallback.onCallBack(error != null ? error.getMessage() : e.getMessage());
                    }
                }

                @Override
                public void didStartRecord() {

                }

                @Override
                public void didStopRecord() {

                }
            });
        }
    }

    @ReactProp(name = "source")
    public void loadUrl(BridgeWebView mBridgeWebview, @Nullable ReadableMap source) {
        // A null source does nothing. Cookies are written before the page loads so the first
        // request carries them. Any exception, such as an entry missing a key, is swallowed and
        // skips the rest of this prop.
        if (null != source) {
            try {
                if (source.hasKey("cookie")) {
                    ReadableArray cookieArray = source.getArray("cookie");
                    if (webengine == 0) {
                        setTencentCookies(cookieArray);
                    } else if (webengine == 1) {
                        setAndroidCookies(cookieArray);
                    }
                }

                // The htmlString value is loaded as a URL, then stored on the view together with
                // the load start time.
                if (source.hasKey("htmlString")) { // html
                    String url = source.getString("htmlString");
                    Log.e("hybrid--url==", url);
                    Log.d("TAG", "log --> WebView loadUrl1  " + url);
                    Log.e("TAG", "log --> WebView loadUrl2  " + mBridgeWebview.hashCode());
                    mBridgeWebview.loadUrl(url);
                    // 保存URL 基本信息 URL + h5...
                    mBridgeWebview.setH5URL(url);
                    mBridgeWebview.setStartLoadTime();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * 腾讯浏览器cookies
     *
     * @param cookieArray 需要设置的cookie头参数
     */
    private void setTencentCookies(ReadableArray cookieArray) {
        CookieManager cookieManager = CookieManager.getInstance();
        // A non-empty array first clears all existing cookies, session ones included, so only the
        // given set remains; an empty array leaves the store untouched.
        if (cookieArray.size() > 0) {
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
        }

        for (int i = 0; i < cookieArray.size(); i++) {
            ReadableMap cookieRMap = cookieArray.getMap(i);
            cookieRMap.getString("url");
            String cookieName = cookieRMap.getString("cookieName");
            String cookieValue = cookieRMap.getString("cookieValue");
            String cookieHost = cookieRMap.getString("domain");
            String encryptKey = cookieRMap.getString("encryptKey");
            // Every entry must carry each key read here. ReadableMap getInt and getBoolean throw
            // on a missing key, and that ends the loop in loadUrl.
            int algorithm = cookieRMap.getInt("algorithm");
            Boolean isNeedEncrypt = cookieRMap.getBoolean("isNeedEncrypt");
            // Only algorithm 1 with isNeedEncrypt true transforms the value through DesUtil with
            // encryptKey; otherwise the plain value is stored.
            if (isNeedEncrypt && algorithm == 1) { // 需要加密，并且是DES加密
                DesUtil des = new DesUtil();
                cookieValue = des.encrypt(cookieValue, encryptKey);
            }

            // Empty values are skipped. A cookie sid with value abc on host h is written as
            // sid=abc;domain=h;path=/ and persisted after each entry.
            if (!cookieValue.isEmpty()) {
                cookieManager.setCookie(cookieHost, cookieName + "=" + cookieValue + ";domain=" + cookieHost + ";path=/");
                // Before Lollipop the sync manager persists cookies; from Lollipop on, flush()
                // does.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CookieSyncManager.getInstance().sync();
                } else {
                    cookieManager.flush();
                }
            }

        }
    }

    /**
     * 原生浏览器cookies
     *
     * @param cookieArray 需要设置的cookie头参数
     */
    private void setAndroidCookies(ReadableArray cookieArray) {
        // Same steps as setTencentCookies, applied to the platform android.webkit cookie store.
        android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
        if (cookieArray.size() > 0) {
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
        }

        for (int i = 0; i < cookieArray.size(); i++) {
            ReadableMap cookieRMap = cookieArray.getMap(i);
            cookieRMap.getString("url");
            String cookieName = cookieRMap.getString("cookieName");
            String cookieValue = cookieRMap.getString("cookieValue");
            String cookieHost = cookieRMap.getString("domain");
            String encryptKey = cookieRMap.getString("encryptKey");
            int algorithm = cookieRMap.getInt("algorithm");
            Boolean isNeedEncrypt = cookieRMap.getBoolean("isNeedEncrypt");
            if (isNeedEncrypt && algorithm == 1) { // 需要加密，并且是DES加密
                DesUtil des = new DesUtil();
                cookieValue = des.encrypt(cookieValue, encryptKey);
            }

            if (!cookieValue.isEmpty()) {
                cookieManager.setCookie(cookieHost, cookieName + "=" + cookieValue + ";domain=" + cookieHost + ";path=/");
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    android.webkit.CookieSyncManager.getInstance().sync();
                } else {
                    cookieManager.flush();
                }
            }

        }
    }

    @ReactProp(name = "userInfo")
    public void userInfo(BridgeWebView mBridgeWebview, @Nullable ReadableMap infos) {
        if (null != infos) {
            String userinfo = infos.getString("userinfo");
            // A null value leaves the previously stored login info unchanged.
            if (userinfo != null) {
                UserInfo.getInstance().setLoginInfo(userinfo);
            }
        }
    }

    @ReactProp(name = "userInfoByProdLine")
    public void userInfoByProdLine(BridgeWebView mBridgeWebview, @Nullable ReadableMap infos) {
        if (null != infos) {
            String userInfoByProdLine = infos.getString("userInfoByProdLine");
            // A null value leaves the previously stored product-line info unchanged.
            if (userInfoByProdLine != null) {
                UserInfo.getInstance().setUserInfoByProdLine(userInfoByProdLine);
            }
        }
    }

    @Override
    @Nullable
    public Map<String, Integer> getCommandsMap() {
        // Only these two names are exported. rightButtonAction and leftButtonAction are still
        // handled by receiveCommand when sent by numeric id.
        return MapBuilder.of("destroy", destroy, "backAction", backAction);
    }

    @Override
    public void receiveCommand(@NonNull BridgeWebView root, int commandId, @Nullable ReadableArray args) {
        switch (commandId) {
            case destroy:
                // destroy hands the view back to the shared pool rather than discarding it.
                BridgeWebViewPool.getInstance().recycleWebView(root);
                break;
            case backAction:
                if (root != null) {
                    root.backAction();
                }
                break;
            case rightButtonAction:
                if (root != null) {
                    root.sendMessageToH5("rightButtonAction", "");
                }
                break;
            case leftButtonAction:
                // leftButtonAction goes back while the view has history. Only on its first page
                // does it pass the tap to the H5 page as a leftButtonAction message.
                if (root != null) {
                    if (root.canGoBack()) {
                        root.backAction();
                    } else {
                        root.sendMessageToH5("leftButtonAction", "");
                    }
                }
            default:
                break;
        }
    }


    @Override
    public String getName() {
        // Name JavaScript uses to render this view and send it commands.
        return "GaiaWebView";
    }

}

/*
 * Hosts a React Native native view that wraps a Tencent X5 WebView, and the page inside it drives
 * voice recording and audio playback through a JavaScript bridge object. React sets the page
 * through the source prop and sends numbered commands for teardown, back navigation and playback
 * control. The page asks the bridge to record microphone audio into one app-private file, which is
 * read, Base64-encoded on a worker thread and returned to the page, and the file is then deleted.
 * Playback of a remote clip uses one shared MediaPlayer and the isPlaying flag, which both the
 * bridge and the manager's own methods read and change. Results reach the page by evaluating named
 * global functions, and because the manager keeps single fields for view, context, recorder and
 * player, each new view instance replaces the previous one's.
 */
package com.brideria.cloud.BridgeWebview;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.brideria.androidlib.permission.PermissionListener;
import com.brideria.androidlib.permission.PermissionUtil;
import com.google.gson.Gson;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RektecAIWebManager extends SimpleViewManager<WebView> {


    private String TAG = "RektecAIWebView";


    /**
     * The most recently created view and its context, assigned in createViewInstance and used by
     * every bridge callback to reach the page and the current activity.
     */
    WebView mWebView;
    ThemedReactContext mContext;

    /**
     * Non-null from the start of a recording until stopVoiceAssistantRecord releases it and sets
     * it back to null.
     */
    MediaRecorder mediaRecorder;

    private MediaPlayer mediaPlayer;
    /**
     * Becomes true only when a prepared clip starts or a paused clip resumes; pause, stop and the
     * toggle command use it to choose what to do.
     */
    private boolean isPlaying;

    /**
     * Absolute path of recorder.m4a in the activity's files directory; every recording writes this
     * same file, and encodeAudio reads it and deletes it afterwards.
     */
    String audioPath;

    /**
     * Command ids, which must match the numbers that receiveCommand switches on.
     */
    private static final int destroy = 1;
    private static final int backAction = 2;

    private static final int logininfo = 2;

    /**
     * Ids that receiveCommand handles to toggle or stop playback.
     */
    private static final int pauseOrRestartAiVoice = 5;
    private static final int stopAiVoice = 6;

    /**
     * JSON of the last played clip's key, for example {"key":"a1"}, kept so that a stop from the
     * React side sends the page the same completion argument.
     */
    private String aiVoiceCompletedParams;

    @NonNull
    @Override
    protected WebView createViewInstance(@NonNull ThemedReactContext reactContext) {
         mContext = reactContext;
        mWebView = new WebView(mContext);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setGeolocationEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setUseWideViewPort(true);
        // Remote debugging of page content is switched on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((reactContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // Exposes the bridge to the page as the global object XrmVoiceData, whose annotated
        // methods the page calls by name.
        mWebView.addJavascriptInterface(new XrmVoiceData(), "XrmVoiceData");
        // 设置 WebViewClient
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);

            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }


            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
            }

            // Any certificate error stops the load instead of proceeding.
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // 取消加载页面。
                sslErrorHandler.cancel();
            }


            // Every navigation is loaded in this same view, and returning true marks it as handled
            // so no other app opens the link.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webView.loadUrl(request.getUrl().toString());
                } else {
                    webView.loadUrl(request.toString());
                }
                return true;
            }
        });



        return mWebView;
    }

    /**
     * Only the htmlString key is read, and its value is passed to loadUrl, so it is loaded as a
     * URL; a null map or one without that key leaves the page unchanged.
     */
    @ReactProp(name = "source")
    public void loadUrl(WebView view, @Nullable ReadableMap source) {
        if (source != null && source.hasKey("htmlString")) {
            view.loadUrl(source.getString("htmlString"));
        }
    }


    @Override
    @Nullable
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of(
                "destroy",destroy,
                "backAction",backAction
        );
    }

    /**
     * backAction first walks the page history; only when there is nothing to go back to does it
     * emit CLOSE_WEBVIEW with false, so the JS side can close the screen.
     */
    @Override
    public void receiveCommand(@NonNull WebView root, int commandId, @Nullable ReadableArray args) {
        switch (commandId) {
            case destroy:
                root.destroy();
                break;
            case backAction:
                if (root.canGoBack()) {
                    root.goBack();
                }else{
                    mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("CLOSE_WEBVIEW", false);
                }
                break;
            case pauseOrRestartAiVoice:
                // One command toggles: a playing clip is paused, and a paused one is resumed.
                if (isPlaying) {
                    pauseAiVoice();
                }else{
                    restartAiVoice();
                }
                break;
            case stopAiVoice:
                stopAiVoice();
                break;

            default:break;

        }
    }

    /**
     * Stops the clip if it is playing, releases the player, clears the field and then always calls
     * onPlayAiVoiceCompleted on the page, even when nothing was playing; before any playAiVoice
     * the argument is null, so the page receives onPlayAiVoiceCompleted(null).
     */
    public void stopAiVoice() {

        try {

            if (mediaPlayer != null) {
                if (isPlaying) {
                    isPlaying = false;
                    mediaPlayer.stop();
                }

                mediaPlayer.release();

            }
        }catch (Throwable t){
            isPlaying = false;

            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        }
        mediaPlayer = null;

        mWebView.evaluateJavascript("onPlayAiVoiceCompleted("+aiVoiceCompletedParams+")",null);
    }

    /**
     * Pauses only a clip that is currently playing; if pausing throws, the player is released and
     * the flag cleared.
     */
    public void pauseAiVoice() {

        try {

            if (mediaPlayer == null || !isPlaying) {
                return;
            }

            isPlaying = false;
            mediaPlayer.pause();

        }catch (Throwable t){
            isPlaying = false;

            if (mediaPlayer != null) {
                mediaPlayer.release();
            }

        }

    }

    /**
     * Resumes a paused clip; it does nothing when there is no player or the clip is already
     * playing, and it releases the player if starting fails.
     */
    public void restartAiVoice() {

        try {

            if(mediaPlayer == null || isPlaying){
                return;
            }

            isPlaying = true;
            mediaPlayer.start();

        }catch (Throwable t){
            isPlaying = false;

            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        }

    }

    /**
     * Reads the whole recording into memory in 1024-byte chunks on a new thread and encodes it
     * with Base64.DEFAULT, which inserts line breaks; the data URI is then handed to
     * onAppVoiceAssistantSoundInfo on the page.
     */
    public void encodeAudio(WebView webView){

        new Thread(() -> {
            // If the file cannot be read, this stays empty and the page still receives the call
            // with only the data URI prefix.
            String audioEncoded = "";
            try {
                File file = new File(audioPath);
                ByteArrayOutputStream bos = new ByteArrayOutputStream(); //建立byte数组
                FileInputStream in = new FileInputStream(file); // 打开文件
                byte[] fin = new byte[1024];
                int read;
                while (-1 != (read = in.read(fin))){ //将文件读入buffer中
                    bos.write(fin, 0, read);
                }
                in.close();
                audioEncoded = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
            }catch (Throwable e){
                e.printStackTrace();
            }


            RecordInfo recordInfo = new RecordInfo();
            recordInfo.audioBase64 = "data:audio/mpeg;base64," + audioEncoded;

            if(webView!=null)
                webView.post(() -> {
                    Log.d(TAG,"onAppVoiceAssistantSoundInfo("+new Gson().toJson(recordInfo)+")");
                    // The recording is deleted only after the page call returns, so the file
                    // exists until the page has been given its contents.
                    webView.evaluateJavascript("onAppVoiceAssistantSoundInfo("+new Gson().toJson(recordInfo)+")", value -> {
                        File file = new File(audioPath);
                        if(file.exists()){
                            file.delete();
                        }
                    });

                });

        }).start();

    }


    @NonNull
    @Override
    public String getName() {
        return "RektecAIWebView";
    }


    /**
     * Its annotated methods are called by page script, and they share the recorder, player and
     * flag fields of the enclosing manager.
     */
    class XrmVoiceData  {

        private XrmVoiceData() {}

        /**
         * Ignores its argument and forwards {"hasAnimation":true} without isLongPressed, so the V2
         * path treats the request as a long press.
         */
        @JavascriptInterface
        public void startVoiceAssistantRecord(String params){
            Log.i(TAG, "Record【startVoiceAssistantRecord】");

            Map<String,Object> recorderParams =  new HashMap<>();
            recorderParams.put("hasAnimation", true);

            // 调用 startVoiceAssistantRecordV2 方法，传递 JSON 字符串作为参数
            startVoiceAssistantRecordV2(new Gson().toJson(recorderParams));

        }
        @JavascriptInterface
        public void startVoiceAssistantRecordV2(String params) {

            Log.i(TAG, "Record【startVoiceAssistantRecordV2】");

            // An empty argument returns without any callback, so the page gets no
            // onAppCanStartRecordInfo answer.
            if (TextUtils.isEmpty(params)) {
                return;
            }

            boolean hasAnimation = false;
            boolean isLongPressed = true;
            // If parsing fails or a key is missing, the defaults hold; a missing isLongPressed
            // makes the unboxing throw, which is caught here, so it stays true.
            try {
                JSONObject jsonObject = JSON.parseObject(params);
                hasAnimation = jsonObject.getBooleanValue("hasAnimation");//没有用
                isLongPressed = jsonObject.getBoolean("isLongPressed");//是否长按录音
            }catch (Throwable throwable){}

            boolean finalIsLongPressed = isLongPressed;

            // There are two permission steps: the first only checks, and decides canStart, which
            // is true for a tap or for a long press when the permission was already held; the
            // second requests it. Example: a long press without permission gives canStart false,
            // and if the user then grants it the page receives 'LongPressAllow' and no recording
            // starts, so the user has to press again.
            PermissionUtil.permissionsCheck(mContext.getCurrentActivity(), Arrays.asList(Manifest.permission.RECORD_AUDIO), new PermissionListener() {
                        @Override
                        public void onRequestPermissionsResult(Boolean allPermissionsGranted, Boolean userHasCheckNextTime, List<String> permisionCheckResult) {
                            boolean canStart = false;
                            if(!finalIsLongPressed || allPermissionsGranted){
                                canStart = true;
                            }

                            boolean finalCanStart = canStart;
                            PermissionUtil.permissionsCheckAndRequest(mContext.getCurrentActivity(), Arrays.asList(Manifest.permission.RECORD_AUDIO), new PermissionListener() {
                                        @Override
                                        public void onRequestPermissionsResult(Boolean allPermissionsGranted, Boolean userHasCheckNextTime, List<String> permisionCheckResult) {
                                            if (allPermissionsGranted) {

                                                //点击的录音,或者长按的录音且该用户有常按权限
                                                if(finalCanStart) {
                                                    // The page is told 'true' before the recorder is set
                                                    // up, so a setup failure below still follows a
                                                    // 'true' answer.
                                                    UiThreadUtil.runOnUiThread(() -> mWebView.evaluateJavascript("onAppCanStartRecordInfo('true')", null));

                                                    try {

                                                        mediaRecorder = new MediaRecorder();
                                                        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                                                        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                                                        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                                                        // Every recording overwrites the same recorder.m4a
                                                        // file.
                                                        File outputFile = new File(mContext.getCurrentActivity().getFilesDir(), "recorder.m4a");
                                                        audioPath = outputFile.getAbsolutePath();
                                                        mediaRecorder.setOutputFile(audioPath);

                                                        mediaRecorder.prepare();
                                                        mediaRecorder.start();

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        mediaRecorder.release();
                                                    }

                                                }else{
                                                    UiThreadUtil.runOnUiThread(() -> mWebView.evaluateJavascript("onAppCanStartRecordInfo('LongPressAllow')", null));
                                                }

                                            } else {
                                                UiThreadUtil.runOnUiThread(() -> mWebView.evaluateJavascript("onAppCanStartRecordInfo('false')", null));
                                            }
                                        }
                                    }
                            );
                        }
                    }
            );


        }

        @JavascriptInterface
        public void stopVoiceAssistantRecord(){
            Log.i(TAG, "Record【stopVoiceAssistantRecord】");
            // no recording started (permission denied) or it was already stopped
            if (mediaRecorder == null) {
                return;
            }
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // the recording failed to start or holds no audio yet; the page still gets an answer
                e.printStackTrace();
            }
            // The recorder is released even when stop threw, and the field is cleared so that a
            // second stop call returns early.
            mediaRecorder.release();
            mediaRecorder = null;

            // The file written by the recorder is now sent to the page through encodeAudio.
            encodeAudio(mWebView);

        }

        /**
         * Any previous player is stopped and released first, even when the new argument turns out
         * to be empty. The argument is JSON with url and key, the clip is prepared asynchronously,
         * and playback begins only in the prepared listener.
         */
        @JavascriptInterface
        public void playAiVoice(String param){
            Log.i(TAG, "Ai player【playAiVoice】");
            if (mediaPlayer != null) {
                if (isPlaying) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                isPlaying = false;
            }


            // 检查 param 是否为空
            if(TextUtils.isEmpty(param)){
                return;
            }

            try {
                JSONObject jsonObject = JSON.parseObject(param);
                String mediaUrl = jsonObject.getString("url");
                String key = jsonObject.getString("key");

                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(mediaUrl);
                mediaPlayer.prepareAsync();
                // isPlaying turns true only here, so pause or toggle calls made during preparation
                // find the flag false.
                mediaPlayer.setOnPreparedListener(mp -> {
                    isPlaying = true;
                    mp.start();
                });

                Map<String,Object> completedParams = new HashMap<>();
                completedParams.put("key",key);
                String params = new Gson().toJson(completedParams);

                aiVoiceCompletedParams = params;

                // When a clip ends on its own, the player is released and the page gets
                // onPlayAiVoiceCompleted with the clip's key, on the UI thread.
                mediaPlayer.setOnCompletionListener(mp -> {

                    isPlaying = false;

                    if (mp != null) {
                        mp.release();
                    }


                    UiThreadUtil.runOnUiThread(() -> {
                        // 发送 JSON 字符串到 JavaScript
                        mWebView.evaluateJavascript("onPlayAiVoiceCompleted("+params+")", null);
                    });

                });
            }catch (Throwable t){t.printStackTrace();}

        }

        /**
         * Stops and releases the player like the manager's stopAiVoice, but it does not call
         * onPlayAiVoiceCompleted on the page.
         */
        @JavascriptInterface
        public void stopAiVoice(String param){

            Log.d(TAG,"Ai stop stopAiVoice()");

            try {

                if (mediaPlayer != null) {
                        if (isPlaying) {
                            isPlaying = false;
                            mediaPlayer.stop();
                        }

                        mediaPlayer.release();

                }
            }catch (Throwable t){
                isPlaying = false;

                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
            }
            mediaPlayer = null;

        }

        @JavascriptInterface
        public void pauseAiVoice(String param){

            Log.d(TAG,"Ai pause pauseAiVoice()");
            try {

                if (mediaPlayer == null || !isPlaying) {
                    return;
                }

                isPlaying = false;
                mediaPlayer.pause();

            }catch (Throwable t){
                isPlaying = false;

                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }

            }

        }

        @JavascriptInterface
        public void restartAiVoice(String param){

            Log.d(TAG,"Ai restart restartAiVoice()");
            try {

                if(mediaPlayer == null || isPlaying){
                    return;
                }

                isPlaying = true;
                mediaPlayer.start();

            }catch (Throwable t){
                isPlaying = false;

                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
            }

        }

    }
}

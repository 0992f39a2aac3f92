/*
 * Runs a bridge-enabled web view on the Tencent smtt WebView and implements IBridgeWebView over
 * it. init configures the settings, clears the cache and history, creates one BridgeTiny that is
 * shared with a BridgeWebViewClient, and installs a chrome client for file choosing and location
 * prompts; downloads go to WebViewFileDownloader. A file choice takes several steps: the chrome
 * client stores the page's callback, openPicture asks for the camera permission and shows a
 * ChooseDialog, and the host Activity later passes its result to setResult, which answers the
 * stored callback once and clears it. Clients set from outside are chained into mClient rather
 * than replacing it, and setBridgeWebViewReference must be called so both bridge parts can reach
 * the outer BridgeWebView.
 */
package com.brideria.androidlib.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebViewClient;

import com.brideria.androidlib.permission.PermissionListener;
import com.brideria.androidlib.permission.PermissionUtil;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * 腾讯内核
 */
@SuppressLint("SetJavaScriptEnabled")
public class TencentBridgeWebViewImpl extends WebView implements IBridgeWebView {
    private String TAG = TencentBridgeWebViewImpl.class.getSimpleName();

    /**
     * Set only by setWebViewListener and cleared by webViewDestroy; it is separate from mContext,
     * which comes from the constructor.
     */
    private Context webViewContext;
    /**
     * May be a MutableContextWrapper, so code that needs the real Activity or base context unwraps
     * it first.
     */
    private Context mContext;
    private String h5Url;
    /**
     * reLoadUrl loads whatever is stored here, which stays null until setFailUrl is called.
     */
    private String failUrl;
    private BridgeTiny bridgeTiny;
    private long startLoadTime;
    private long endLoadTime;
    private BridgeWebViewClient mClient;
    /**
     * Single-Uri file callback from the openFileChooser overloads; setResult answers it below
     * Lollipop and then nulls it.
     */
    private ValueCallback mUploadMessage;
    /**
     * Uri-array callback from onShowFileChooser; setResult answers it on Lollipop and later, and
     * openPicture answers it with null on denial.
     */
    private ValueCallback<Uri[]> uploadMessage;
    /**
     * setResult acts only on these two request codes; results with any other code are ignored and
     * the pending callback stays set.
     */
    private final static int REQUEST_CAMERA = 20001;
    private final static int REQUEST_PHOTO = 20002;
    private ChooseDialog dialog;
    private WebViewListener mWebViewListener;

    public TencentBridgeWebViewImpl(Context context) {
        super(context);
        mContext = context;
        // init runs after the engine's super constructor, so every constructor ends with the same
        // settings, bridge and clients.
        init(context);
    }

    public TencentBridgeWebViewImpl(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
        init(context);
    }

    public TencentBridgeWebViewImpl(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        mContext = context;
        init(context);
    }

    @Override
    public void init(Context context) {
        this.mContext = context;
        // App-private "database" directory, used here only as the geolocation database path.
        String cacheDirPath = context.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        WebSettings webSetting = getSettings();
        webSetting.setDomStorageEnabled(true);//当应用使用DOM storage时，确保正确保存数据。默认值是false。
        webSetting.setJavaScriptEnabled(true);//支持js
        // Together with clearCache(true) below, every page is fetched from the network and nothing
        // stale from earlier sessions is shown.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);//设置缓存模式。一共有四种模式，LOAD_CACHE_ONLY不使用网络，只读取本地缓存数据。默认LOAD_DEFAULT本地没缓存时 从网络获取,LOAD_NO_CACHE完全不使用缓存,只从网络获取数据,LOAD_CACHE_ELSE_NETWORK本地有缓存就使用，即使已经过期。
        webSetting.setGeolocationEnabled(true);//启用或禁用地理定位
        webSetting.setDatabaseEnabled(true);
        webSetting.setGeolocationDatabasePath(cacheDirPath);
        webSetting.setDefaultTextEncodingName("UTF-8");//设置编码格式
        webSetting.setAllowContentAccess(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setLoadsImagesAutomatically(true);//自动加载图片
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);//Android 5.0开始，WebView默认不允许加载Http与Https混合内容
        }
        clearCache(true);//清除历史缓存记录
        clearHistory();//清除历史记录
        requestFocus();
        // The bridge must exist before the client, because the client is built around it and both
        // must share one instance for messages to match.
        bridgeTiny = new BridgeTiny();
        mClient = new BridgeWebViewClient(null, bridgeTiny);
        // createWebChromeClient returns an smtt WebChromeClient, so this resolves to the engine's
        // overload and not to the empty platform-typed override further down.
        setWebChromeClient(createWebChromeClient());
        // Calls super directly because this class's setWebViewClient only chains clients into
        // mClient and would never install mClient itself.
        super.setWebViewClient(mClient);
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // 交给系统下载管理器处理
                String cookies = CookieManager.getInstance().getCookie(url);
                Context ctx = mContext;
                if (ctx instanceof MutableContextWrapper) {
                    ctx = ((MutableContextWrapper) ctx).getBaseContext();
                }
                WebViewFileDownloader.download(ctx, url, cookies, userAgent, contentDisposition, mimetype);
            }
        });

    }

    private WebChromeClient createWebChromeClient() {
        return new WebChromeClient() {
            // Returning true tells the engine the callback will be answered later, by setResult or
            // on permission denial.
            @SuppressLint("NewApi")
            @Override
            public boolean onShowFileChooser(WebView web, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                uploadMessage = filePathCallback;
                openPicture();
                return true;
            }

            // Older engines call these openFileChooser overloads instead; all of them store the
            // single-Uri callback.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                mUploadMessage = valueCallback;
                openPicture();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                mUploadMessage = valueCallback;
                openPicture();
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                mUploadMessage = valueCallback;
                openPicture();
            }

            // Asks the user for each request. The third invoke argument, false, does not keep the
            // decision, and setCancelable(false) ensures one of the two buttons always answers the
            // callback.
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissionsCallback callback) {
                // the user decides for each origin
                new AlertDialog.Builder(getContext())
                        .setMessage(origin + " 请求获取您的位置")
                        .setPositiveButton("允许", (d, which) -> callback.invoke(origin, true, false))
                        .setNegativeButton("拒绝", (d, which) -> callback.invoke(origin, false, false))
                        .setCancelable(false)
                        .show();
            }
        };
    }

    // 申请相机权限后打开选择对话框
    private void openPicture() {
        // Precondition: the context, after removing any MutableContextWrapper, must be an
        // Activity, or this cast throws ClassCastException.
        Context context = getContext();
        final Activity activity = (Activity) (context instanceof MutableContextWrapper
                ? ((MutableContextWrapper) context).getBaseContext() : context);
        List<String> permissions = Arrays.asList(Manifest.permission.CAMERA);
        PermissionUtil.permissionsCheckAndRequest(activity, permissions, new PermissionListener() {
            @Override
            public void onRequestPermissionsResult(Boolean granted, Boolean permanentlyDenied, List<String> denied) {
                // On grant this view is registered with the pool as the chooser, and the dialog
                // gets the Uri-array callback; a new dialog replaces the field each time.
                if (granted) {
                    BridgeWebViewPool.getInstance().setChooserWebView(TencentBridgeWebViewImpl.this);
                    dialog = new ChooseDialog(activity, uploadMessage);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } else if (permanentlyDenied) {
                    if (mWebViewListener != null) {
                        mWebViewListener.permissionShowSetting(denied);
                    }
                }
                // Answering null on denial releases the page's file input so it can be used again.
                if (!granted && uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
            }

            @Override
            public void shoudShowTips(List<String> list) {
                if (mWebViewListener != null) {
                    mWebViewListener.permissionShowTips(list);
                }
            }
        });
    }


    @Override
    public WebViewListener getWebViewListener() {
        return mWebViewListener;
    }

    @Override
    public Context getWebViewContext() {
        return webViewContext;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setResult(int requestCode, int resultCode, Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == REQUEST_PHOTO) {
                if (null == uploadMessage) return;
                uploadMessage.onReceiveValue(data != null && resultCode == Activity.RESULT_OK
                        ? new Uri[]{data.getData()} : null);
                uploadMessage = null;
            } else if (requestCode == REQUEST_CAMERA) {
                if (null != data && !TextUtils.isEmpty(data.getStringExtra("imagePath"))) {
                    File file = new File(data.getStringExtra("imagePath"));
                    if (file.exists()) {
                        uploadMessage.onReceiveValue(new Uri[]{Uri.fromFile(file)});
                    } else {
                        uploadMessage.onReceiveValue(null);
                    }
                } else {
                    uploadMessage.onReceiveValue(null);
                }
                uploadMessage = null;
            }
        } else {
            if (requestCode == REQUEST_PHOTO) {
                if (null == mUploadMessage) return;
                Uri result = data != null && resultCode == Activity.RESULT_OK ? data.getData() : null;
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            } else if (requestCode == REQUEST_CAMERA) {
                if (null != data && !TextUtils.isEmpty(data.getStringExtra("imagePath"))) {
                    File file = new File(data.getStringExtra("imagePath"));
                    if (file.exists()) {
                        mUploadMessage.onReceiveValue(Uri.fromFile(file));
                    } else {
                        mUploadMessage.onReceiveValue(null);
                    }
                } else {
                    mUploadMessage.onReceiveValue(null);
                }
                mUploadMessage = null;
            }
        }
    }

    @Override
    public void sendMessageToH5(String cmd, String payload) {
        if (bridgeTiny != null)
            bridgeTiny.sendMessageToH5(cmd, payload);
    }

    private void sendLog() {
    }

    @Override
    public void setH5URL(String url) {
        h5Url = url;
    }

    @Override
    public void setStartLoadTime() {
        startLoadTime = System.currentTimeMillis();
    }

    @Override
    public void setEndLoadTime() {
        endLoadTime = System.currentTimeMillis();
        sendLog();
    }

    @Override
    public void webViewDestroy() {
        // Resets only the per-page state and the listener's context; the engine view itself stays
        // alive.
        h5Url = "";
        startLoadTime = 0;
        endLoadTime = 0;
        webViewContext = null;
    }

    @Override
    public void needClearHistory() {
        // Only raises the client's flag; nothing happens if mClient is null.
        if (mClient != null)
            mClient.needClearHistory = true;
    }

    @Override
    public void reLoadUrl() {
        // Raises the flag before loading so the client sees it for this load of the fail page.
        needClearHistory();
        super.loadUrl(failUrl);
    }

    @Override
    public void setFailUrl(String url) {
        failUrl = url;
    }

    @Override
    public void evaluateJavascript(String script, final android.webkit.ValueCallback<String> resultCallback) {
        // From KitKat on, the engine's callback is wrapped to feed the platform callback. Earlier,
        // a javascript: URL is loaded, no result can be read, and the callback gets null at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            super.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if (resultCallback != null) {
                        resultCallback.onReceiveValue(value);
                    }
                }
            });
        } else {
            loadUrl("javascript:" + script);
            if (resultCallback != null) {
                resultCallback.onReceiveValue(null);
            }
        }
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        super.loadData(data, mimeType, encoding);
    }

    /**
     * Platform-typed chrome clients passed here are dropped, so the smtt chrome client installed
     * by init stays in effect.
     */
    @Override
    public void setWebChromeClient(android.webkit.WebChromeClient client) {
    }

    @Override
    public void setBridgeWebViewReference(BridgeWebView webView) {
        // Both the bridge, which sends messages, and the client, which receives them, need the
        // outer BridgeWebView.
        if (bridgeTiny != null)
            bridgeTiny.setWebView(webView);//发送桥接消息的时候用
        if (mClient != null)
            mClient.setBridgeWebView(webView);
    }

    @Override
    public boolean canGoBack() {
        return super.canGoBack();
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        super.clearCache(includeDiskFiles);
    }

    @Override
    public void clearHistory() {
        super.clearHistory();
    }

    @Override
    public void stopLoading() {
        super.stopLoading();
    }

    @Override
    public Context getBridgeContext() {
        // Returns the view's own context, which may be a MutableContextWrapper, unlike
        // getWebViewContext.
        return super.getContext();
    }

    @Override
    public void reload() {
        super.reload();
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    @Override
    public String getUserAgent() {
        return getSettings().getUserAgentString();
    }

    @Override
    public void setWebViewListener(WebViewListener listener, Context context) {
        mWebViewListener = listener;
        webViewContext = context;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // Chains the caller's client inside mClient so bridge handling keeps running; calls made
        // while mClient is null are dropped.
        if (mClient != null) {
            mClient.setExternalWebViewClient(client);
        }
    }

    public BridgeTiny getBridgeTiny() {
        return bridgeTiny;
    }
}

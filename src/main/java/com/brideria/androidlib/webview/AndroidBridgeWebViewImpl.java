/*
 * Implements IBridgeWebView with the system WebView. The constructor calls init, which sets up the
 * web settings and installs this class's own chrome and page clients. The page client forwards
 * page start and finish to any client given through setWebViewClient. A page's file chooser runs
 * through openPicture, the camera permission and ChooseDialog, and setResult later answers the
 * chooser with the picked or captured file. setBridgeWebViewReference must run before any page
 * loads: the page client calls the bridge view, and the page reaches the app only through the
 * BridgeTiny object that call installs.
 */
package com.brideria.androidlib.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brideria.androidlib.permission.PermissionListener;
import com.brideria.androidlib.permission.PermissionUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * 系统内核: the bridge web view on the system WebView.
 */
@SuppressLint("SetJavaScriptEnabled")
public class AndroidBridgeWebViewImpl extends WebView implements IBridgeWebView {

    private Context webViewContext;
    private String h5Url;
    private String failUrl;
    private long startLoadTime;
    private long endLoadTime;
    private boolean needClearHistory;
    private BridgeTiny bridgeTiny;
    private BridgeWebView bridgeWebView;
    private WebViewClient externalWebViewClient;
    private ValueCallback<Uri[]> uploadMessage;
    private WebViewListener mWebViewListener;

    public AndroidBridgeWebViewImpl(Context context) {
        // init runs here, so every instance is configured before anyone else can use it.
        super(context);
        init(context);
    }

    @Override
    public void init(Context context) {
        WebSettings webSetting = getSettings();
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        // Together with clearCache(true) below, which also deletes the disk cache, pages are
        // always loaded fresh.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setGeolocationEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDefaultTextEncodingName("UTF-8");
        webSetting.setAllowContentAccess(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setBlockNetworkImage(false);
        webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        clearCache(true);
        clearHistory();
        requestFocus();
        // The bridge exists from here on, but it reaches the page only after
        // setBridgeWebViewReference adds it as a JavaScript interface.
        bridgeTiny = new BridgeTiny();
        // Chrome client: the WebView calls it when a page asks for a file chooser.
        super.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
                // Returning true commits this view to answering filePathCallback later, either
                // through setResult or with null when the permission is refused.
                uploadMessage = filePathCallback;
                openPicture();
                return true;
            }
        });
        // super is required because this class overrides setWebViewClient to store an external
        // client only. The internal client set here does the forwarding to that external client.
        super.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // bridgeWebView is used without a null check, so it must be set before the first
                // page starts.
                bridgeWebView.setStartLoadTime();
                if (externalWebViewClient != null) {
                    externalWebViewClient.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The flag is one-shot. After reLoadUrl, the reloaded page drops the history
                // behind it, so back navigation does not return to the failed page.
                if (needClearHistory) {
                    needClearHistory = false;
                    view.clearHistory();
                }
                bridgeWebView.setEndLoadTime();
                if (externalWebViewClient != null) {
                    externalWebViewClient.onPageFinished(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The URL that last failed to load is remembered for reLoadUrl.
                failUrl = failingUrl;
            }
        });
        // getContext() must be a MutableContextWrapper here, because the download runs with its
        // base context, along with the cookies the WebView holds for that URL.
        setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) ->
                WebViewFileDownloader.download(((MutableContextWrapper) getContext()).getBaseContext(), url,
                        CookieManager.getInstance().getCookie(url), userAgent, contentDisposition, mimetype));
    }

    // 申请相机权限后打开选择对话框
    private void openPicture() {
        // Accepts either a MutableContextWrapper around an Activity or an Activity itself, since
        // the permission request needs an Activity.
        Context context = getContext();
        Activity activity = (Activity) (context instanceof MutableContextWrapper
                ? ((MutableContextWrapper) context).getBaseContext() : context);
        List<String> permissions = Arrays.asList(Manifest.permission.CAMERA);
        PermissionUtil.permissionsCheckAndRequest(activity, permissions, new PermissionListener() {
            @Override
            public void onRequestPermissionsResult(Boolean granted, Boolean permanentlyDenied, List<String> denied) {
                // When granted, the view registers with the pool as the chooser's web view before
                // the dialog opens, and the dialog receives the pending chooser callback.
                if (granted) {
                    BridgeWebViewPool.getInstance().setChooserWebView(AndroidBridgeWebViewImpl.this);
                    ChooseDialog dialog = new ChooseDialog(activity, uploadMessage);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } else if (permanentlyDenied && mWebViewListener != null) {
                    mWebViewListener.permissionShowSetting(denied);
                }
                // A refusal answers the chooser with null and drops it, so the page's file input
                // is released and can open again.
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

    /**
     * Routes activity results to a pending file chooser. A gallery pick needs RESULT_OK and data.
     * A camera result needs an "imagePath" extra naming a file that exists; no result code is
     * checked, because the camera screen sets that extra only on success. Any other result answers
     * null, and the callback is always cleared, so each chooser is answered once.
     */
    @Override
    public void setResult(int requestCode, int resultCode, Intent data) {
        if (uploadMessage == null) {
            return;
        }
        Uri[] result = null;
        if (requestCode == ChooseDialog.REQUEST_PHOTO && data != null && resultCode == Activity.RESULT_OK) {
            result = new Uri[]{data.getData()};
        } else if (requestCode == ChooseDialog.REQUEST_CAMERA && data != null
                && !TextUtils.isEmpty(data.getStringExtra("imagePath"))) {
            File file = new File(data.getStringExtra("imagePath"));
            result = file.exists() ? new Uri[]{Uri.fromFile(file)} : null;
        }
        uploadMessage.onReceiveValue(result);
        uploadMessage = null;
    }

    @Override
    public void sendMessageToH5(String cmd, String payload) {
        bridgeTiny.sendMessageToH5(cmd, payload);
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
    }

    @Override
    public void webViewDestroy() {
        // Resets only the page URL, the load times and the listener's context; the WebView itself
        // stays alive.
        h5Url = "";
        startLoadTime = 0;
        endLoadTime = 0;
        webViewContext = null;
    }

    @Override
    public void needClearHistory() {
        needClearHistory = true;
    }

    @Override
    public void reLoadUrl() {
        // Sets the history flag before loading, so the page that finishes next clears the history
        // behind it.
        needClearHistory();
        loadUrl(failUrl);
    }

    @Override
    public void setFailUrl(String url) {
        failUrl = url;
    }

    @Override
    public void setBridgeWebViewReference(BridgeWebView webView) {
        // Besides storing the reference, this installs the bridge object as window.GaiaNative.
        // WebView exposes such objects to pages loaded after the call.
        bridgeWebView = webView;
        bridgeTiny.setWebView(webView);
    }

    @Override
    public Context getBridgeContext() {
        return getContext();
    }

    @Override
    public String getUserAgent() {
        return getSettings().getUserAgentString();
    }

    @Override
    public void setWebViewListener(WebViewListener listener, Context context) {
        // The context passed here is the one getWebViewContext returns; getBridgeContext returns
        // the view's own context.
        mWebViewListener = listener;
        webViewContext = context;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // Overridden so callers never replace the internal client. Only onPageStarted and
        // onPageFinished reach the external client.
        externalWebViewClient = client;
    }
}

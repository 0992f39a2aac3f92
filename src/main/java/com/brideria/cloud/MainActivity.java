/*
 * Hosts the app's screen. It shows a splash dialog over an empty FrameLayout and closes it after a
 * fixed delay. It forwards activity results and permission results to the helpers that handle
 * them. onActivityResult passes every result both to MainActivityResultManger and to
 * BridgeWebViewPool, and the pool ignores codes other than the file chooser's. The Handler runs on
 * the main looper, so the delayed dismissal and onDestroy touch the dialog on the same thread.
 */
package com.brideria.cloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.brideria.androidlib.permission.PermissionUtil;
import com.brideria.androidlib.webview.BridgeWebViewPool;
import com.brideria.cloud.splashscreen.SplashDialog;

public class MainActivity extends Activity {

    /**
     * How long the splash stays on screen once the main screen has opened.
     */
    private static final long SPLASH_SHOW_MILLIS = 1500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SplashDialog splashDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        splashDialog = new SplashDialog(this);
        splashDialog.show();
        // For example, the dialog shown in onCreate is dismissed 1500 ms later unless the activity
        // is destroyed first.
        handler.postDelayed(this::dismissSplash, SPLASH_SHOW_MILLIS);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending dismissal so that it cannot run after destruction; the dialog is then
        // closed directly instead.
        handler.removeCallbacksAndMessages(null);
        dismissSplash();
        super.onDestroy();
    }

    private void dismissSplash() {
        // Both the delayed task and onDestroy can reach this method, so isShowing keeps the dialog
        // from being dismissed twice.
        if (splashDialog != null && splashDialog.isShowing()) {
            splashDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MainActivityResultManger.getInstance().setActivityResult(this, requestCode, resultCode, data);
        // Runs for every result. The pool itself ignores codes other than REQUEST_CAMERA and
        // REQUEST_PHOTO.
        BridgeWebViewPool.getInstance().setChooserResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}

/*
 * Robolectric tests that drive the GaiaWebView from the page's side and check what comes back.
 * Each test builds its own GaiaWebViewHarness and calls bridge functions or WebChromeClient hooks
 * as the page would. It answers permission requests and activity results through Robolectric's
 * shadows. It then checks the last JavaScript the web view evaluated, or the values the page's
 * callbacks received. Camera and album results come back through MainActivity.onActivityResult,
 * which hands them to BridgeWebViewPool.
 */
package com.brideria.cloud.BridgeWebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.brideria.androidlib.camera.newCamera.CameraActivity;
import com.brideria.androidlib.webview.ChooseDialog;
import com.brideria.androidlib.webview.TencentBridgeWebViewImpl;
import com.brideria.androidlib.webview.WebViewListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageVoiceAndFileInputTest {

    /**
     * Builds the success answer the page expects for a callback id. data is inserted as given, so
     * JSON must already be escaped. For example, id "3" with empty data gives window.GaiaBridge &&
     * window.GaiaBridge.onCallback("3","success","").
     */
    private static String answer(String id, String data) {
        return "window.GaiaBridge && window.GaiaBridge.onCallback(\"" + id + "\",\"success\",\"" + data + "\")";
    }

    @Test
    public void voiceRecordStartsAndStopsWithAndWithoutRecognition() throws Exception {
        GaiaWebViewHarness web = new GaiaWebViewHarness();
        // RECORD_AUDIO is not granted yet, so the call first requests it; the assertion reads the
        // first requested name.
        web.call("startVoiceRecord", null, "1");
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(web.app.activity).getLastRequestedPermission().requestedPermissions[0]);
        // An answer with no results is a cancelled request. The page sees it as a RECORD_AUDIO
        // denial through the error callback.
        web.app.answerPermissionRequest();
        // Idles the looper so the posted error answer has been evaluated before the check.
        ShadowLooper.idleMainLooper();
        assertEquals("window.GaiaBridge && window.GaiaBridge.onCallback(\"1\",\"error\",\"permission denied: [android.permission.RECORD_AUDIO]\")",
                web.page().getLastEvaluatedJavascript());

        // From here the permission is held, so start answers success with empty data and asks for
        // nothing.
        shadowOf(web.app.activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        web.call("startVoiceRecord", null, "2");
        assertEquals(answer("2", ""), web.page().getLastEvaluatedJavascript());
        // Reads the recorder by reflection to check its state after stop; the name must match
        // RNBridgeWebManager's field.
        Field recorderField = RNBridgeWebManager.class.getDeclaredField("mediaRecorder");
        recorderField.setAccessible(true);
        MediaRecorder recorder = (MediaRecorder) recorderField.get(web.manager);

        // Without recognition, both fields come back empty. The expected data is
        // {"recognizeResult":"","recordFileBase64":""} with every quote escaped as \" for the
        // JavaScript string.
        web.call("stopVoiceRecord", "{\"isRecognize\":false}", "3");
        assertEquals(answer("3", "{\\\"recognizeResult\\\":\\\"\\\",\\\"recordFileBase64\\\":\\\"\\\"}"),
                web.page().getLastEvaluatedJavascript());
        // Stopping must release the recorder, not only stop it.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        // Callback id "2" is reused here because only the stop below is checked.
        web.call("startVoiceRecord", null, "2");

        // two 20 ms AMR-NB 12.2 kbit/s frames, as the recorder writes them
        byte[] amr = new byte[6 + 2 * 32];
        System.arraycopy("#!AMR\n".getBytes(), 0, amr, 0, 6);
        // The frame headers sit at offset 6 and at 6 + 32 = 38; every other frame byte stays zero.
        amr[6] = 0x3C;
        amr[38] = 0x3C;
        // Written under the activity's files directory as recorder.m4a, the file recognition is
        // expected to read.
        Files.write(new File(web.app.activity.getFilesDir(), "recorder.m4a").toPath(), amr);
        web.call("stopVoiceRecord", "{\"isRecognize\":true}", "4");
        // Idles again so the recognition answer has been posted to the page.
        ShadowLooper.idleMainLooper();
        // Two frames of 20 ms each make 0.04 s, which the expected result reports along with the
        // format.
        assertEquals(answer("4", "{\\\"recognizeResult\\\":\\\"amr 0.04s\\\",\\\"recordFileBase64\\\":\\\"\\\"}"),
                web.page().getLastEvaluatedJavascript());
    }

    @Test
    public void fileInputChoosesFromAlbumOrCameraOrCancels() throws Exception {
        // The view is then attached under the activity's content view, as the app shows it.
        GaiaWebViewHarness web = new GaiaWebViewHarness();
        ((ViewGroup) web.app.activity.findViewById(android.R.id.content)).addView(web.view);
        List<Object> chosen = new ArrayList<>();
        // Records each answer the page gets: null for no file, otherwise the Uris as a list, so
        // that equals compares contents.
        ValueCallback<Uri[]> page = value -> chosen.add(value == null ? null : Arrays.asList(value));
        // The chrome client the engine installed on the system WebView; file chooser and
        // geolocation calls go through it.
        WebChromeClient chrome = web.page().getWebChromeClient();

        List<List<String>> settings = new ArrayList<>();
        // The app's own listener is kept so the proxy below can pass every other call on to it.
        WebViewListener appListener = web.view.getWebViewListener();
        // The proxy intercepts only permissionShowSetting and records its list. Every other method
        // is invoked on the app's listener.
        web.view.setWebViewListener((WebViewListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebViewListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("permissionShowSetting")) {
                        settings.add((List<String>) args[0]);
                        return null;
                    }
                    return method.invoke(appListener, args);
                }), web.app.activity);
        // CAMERA is not granted, so opening the chooser first requests it.
        chrome.onShowFileChooser(GaiaWebViewHarness.systemWebView(web.view), page, null);
        // The request is denied, so the page gets null and no chooser dialog opens.
        web.app.answerPermissionRequest(PackageManager.PERMISSION_DENIED);
        chrome.onShowFileChooser(GaiaWebViewHarness.systemWebView(web.view), page, null);
        // A cancelled request also gives the page null.
        web.app.answerPermissionRequest();
        // Neither refusal opened a ChooseDialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ChooseDialog);
        assertEquals(Arrays.asList(null, null), chosen);
        chosen.clear();
        // Both refusals reached permissionShowSetting; the second list names only CAMERA.
        assertEquals(2, settings.size());
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), settings.get(1));

        // With CAMERA granted, the chooser dialog opens straight away.
        shadowOf(web.app.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        chrome.onShowFileChooser(GaiaWebViewHarness.systemWebView(web.view), page, null);
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        // The album button starts a pick with request code 20002, REQUEST_PHOTO.
        clickButton(chooser, "相册");
        ShadowActivity.IntentForResult album = shadowOf(web.app.activity).getNextStartedActivityForResult();
        assertEquals(20002, album.requestCode);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // receiveResult calls MainActivity.onActivityResult, which passes the result to
        // BridgeWebViewPool and from there to the waiting web view. The picked content Uri reaches
        // the page unchanged.
        shadowOf(web.app.activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(Arrays.asList(picked), chosen.get(0));

        chrome.onShowFileChooser(GaiaWebViewHarness.systemWebView(web.view), page, null);
        // The camera button starts CameraActivity with request code 20001, REQUEST_CAMERA.
        clickButton(ShadowDialog.getLatestDialog(), "拍照");
        ShadowActivity.IntentForResult camera = shadowOf(web.app.activity).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(20001, camera.requestCode);
        File photo = new File(web.app.activity.getFilesDir(), "IMG_1.jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8});
        // The camera screen's answer carries the photo's absolute path in the imagePath extra. The
        // page receives the file Uri built from that path.
        shadowOf(web.app.activity).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("imagePath", photo.getAbsolutePath()));
        assertEquals(Arrays.asList(Uri.fromFile(photo)), chosen.get(1));

        chrome.onShowFileChooser(GaiaWebViewHarness.systemWebView(web.view), page, null);
        clickButton(ShadowDialog.getLatestDialog(), "取消");
        // Dialog.cancel posts its cancel message, so the looper must be idled before the null
        // reaches the page.
        ShadowLooper.idleMainLooper();
        // Three answers so far: album, camera, then null for cancel.
        assertEquals(3, chosen.size());
        assertNull(chosen.get(2));

        // a web view made on the activity itself, not through the pool's wrapper
        WebView onActivity = GaiaWebViewHarness.systemWebView(new TencentBridgeWebViewImpl(web.app.activity));
        // CAMERA is still granted from earlier in this test, so the chooser opens without a
        // permission request.
        shadowOf(onActivity).getWebChromeClient().onShowFileChooser(onActivity, page, null);
        // Both conditions must hold: the latest dialog is a ChooseDialog, and it is showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ChooseDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pageGetsTheLocationOnlyWhenTheUserAllowsIt() {
        GaiaWebViewHarness web = new GaiaWebViewHarness();
        ((ViewGroup) web.app.activity.findViewById(android.R.id.content)).addView(web.view);
        List<String> answers = new ArrayList<>();
        WebChromeClient chrome = web.page().getWebChromeClient();
        // The prompt answers nothing until the user chooses in the dialog.
        chrome.onGeolocationPermissionsShowPrompt("https://h5.brideria.com", (origin, allow, retain) -> answers.add(origin + " " + allow));
        assertTrue(answers.isEmpty());
        // Declining the dialog answers false for that origin.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        chrome.onGeolocationPermissionsShowPrompt("https://h5.brideria.com", (origin, allow, retain) -> answers.add(origin + " " + allow));
        // Allowing a second prompt answers true.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles so any posted answer has been delivered before the check.
        ShadowLooper.idleMainLooper();
        // Answers arrive in the order the dialogs were answered: false first, then true.
        assertEquals(Arrays.asList("https://h5.brideria.com false", "https://h5.brideria.com true"), answers);
    }

    /**
     * Expects the dialog's content view to hold a single layout of Buttons, as ChooseDialog builds
     * it. A child that is not a Button fails the cast, and a missing text fails with
     * AssertionError.
     */
    private static void clickButton(Dialog dialog, String text) {
        ViewGroup buttons = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            android.widget.Button button = (android.widget.Button) buttons.getChildAt(i);
            if (button.getText().toString().equals(text)) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }
}

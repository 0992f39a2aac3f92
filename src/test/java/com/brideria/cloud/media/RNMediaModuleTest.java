/*
 * Exercises the media module's camera and album entry points. Each one starts an activity for a
 * result, or a permission request, and later answers a JS-style callback with a map of base64
 * data, mime and path. The test drives the whole round trip through the activity shadow: it
 * captures the started intent, feeds a result back with receiveResult, and reads what the callback
 * stored in an AtomicReference. Camera permission is either granted up front or left ungranted, to
 * cover both branches.
 */
package com.brideria.cloud.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.brideria.androidlib.camera.newCamera.CameraActivity;
import com.brideria.cloud.AppHarness;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/**
 * NATIVE graphics mode makes Bitmap compress and decode produce real bytes and sizes, which the
 * JPEG checks below depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RNMediaModuleTest {

    @Test
    public void takePhotoOpensTheIdCardCameraAndAnswersWithTheFile() throws Exception {
        AppHarness app = new AppHarness();
        // The camera permission is granted first, so takePhoto goes straight to the camera
        // activity instead of asking.
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        RNMediaModule module = app.module("RNMediaModule");
        AtomicReference<ReadableMap> answer = new AtomicReference<>();
        module.takePhoto(args -> answer.set((ReadableMap) args[0]));

        ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
        // Request code 40001 is how the result is routed back to this call.
        assertEquals(40001, started.requestCode);
        assertEquals(CameraActivity.MongolianLayerType.IDCARD_POSITIVE, started.intent.getSerializableExtra("mongolianLayerType"));

        File photo = writeJpeg(new File(app.activity.getFilesDir(), "photo.jpg"));
        // The camera activity's reply carries the saved file in an "imagePath" extra. The
        // callback's data must be that file's exact bytes, base64-encoded.
        shadowOf(app.activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("imagePath", photo.getAbsolutePath()));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Base64.decode(answer.get().getString("data"), Base64.DEFAULT));
        assertEquals("image/jpeg", answer.get().getString("mime"));
        assertEquals("file://" + photo.getAbsolutePath(), answer.get().getString("path"));
    }

    @Test
    public void takePhotoWithoutTheCameraShowsTheTipAndOpensNoCamera() {
        AppHarness app = new AppHarness();
        // The tip text is stored in the PermissionManager module, and the media module shows it
        // when the camera permission is missing, so both modules share that state.
        app.<com.brideria.cloud.permission.PermissionManagerModule>module("PermissionManager").setPermissionTips(
                new WritableNativeMap(Collections.singletonMap("requestCameraAndStorage", "需要相机")));
        // The callback throws, so any answer at all, even after the denial, fails the test.
        app.<RNMediaModule>module("RNMediaModule").takePhoto(args -> { throw new AssertionError("answered"); });
        assertEquals("需要相机", ShadowToast.getTextOfLatestToast());
        app.answerPermissionRequest(PackageManager.PERMISSION_DENIED);
        // The only activity started is the system permission request. The following null shows
        // that no camera activity was opened after the denial.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app.activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(app.activity).getNextStartedActivity());
    }

    @Test
    public void takeAlbumAnswersWithTheReencodedJpeg() throws Exception {
        AppHarness app = new AppHarness();
        AtomicReference<ReadableMap> answer = new AtomicReference<>();
        app.<RNMediaModule>module("RNMediaModule").takeAlBum(args -> answer.set((ReadableMap) args[0]));
        ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        // The album uses a separate request code, 40002, from the camera.
        assertEquals(40002, started.requestCode);

        File picked = writeJpeg(new File(app.activity.getFilesDir(), "picked.jpg"));
        shadowOf(app.activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        byte[] jpeg = Base64.decode(answer.get().getString("data"), Base64.DEFAULT);
        Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // Decoding gives width 8, the width written by writeJpeg, and the bytes begin with the
        // JPEG start-of-image marker FF D8.
        assertEquals(8, decoded.getWidth());
        assertTrue(jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
        assertEquals("image/jpeg", answer.get().getString("mime"));
        assertEquals("file://" + picked.getAbsolutePath(), answer.get().getString("path"));

        // A file with a .jpg name but text content tests the path where decoding fails.
        File notAnImage = new File(app.activity.getFilesDir(), "notes.jpg");
        Files.write(notAnImage.toPath(), "notes".getBytes());
        app.<RNMediaModule>module("RNMediaModule").takeAlBum(args -> answer.set((ReadableMap) args[0]));
        started = shadowOf(app.activity).getNextStartedActivityForResult();
        shadowOf(app.activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notAnImage)));
        // When the file can't be decoded, data is null but the path is still reported, so the
        // callback is answered rather than dropped.
        assertNull(answer.get().getString("data"));
        assertEquals("file://" + notAnImage.getAbsolutePath(), answer.get().getString("path"));

        // a picked item the media store gives no file path for
        app.<RNMediaModule>module("RNMediaModule").takeAlBum(args -> answer.set((ReadableMap) args[0]));
        started = shadowOf(app.activity).getNextStartedActivityForResult();
        shadowOf(app.activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // For this URI the callback is still called, and the map it gets has an "error" entry.
        assertTrue(answer.get().hasKey("error"));
    }

    /**
     * Writes an 8 by 6 image filled with one colour as a JPEG at quality 90, and returns the same
     * File so it can be used inline.
     */
    static File writeJpeg(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}

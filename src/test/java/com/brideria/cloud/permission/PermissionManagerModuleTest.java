/*
 * Checks the camera-and-storage request. It shows the stored tip as a toast, asks the system for
 * CAMERA, and answers the callback with the outcome, or answers at once with no new request when
 * the permission is already held. Results are fed back through the harness's
 * answerPermissionRequest. The tips are stored by method name and survive a null update.
 */
package com.brideria.cloud.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.brideria.cloud.AppHarness;
import com.facebook.react.bridge.WritableNativeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerModuleTest {

    @Test
    public void requestCameraAndStorageAnswersTheSystemRequestOrAtOnceWhenGranted() {
        AppHarness app = new AppHarness();
        PermissionManagerModule module = app.module("PermissionManager");
        module.setPermissionTips(new WritableNativeMap(Collections.singletonMap("requestCameraAndStorage", "相机用于拍照")));
        List<Object> answers = new ArrayList<>();

        module.requestCameraAndStorage(args -> answers.add(args[0]));
        // The tip is shown before the system request, and CAMERA is the first permission asked
        // for.
        assertEquals("相机用于拍照", ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.CAMERA, shadowOf(app.activity).getLastRequestedPermission().requestedPermissions[0]);
        app.answerPermissionRequest(PackageManager.PERMISSION_DENIED);
        assertEquals(Collections.singletonList(false), answers);

        module.requestCameraAndStorage(args -> answers.add(args[0]));
        // An answer with no grant results is treated as not granted.
        app.answerPermissionRequest();
        assertEquals(false, answers.get(1));

        module.requestCameraAndStorage(args -> answers.add(args[0]));
        // This request is kept so the final check can prove that no later request was made.
        ShadowActivity.PermissionsRequest request = shadowOf(app.activity).getLastRequestedPermission();
        app.answerPermissionRequest(PackageManager.PERMISSION_GRANTED);
        assertEquals(true, answers.get(2));

        // Once CAMERA is held, the callback gets true straight away, and the last request is still
        // the same object.
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        module.requestCameraAndStorage(args -> answers.add(args[0]));
        assertEquals(true, answers.get(3));
        assertSame(request, shadowOf(app.activity).getLastRequestedPermission());
    }

    @Test
    public void permissionTipsAreStoredByKeyAndKeptWhenTheNewOnesCannotBeRead() {
        AppHarness app = new AppHarness();
        PermissionManagerModule module = app.module("PermissionManager");
        module.requestCameraAndStorage(args -> { });
        // With no tips set, the request shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        module.setPermissionTips(new WritableNativeMap(Collections.singletonMap("requestCameraAndStorage", "用于扫码")));
        // A null tips map leaves the stored tips untouched, so the earlier text is still shown.
        module.setPermissionTips(null);
        module.requestCameraAndStorage(args -> { });
        assertEquals("用于扫码", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Brings up the CameraTestJava activity against a fake camera registered with the shadow
 * CameraManager, then checks that its Preview use case is bound to the shared
 * ProcessCameraProvider. The binding follows the activity through pause and resume. A second check
 * does the same for a CameraPreView added to the activity's container. Because the provider's
 * future and the bind finish asynchronously, each check polls: it drains the main looper and
 * sleeps in real time until the state appears or about five seconds pass.
 */
package com.brideria.cloud.mpfacedetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.graphics.ImageFormat;
import android.os.Looper;
import android.util.Size;

import androidx.camera.core.UseCase;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.Lifecycle;

import com.brideria.cloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import com.google.common.util.concurrent.ListenableFuture;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CameraTestJavaTest {

    @Test
    public void startButtonResumesTheLifecycleAndBindsTheCamera() throws Exception {
        // A front camera must exist before the activity is built, or the provider has no camera to
        // bind to.
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT);
        // The window is attached in the same step as onResume, before the provider's listener runs.
        ActivityController<CameraTestJava> screen = Robolectric.buildActivity(CameraTestJava.class).create().start().visible().resume();
        CameraTestJava activity = screen.get();
        // Pressing the start button must leave the activity's lifecycle RESUMED.
        activity.findViewById(R.id.camera_start).performClick();
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        // The activity's Preview is private, so it is read by reflection to ask the provider
        // whether it is bound.
        Field preview = CameraTestJava.class.getDeclaredField("preview");
        preview.setAccessible(true);
        // getInstance returns the same process-wide provider the activity uses, so isBound on it
        // reflects the activity's binding.
        ListenableFuture<ProcessCameraProvider> provider = ProcessCameraProvider.getInstance(activity);
        // This loop runs at most 250 times at 20 ms each. It stops once the future is done and the
        // preview field is set. Both are needed before isBound can be called without a null.
        for (int i = 0; i < 250 && !(provider.isDone() && preview.get(activity) != null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(provider.get().isBound((UseCase) preview.get(activity)));
        // Pausing must unbind the preview. Resuming must bind it again, and that rebinding is also
        // asynchronous, hence the second poll.
        screen.pause();
        assertFalse(provider.get().isBound((UseCase) preview.get(activity)));
        screen.resume();
        for (int i = 0; i < 250 && !provider.get().isBound((UseCase) preview.get(activity)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(provider.get().isBound((UseCase) preview.get(activity)));

        // A back camera with id "0" is added before the standalone view is created and
        // initialised.
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK);
        CameraPreView view = new CameraPreView(activity);
        ((android.view.ViewGroup) activity.findViewById(R.id.camera_container)).addView(view);
        view.initForReactNative(activity);
        Field viewPreview = CameraPreView.class.getDeclaredField("preview");
        viewPreview.setAccessible(true);
        for (int i = 0; i < 250 && viewPreview.get(view) == null; i++) {
            // This poll advances the looper's clock by 20 ms on each pass, instead of only running
            // the tasks that are already due.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // The view's own preview is bound through the same provider the activity uses.
        assertTrue(provider.get().isBound((UseCase) viewPreview.get(view)));
    }

    /**
     * Registers a camera under the given id. It has the given lens facing, sensor orientation 90
     * and LIMITED hardware level, and it offers a single 320x240 output size for the PRIVATE,
     * YUV_420_888 and JPEG blob formats, which gives CameraX a stream configuration to choose
     * sizes from.
     */
    static void addCamera(String id, int facing) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadowOf(characteristics).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder()
                        .addOutputSize(ImageFormat.PRIVATE, new Size(320, 240))
                        .addOutputSize(ImageFormat.YUV_420_888, new Size(320, 240))
                        .addOutputSize(0x21 /* HAL_PIXEL_FORMAT_BLOB: JPEG */, new Size(320, 240)).build());
        CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(manager).addCamera(id, characteristics);
    }
}

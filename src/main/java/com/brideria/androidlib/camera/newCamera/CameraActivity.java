/*
 * Shows a CameraX preview in a view tree built in code, with an optional ID-card frame over it and
 * a shutter button at the bottom. startMe starts the screen for a result. onCreate builds the
 * views and then startCamera binds the preview and capture use cases once the camera provider is
 * ready. takePicture writes a JPEG to the app's files directory. The screen returns that file's
 * path with RESULT_OK. When the user goes back it finishes with the activity's default result,
 * RESULT_CANCELED.
 */
package com.brideria.androidlib.camera.newCamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;

/**
 * Camera screen on CameraX: a preview with the overlay that the layer type names and a shutter. The
 * picture goes to a file in the app's storage; the screen finishes with RESULT_OK and the extra
 * "imagePath", or with RESULT_CANCELED when the user goes back.
 */
public class CameraActivity extends ComponentActivity {

    /**
     * The layer type travels in the intent as a Serializable enum under this key. The image path
     * comes back as a string under EXTRA_IMAGE_PATH, the key that
     * AndroidBridgeWebViewImpl.setResult reads as "imagePath".
     */
    public static final String EXTRA_LAYER_TYPE = "mongolianLayerType";
    public static final String EXTRA_IMAGE_PATH = "imagePath";

    public enum MongolianLayerType {
        /** The front of an ID card. */
        IDCARD_POSITIVE
    }

    private PreviewView previewView;
    private ImageCapture imageCapture;

    /**
     * The caller's onActivityResult receives requestCode together with the image path or a cancel.
     */
    public static void startMe(Activity activity, int requestCode, MongolianLayerType type) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra(EXTRA_LAYER_TYPE, type);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        previewView = new PreviewView(this);
        root.addView(previewView);
        // Enum constants keep their identity when serialized, so == works here; a missing or
        // different layer type shows no frame.
        if (getIntent().getSerializableExtra(EXTRA_LAYER_TYPE) == MongolianLayerType.IDCARD_POSITIVE) {
            root.addView(createIdCardFrame());
        }
        Button shutter = new Button(this);
        shutter.setText("拍照");
        shutter.setOnClickListener(v -> takePicture());
        root.addView(shutter, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // The shutter is added last, so it draws above the preview and the frame.
        setContentView(root);
        // Binding happens asynchronously, so until it finishes imageCapture is null and the
        // shutter does nothing.
        startCamera();
    }

    /**
     * Placeholder frame in the proportions of an ID card (85.6 x 54 mm) for its front.
     */
    private FrameLayout createIdCardFrame() {
        FrameLayout frame = new FrameLayout(this);
        GradientDrawable border = new GradientDrawable();
        border.setStroke(6, Color.WHITE);
        frame.setBackground(border);
        // The frame is 90% of the screen width, and its height follows 54/86 of that width. On a
        // 1080 px wide screen the width is 972 and the height is 972 * 54 / 86 = 610 after integer
        // division.
        int width = getResources().getDisplayMetrics().widthPixels * 9 / 10;
        frame.setLayoutParams(new FrameLayout.LayoutParams(width, width * 54 / 86, Gravity.CENTER));
        return frame;
    }

    private void startCamera() {
        // The provider future completes off the caller's thread, so the listener is given the main
        // executor and binds on the UI thread.
        ListenableFuture<ProcessCameraProvider> providerFuture = ProcessCameraProvider.getInstance(this);
        providerFuture.addListener(() -> {
            try {
                ProcessCameraProvider provider = providerFuture.get();
                Preview preview = new Preview.Builder().build();
                imageCapture = new ImageCapture.Builder().build();
                // Unbinding first leaves only this screen's preview and capture use cases bound to
                // the back camera.
                provider.unbindAll();
                // Binding to the activity's lifecycle lets CameraX open and close the camera as
                // the screen starts and stops.
                provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture);
                preview.setSurfaceProvider(previewView.getSurfaceProvider());
            } catch (Exception e) {
                // Any failure while getting or binding the provider only shows a toast.
                // imageCapture may then stay null, in which case the shutter is a no-op.
                Toast.makeText(this, "相机不可用", Toast.LENGTH_SHORT).show();
            }
        }, ContextCompat.getMainExecutor(this));
    }

    private void takePicture() {
        // Guards the window before the camera is bound, and the case where binding failed.
        if (imageCapture == null) {
            return;
        }
        // The millisecond timestamp gives each shot a new file name under the app's private files
        // directory.
        File file = new File(getFilesDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        imageCapture.takePicture(new ImageCapture.OutputFileOptions.Builder(file).build(),
                ContextCompat.getMainExecutor(this), new ImageCapture.OnImageSavedCallback() {
                    @Override
                    public void onImageSaved(@NonNull ImageCapture.OutputFileResults results) {
                        // The result intent carries the file's absolute path, and finish()
                        // delivers it to the starting activity.
                        setResult(RESULT_OK, new Intent().putExtra(EXTRA_IMAGE_PATH, file.getAbsolutePath()));
                        finish();
                    }

                    @Override
                    public void onError(@NonNull ImageCaptureException exception) {
                        // On a failed capture the screen stays open, so the user can press the
                        // shutter again.
                        Toast.makeText(CameraActivity.this, "拍照失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}

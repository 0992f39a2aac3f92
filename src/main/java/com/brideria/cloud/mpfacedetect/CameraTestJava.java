/*
 * Activity that serves as its own LifecycleOwner through a manually driven LifecycleRegistry and
 * shows the front camera in a PreviewView added at runtime. onCreate builds the preview and wires
 * a button. onResume fetches the ProcessCameraProvider and binds preview and analysis to this
 * activity's registry, and onPause unbinds everything. The use cases follow the registry rather
 * than the system's activity callbacks, so the camera stays inactive after binding until the
 * button click moves the registry to RESUMED.
 */
package com.brideria.cloud.mpfacedetect;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.brideria.cloud.R;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * @Description: 测试Java
 */

@Deprecated
public class CameraTestJava extends Activity implements LifecycleOwner {
    private static final String TAG = "Face Landmarker";

    private LinearLayout container;

    private PreviewView previewView;
    private ProcessCameraProvider cameraProvider;
    private ImageAnalysis imageAnalyzer;
    private Preview preview;


    /**
     * Starts in INITIALIZED; only the button click advances it.
     */
    private LifecycleRegistry mLifecycleRegistry;


    public CameraTestJava(){
        super();
        // Created in the constructor so getLifecycle returns a non-null registry before onCreate
        // runs.
        mLifecycleRegistry = new LifecycleRegistry(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_test_java);

        container = findViewById(R.id.camera_container);

        previewView = new PreviewView(this);
        // Makes the preview fill the container and centers it.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        previewView.setLayoutParams(layoutParams);
        container.addView(previewView);

        Button button = findViewById(R.id.camera_start);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Advancing the registry to RESUMED also dispatches the events in between, and
                // CameraX runs bound use cases once their lifecycle is at least STARTED. If this
                // happens before binding, the use cases start as soon as they are bound.
                mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
            }
        });

    }

    /**
     * Front lens, unlike the back lens that CameraPreView uses.
     */
    private int cameraFacing = CameraSelector.LENS_FACING_FRONT;
    @Override
    protected void onResume() {
        super.onResume();
        // Each onResume requests the provider again and rebuilds both use cases.
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture =
                ProcessCameraProvider.getInstance(this);

        // The listener runs on the main executor once the future completes.
        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    cameraProvider = cameraProviderFuture.get();


                    CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(cameraFacing).build();

                    // Preview at a 4:3 ratio
                    preview = new Preview.Builder().setTargetAspectRatio(AspectRatio.RATIO_4_3).setTargetRotation(previewView.getDisplay().getRotation()).build();

                    // Image analysis keeps only the latest frame and outputs RGBA
                    imageAnalyzer =
                            new ImageAnalysis.Builder()
                                    .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                                    .setTargetRotation(previewView.getDisplay().getRotation())
                                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                                    .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_RGBA_8888)
                                    .build();

                    // Must unbind the use-cases before rebinding them.
                    cameraProvider.unbindAll();

                    // Binding to CameraTestJava.this ties the camera to the manual registry, not
                    // to the system activity lifecycle.
                    try {
                        // A variable number of use-cases can be passed here -
                        // camera provides access to CameraControl & CameraInfo
                        cameraProvider.bindToLifecycle(
                                CameraTestJava.this, cameraSelector, preview, imageAnalyzer);

                        // Attach the viewfinder's surface provider to preview use case
                        preview.setSurfaceProvider(previewView.getSurfaceProvider());
                    } catch (Exception exc) {
                    }
                } catch (Exception e) {

                }
            }
        }, ContextCompat.getMainExecutor(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // closes the camera; onResume binds it again
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        // The class extends plain Activity, so this manual registry is the only lifecycle CameraX
        // can observe.
        return mLifecycleRegistry;
    }
}

/*
 * FrameLayout that inflates a layout holding a CameraX PreviewView and binds the back camera's
 * preview and frame analysis to a LifecycleOwner it is given. Every constructor runs init, which
 * inflates the layout and creates a single-thread executor. initForReactNative then configures the
 * preview and, 300 ms later on the main thread, calls setupCamera. setupCamera fetches the
 * ProcessCameraProvider asynchronously and, on the main executor, runs bindCameraUseCases, which
 * unbinds all use cases and binds preview plus analysis. Analysis frames reach detectFace on the
 * background executor, and the owner must call onDestroy to stop that executor.
 */
package com.brideria.cloud.mpfacedetect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.brideria.cloud.R;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * @Description: 人脸识别预览画面
 */

@Deprecated
public class CameraPreView extends FrameLayout {

    private PreviewView previewView;
    private ProcessCameraProvider cameraProvider;
    private Camera camera;
    private ImageAnalysis imageAnalyzer;
    private Preview preview;

    /**
     * A single thread, so analysis frames are handled strictly one at a time.
     */
    private ExecutorService backgroundExecutor;

    public CameraPreView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public CameraPreView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CameraPreView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.camera_test, this);
        previewView = findViewById(R.id.camera_test_preview);
        // COMPATIBLE makes PreviewView render through a TextureView, which is composited like an
        // ordinary view.
        previewView.setImplementationMode(PreviewView.ImplementationMode.COMPATIBLE);
        previewView.setVisibility(VISIBLE);

        backgroundExecutor = Executors.newSingleThreadExecutor();

    }

    public void initForReactNative(LifecycleOwner lifecycleOwner) {
        // Recreated here if null so the analyzer has an executor when binding happens.
        if (backgroundExecutor == null) {
            backgroundExecutor = Executors.newSingleThreadExecutor();
        }
        if(previewView != null) {
            previewView.setImplementationMode(PreviewView.ImplementationMode.COMPATIBLE);
            previewView.setScaleType(PreviewView.ScaleType.FILL_CENTER);
        } else {
            // Without a preview view there is nothing to bind, so setup is skipped.
            return;
        }
        previewView.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
        // bindCameraUseCases reads previewView.getDisplay(), which returns null until the view is
        // attached to a window; the delay leaves time for that attachment.
        new Handler(Looper.getMainLooper()).postDelayed(()->{
            setupCamera(lifecycleOwner);
        }, 300);

    }
    /**
     * @Description: 设置相机
     */
    public void setupCamera(LifecycleOwner lifecycleOwner){
        Log.d("CameraPreView", "setupCamera called with lifecycleOwner: "+lifecycleOwner);
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture =
                ProcessCameraProvider.getInstance(this.getContext());

        // The listener runs on the main executor, so binding happens on the main thread.
        cameraProviderFuture.addListener(() -> {
            // Any failure here is caught and dropped, including the IllegalStateException thrown
            // by bindCameraUseCases, leaving no camera bound.
            try {
                cameraProvider = cameraProviderFuture.get();
                // Build and bind the camera use cases
                bindCameraUseCases(lifecycleOwner);
            } catch (Exception e) {
            }
        }, ContextCompat.getMainExecutor(this.getContext()));
    }

    @SuppressLint("UnsafeOptInUsageError")
    private void bindCameraUseCases(LifecycleOwner lifecycleOwner) {
        Log.d("CameraPreView", "bindCameraUseCases called with lifecycleOwner: "+lifecycleOwner);
        // Reached only through setupCamera, whose catch absorbs this exception.
        if (cameraProvider == null) {
            throw new IllegalStateException("Camera initialization failed.");
        }

        // cameraFacing selects the back lens; its field initializer runs before any constructor
        // body, so it is set by the time this runs.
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

        // The analyzer can then be assigned to the instance
        imageAnalyzer.setAnalyzer(backgroundExecutor, this::detectFace);

        // Must unbind the use-cases before rebinding them.
        cameraProvider.unbindAll();

        try {
            // A variable number of use-cases can be passed here -
            // camera provides access to CameraControl & CameraInfo
            camera =
                    cameraProvider.bindToLifecycle(
                            lifecycleOwner, cameraSelector, preview, imageAnalyzer);

            // Attach the viewfinder's surface provider to preview use case
            preview.setSurfaceProvider(previewView.getSurfaceProvider());
        } catch (Exception exc) {
        }
    }

    /**
     * Each ImageProxy must be closed: with STRATEGY_KEEP_ONLY_LATEST the analyzer delivers no
     * further frames until the current one is closed.
     */
    private void detectFace(ImageProxy image) {
        image.close();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        if (imageAnalyzer != null) {
            // Keeps the rotation of analysis frames in step with the display after a configuration
            // change.
            imageAnalyzer.setTargetRotation(previewView.getDisplay().getRotation());
        }
    }

    private int cameraFacing = CameraSelector.LENS_FACING_BACK;

    public void onDestroy() {
        // Shut down our background executor
        if(backgroundExecutor != null) {
            backgroundExecutor.shutdown();
            try {
                // Blocks the caller until the running analysis task ends. Long.MAX_VALUE
                // nanoseconds makes the wait effectively unbounded, and an interrupt ends it
                // silently.
                backgroundExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            } catch (InterruptedException ignored) {
            }
        }
    }


}

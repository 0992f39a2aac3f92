/*
 * React Native module, registered as "RNMediaModule", that lets JavaScript get an image either
 * from CameraActivity or from the system image picker. Neither method answers JavaScript directly.
 * Each one hands its callback to the MainActivityResultManger singleton before launching, and the
 * result is later routed through that manager by request code. Both methods reach the current
 * activity through the static context set in the constructor.
 */
package com.brideria.cloud.media;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.brideria.androidlib.camera.newCamera.CameraActivity;
import com.brideria.androidlib.permission.PermissionListener;
import com.brideria.androidlib.permission.PermissionUtil;
import com.brideria.cloud.MainActivityResultManger;
import com.brideria.cloud.snackbar.SnackBarManager;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class RNMediaModule extends ReactContextBaseJavaModule {

    private PackageManager packageManager;
    /**
     * Static, so it holds the context of the most recently constructed module and is shared by
     * every instance; the permission listener reads it after the request completes.
     */
    public static ReactApplicationContext mReactContext;

    public RNMediaModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext=reactContext;
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // Adds no constants beyond what the base class supplies.
        return super.getConstants();
    }

    /**
     * 打开相机
     *  @param callback
     */
    @ReactMethod
    public void takePhoto(Callback callback) {
        // Only the camera permission is requested. The camera starts only when allGranted is true;
        // otherwise nothing is invoked from this branch.
        PermissionUtil.permissionsCheckAndRequest(getCurrentActivity(), Arrays.asList(Manifest.permission.CAMERA), new PermissionListener() {
            @Override
            public void onRequestPermissionsResult(Boolean allGranted, Boolean permanentlyDenied, List<String> denied) {
                if (allGranted){
                    // Registered before the activity launches so it is in place when the result
                    // for REQUEST_CAMERA arrives.
                    MainActivityResultManger.getInstance().setCameraCallback(callback);
                    CameraActivity.startMe(mReactContext.getCurrentActivity(),
                            MainActivityResultManger.REQUEST_CAMERA,
                            CameraActivity.MongolianLayerType.IDCARD_POSITIVE);
                }
            }

            @Override
            public void shoudShowTips(List<String> permissions) {
                // Shown when the permission check asks for an explanation; this path does not call
                // the JavaScript callback.
                SnackBarManager.getInstance().showPermissionTips(mReactContext.getCurrentActivity(),"requestCameraAndStorage");
            }
        });
    }

    @ReactMethod
    public void takeAlBum(Callback callback){
        // Stored before launching the picker, whose result comes back under REQUEST_ALBUM.
        MainActivityResultManger.getInstance().setAblumCallback(callback);
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        mReactContext.getCurrentActivity().startActivityForResult(intent, MainActivityResultManger.REQUEST_ALBUM);
    }

    @Override
    public String getName() {
        // JavaScript looks up this module by this name, so changing it breaks the JavaScript side.
        return "RNMediaModule";
    }
}

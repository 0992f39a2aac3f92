/*
 * React Native module registered as "PermissionManager" with two JavaScript-callable methods. One
 * asks for the camera permission through PermissionUtil, passes whether it was granted to the
 * JavaScript callback and shows a snackbar tip when the listener asks for one. The other saves a
 * tips map as a JSON string under "permissionTips" through SPUtil.
 */
package com.brideria.cloud.permission;

import android.content.pm.PackageManager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.brideria.androidlib.permission.PermissionListener;
import com.brideria.androidlib.permission.PermissionUtil;
import com.brideria.androidlib.utils.SPUtil;
import com.brideria.cloud.snackbar.SnackBarManager;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONObject;

public class PermissionManagerModule extends ReactContextBaseJavaModule {
    private PackageManager packageManager;
    /**
     * Static, so each new module overwrites it; the tip listener reads the current activity from
     * here.
     */
    public static ReactApplicationContext mReactContext;

    public PermissionManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext=reactContext;
    }

    @Override
    public String getName() {
        return "PermissionManager";
    }
    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // Returns the superclass constants unchanged, adding none of its own.
        return super.getConstants();
    }

    /**
     * 请求摄像头权限
     * callback 回调方法
     **/
    @ReactMethod
    public void requestCameraAndStorage(final Callback callback) {

        // The requested list holds only the camera permission.
        PermissionUtil.permissionsCheckAndRequest(getCurrentActivity(), Arrays.asList("android.permission.CAMERA"), new PermissionListener() {
            @Override
            public void onRequestPermissionsResult(Boolean allGranted, Boolean permanentlyDenied, List<String> denied) {
                // Only allGranted reaches JavaScript; a React Native callback may be invoked only
                // once.
                callback.invoke(allGranted);
            }

            @Override
            public void shoudShowTips(List<String> permissions) {
                SnackBarManager.getInstance().showPermissionTips(mReactContext.getCurrentActivity(),"requestCameraAndStorage");
            }
        });

    }

    @ReactMethod
    public void setPermissionTips(ReadableMap tips) {
        try {
            // Any exception here, such as a missing "NativeMap" key or a non-object value, is
            // swallowed, so nothing is stored.
            JSONObject nativeMap = (JSONObject) new JSONObject(tips.toString()).get("NativeMap");
            SPUtil.putString(getCurrentActivity(), "permissionTips", nativeMap.toString());
        } catch (Exception e) {
        }
    }


}

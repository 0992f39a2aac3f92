/*
 * Checks runtime permissions and, when some are missing, asks the system for them. Each request
 * gets a fresh request code under which its listener and permission list are stored. The hosting
 * activity must pass its onRequestPermissionsResult arguments to this class's method of the same
 * name, which takes both entries out and reports which permissions were denied. Permissions that
 * are already granted are answered at once, without asking the system.
 */
package com.brideria.androidlib.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks and asks for runtime permissions. The system's answer comes back through the activity's
 * onRequestPermissionsResult, which hands it to {@link #onRequestPermissionsResult}.
 */
public class PermissionUtil {

    /**
     * Listeners of requests that have no answer yet, keyed by request code; every entry is removed
     * when its answer arrives.
     */
    private static final Map<Integer, PermissionListener> pendingRequests = new HashMap<>();
    /**
     * The permissions each pending request asked for, kept to stand in for the system's empty
     * arrays on an interrupted request.
     */
    private static final Map<Integer, String[]> pendingPermissions = new HashMap<>();
    /**
     * Codes count up from 30000, one per request, so requests made at the same time do not
     * collide.
     */
    private static int nextRequestCode = 30000;

    /**
     * If nothing in the list is denied, the listener is answered at once with allGranted true and
     * an empty denied list. Otherwise only the denied permissions are asked for, and the answer
     * comes later through onRequestPermissionsResult.
     */
    public static void permissionsCheckAndRequest(Activity activity, List<String> permissions, PermissionListener listener) {
        List<String> denied = deniedPermissions(activity, permissions);
        if (denied.isEmpty()) {
            listener.onRequestPermissionsResult(true, false, denied);
            return;
        }
        // shoudShowTips runs before the system dialog appears, which lets the caller explain why
        // the permissions are needed.
        listener.shoudShowTips(denied);
        int requestCode = nextRequestCode++;
        String[] asked = denied.toArray(new String[0]);
        pendingRequests.put(requestCode, listener);
        pendingPermissions.put(requestCode, asked);
        ActivityCompat.requestPermissions(activity, asked, requestCode);
    }

    /**
     * Checks only and never asks, so the listener is always answered synchronously.
     */
    public static void permissionsCheck(Activity activity, List<String> permissions, PermissionListener listener) {
        List<String> denied = deniedPermissions(activity, permissions);
        listener.onRequestPermissionsResult(denied.isEmpty(), isPermanentlyDenied(activity, denied), denied);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Both maps are emptied for this code before the null check, so a repeated answer, or one
        // for a code this class never issued, finds nothing and is ignored.
        PermissionListener listener = pendingRequests.remove(requestCode);
        String[] asked = pendingPermissions.remove(requestCode);
        if (listener == null) {
            return;
        }
        if (permissions.length == 0) {
            // the system answers an interrupted request with empty arrays: nothing asked was granted
            permissions = asked;
        }
        // A permission counts as denied when its result is missing or not PERMISSION_GRANTED.
        // After an interrupted request asking only for CAMERA, permissions becomes the stored
        // array and grantResults is empty, so i = 0 >= 0 and CAMERA is reported as denied.
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        listener.onRequestPermissionsResult(denied.isEmpty(), isPermanentlyDenied(activity, denied), denied);
    }

    /**
     * Keeps the order of the input list, and keeps any duplicates in it.
     */
    private static List<String> deniedPermissions(Activity activity, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /**
     * A denied permission whose rationale the system no longer shows was denied with "don't ask again".
     */
    private static boolean isPermanentlyDenied(Activity activity, List<String> denied) {
        for (String permission : denied) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }
}

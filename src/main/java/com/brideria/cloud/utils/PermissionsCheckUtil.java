/*
 * A single static check of whether a permission list includes the camera or a picture and storage
 * permission, comparing exact permission name strings.
 */
package com.brideria.cloud.utils;

import android.Manifest;

import java.util.List;

public class PermissionsCheckUtil {

    /**
     * True when the list holds the camera or a storage/picture permission.
     */
    public static boolean checkISCameraAndPic(List<String> permissions) {
        // An empty list gives false, and a null list throws NullPointerException. Any one of the
        // four names is enough to return true.
        return permissions.contains(Manifest.permission.CAMERA)
                || permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)
                || permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || permissions.contains(Manifest.permission.READ_MEDIA_IMAGES);
    }
}

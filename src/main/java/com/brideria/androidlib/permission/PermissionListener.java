/*
 * Gets the answer to a permission check or request and, when it is given, an earlier notice of
 * which permissions are about to be asked for.
 */
package com.brideria.androidlib.permission;

import java.util.List;

/**
 * Answer of {@link PermissionUtil}: whether all permissions are granted, whether a denied one can no
 * longer be asked for, and the denied permissions.
 */
public interface PermissionListener {
    void onRequestPermissionsResult(Boolean allGranted, Boolean permanentlyDenied, List<String> denied);

    /**
     * Called with the permissions about to be asked for, before the system asks the user.
     */
    default void shoudShowTips(List<String> permissions) {
    }
}

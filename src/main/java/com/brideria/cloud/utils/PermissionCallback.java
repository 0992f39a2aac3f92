/*
 * No-argument callback with one method for each of the two outcomes the caller reports.
 */
package com.brideria.cloud.utils;

public interface PermissionCallback {
    void callback();
    void errcallback();
}

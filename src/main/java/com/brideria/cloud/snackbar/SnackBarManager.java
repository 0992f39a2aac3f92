/*
 * Looks up a permission tip by key in a JSON object stored under the preference "permissionTips"
 * and shows it as a long Toast. The read passes "{}" as the fallback. A missing key gives
 * optString's empty string, and malformed JSON is swallowed by the catch, so in those cases
 * nothing is shown.
 */
package com.brideria.cloud.snackbar;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.brideria.androidlib.utils.SPUtil;

import org.json.JSONObject;

/**
 * Shows the permission tips that JavaScript stored through PermissionManager.setPermissionTips.
 */
public class SnackBarManager {

    private static SnackBarManager snackBarManager;

    private SnackBarManager() {
    }

    public static SnackBarManager getInstance() {
        synchronized (SnackBarManager.class) {
            if (snackBarManager == null) {
                snackBarManager = new SnackBarManager();
            }
            return snackBarManager;
        }
    }

    /**
     * Shows the tip stored under key; with no stored tip nothing is shown.
     */
    public void showPermissionTips(Activity activity, String key) {
        try {
            String tips = SPUtil.getString(activity, "permissionTips", "{}");
            String tip = new JSONObject(tips).optString(key);
            if (!TextUtils.isEmpty(tip)) {
                Toast.makeText(activity, tip, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
        }
    }
}

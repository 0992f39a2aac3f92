/*
 * Sends a file to other apps through the system share chooser. It builds an ACTION_SEND intent
 * with the given MIME type and puts the file in EXTRA_STREAM.
 */
package com.brideria.cloud.preview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

public class ShareFile {

    public static final String PDF  = "application/pdf";
    public static final String IMG  = "image/*";


    public static void shareFile(String filePath, Context context, String type) {
        File file = new File(filePath);
        // A missing file returns silently, so callers get no feedback.
        if (!file.exists()) {
            return;
        }
        try {

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
            shareIntent.setType(type);
            // NEW_TASK lets a non-activity context start the chooser, and the read grant lets the
            // receiving app open the content URI.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // file:// URIs may not be exposed to other apps from Android 7.0 (API 24) on
            if (Build.VERSION.SDK_INT >= 24) {
                // The authority must match a FileProvider declared for the app, or getUriForFile
                // throws IllegalArgumentException.
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.brideria.cloud.provider", file));
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }

            Intent chooser = Intent.createChooser(shareIntent, "");
            context.startActivity(chooser);
        } catch (ActivityNotFoundException ex) {
            Log.e("TAG", "ShareFile系统没有可分享的应用");
        }

    }
}

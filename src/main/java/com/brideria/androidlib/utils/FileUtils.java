/*
 * Reads a file as one Base64 line, and turns an image URI into a file path. A file URI yields its
 * path directly; other URIs are looked up in the content provider's media data column.
 */
package com.brideria.androidlib.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtils {

    /**
     * The file's bytes as Base64 on one line.
     */
    public static String fileToBase64(File file) throws IOException {
        // The whole file is read into memory before encoding, and NO_WRAP leaves out the line
        // breaks that Base64 would otherwise insert.
        return Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP);
    }

    /**
     * The file path of a file URI, or of a content URI as the content provider gives it.
     */
    public static String getImagePath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        // try-with-resources closes the cursor on every path; a null cursor is allowed there and
        // simply skips the lookup.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException when the provider has no
                // data column. An empty result falls through to null.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        }
        return null;
    }
}

/*
 * Guesses a file's MIME type from its name alone, using URLConnection's name table; the file's
 * contents are never read.
 */
package com.brideria.cloud.utils;

import java.io.File;
import java.net.URLConnection;

public class Utils {

    /**
     * The MIME type that the file's name tells, or null.
     */
    public static String getMimeType(File file) {
        return URLConnection.guessContentTypeFromName(file.getName());
    }
}

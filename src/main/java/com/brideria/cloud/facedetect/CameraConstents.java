/*
 * Holds CameraType as a mutable static int that any caller may read or write; it starts at 0.
 */
package com.brideria.cloud.facedetect;

public class CameraConstents {
    /**
     * The kind of camera screen in use; the GaiaWebView sets 2.
     */
    public static int CameraType;
}

/*
 * Keeps one shared holder for the two React Native callbacks and turns the results of the camera
 * and album screens into maps sent back to JavaScript. A callback is stored through its setter,
 * and later setActivityResult picks the camera or album branch by request code. It answers with
 * base64 image data, a mime type and a file URI. Album images are read through the content
 * resolver, decoded to a Bitmap and encoded again as JPEG before base64 encoding.
 */
package com.brideria.cloud;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.brideria.androidlib.utils.FileUtils;
import com.brideria.cloud.BridgeWebview.UserInfo;
import com.brideria.cloud.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class MainActivityResultManger {

    private static MainActivityResultManger mainActivityResultManger ;
    /**
     * setActivityResult compares the incoming requestCode against these two values to choose the
     * callback.
     */
    public static final int REQUEST_CAMERA = 40001;
    public static final int REQUEST_ALBUM = 40002;

    public Callback cameraCallback;
    public Callback ablumCallback;

    private MainActivityResultManger() {
    }

    public static MainActivityResultManger getInstance() {
        // Locking on the UserInfo class object makes the null check and the creation happen
        // together, so concurrent first calls still share one instance.
        synchronized (UserInfo.class) {
            if (mainActivityResultManger == null) {
                mainActivityResultManger = new MainActivityResultManger();
            }
            return mainActivityResultManger;
        }
    }

    public void setAblumCallback(Callback ablumCallback) {
        this.ablumCallback = ablumCallback;
    }

    public void setCameraCallback(Callback cameraCallback) {
        this.cameraCallback = cameraCallback;
    }

    /**
     * Only requestCode is compared; resultCode is not checked. A callback fires only when a result
     * file exists, so a missing file leaves JavaScript without a reply; a failure while reading one
     * answers a map with "error".
     */
    public void setActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == REQUEST_CAMERA) {
                // The camera screen reports its result as a file path in the "imagePath" extra,
                // not as a content Uri.
                if (data != null && !TextUtils.isEmpty(data.getStringExtra("imagePath"))) {
                    if (cameraCallback != null) {
                        File file = new File(data.getStringExtra("imagePath"));
                        if (file.exists()) {
                            WritableMap map = Arguments.createMap();
                            map.putString("data", FileUtils.fileToBase64(file));
                            map.putString("mime", Utils.getMimeType(file));
                            map.putString("path", "file://" + data.getStringExtra("imagePath"));
                            cameraCallback.invoke(map);
                        }
                    }
                }
            } else if (requestCode == REQUEST_ALBUM) {
                if (data != null && data.getData() != null) {
                    if (ablumCallback != null) {
                        // Here "data" is a JPEG re-encoding of the decoded image, while "mime"
                        // below comes from the resolved file, so the two can disagree for a
                        // non-JPEG pick.
                        String base64 = getBase64FromUri(context, Uri.parse(data.getData().toString()));
                        // The content Uri is resolved to a filesystem path so that it can be
                        // checked for existence and given a mime type.
                        String path = FileUtils.getImagePath(context, Uri.parse(data.getData().toString()));
                        File file = new File(path);
                        if (file.exists()) {
                            WritableMap map = Arguments.createMap();
                            map.putString("data", base64);
                            map.putString("mime", Utils.getMimeType(file));
                            map.putString("path", "file://" + path);
                            ablumCallback.invoke(map);
                        }
                    }
                }

            }
        } catch (Exception e) {
            // Any request code other than REQUEST_CAMERA goes to the album callback. Only the two
            // handled branches can throw here.
            Callback callback = requestCode == REQUEST_CAMERA ? cameraCallback : ablumCallback;
            if (callback != null) {
                WritableMap map = Arguments.createMap();
                map.putString("error", String.valueOf(e));
                callback.invoke(map);
            }
        }
    }

    /**
     * 根据uri 获取文件base64
     */
    public static String getBase64FromUri(Context context, Uri uri) {
        String base64 = null;
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in != null) {
                // An undecodable stream makes decodeStream return null, and base64 stays null.
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                base64 = bitmap == null ? null : bitmapToBase64(bitmap);
                in.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This is null when the content resolver returns no stream, opening it fails or the image
        // cannot be decoded.
        return base64;
    }

    private static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 100 keeps loss as small as the format allows, but any alpha channel is
        // dropped.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bitmapBytes = baos.toByteArray();
        // Base64.DEFAULT inserts line breaks into the output, so consumers must accept wrapped
        // base64.
        return Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
    }


}

/*
 * Builds a three-button vertical dialog in code; each button dismisses the dialog before running
 * its action. The context must be an Activity, because both choices start a screen for a result on
 * it. The page's callback is answered here only on cancel. Camera and album answers arrive later
 * through the activity's onActivityResult.
 */
package com.brideria.androidlib.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brideria.androidlib.camera.newCamera.CameraActivity;

/**
 * The page's file input: take a picture, pick one from the album, or cancel. The camera and album
 * screens answer the activity with REQUEST_CAMERA or REQUEST_PHOTO; cancel answers the page with null.
 */
public class ChooseDialog extends Dialog {

    public static final int REQUEST_CAMERA = 20001;
    public static final int REQUEST_PHOTO = 20002;

    public ChooseDialog(Context context, ValueCallback<Uri[]> filePathCallback) {
        super(context);
        // A context that is not an Activity fails here with a ClassCastException.
        Activity activity = (Activity) context;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(button("拍照", () -> CameraActivity.startMe(activity, REQUEST_CAMERA, null)));
        layout.addView(button("相册", () -> activity.startActivityForResult(
                new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_PHOTO)));
        // Cancel calls cancel() rather than dismiss(), so the cancel listener fires and the page
        // gets null.
        layout.addView(button("取消", this::cancel));
        setContentView(layout);
        // Also fires when the user presses back, since the dialog stays cancelable. In either case
        // the page's file input ends with no file.
        setOnCancelListener(dialog -> filePathCallback.onReceiveValue(null));
    }

    private Button button(String text, Runnable action) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(v -> {
            // The dialog is dismissed before the action runs, so it is gone when the camera or
            // album screen opens.
            dismiss();
            action.run();
        });
        return button;
    }
}

/*
 * Shows a full-screen splash dialog whose picture comes from image files in the app's internal
 * files directory, or from a bundled drawable when neither file exists. The constructor inflates
 * the layout, finds its views, then picks one of three looks in priority order: full-screen image,
 * logo image, or default background.
 */
package com.brideria.cloud.splashscreen;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.brideria.cloud.R;

import java.io.File;

public class SplashDialog extends Dialog {


    private ImageView img_custom_full;//全屏图片
    private ImageView img_custom_logo;//宫格图片
    private LinearLayout ll_bottom;//底部信息，含logo+底部文字
    private TextView tv_safe;//底部文字信息

    /**
     * Needed because Context.getDrawable(int), used in the fallback branch, exists only from API
     * 21.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SplashDialog(@NonNull Context context) {
        super(context, R.style.SplashTheme);
        setContentView(R.layout.splash_layout);

        img_custom_full = findViewById(R.id.img_custom_full);
        img_custom_logo = findViewById(R.id.img_custom_logo);
        ll_bottom = findViewById(R.id.ll_bottom);
        tv_safe = findViewById(R.id.tv_safe);

        String splashimg_path_logo = context.getFilesDir().getAbsolutePath() + "/splashimg_path_logo.png";
        String splashimg_path_full = context.getFilesDir().getAbsolutePath() + "/splashimg_path_full.png";
        // The full-screen file wins even if the logo file also exists.
        if (fileIsExists(splashimg_path_full)) {
            img_custom_full.setImageURI(Uri.fromFile(new File(splashimg_path_full)));
            img_custom_full.setVisibility(View.VISIBLE);
            img_custom_logo.setVisibility(View.GONE);
            tv_safe.setVisibility(View.VISIBLE);
        } else if (fileIsExists(splashimg_path_logo)) {
            img_custom_logo.setImageURI(Uri.fromFile(new File(splashimg_path_logo)));
            img_custom_logo.setVisibility(View.VISIBLE);
            img_custom_full.setVisibility(View.GONE);
            tv_safe.setVisibility(View.VISIBLE);
        } else {
            img_custom_full.setImageDrawable(getContext().getDrawable(R.drawable.launch_bg));
            img_custom_full.setVisibility(View.VISIBLE);
            img_custom_logo.setVisibility(View.GONE);
            // Only this branch touches ll_bottom, so in the other two it keeps whatever visibility
            // the layout gives it.
            ll_bottom.setVisibility(View.GONE);
            tv_safe.setVisibility(View.GONE);
        }
    }

    /**
     * 判断文件是否存在
     */
    public boolean fileIsExists(String path) {
        // Any exception, such as a null path or a security error from exists(), is treated as
        // "file missing".
        try {
            File f = new File(path);
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }

}

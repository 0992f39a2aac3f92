/*
 * Starts MainActivity and checks the splash dialog it opens: the dialog is shown and drawn, it
 * closes itself about two seconds later, and it is dismissed when the activity is destroyed. The
 * second test builds dialogs directly to check the image choice: a full image file wins over a
 * logo file, and with neither the full-image view still shows a drawable. Files are written into
 * the activity's files directory between constructions, so the order of steps matters.
 */
package com.brideria.cloud.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import com.brideria.cloud.MainActivity;
import com.brideria.cloud.MainApplication;
import com.brideria.cloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashDialogTest {

    @Test
    public void appOpensWithTheSplashDrawnAndClosesItAMomentLater() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling the main looper lets posted startup work run before the dialog and application
        // statics are checked.
        ShadowLooper.idleMainLooper();
        assertNotNull(MainApplication.application);
        assertNotNull(MainApplication.mSysPer);
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash instanceof SplashDialog);
        assertTrue(splash.isShowing());
        // The decor view must already be laid out for the centre pixel of the drawn bitmap to be
        // meaningful. That pixel must match the expected splash colour.
        View window = splash.getWindow().getDecorView();
        assertTrue(window.isLaidOut());
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        assertEquals(0xFF2E6BD6, screen.getPixel(window.getWidth() / 2, window.getHeight() / 2));

        // After two more seconds on the looper the dialog is closed, and the activity itself keeps
        // running.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(splash.isShowing());
        assertFalse(controller.get().isFinishing());

        // A fresh activity is destroyed while its splash is up, and destroying it must also
        // dismiss the dialog.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        splash = ShadowDialog.getLatestDialog();
        controller.pause().stop().destroy();
        assertFalse(splash.isShowing());
    }

    @Test
    public void splashPrefersFullImageThenLogoThenLaunchBackground() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File full = new File(activity.getFilesDir(), "splashimg_path_full.png");
        File logo = new File(activity.getFilesDir(), "splashimg_path_logo.png");

        // With no image files, the full-image view is visible and has a drawable, while the logo
        // and the bottom bar are hidden.
        SplashDialog plain = new SplashDialog(activity);
        ImageView fullView = plain.findViewById(R.id.img_custom_full);
        assertEquals(View.VISIBLE, fullView.getVisibility());
        assertNotNull(fullView.getDrawable());
        assertEquals(View.GONE, plain.findViewById(R.id.img_custom_logo).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.ll_bottom).getVisibility());

        // Only the logo file exists at this point, so the logo view and the tv_safe text show and
        // the full view is hidden.
        writeImage(logo);
        SplashDialog withLogo = new SplashDialog(activity);
        assertEquals(View.VISIBLE, withLogo.findViewById(R.id.img_custom_logo).getVisibility());
        assertEquals(View.GONE, withLogo.findViewById(R.id.img_custom_full).getVisibility());
        assertEquals(View.VISIBLE, withLogo.findViewById(R.id.tv_safe).getVisibility());

        // The logo file is still present, so this case has both files and the full image takes
        // precedence.
        writeImage(full);
        SplashDialog withBoth = new SplashDialog(activity);
        assertEquals(View.VISIBLE, withBoth.findViewById(R.id.img_custom_full).getVisibility());
        assertEquals(View.GONE, withBoth.findViewById(R.id.img_custom_logo).getVisibility());
    }

    /**
     * Writes a 4 by 4 PNG, just enough for the dialog to find a readable image.
     */
    private static void writeImage(File file) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

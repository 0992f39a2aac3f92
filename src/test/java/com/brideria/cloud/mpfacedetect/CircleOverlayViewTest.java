/*
 * Builds the overlay with an overlayColor attribute, lays it out at 200 by 300, and checks the
 * circle's geometry, its drawn pixels and its animated progress. Native graphics mode lets it draw
 * into a real bitmap.
 */
package com.brideria.cloud.mpfacedetect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.brideria.cloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleOverlayViewTest {

    @Test
    public void paintsTheStyledColourAroundAClearCircleAndAnimatesProgress() {
        CircleOverlayView view = new CircleOverlayView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.overlayColor, "#ff112233").build());
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 300);
        // For this 200 by 300 layout, the radius 80 is 0.4 of the width and the centre y 120 is
        // 0.4 of the height.
        assertEquals(80f, view.getCircleRadius(), 0f);
        assertEquals(120f, view.getCircleY(), 0f);

        Bitmap bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // A pixel near the bottom-left corner, well outside the circle, has the styled colour, and
        // the circle's centre at (100, 120) is fully transparent.
        assertEquals(0xff112233, bitmap.getPixel(5, 295));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(100, 120));

        // Progress animates toward its target, so the looper has to run 600 ms before getProgress
        // reaches 0.5.
        view.setProgress(0.5f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0.5f, view.getProgress(), 0.001f);
        // A target of 1.4 ends at 1, so progress is capped at one.
        view.setProgress(1.4f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1f, view.getProgress(), 0.001f);
    }
}

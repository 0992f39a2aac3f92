// Stand-in for Baidu's map view (the SDK and its map renderer are not served): a plain placeholder
// that marks the point it is centred on.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LatLng center;

    public MapView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
        markerPaint.setColor(Color.RED);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(24);
    }

    public void setCenter(LatLng center) {
        this.center = center;
        invalidate();
    }

    public LatLng getCenter() {
        return center;
    }

    /**
     * Draws only a red dot at the view's middle and the coordinates as text, with no map; Baidu's
     * MapView renders map tiles.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (center == null) {
            return;
        }
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;
        canvas.drawCircle(x, y, 12, markerPaint);
        canvas.drawText(center.latitude + ", " + center.longitude, 8, getHeight() - 12, textPaint);
    }
}

// Stand-in for the Baidu map SDK (a map renderer, not served): a plain view that draws the map's
// markers around its centre (one degree is 2^zoom / 256 of the view's width) over a blank ground.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(236, 240, 228));
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Empty here, as is onPause; the SDK pauses and resumes its map rendering with these.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        MapStatus s = map.getMapStatus();
        // No map tiles are drawn, and latitude scales linearly, unlike the SDK's Mercator map.
        double scale = getWidth() * Math.pow(2, s.zoom) / 256 / 360;
        for (MarkerOptions m : map.markers) {
            float x = (float) (getWidth() / 2 + (m.position.longitude - s.target.longitude) * scale);
            float y = (float) (getHeight() / 2 - (m.position.latitude - s.target.latitude) * scale);
            Drawable d = m.icon == null ? null : getResources().getDrawable(m.icon.resId);
            if (d != null) {
                d.setBounds((int) x - 16, (int) y - 32, (int) x + 16, (int) y);
                d.draw(canvas);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(x, y, 8, paint);
            }
        }
    }
}

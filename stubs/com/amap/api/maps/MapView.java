/*
 * Stand-in for the AMap maps SDK's map view (a map renderer with its tile servers, which can't be
 * had here). It draws a plain background with the markers and the user's position projected from
 * the camera (Web Mercator), tells the map's listener once it is laid out, turns a tap on a marker
 * into the marker-click listener's call, and shows a marker's info window above it.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;

public class MapView extends FrameLayout implements Marker.Host {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean loaded;
    private View infoWindow;
    private Marker infoWindowMarker;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(236, 234, 228));
    }

    /**
     * Does nothing in this stub, where the map exists and draws without it, whereas AMap's MapView
     * must get onCreate before it shows a map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public AMap getMap() {
        return map;
    }

    /** Where a point lies on this view, in pixels, for the map's camera. */
    PointF project(double latitude, double longitude) {
        double world = 256 * Math.pow(2, map.zoom) * getResources().getDisplayMetrics().density;
        return new PointF((float) (mercatorX(longitude, world) - mercatorX(map.cameraTarget.longitude, world) + getWidth() / 2f),
                (float) (mercatorY(latitude, world) - mercatorY(map.cameraTarget.latitude, world) + getHeight() / 2f));
    }

    private static double mercatorX(double longitude, double world) {
        return (longitude + 180) / 360 * world;
    }

    private static double mercatorY(double latitude, double world) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        positionInfoWindow();
        // Fires once, after the first layout with a width, as there are no tiles to wait for; AMap
        // calls it when the map has finished loading.
        if (!loaded && right > left) {
            loaded = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (map.mapLoadedListener != null) {
                        map.mapLoadedListener.onMapLoaded();
                    }
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (map.myLocation != null) {
            PointF p = project(map.myLocation.getLatitude(), map.myLocation.getLongitude());
            MyLocationStyle style = map.myLocationStyle;
            float radius = (float) (map.myLocation.getAccuracy()
                    / (156543.03 * Math.cos(Math.toRadians(map.myLocation.getLatitude())) / Math.pow(2, map.zoom))
                    * getResources().getDisplayMetrics().density);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(style == null ? Color.argb(102, 0, 121, 255) : style.radiusFillColor);
            canvas.drawCircle(p.x, p.y, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(style == null ? Color.BLUE : style.strokeColor);
            paint.setStrokeWidth(style == null ? 1 : style.strokeWidth);
            canvas.drawCircle(p.x, p.y, radius, paint);
            drawIcon(canvas, style == null || style.icon == null ? null : style.icon.getBitmap(getContext()), p, Color.BLUE);
        }
        for (Marker marker : map.markers) {
            drawIcon(canvas, marker.getIcon() == null ? null : marker.getIcon().getBitmap(getContext()),
                    project(marker.getPosition().latitude, marker.getPosition().longitude), Color.RED);
        }
    }

    private void drawIcon(Canvas canvas, Bitmap icon, PointF p, int fallbackColor) {
        if (icon != null) {
            canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fallbackColor);
            canvas.drawCircle(p.x, p.y, 8 * getResources().getDisplayMetrics().density, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only taps count here: a down is claimed so that the up arrives, and the map can't be
        // dragged or pinched, as AMap's can.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        float reach = 24 * getResources().getDisplayMetrics().density;
        Marker tapped = null;
        for (Marker marker : map.markers) {
            PointF p = project(marker.getPosition().latitude, marker.getPosition().longitude);
            if (Math.hypot(p.x - event.getX(), p.y - event.getY()) <= reach) {
                tapped = marker;
            }
        }
        if (tapped == null) {
            hideInfoWindow();
        } else if (map.markerClickListener == null || !map.markerClickListener.onMarkerClick(tapped)) {
            showInfoWindow(tapped);
        }
        return true;
    }

    @Override
    public void showInfoWindow(Marker marker) {
        View window = null;
        if (map.infoWindowAdapter != null) {
            window = map.infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = map.infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null) {
            TextView title = new TextView(getContext());
            title.setText(marker.getTitle());
            title.setBackgroundColor(Color.WHITE);
            title.setTextColor(Color.BLACK);
            window = title;
        }
        hideInfoWindow();
        infoWindow = window;
        infoWindowMarker = marker;
        addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private void hideInfoWindow() {
        if (infoWindow != null) {
            removeView(infoWindow);
            infoWindow = null;
            infoWindowMarker = null;
        }
    }

    /** Puts the info window just above its marker. */
    private void positionInfoWindow() {
        if (infoWindow == null) {
            return;
        }
        PointF p = project(infoWindowMarker.getPosition().latitude, infoWindowMarker.getPosition().longitude);
        float iconHeight = 32 * getResources().getDisplayMetrics().density;
        infoWindow.setX(p.x - infoWindow.getMeasuredWidth() / 2f);
        infoWindow.setY(p.y - iconHeight - infoWindow.getMeasuredHeight());
    }
}

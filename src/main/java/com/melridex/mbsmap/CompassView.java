package com.melridex.mbsmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

/**
 * 罗盘
 */
public class CompassView extends ImageView {
    /**
     * Used to keep track of the angle that the compass is pointing in
     */
    float currentAngle;

    /**
     * Used to keep track of the angle that the compass should be pointing in
     */
    float targetAngle;

    /**
     * Used to pause updating the compass.
     */
    boolean paused;

    /**
     * 屏幕密度比
     */
    float density;

    /**
     * Used to draw the compass on the canvas
     */
    private Drawable drawable;

    protected Bitmap bitmap;

    /**
     * Used to set the acceleration of the compass.
     */
    AccelerateInterpolator interpolator;

    /**
     * Used to handle rotation of the compass
     */
    protected final Handler handler;

    /**
     * The parent map that the compass is associated to
     */
    private ScrollableMapView mapView;

    /**
     * Smallest radius of the circle, in px
     */
    protected int baseRadius;

    private SensorManager sensorManager;
    private Sensor compassSensor;

    /**
     * 罗盘是否开启监听
     */
    public boolean running = false;

    /**
     * Value in dp. The constructor converts it to pixels.
     */
    private int radiusPx = 22;

    /**
     * 圆圈画笔
     */
    private Paint fillPaint, strokePaint;

    private final float baseScale = 1;

    private Context context;

    /*
     * Represents a task that animates the compass indicator on the map by
     * rotating it.
     */
    protected Runnable rotateTask = new CompassRotationTask(this);

    /**
     * Represents a task that sets the azimuth on the compass when a sensor
     * changes.
     */
    private SensorEventListener sensorListener = new CompassSensorListener(this);

    /**
     * Creates a new compass view for the provided map.
     */
    public CompassView(ScrollableMapView mapView, int baseRadius) {
        super(mapView.getContext());
        this.baseRadius = baseRadius;
        this.context = mapView.getContext();
        this.mapView = mapView;
        this.handler = new Handler();

        float d = getResources().getDisplayMetrics().densityDpi;// 屏幕密度
        // Density ratio relative to 160 dpi, e.g. 320 dpi gives 2.0, so the 22 radius becomes 44
        // px.
        density = d / 160.0f;// 屏幕密度/160 = 屏幕密度比
        radiusPx = (int)(radiusPx * density);
        fillPaint = new Paint();// 画笔
        fillPaint.setColor(Color.argb(0x20, 0, 0, 0xFF));// 设置填充的颜色：argb
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);

        strokePaint = new Paint();
        strokePaint.setColor(Color.argb(0xee, 0, 0, 0xFF));
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);// 设置画笔填充风格
        bitmap = BitmapFactory.decodeResource(getResources(), MBSIndoorMapView.viewHelper.getResourceId());
        // Starts paused at angle 0. Rotation begins only when startListening is called.
        resetState();
        initSensor();
    }

    /**
     * Adding 720 keeps the result in 0 to 360 for inputs down to -720, e.g. -90 becomes 270.
     */
    final float normalizeAngle(float angle) {
        return (angle + 720) % 360;
    }

    private void resetState() {
        currentAngle = 0;
        targetAngle = 0;
        drawable = null;
        interpolator = new AccelerateInterpolator();
        paused = true;
    }

    private void initSensor() {
        sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when the device lacks the sensor, which is why
        // registration and unregistration check it.
        compassSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    protected void startListening() {
        running = true;
        if (compassSensor != null) {
            sensorManager.registerListener(sensorListener, compassSensor, SensorManager.SENSOR_DELAY_GAME);
        }
        paused = false;
        // The rotation task reposts itself every 20 ms until paused is set.
        handler.postDelayed(rotateTask, 20);
    }

    public void updateAngle(float newAngle) {
        this.invalidate();
    }

    protected void stopListening() {
        // Setting paused stops the rotation task from reposting on its next run.
        paused = true;
        if (compassSensor != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.getVisibility() == View.VISIBLE) {
            // The bitmap and drawable are rebuilt lazily if either is null.
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(getResources(), MBSIndoorMapView.viewHelper.getResourceId());
            }
            if (drawable == null) {
                drawable = new BitmapDrawable(getResources(), bitmap);
            }

            int centerX = this.getWidth() / 2;
            int centerY = this.getHeight() / 2;
            drawable
                    .setBounds(centerX - radiusPx, centerY - radiusPx, centerX + radiusPx, centerY + radiusPx);
            Log.d("compass", "compassRect = " + drawable.getBounds());
            canvas.save();
            // Rotates around the view centre by the negative of currentAngle. The circle below is
            // drawn after restore, so it stays unrotated.
            canvas.rotate(-currentAngle, centerX, centerY);
            drawable.draw(canvas);
            canvas.restore();

            // 画圆圈
            // 根据baseRadius设置半径
            float radius = (float)(0.5 * baseRadius * mapView.scale - 1);
            // Radius is half of baseRadius times scale, minus one, but never below baseRadius. For
            // baseRadius 10, scale 4 gives 19, while scale 1 gives 10.
            if (radius < baseRadius) {
                radius = baseRadius;
            }
            canvas.drawCircle(centerX, centerY, radius, fillPaint);
            canvas.drawCircle(centerX, centerY, radius, strokePaint);
        }
    }
}

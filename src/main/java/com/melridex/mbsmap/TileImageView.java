/*
 * Image view for a tile layer, stretched with FIT_XY over the map content scaled by the map's
 * current scale.
 */
package com.melridex.mbsmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;

class TileImageView extends ImageView {
    ScrollableMapView mapView;
    Bitmap bitmap = null;
    protected int pendingSize = 0;

    public TileImageView(Context ctx,ScrollableMapView mapView) {
        super(ctx);
        this.mapView = mapView;
        setScaleType(ImageView.ScaleType.FIT_XY);
    }


    /**
     * The image is cleared before the recycle so the view no longer draws that bitmap; only the
     * bitmap held in the field is recycled.
     */
    protected void releaseBitmap() {
        clearAnimation();
        setImageBitmap(null);
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // On a layout change, the frame is set to content size times scale from the top-left and
        // the given bounds are ignored; content 1000 by 800 at scale 2 gives 2000 by 1600.
        if (changed) {
            setFrame(0, 0, (int)(mapView.contentWidth * mapView.scale), (int)(mapView.contentHeight * mapView.scale));
        }
    }


}

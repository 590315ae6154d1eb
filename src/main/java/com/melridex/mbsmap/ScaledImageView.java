/*
 * ImageView that keeps a base size and a scale factor and reports the scaled size truncated to
 * int, e.g. base width 101 at scale 0.5 gives 50.
 */
package com.melridex.mbsmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

class ScaledImageView extends ImageView {

    Bitmap bitmap = null;
    int baseWidth = 0;
    int baseHeight = 0;
    float scale = 1.0f;
    boolean active = true;

    public ScaledImageView(Context context) {

        super(context);
        setBackgroundColor(Color.rgb(0x3D, 0x3D, 0x3D));
    }

    protected int getScaledWidth() {

        return (int) (baseWidth * scale);
    }

    protected void setScale(float scale) {

        this.scale = scale;
    }

    protected void setBaseWidth(int width) {

        baseWidth = width;
    }

    protected int getScaledHeight() {

        return (int) (baseHeight * scale);
    }

    protected void setBaseHeight(int height) {

        baseHeight = height;
    }

    /**
     * Clears the view's image before recycling the stored bitmap, so the view no longer refers to
     * it; bitmap is then null and a second call recycles nothing.
     */
    protected void recycle() {

        clearAnimation();
        setImageBitmap(null);

        if (bitmap != null) {

            bitmap.recycle();
            bitmap = null;
        }
    }

}

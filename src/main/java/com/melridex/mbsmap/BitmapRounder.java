/*
 * Produces a rounded-corner copy of a bitmap; the source bitmap is only read and is never changed.
 */
package com.melridex.mbsmap;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Rounds the corners of a bitmap.
 */
public class BitmapRounder {

	/** Returns a copy of bitmap with corners of the given radius in px, or null for null. */
	public static Bitmap round(Bitmap bitmap, int radius) {
		if (bitmap == null) {
			return null;
		}
		// ARGB_8888 gives the copy an alpha channel, so the corners left outside the rounded
		// rectangle stay transparent.
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The shader paints source pixels at the same coordinates, so the rounded rectangle of
		// full size shows the whole image except the cut corners.
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(out).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
		return out;
	}
}

/*
 * Gesture detector that takes a Callback at construction and keeps it in a final field.
 */
package com.melridex.mbsmap;

import android.content.Context;

public class MapScaleGestureDetector extends EdgeSlopGestureDetector {

	private final Callback listener;

	public MapScaleGestureDetector(Context context, Callback listener) {
		super(context);
		this.listener = listener;
	}

}

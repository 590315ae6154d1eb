/*
 * Abstract base for gesture detectors that keeps the context through AbstractContextHolder and
 * stores the system's edge slop in pixels.
 */
package com.melridex.mbsmap;

import android.content.Context;
import android.view.ViewConfiguration;

public abstract class EdgeSlopGestureDetector extends AbstractContextHolder {
    private final float edgeSlop;

    public EdgeSlopGestureDetector(Context context) {
        super(context);

        // Read once at construction, in pixels already scaled for the screen density.
        edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
    }
}

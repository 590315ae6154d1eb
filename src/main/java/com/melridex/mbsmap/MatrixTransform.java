/*
 * Callback that applies a Matrix to a ScrollableMapView.
 */
package com.melridex.mbsmap;

import android.graphics.Matrix;

public interface MatrixTransform {
    void applyMatrix(ScrollableMapView view, Matrix inputMatrix);
}

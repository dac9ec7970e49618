// Stand-in for MPAndroidChart (2.x API), which no registry serves: the chart's zoom and pan, kept
// as a matrix: x scale 2 shows half of the x range, x translation pans it (0 = the start shown).
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.view.View;

public class ViewPortHandler {

    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private float contentWidth;

    /** Takes the scale and translation of newMatrix, kept within the content. */
    public Matrix refresh(Matrix newMatrix, View chart, boolean invalidate) {
        matrix.set(newMatrix);
        limit();
        if (invalidate) {
            chart.invalidate();
        }
        return matrix;
    }

    public float getScaleX() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public float getTransX() {
        matrix.getValues(values);
        return values[Matrix.MTRANS_X];
    }

    /** Pans by dx pixels. */
    public void translateX(float dx) {
        matrix.postTranslate(dx, 0);
        limit();
    }

    public void setContentWidth(float width) {
        contentWidth = width;
        limit();
    }

    /** No zooming out past the whole range, no panning past either end. */
    private void limit() {
        matrix.getValues(values);
        float scaleX = Math.max(1f, values[Matrix.MSCALE_X]);
        float minTransX = -(scaleX - 1f) * contentWidth;
        values[Matrix.MSCALE_X] = scaleX;
        values[Matrix.MTRANS_X] = Math.min(0f, Math.max(minTransX, values[Matrix.MTRANS_X]));
        matrix.setValues(values);
    }
}

// Stand-in for the sticker-view library, which no registry here serves: a small working sticker layer written from the app's calls.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;

public abstract class Sticker {
    final Matrix matrix = new Matrix();
    /**
     * Only a horizontal flip is kept here; the library's Sticker also tracks a vertical flip.
     */
    boolean flipped;

    public abstract void draw(Canvas canvas);

    public abstract int getWidth();

    public abstract int getHeight();

    public Matrix getMatrix() {
        return matrix;
    }

    public boolean isFlipped() {
        return flipped;
    }

    // matrix with the horizontal flip applied around the sticker's centre
    protected Matrix drawMatrix() {
        Matrix m = new Matrix(matrix);
        if (flipped) m.preScale(-1, 1, getWidth() / 2f, getHeight() / 2f);
        return m;
    }

    // corners in view coordinates: left-top, right-top, left-bottom, right-bottom
    float[] corners() {
        float w = getWidth(), h = getHeight();
        float[] p = {0, 0, w, 0, 0, h, w, h};
        matrix.mapPoints(p);
        return p;
    }

    float[] center() {
        float[] p = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(p);
        return p;
    }

    boolean contains(float x, float y) {
        Matrix inv = new Matrix();
        if (!matrix.invert(inv)) return false;
        float[] p = {x, y};
        inv.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= getWidth() && p[1] <= getHeight();
    }
}

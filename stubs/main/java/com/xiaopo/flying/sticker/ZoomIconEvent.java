// Stand-in for the sticker-view library, which no registry here serves: a small working sticker layer written from the app's calls.
package com.xiaopo.flying.sticker;

import android.graphics.Matrix;
import android.view.MotionEvent;

/**
 * Scales about the centre only, while the library's zoom icon also rotates and reports zoom
 * finished on release.
 */
public class ZoomIconEvent implements StickerIconEvent {
    private final Matrix start = new Matrix();
    private float dist;

    public void onActionDown(StickerView v, MotionEvent e) {
        Sticker s = v.getCurrentSticker();
        if (s == null) return;
        start.set(s.matrix);
        float[] c = s.center();
        dist = (float) Math.hypot(e.getX() - c[0], e.getY() - c[1]);
    }

    public void onActionMove(StickerView v, MotionEvent e) {
        Sticker s = v.getCurrentSticker();
        if (s == null || dist <= 0) return;
        float[] c = s.center();
        float k = (float) Math.hypot(e.getX() - c[0], e.getY() - c[1]) / dist;
        s.matrix.set(start);
        s.matrix.postScale(k, k, c[0], c[1]);
        v.invalidate();
    }

    public void onActionUp(StickerView v, MotionEvent e) {
    }
}

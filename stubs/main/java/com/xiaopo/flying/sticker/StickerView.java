// Stand-in for the sticker-view library, which no registry here serves: a small working sticker layer written from the app's calls.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {
    private final List<Sticker> stickers = new ArrayList<>();
    private List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Sticker current;
    private BitmapStickerIcon active;
    private boolean locked, constrained;
    private float lastX, lastY;

    public StickerView(Context c) {
        this(c, null);
    }

    public StickerView(Context c, AttributeSet a) {
        super(c, a);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(2);
        border.setColor(Color.WHITE);
    }

    public void setIcons(List<BitmapStickerIcon> list) {
        icons = new ArrayList<>(list);
        invalidate();
    }

    // locked: no border, no icons, no touch handling
    public StickerView setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
        return this;
    }

    // constrained: keep a dragged sticker's centre inside the view
    public StickerView setConstrained(boolean constrained) {
        this.constrained = constrained;
        return this;
    }

    public Sticker getCurrentSticker() {
        return current;
    }

    public StickerView addSticker(Sticker s) {
        // The sticker is only centred at its own size here, while the library's addSticker also
        // scales it around the view's centre to fit the view.
        s.matrix.setTranslate((getWidth() - s.getWidth()) / 2f, (getHeight() - s.getHeight()) / 2f);
        stickers.add(s);
        current = s;
        invalidate();
        return this;
    }

    public boolean replace(Sticker s) {
        int i = stickers.indexOf(current);
        if (i < 0 || s == null) return false;
        s.matrix.set(current.matrix);
        s.flipped = current.flipped;
        stickers.set(i, s);
        current = s;
        invalidate();
        return true;
    }

    void removeCurrent() {
        stickers.remove(current);
        current = null;
        invalidate();
    }

    void flipCurrent() {
        if (current == null) return;
        current.flipped = !current.flipped;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas c) {
        super.dispatchDraw(c);
        for (Sticker s : stickers) s.draw(c);
        if (current == null || locked) return;
        float[] p = current.corners();
        c.drawLine(p[0], p[1], p[2], p[3], border);
        c.drawLine(p[2], p[3], p[6], p[7], border);
        c.drawLine(p[6], p[7], p[4], p[5], border);
        c.drawLine(p[4], p[5], p[0], p[1], border);
        for (BitmapStickerIcon ic : icons) {
            Drawable d = ic.drawable;
            if (d == null) continue;
            int x = (int) p[2 * ic.gravity], y = (int) p[2 * ic.gravity + 1];
            d.setBounds(x - ic.halfW(), y - ic.halfH(), x + ic.halfW(), y + ic.halfH());
            d.draw(c);
        }
    }

    private BitmapStickerIcon findIcon(float x, float y) {
        if (current == null) return null;
        float[] p = current.corners();
        for (BitmapStickerIcon ic : icons) {
            float r = Math.max(ic.halfW(), ic.halfH());
            if (Math.hypot(x - p[2 * ic.gravity], y - p[2 * ic.gravity + 1]) <= r) return ic;
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (locked) return super.onTouchEvent(e);
        float x = e.getX(), y = e.getY();
        // Only one pointer is handled, with no case for a second finger, whereas the library zooms
        // and rotates the sticker with a two-finger gesture.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                active = findIcon(x, y);
                if (active != null) {
                    if (active.event != null) active.event.onActionDown(this, e);
                } else {
                    current = null;
                    for (int i = stickers.size() - 1; i >= 0 && current == null; i--) {
                        if (stickers.get(i).contains(x, y)) current = stickers.get(i);
                    }
                }
                invalidate();
                return active != null || current != null;
            case MotionEvent.ACTION_MOVE:
                if (active != null) {
                    if (active.event != null) active.event.onActionMove(this, e);
                } else if (current != null) {
                    current.matrix.postTranslate(x - lastX, y - lastY);
                    if (constrained) {
                        float[] c = current.center();
                        float cx = Math.max(0, Math.min(getWidth(), c[0]));
                        float cy = Math.max(0, Math.min(getHeight(), c[1]));
                        current.matrix.postTranslate(cx - c[0], cy - c[1]);
                    }
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (active != null && active.event != null && e.getActionMasked() == MotionEvent.ACTION_UP) {
                    active.event.onActionUp(this, e);
                }
                active = null;
                invalidate();
                return true;
        }
        return true;
    }
}

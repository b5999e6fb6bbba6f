// Stand-in for the sticker-view library, which no registry here serves: a small working sticker layer written from the app's calls.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Lays out text vertically centred over an optional drawable; resizeText bisects the text size
 * twenty times, keeping the largest that fits.
 */
public class TextSticker extends Sticker {
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private Drawable drawable;
    private String text = "";
    private Layout.Alignment align = Layout.Alignment.ALIGN_CENTER;

    public TextSticker(Context c) {
        paint.setTextSize(32 * c.getResources().getDisplayMetrics().density);
    }

    public TextSticker setDrawable(Drawable d) {
        drawable = d;
        return this;
    }

    public TextSticker setText(String t) {
        text = t == null ? "" : t;
        return this;
    }

    public TextSticker setTypeface(Typeface t) {
        paint.setTypeface(t);
        return this;
    }

    public TextSticker setTextAlign(Layout.Alignment a) {
        align = a;
        return this;
    }

    public TextSticker setTextColor(int color) {
        paint.setColor(color);
        return this;
    }

    // text pattern (tiled bitmap fill); null clears it
    public TextSticker setTextPattern(Bitmap pattern) {
        paint.setShader(pattern == null ? null : new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        return this;
    }

    @Override
    public int getWidth() {
        int w = drawable == null ? -1 : drawable.getIntrinsicWidth();
        // Without a sized drawable the box falls back to 400 by 200, whereas the library's
        // constructor supplies a transparent background drawable.
        return w > 0 ? w : 400;
    }

    @Override
    public int getHeight() {
        int h = drawable == null ? -1 : drawable.getIntrinsicHeight();
        return h > 0 ? h : 200;
    }

    @SuppressWarnings("deprecation")
    private StaticLayout layout() {
        return new StaticLayout(text, paint, getWidth(), align, 1f, 0f, false);
    }

    // largest text size whose layout fits the box
    public TextSticker resizeText() {
        float lo = 1, hi = getHeight() + 1;
        for (int n = 0; n < 20; n++) {
            float mid = (lo + hi) / 2;
            paint.setTextSize(mid);
            StaticLayout l = layout();
            boolean fits = l.getHeight() <= getHeight();
            for (int k = 0; fits && k < l.getLineCount(); k++) fits = l.getLineWidth(k) <= getWidth();
            if (fits) lo = mid; else hi = mid;
        }
        paint.setTextSize(lo);
        return this;
    }

    @Override
    public void draw(Canvas c) {
        int w = getWidth(), h = getHeight();
        c.save();
        c.concat(drawMatrix());
        if (drawable != null) {
            drawable.setBounds(0, 0, w, h);
            drawable.draw(c);
        }
        StaticLayout l = layout();
        c.translate(0, (h - l.getHeight()) / 2f);
        l.draw(c);
        c.restore();
    }
}

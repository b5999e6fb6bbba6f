/*
 * Draws one bitmap scaled to fit inside the view, keeping its aspect ratio and centring it in the
 * spare space.
 */
package com.dorrinor.photoframes.night.sky.photo.maker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Shows the photo being edited, fitted to the view and centred.
 */
public class ImagePreviewView extends View {
    /**
     * Static, so every instance and setBitmap() share one bitmap, and the last one set wins.
     */
    private static Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public ImagePreviewView(Context context, Bitmap bitmap) {
        super(context);
        ImagePreviewView.bitmap = bitmap;
    }

    /**
     * Does not call invalidate(), so the new bitmap shows only on the next redraw.
     */
    public static void setBitmap(Bitmap bitmap) {
        ImagePreviewView.bitmap = bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        // The smaller ratio makes both sides fit. An 80x60 bitmap in a 320x192 view gives min(4,
        // 3.2) = 3.2, so it draws 256x192 at left 32, top 0.
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        float width = bitmap.getWidth() * scale;
        float height = bitmap.getHeight() * scale;
        float left = (getWidth() - width) / 2;
        float top = (getHeight() - height) / 2;
        canvas.drawBitmap(bitmap, null, new RectF(left, top, left + width, top + height), paint);
    }
}

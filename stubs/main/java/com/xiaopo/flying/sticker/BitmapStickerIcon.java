// Stand-in for the sticker-view library, which no registry here serves: a small working sticker layer written from the app's calls.
package com.xiaopo.flying.sticker;

import android.graphics.drawable.Drawable;

public class BitmapStickerIcon {
    final Drawable drawable;
    final int gravity;
    StickerIconEvent event;

    // gravity: 0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom
    public BitmapStickerIcon(Drawable drawable, int gravity) {
        this.drawable = drawable;
        this.gravity = gravity;
    }

    public void setIconEvent(StickerIconEvent event) {
        this.event = event;
    }

    int halfW() {
        int w = drawable == null ? -1 : drawable.getIntrinsicWidth();
        return w > 0 ? w / 2 : 30;
    }

    int halfH() {
        int h = drawable == null ? -1 : drawable.getIntrinsicHeight();
        return h > 0 ? h / 2 : 30;
    }
}

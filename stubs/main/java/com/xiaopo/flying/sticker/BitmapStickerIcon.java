// Stand-in for the sticker-view library, which no registry here serves: a small working sticker layer written from the app's calls.
package com.xiaopo.flying.sticker;

import android.graphics.drawable.Drawable;

public class BitmapStickerIcon {
    final Drawable drawable;
    final int gravity;
    StickerIconEvent event;

    // the corner of the sticker that the icon sits on; 2 is left-bottom
    public static final int LEFT_TOP = 0;
    public static final int RIGHT_TOP = 1;
    public static final int RIGHT_BOTOM = 3;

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

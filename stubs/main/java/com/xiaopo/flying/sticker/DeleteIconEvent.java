// Stand-in for the sticker-view library, which no registry here serves: a small working sticker layer written from the app's calls.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public class DeleteIconEvent implements StickerIconEvent {
    public void onActionDown(StickerView v, MotionEvent e) {
    }

    public void onActionMove(StickerView v, MotionEvent e) {
    }

    public void onActionUp(StickerView v, MotionEvent e) {
        v.removeCurrent();
    }
}

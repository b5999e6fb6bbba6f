// Stand-in for the sticker-view library, which no registry here serves: a small working sticker layer written from the app's calls.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public interface StickerIconEvent {
    void onActionDown(StickerView v, MotionEvent e);

    void onActionMove(StickerView v, MotionEvent e);

    void onActionUp(StickerView v, MotionEvent e);
}

// Stand-in for the sticker-view library, which no registry here serves: a small working sticker layer written from the app's calls.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

// flips the current sticker horizontally
public class FlipHorizontallyEvent implements StickerIconEvent {
    public void onActionDown(StickerView v, MotionEvent ev) {
    }

    public void onActionMove(StickerView v, MotionEvent ev) {
    }

    public void onActionUp(StickerView v, MotionEvent ev) {
        v.flipCurrent();
    }
}

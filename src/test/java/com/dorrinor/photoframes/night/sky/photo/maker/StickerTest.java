/*
 * Robolectric tests of text stickers on the frames screen, each starting from a photo freshly
 * opened in openPhoto. addText makes the whole add-text round trip by hand. It clicks the text
 * button, builds TextActivity from the recorded intent, fills it in, picks a swatch with
 * pickColour and feeds the result back. touch and drag send single-pointer events straight to the
 * sticker view, and the tests then read its current sticker, matrix and flip flag. Results are
 * also checked on the rendered preview, on toasts, on the saved file and on the log.
 */
package com.dorrinor.photoframes.night.sky.photo.maker;

import static com.dorrinor.photoframes.night.sky.photo.maker.Screens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import util.ImageUtils;

@RunWith(RobolectricTestRunner.class)
public class StickerTest {
    // the placeholder colours of the flip and zoom icons
    private static final int FLIP_ICON = Color.rgb(56, 142, 60);
    private static final int ZOOM_ICON = Color.rgb(25, 118, 210);

    private FramesActivity frames;
    private StickerView stickerView;

    @Before
    public void openPhoto() throws Exception {
        frames = Screens.open(Screens.photo(1));
        stickerView = frames.findViewById(R.id.sticker_view);
    }

    /** Clicks the swatch of the colour in the colour picker on screen. */
    private static void pickColour(int color) {
        ArrayList<View> swatches = new ArrayList<>();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The picker's swatches carry their colour as a content description in this same format,
        // so Color.YELLOW is found by the text #FFFFFF00.
        picker.findViewsWithText(swatches, String.format("#%08X", color), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // The colour must be one the dialog offers; otherwise the list is empty and get(0) throws
        // IndexOutOfBoundsException.
        swatches.get(0).performClick();
    }

    /** Text button, then TextActivity with the text, font and colour, then back with OK. */
    private void addText(String text, int font, int color) throws Exception {
        // Kept so the wait at the end can tell a newly added sticker from the one already current.
        Sticker before = stickerView.getCurrentSticker();
        frames.textButton.performClick();
        // Robolectric only records the started activity, so TextActivity is built here from that
        // same intent and its result is handed back by receiveResult.
        Intent ask = shadowOf(frames).getNextStartedActivityForResult().intent;
        Activity textActivity = Robolectric.buildActivity(TextActivity.class, ask).setup().get();
        ((EditText) textActivity.findViewById(R.id.editText)).setText(text);
        ((Spinner) textActivity.findViewById(R.id.fontSpinner)).setSelection(font);
        textActivity.findViewById(R.id.btnColor).performClick();
        pickColour(color);
        textActivity.findViewById(R.id.btnOk).performClick();
        shadowOf(frames).receiveResult(ask, shadowOf(textActivity).getResultCode(), shadowOf(textActivity).getResultIntent());
        // Either condition ends the wait, so a failed font request, which shows a toast and adds
        // no sticker, returns too.
        Screens.waitFor(() -> stickerView.getCurrentSticker() != before || ShadowToast.shownToastCount() > 0);
    }

    private Bitmap preview() {
        return ImageUtils.getBitmapFromView(frames.galleryImageLayout);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        stickerView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * A single move carries the whole offset, so the sticker moves by (toX - fromX, toY - fromY)
     * in one step.
     */
    private void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    public void textIsAddedInThePickedFontAndColour() throws Exception {
        addText("Hello", 1, Color.YELLOW);

        assertTrue(stickerView.getCurrentSticker() instanceof TextSticker);
        assertEquals("Lobster", frames.fontName);
        assertNotEquals(Typeface.DEFAULT, frames.typeface);
        assertTrue(shows(preview(), Color.YELLOW));

        // A second text is a second sticker: deleting it leaves the first.
        Sticker first = stickerView.getCurrentSticker();
        Paint lobster = new Paint();
        lobster.setTypeface(frames.typeface);
        addText("World", 0, Color.MAGENTA);
        assertNotEquals(first, stickerView.getCurrentSticker());
        Paint roboto = new Paint();
        roboto.setTypeface(frames.typeface);
        // The two typefaces must measure the same word at least 1 px apart, showing that the
        // second text really got another font.
        assertNotEquals(lobster.measureText("Hello"), roboto.measureText("Hello"), 1);
        // (60, 56) is the left-top corner of the newest sticker's box, where the delete icon sits,
        // so the tap removes World and leaves Hello.
        touch(MotionEvent.ACTION_DOWN, 60, 56);
        touch(MotionEvent.ACTION_UP, 60, 56);
        assertFalse(shows(preview(), Color.MAGENTA));
        assertTrue(shows(preview(), Color.YELLOW));
    }

    @Test
    public void aFamilyThatIsNotServedFails() throws Exception {
        // The only family left has no font file at the font provider, so the request must fail.
        frames.fontNames = new String[]{"Nope"};

        addText("Hello", 0, Color.YELLOW);

        assertEquals(frames.getString(R.string.request_failed, 1), ShadowToast.getTextOfLatestToast());
        assertNull(stickerView.getCurrentSticker());
    }

    @Test
    public void stickerIsDraggedFlippedZoomedAndDeleted() throws Exception {
        addText("Hello", 0, Color.YELLOW);
        Sticker sticker = stickerView.getCurrentSticker();
        float[] values = new float[9];

        // The 200x80 box sits in the middle of the 320x192 view, from (60, 56) to (260, 136).
        drag(160, 96, 140, 106);
        sticker.getMatrix().getValues(values);
        // Dragging from the centre (160, 96) to (140, 106) moves the box by (-20, +10), so its
        // left-top goes from (60, 56) to (40, 66).
        assertEquals(40, values[Matrix.MTRANS_X], 0.5);
        assertEquals(66, values[Matrix.MTRANS_Y], 0.5);

        // After the drag the box spans (40, 66) to (240, 146), so this taps its right-top corner,
        // where the flip icon sits.
        touch(MotionEvent.ACTION_DOWN, 240, 66);
        touch(MotionEvent.ACTION_UP, 240, 66);
        assertTrue(sticker.isFlipped());

        // Dragging the right-bottom corner, where the zoom icon sits, 40 px right and 16 px down
        // must enlarge the sticker past 1.2 times.
        drag(240, 146, 280, 162);
        sticker.getMatrix().getValues(values);
        assertTrue(values[Matrix.MSCALE_X] > 1.2);

        // The left-top corner is mapped through the matrix because the zoom may have moved it;
        // tapping there hits the delete icon.
        float[] leftTop = {0, 0};
        sticker.getMatrix().mapPoints(leftTop);
        touch(MotionEvent.ACTION_DOWN, leftTop[0], leftTop[1]);
        touch(MotionEvent.ACTION_UP, leftTop[0], leftTop[1]);
        assertNull(stickerView.getCurrentSticker());
        assertFalse(shows(preview(), Color.YELLOW));
    }

    @Test
    public void colourButtonRecoloursTheSelectedText() throws Exception {
        // With no sticker selected, the colour button only shows the Select Text toast.
        frames.backColorButton.performClick();
        assertEquals("Select Text", ShadowToast.getTextOfLatestToast());

        addText("Hello", 0, Color.YELLOW);
        frames.backColorButton.performClick();
        pickColour(Color.CYAN);

        assertTrue(shows(preview(), Color.CYAN));
        assertFalse(shows(preview(), Color.YELLOW));
    }

    @Test
    public void savedPictureHasTheTextButNoHandles() throws Exception {
        Screens.offline();
        addText("Hello", 0, Color.YELLOW);
        // The handles are drawn on screen, so their absence from the saved file below is
        // meaningful.
        assertTrue(shows(preview(), FLIP_ICON));

        frames.saveButton.performClick();

        Bitmap saved = BitmapFactory.decodeFile(frames.savedFile.getPath());
        assertTrue(shows(saved, Color.YELLOW));
        assertFalse(shows(saved, FLIP_ICON));
        assertFalse(shows(saved, ZOOM_ICON));
        // no white border on the box's top edge, over the photo's red half
        assertTrue(Screens.near(saved.getPixel(100, 56), Color.RED));
    }

    @Test
    public void aCaughtFailureIsReported() {
        // Typeface index 7 is expected to overflow an array in the frames screen, and the
        // resulting ArrayIndexOutOfBoundsException must be caught and reach the log under the
        // Crashlytics tag.
        Intent badFont = new Intent().putExtra("text", "Hello").putExtra("textTypeface", 7).putExtra("textColor", Color.RED);
        frames.textButton.performClick();
        shadowOf(frames).receiveResult(shadowOf(frames).getNextStartedActivityForResult().intent, Activity.RESULT_OK, badFont);

        assertTrue(ShadowLog.getLogsForTag("Crashlytics").get(0).throwable instanceof ArrayIndexOutOfBoundsException);
    }
}

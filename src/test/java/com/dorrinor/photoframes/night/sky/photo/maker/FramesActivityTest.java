/*
 * Robolectric tests that drive FramesActivity as a user would. They cover opening a photo from the
 * launcher or by path, turning it by EXIF, and leaving when there is no photo. They also cover
 * choosing frames and effects, flipping, saving, sharing, and answering the leave prompt on Back.
 * Pixels come from a snapshot of galleryImageLayout and are compared with Screens.near's
 * tolerance. Started activities are followed through Robolectric's shadows, with results fed back
 * by hand.
 */
package com.dorrinor.photoframes.night.sky.photo.maker;

import static com.dorrinor.photoframes.night.sky.photo.maker.Screens.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

import util.ImageUtils;

@RunWith(RobolectricTestRunner.class)
public class FramesActivityTest {

    /** The preview as the saved picture would show it, 320x192 on Robolectric's screen. */
    private static Bitmap preview(FramesActivity frames) {
        // Needs a laid-out view, which is why the screens here are opened with visible().
        return ImageUtils.getBitmapFromView(frames.galleryImageLayout);
    }

    @Test
    public void launcherOpensThePickedPhotoUpright() throws Exception {
        File photo = Screens.photo(6);
        // The photo goes through the media store and StartActivity's pick, as on a device.
        FramesActivity frames = RunApp.startFromLauncher(RunApp.addToMediaStore(RunApp.prepareHost(), photo));

        // Turned a quarter clockwise: the red left half is on top.
        Bitmap preview = preview(frames);
        // The 80x60 photo turned by EXIF 6 is 60x80. Fitted to 320x192 it scales by 2.4 to
        // 144x192, so y=40 lies in its top part, formerly the red left half.
        assertTrue(near(preview.getPixel(160, 40), Color.RED));
        assertTrue(near(preview.getPixel(160, 150), Color.BLUE));
    }

    @Test
    public void photoByPathIsTurnedByItsExifOrientation() throws Exception {
        FramesActivity frames = Screens.open(Screens.photo(6));

        // Width and height are swapped from the 80x60 file, so the bitmap itself is turned, not
        // only drawn turned.
        assertEquals(60, frames.sourceBitmap.getWidth());
        assertEquals(80, frames.sourceBitmap.getHeight());
        assertTrue(near(preview(frames).getPixel(160, 40), Color.RED));
    }

    @Test
    public void noPhotoSaysTryAgainAndLeaves() {
        RunApp.prepareHost();
        FramesActivity frames = Robolectric.buildActivity(FramesActivity.class, new Intent()).setup().get();

        // With no "pic" extra the screen tells the user and closes instead of showing an empty
        // editor.
        assertEquals(frames.getString(R.string.msg_try_again), ShadowToast.getTextOfLatestToast());
        assertTrue(frames.isFinishing());
    }

    /** Three frames, white borders round a see-through middle. */
    private static void writeFrames(Context context) throws Exception {
        // This is the default frame path: external storage, then dir_paths, then
        // EditorState.frameFolder.
        File folder = new File(Environment.getExternalStorageDirectory() + context.getString(R.string.dir_paths) + EditorState.frameFolder);
        folder.mkdirs();
        for (String name : new String[]{"c.png", "a.png", "b.png"}) {
            Bitmap frame = Bitmap.createBitmap(32, 20, Bitmap.Config.ARGB_8888);
            Paint white = new Paint();
            white.setColor(Color.WHITE);
            white.setStyle(Paint.Style.STROKE);
            // An 8 px stroke centred on the edges leaves a 4 px white border inside the 32x20
            // bitmap and a clear middle.
            white.setStrokeWidth(8);
            new Canvas(frame).drawRect(0, 0, 32, 20, white);
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    @Test
    public void frameTintAndFlipChangeThePreview() throws Exception {
        writeFrames(RuntimeEnvironment.getApplication());
        FramesActivity frames = Screens.open(Screens.photo(1));
        assertEquals(3, frames.frameGallery.getAdapter().getCount());

        frames.frameButton.performClick();
        frames.frameGallery.performItemClick(null, 1, 1);
        Bitmap framed = preview(frames);
        assertTrue(near(framed.getPixel(10, 10), Color.WHITE));
        // Fitted to 320x192, the photo scales by 3.2 to 256x192 starting at x=32. So x=100 maps to
        // photo x≈21, in the red half, while the white border covers (10, 10).
        assertTrue(near(framed.getPixel(100, 96), Color.RED));

        frames.effectButton.performClick();
        assertEquals(View.VISIBLE, frames.effectGallery.getVisibility());
        assertEquals(59, frames.effectGallery.getAdapter().getCount());
        frames.effectGallery.performItemClick(null, 2, 2);
        int gray = preview(frames).getPixel(100, 96);
        // Effect 2 grays the preview: the red, green and blue of one pixel lie within 2 of each
        // other.
        assertEquals(Color.red(gray), Color.green(gray), 2);
        assertEquals(Color.red(gray), Color.blue(gray), 2);

        // Effect 5 multiplies by (230, 176, 170): the white frame takes that colour.
        frames.effectGallery.performItemClick(null, 5, 5);
        assertTrue(near(preview(frames).getPixel(10, 10), Color.rgb(230, 176, 170)));

        frames.flipButton.performClick();
        // After the flip, x=100 falls in the blue half. x=220, photo x≈59, now shows red.
        assertTrue(near(preview(frames).getPixel(100, 96), Color.BLUE));
        assertTrue(near(preview(frames).getPixel(220, 96), Color.RED));
    }

    @Test
    public void saveWritesTheJpegAndShareSendsIt() throws Exception {
        // Offline, so no ad dialog delays the save and ShareActivity starts at once.
        Screens.offline();
        writeFrames(RuntimeEnvironment.getApplication());
        FramesActivity frames = Screens.open(Screens.photo(1));
        frames.frameGallery.performItemClick(null, 0, 0);

        frames.saveButton.performClick();

        assertEquals(View.GONE, frames.frameGallery.getVisibility());
        assertEquals(frames.getString(R.string.msg_save), ShadowToast.getTextOfLatestToast());
        File saved = frames.savedFile;
        assertEquals(new File(Environment.getExternalStorageDirectory(), frames.getString(R.string.app_name)), saved.getParentFile());
        // The name is eight digits, an underscore, six digits and _Image.jpg, in the app-name
        // folder that ShareActivity reads from.
        assertTrue(saved.getName().matches("\\d{8}_\\d{6}_Image\\.jpg"));
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        // Same 320 width and the same frame and photo pixels as the preview, so the file is the
        // preview saved.
        assertEquals(320, picture.getWidth());
        assertTrue(near(picture.getPixel(10, 10), Color.WHITE));
        assertTrue(near(picture.getPixel(100, 96), Color.RED));

        Intent share = shadowOf(frames).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(saved.getName(), share.getStringExtra("ImagePath"));
        // ShareActivity is opened from the share intent alone, so ImagePath must be enough to find
        // the file.
        ShareActivity shareActivity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        assertTrue(((ImageView) shareActivity.findViewById(R.id.imgShare)).getDrawable() != null);

        shareActivity.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(shareActivity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        try (InputStream in = shareActivity.getContentResolver().openInputStream(stream)) {
            in.transferTo(sent);
        }
        // The content URI yields as many bytes as the file holds, so the FileProvider URI points
        // at the saved JPEG.
        assertEquals(Files.size(saved.toPath()), sent.size());
    }

    /** Answers ConfirmLeaveBeforeSave with one of its two controls. */
    private static void confirm(FramesActivity frames, int button) {
        // The pending startActivityForResult call carries the intent to answer. The same intent
        // goes back to receiveResult so the result matches that request.
        Intent ask = shadowOf(frames).getNextStartedActivityForResult().intent;
        Activity confirm = Robolectric.buildActivity(ConfirmLeaveBeforeSave.class, ask).setup().get();
        confirm.findViewById(button).performClick();
        assertTrue(confirm.isFinishing());
        shadowOf(frames).receiveResult(ask, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
    }

    @Test
    public void backHidesGalleriesThenAsksAndLeaves() throws Exception {
        FramesActivity frames = Screens.open(Screens.photo(1));

        // The first Back only hides the open frame gallery.
        frames.onBackPressed();
        assertEquals(View.GONE, frames.frameGallery.getVisibility());
        assertFalse(frames.isFinishing());

        frames.onBackPressed();
        confirm(frames, R.id.btnLeave);
        assertTrue(frames.isFinishing());
        assertEquals(null, frames.savedFile);
    }

    @Test
    public void backThenSaveSavesAndBackAfterASaveLeaves() throws Exception {
        Screens.offline();
        FramesActivity frames = Screens.open(Screens.photo(1));
        frames.onBackPressed();
        frames.onBackPressed();

        // Answering save in the prompt saves and goes on to ShareActivity instead of leaving.
        confirm(frames, R.id.btnSave);
        assertTrue(frames.savedFile.exists());
        assertEquals(ShareActivity.class.getName(), shadowOf(frames).getNextStartedActivity().getComponent().getClassName());
        assertFalse(frames.isFinishing());

        // Once a file is saved, Back finishes at once with no prompt.
        frames.onBackPressed();
        assertTrue(frames.isFinishing());
    }
}

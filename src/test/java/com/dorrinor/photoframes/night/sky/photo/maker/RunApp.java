/*
 * Helpers that reproduce a device start. prepareHost readies the test application, and
 * addToMediaStore inserts a photo and returns its content URI. startFromLauncher answers
 * StartActivity's pick and opens the FramesActivity it starts. run() chains them with the photo
 * named by the pic property and saves the decor view's drawing; FramesActivityTest reuses the same
 * helpers.
 */
package com.dorrinor.photoframes.night.sky.photo.maker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.google.android.gms.FontProviderStandIn;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Runs the app on Robolectric as Android would: mvn -B test -Dtest=RunApp -Dpic=photo.jpg opens
 * the launcher, picks the photo from the media store and writes what FramesActivity shows to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        Context context = prepareHost();
        // run() needs -Dpic; a relative path is read against the working directory.
        Uri photo = addToMediaStore(context, new File(System.getProperty("pic")));
        FramesActivity frames = startFromLauncher(photo);
        // Made absolute, so the printed location can be opened as it is.
        File screen = new File("target/screen.png").getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(screen)) {
            drawWindow(frames).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The screen is drawn in " + screen);
    }

    /** Does what Android would have done before the app starts. */
    static Context prepareHost() {
        Context context = RuntimeEnvironment.getApplication();
        // Creates the external storage root, under which the tests write photos, frames and saved
        // pictures.
        Environment.getExternalStorageDirectory().mkdirs();
        FontProviderStandIn.install(context);
        return context;
    }

    /** Puts a photo into the media store, as the camera app does. */
    static Uri addToMediaStore(Context context, File photo) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, photo.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Orientation 0 in the store, so any turn must come from the file's own EXIF tag.
        values.put(MediaStore.Images.Media.ORIENTATION, 0);
        // insert() returns the new row's URI, and the bytes are written to it afterwards through
        // openOutputStream.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            Files.copy(photo.toPath(), out);
        }
        return uri;
    }

    /** Opens the launcher activity, answers its pick with the photo and opens what it starts. */
    static FramesActivity startFromLauncher(Uri photo) {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // StartActivity asked for a pick in onCreate; its pending request is answered with the
        // photo's URI as data.
        Intent pick = shadowOf(start).getNextStartedActivityForResult().intent;
        shadowOf(start).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // The intent StartActivity built, with "pic" and "index", opens FramesActivity made
        // visible.
        Intent frames = shadowOf(start).getNextStartedActivity();
        return Robolectric.buildActivity(FramesActivity.class, frames).setup().visible().get();
    }

    static Bitmap drawWindow(Activity activity) {
        View window = activity.getWindow().getDecorView();
        // Sized to the decor view, so the picture holds the whole window, not just the content
        // view.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        return bitmap;
    }
}

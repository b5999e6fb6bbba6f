/*
 * Builds what tests feed to FramesActivity: a camera-style JPEG on external storage and the intent
 * that opens it by path. It also gives them ways to check the result: switching the network off,
 * pumping the main looper, and comparing pixels loosely, since JPEG and scaling shift colours
 * slightly.
 */
package com.dorrinor.photoframes.night.sky.photo.maker;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import androidx.exifinterface.media.ExifInterface;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** What the tests share: a photo as a camera writes it, the screen opened with it, pixels. */
final class Screens {

    /** An 80x60 JPEG, left half red and right half blue, with the given EXIF orientation. */
    static File photo(int orientation) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // The red half covers x 0 to 40. Where it ends up after turning shows how the photo was
        // turned.
        canvas.drawRect(0, 0, 40, 60, red);
        // Always the same name, so each call overwrites the previous photo.
        File file = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The tag is written into the saved file afterwards. The pixels stay unturned and only the
        // tag says how to show them.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    /** FramesActivity with a photo by path, as another app would open it. */
    static ActivityController<FramesActivity> screen(File photo) {
        // prepareHost runs here. The controller is only built, so a test may still change Global
        // before create().
        Intent intent = new Intent(RunApp.prepareHost(), FramesActivity.class);
        intent.putExtra("pic", photo.getPath());
        // Index 1 here, where StartActivity sends 2.
        intent.putExtra("index", 1);
        return Robolectric.buildActivity(FramesActivity.class, intent);
    }

    static FramesActivity open(File photo) {
        return screen(photo).setup().visible().get();
    }

    static void offline() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** Runs the main thread until the condition holds, for at most five seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 100 rounds of 50 ms cap the wait near five seconds. It returns quietly if the condition
        // never holds, leaving the following assertion to fail.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last idle runs work posted by the final round, even when the condition held from the
        // start.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean near(int pixel, int color) {
        // Each channel may differ by up to 39, which absorbs JPEG loss and filtering: (230, 0, 0)
        // is near red.
        return Math.abs(Color.red(pixel) - Color.red(color)) < 40 && Math.abs(Color.green(pixel) - Color.green(color)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
    }

    /** Whether any pixel of the bitmap is near the colour. */
    static boolean shows(Bitmap bitmap, int color) {
        // Scans row by row and stops at the first match; an empty bitmap gives false.
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (near(bitmap.getPixel(x, y), color)) {
                    return true;
                }
            }
        }
        return false;
    }
}

/*
 * Stateless helpers: a sorted folder listing, a horizontal mirror of a bitmap and a snapshot of a
 * view.
 */
package util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

import java.io.File;
import java.util.Arrays;

public class ImageUtils {

    /**
     * The names of the files in folder, sorted. A missing or empty folder gives an empty array.
     */
    public String[] getFileNames(String folder) {
        String[] names = new File(folder).list();
        if (names == null) {
            return new String[0];
        }
        // Plain String order, so upper case sorts before lower case: "B.png" comes before "a.png".
        Arrays.sort(names);
        return names;
    }

    /**
     * Mirrors the bitmap left to right.
     */
    public Bitmap flipBitmap(Bitmap source) {
        Matrix matrix = new Matrix();
        // Scaling x by -1 mirrors the image around x=0. createBitmap then shifts the result back
        // into range, and its last argument filters it.
        matrix.preScale(-1, 1);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Draws the view with its children into a bitmap of its size.
     */
    public static Bitmap getBitmapFromView(View view) {
        // The view must be laid out first, because a width or height of 0 makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}

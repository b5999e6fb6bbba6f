/*
 * Lets the user lay a photo under a frame image, tint the photo and frame from a fixed palette,
 * flip the photo, add text stickers in downloadable fonts, and then render the framed layout to a
 * JPEG that is opened in a share screen. onCreate decodes the photo (from a file path, or from a
 * media store URI resolved to one), wires the galleries and buttons, and starts the ads. Editing
 * state is shared through static fields of EditorState, ChooseFramesActivity.framesDirectory and
 * ImagePreviewView, while banner and interstitial rotation goes through Global's bannerNetwork and
 * interstitialNetwork counters. Every launch of another screen that may show an interstitial is
 * parked in pendingIntent, pendingRequestCode and finishAfterLaunch by startWithAd, and is
 * performed later by proceedAfterAd, either directly or from an ad's close or failure callback.
 */
package com.dorrinor.photoframes.night.sky.photo.maker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import androidx.exifinterface.media.ExifInterface;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import util.AdUnit;
import util.AdsChecker;
import util.ImageUtils;

/**
 * The saved flag and galleryVisible together steer the back button, and every edit action resets
 * saved to false so that leaving after a change asks for confirmation.
 */
public class FramesActivity extends AppCompatActivity {

    /**
     * Returns a power of two (1, 2, 4, ...) that BitmapFactory can use as inSampleSize, based on
     * the bounds already read into options. For example, a 4000x3000 image with a 30x30 request
     * has halves of 2000x1500, and the loop doubles the size up to 64, where 1500 / 64 = 23 is no
     * longer above 30. An image that already fits inside the request keeps 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        final int height = options.outHeight;
        final int width = options.outWidth;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // The loop stops as soon as either halved dimension divided by the sample size would
            // drop to the request or below, so neither side of the decoded bitmap ends up smaller
            // than the request.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Builds a new grayscale bitmap and leaves the input untouched. A saturation-0 colour matrix
     * is applied by drawing a mutable ARGB_8888 copy onto itself through the filtering paint.
     */
    private Bitmap toGrayscale(Bitmap bmpOriginal) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        // Canvas needs a mutable bitmap to draw into, which is why the copy is made with the
        // mutable flag set.
        Bitmap blackAndWhite = bmpOriginal.copy(Bitmap.Config.ARGB_8888, true);
        Paint clr = new Paint();
        clr.setColorFilter(filter);
        Canvas c = new Canvas(blackAndWhite);
        c.drawBitmap(blackAndWhite, 0, 0, clr);
        return blackAndWhite;
    }

    int screenWidth;
    File savedFile;
    Gallery frameGallery;
    ImageView framePreview;
    ImageView textButton;
    ImageView frameButton;
    ImageView effectButton;
    ImageView flipButton;
    ImageView saveButton;
    ImageView backColorButton;
    FrameLayout cameraPreviewLayout;
    ViewGroup galleryImageLayout;
    /**
     * Index into imageNames of the frame last picked in the frame gallery. It stays 0 until a
     * pick, and the tint listener re-tints the frame only when it is above 0.
     */
    int selectedFrameIndex;
    /**
     * Height of the photo-and-frame layout, computed in onCreate as screenWidth / 1.66.
     */
    int galleryHeight;
    /**
     * File names found in frameDirectory. PhotoAdapter shows one thumbnail per entry, and the
     * frame button does nothing while this is null.
     */
    public String[] imageNames;
    public Typeface typeface;
    String text;
    String fontName;
    String[] fontNames;
    Gallery effectGallery;
    /**
     * The decoded photo before any tint. Flipping replaces it with a flipped bitmap, and every
     * tint is computed from it.
     */
    Bitmap sourceBitmap;
    /**
     * The tinted version of sourceBitmap that is on screen. It starts out as the very same object
     * as sourceBitmap.
     */
    Bitmap filteredBitmap;
    private StickerView stickerView;
    private TextSticker textSticker;
    String frameDirectory;
    View previewView;
    String imagePath;
    String tag = "FramesActivity";
    ImageUtils fileHelper = null;
    private Handler backgroundHandler = null;
    int sourceType = 0; // 2 = content URI from the media store
    Context appContext;
    LinearLayout adLayout;
    /**
     * Starts true, so the first back press only hides the galleries and locks the stickers.
     * hideGalleries sets it false, and both gallery buttons set it true again.
     */
    boolean galleryVisible = true;
    String facebookBannerId;
    String facebookInterstitialId;
    String admobBannerId;
    String admobInterstitialId;
    AdsChecker adManager = null;
    /**
     * Set true once saveBitmap has written the file. The back button then finishes at once, and
     * any later edit sets it back to false.
     */
    boolean saved = false;

    /**
     * The text sticker that the colour button and colour picker work on, taken from stickerView
     * each time before use.
     */
    private static TextSticker currentTextSticker;

    private com.google.android.gms.ads.AdView admobBannerView = null;
    private com.google.android.gms.ads.InterstitialAd admobInterstitialView = null;

    private AdView facebookBannerView = null;
    private InterstitialAd facebookInterstitialView = null;

    /**
     * Pending launch data stored by startWithAd and consumed and cleared by proceedAfterAd.
     */
    Intent pendingIntent = null;
    int pendingRequestCode = 0;
    Boolean finishAfterLaunch = false;
    /**
     * Cleared by loadInterstitialAd when the chosen interstitial network has no usable ad unit,
     * which makes startWithAd skip the loading dialog and launch at once.
     */
    Boolean adReady = true;
    /**
     * Counts banner load failures across both banner paths. showBannerAds stops retrying and
     * resets the count to 0 once it reaches Global.adSettings.getMaxBannerFailures().
     */
    int adFailureCount = 0;

    /**
     * Compresses the bitmap to JPEG at quality 100 in memory and writes it to a folder named after
     * the app under external storage. It then has the media scanner index the file, shows a toast
     * and opens ShareActivity. An IOException is printed and logged to Crashlytics, and any other
     * exception is only logged.
     */
    private void saveBitmap(Bitmap bitmap) {
        Exception ex;
        try {
            // The name is the current time to the second plus "_Image", so saves made in different
            // seconds get different files.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_Image";

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);

            File sdCardDirectory = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name));
            if (!sdCardDirectory.isDirectory()) {
                // mkdirs also creates any missing parent folders, and its result is not checked. A
                // folder that cannot be made shows up as an exception from the file calls below.
                sdCardDirectory.mkdirs();
            }

            savedFile = new File(sdCardDirectory, timeStamp + ".jpg");

            // If the file already exists, createNewFile just returns false, and the stream below
            // then overwrites its contents.
            savedFile.createNewFile();

            // try-with-resources closes the stream even when write throws, and the exception then
            // goes to the catch blocks below.
            try (FileOutputStream fo = new FileOutputStream(savedFile)) {
                fo.write(os.toByteArray());
            }
            // Without the scan, the new JPEG would not appear in media store queries until the
            // system indexes it on its own.
            scanFile(savedFile);

            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_save), Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(FramesActivity.this, ShareActivity.class);
            // Only the file name is passed, not the folder it was written to.
            intent.putExtra("ImagePath", timeStamp + ".jpg");

            // When ads may be shown, the share screen is launched through startWithAd with request
            // code 0 and no finish. proceedAfterAd therefore uses startActivity and then preloads
            // the next interstitial.
            if (adManager.canShowAds()) {
                saved = true;
                startWithAd(intent, 0, false);
            } else {
                saved = true;
                startActivity(intent);
            }
            // This return keeps a successful save from reaching the Crashlytics call, which runs
            // only after one of the catch blocks.
            return;
        } catch (IOException e) {
            ex = e;
            ex.printStackTrace();
        } catch (Exception e) {
            ex = e;
        }
        // Runs only after a caught exception, and logs that exception to Crashlytics.
        Crashlytics.logException(ex);
    }

    private void scanFile(File file) {
        // The empty callback means nothing waits for the scan to finish. The save flow goes on
        // right away.
        MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }

    /**
     * Lazily starts a single HandlerThread named "fonts" and reuses its Handler on every later
     * call. onDestroy ends that looper.
     */
    private Handler getFontHandler() {
        Handler handler;
        if (this.backgroundHandler != null) {
            handler = this.backgroundHandler;
        } else {
            HandlerThread thread = new HandlerThread("fonts");
            thread.start();
            this.backgroundHandler = new Handler(thread.getLooper());
            handler = this.backgroundHandler;
        }
        return handler;
    }

    /**
     * Asks the Google Play Services downloadable-font provider for fontName, and on success builds
     * a new TextSticker from text, the typeface and EditorState, then adds it to stickerView. Each
     * success adds another sticker, and existing stickers are left alone. text and fontName must
     * be set first, which onActivityResult does for request 1. On failure, a toast shows the
     * provider's reason code.
     */
    private void loadFonts() {
        FontsContractCompat.FontRequestCallback callback = new FontsContractCompat.FontRequestCallback() {

            @Override
            public void onTypefaceRetrieved(Typeface retrievedTypeface) {
                typeface = retrievedTypeface;
                textSticker = new TextSticker(FramesActivity.this);
                textSticker.setDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sticker_transparent_background));
                textSticker.setText(text);
                textSticker.setTypeface(typeface);
                textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);

                // A stored text pattern wins over the plain colour. showColorPicker clears the
                // pattern so that a picked colour takes effect.
                if (EditorState.textPattern != null) {
                    textSticker.setTextPattern(EditorState.textPattern);
                } else {
                    textSticker.setTextColor(EditorState.textColor);
                }

                // Resizing after text, typeface and fill are all set lets the sticker size itself
                // to the final styled text before it is added.
                textSticker.resizeText();
                stickerView.addSticker(textSticker);

            }

            @Override
            public void onTypefaceRequestFailed(int reason) {
                Activity activity = FramesActivity.this;
                Toast.makeText(activity, activity.getString(R.string.request_failed, reason), Toast.LENGTH_LONG).show();
            }
        };
        // FontQueryBuilder turns the font family name into the query string the provider expects.
        FontQueryBuilder query = new FontQueryBuilder(this.fontName);
        // The provider authority and package identify the Google Play Services font provider, and
        // the certificate array lets FontsContractCompat check the provider's signature.
        FontRequest request = new FontRequest("com.google.android.gms.fonts", "com.google.android.gms", query.build(), R.array.com_google_android_gms_fonts_certs);

        FontsContractCompat.requestFont(this, request, callback, this.getFontHandler());
    }

    /**
     * Hides both galleries and locks the sticker view so that stickers stop responding to edits.
     * The touch listener set in onCreate unlocks it again on the next touch. Save and the "11"
     * confirm path call this before capturing the layout.
     */
    private void hideGalleries() {
        if (frameGallery != null) {
            frameGallery.setVisibility(View.GONE);
        }

        if (effectGallery != null) {
            effectGallery.setVisibility(View.GONE);
        }

        if (stickerView != null) {
            stickerView.setLocked(true);
        }

        galleryVisible = false;
    }

    /**
     * Returns the byte size of a file, or the total size of a folder tree. A null or missing path
     * gives 0, and a plain file gives its length. Folders are walked breadth-first with a work
     * queue instead of recursion.
     */
    public long getDirectorySize(File dir) {
        List<File> tasksLeft;

        long totalSize;
        // The labeled block exists only so that the single-file case can break out and skip the
        // folder walk.
        label0:
        {
            totalSize = 0L;

            if (dir != null && dir.exists()) {
                if (!dir.isDirectory()) {
                    totalSize = dir.length();
                    break label0;
                }

                tasksLeft = new LinkedList<>();
                tasksLeft.add(dir);

                while (!tasksLeft.isEmpty()) {
                    // Removing from the head of the LinkedList while adding to its tail makes the
                    // list a FIFO queue, so folders are visited level by level.
                    File current = tasksLeft.remove(0);
                    if (!current.exists()) {
                        continue;
                    }
                    // listFiles can return null, for example for an unreadable folder, and such a
                    // folder simply adds nothing.
                    File[] children = current.listFiles();

                    if (children != null && children.length != 0) {
                        for (File child : children) {
                            // Every child's length is added, including the length File reports for
                            // child folders themselves, before those folders are queued for their
                            // own contents.
                            totalSize = totalSize + child.length();
                            if (child.isDirectory()) {
                                tasksLeft.add(child);
                            }
                        }
                    }
                }
            }
        }

        return totalSize;
    }

    /**
     * The colour is the multiply value of the LightingColorFilter, and the add value is 1. Each
     * channel becomes roughly channel * colour channel / 255 + 1. The output is cut from the input
     * one pixel narrower and one pixel shorter.
     */
    public Bitmap applyLightingFilter(Bitmap originalImage, int color) {
        // The cropped bitmap is one pixel smaller on each axis, so a source that is only 1 pixel
        // wide or high gives a width or height of 0, which Bitmap.createBitmap rejects with an
        // exception.
        Bitmap bmOut = Bitmap.createBitmap(originalImage, 0, 0, originalImage.getWidth() - 1, originalImage.getHeight() - 1);
        Paint paint = new Paint();
        // Worked example with colour rgb(213, 216, 220) on a pixel (200, 100, 50): red about 200 *
        // 213 / 255 + 1 = 168, green about 100 * 216 / 255 + 1 = 85, blue about 50 * 220 / 255 + 1
        // = 44. Each channel gets darker by its palette factor.
        LightingColorFilter filter = new LightingColorFilter(color, 1);
        paint.setColorFilter(filter);
        Canvas canvas = new Canvas(bmOut);
        canvas.drawBitmap(bmOut, 0, 0, paint);
        canvas.save();
        canvas.restore();
        return bmOut;
    }

    /**
     * Decodes a small thumbnail of the photo for the tint gallery and turns it upright using its
     * EXIF orientation tag. If the EXIF data cannot be read, the IOException is logged and the
     * unrotated thumbnail is returned.
     */
    public Bitmap decodeRotatedBitmap(String path) {

        BitmapFactory.Options options = new BitmapFactory.Options();

        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and returns no
        // pixels. That is what calculateInSampleSize needs before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // A 30x30 target gives a heavily downsampled thumbnail whose sides stay at least about 30
        // pixels. It is only used in the 150x180 gallery cells.
        options.inSampleSize = calculateInSampleSize(options, 30, 30);
        options.inDither = false; // Disable Dithering mode
        options.inPurgeable = true; // Tell to gc that whether it needs free
        // memory, the Bitmap can be cleared
        options.inInputShareable = true; // Which kind of reference will be
        // used to recover the Bitmap data
        // after being clear, when it
        // will be used in the future
        options.inJustDecodeBounds = false;

        Bitmap bmp = BitmapFactory.decodeFile(path, options);

        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            Matrix matrix = new Matrix();

            // Only the 90, 180 and 270 orientation values rotate. Any other value, mirrored ones
            // included, leaves the identity matrix.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }

            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                    bmp.getHeight(), matrix, true);
        } catch (IOException e1) {
            e1.printStackTrace();
            Crashlytics.logException(e1);
        }

        return bmp;
    }

    /**
     * Decodes the full photo at the given inSampleSize and rotates it upright from its EXIF
     * orientation. If the EXIF data cannot be opened, the photo is treated as normally oriented.
     */
    public Bitmap decodeSampledBitmap(String imagePath, int scaleValue) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scaleValue;

        Bitmap bmImg = BitmapFactory.decodeFile(imagePath, options);
        Matrix matrix = new Matrix();

        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int rotation = ExifInterface.ORIENTATION_NORMAL;

        if (exif != null) {
            String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            // A missing orientation tag counts as ORIENTATION_NORMAL, no rotation. Any orientation
            // other than 90, 180 or 270 also leaves rotationAngle at 0.
            rotation = (orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL);

        }

        int rotationAngle = 0;

        if (rotation == ExifInterface.ORIENTATION_ROTATE_90)
            rotationAngle = 90;
        if (rotation == ExifInterface.ORIENTATION_ROTATE_180)
            rotationAngle = 180;
        if (rotation == ExifInterface.ORIENTATION_ROTATE_270)
            rotationAngle = 270;

        // Bitmap.createBitmap maps the source bounds through the matrix and moves the result back
        // to the origin, so the pivot point given here does not change the output. A 90-degree
        // turn of a 400x300 bitmap yields a 300x400 one.
        matrix.setRotate(rotationAngle, bmImg.getWidth(), bmImg.getHeight());
        return Bitmap.createBitmap(bmImg, 0, 0,
                bmImg.getWidth(), bmImg.getHeight(), matrix, true);

    }

    /**
     * Parks the launch request in the pending fields, then either runs AdLoadingTask (a one-second
     * dialog followed by showInterstitialAd) or calls proceedAfterAd directly. The ad path needs
     * ads to be allowed, ad settings to be loaded, at least one network with interstitials
     * enabled, and adReady. Exceptions are printed and not rethrown.
     */
    public void startWithAd(Intent intent, int requestCode, boolean finishAfterLaunch) {
        try {
            pendingIntent = intent;
            pendingRequestCode = requestCode;
            this.finishAfterLaunch = finishAfterLaunch;

            if (adManager.canShowAds() && Global.adSettings != null && (Global.adSettings.isFacebookEnabled() && Global.adSettings.isFacebookInterstitialEnabled()
                    || Global.adSettings.isOtherNetworkEnabled() && Global.adSettings.isOtherInterstitialEnabled()
                    || Global.adSettings.isAdmobEnabled() && Global.adSettings.isAdmobInterstitialEnabled()) && adReady) {
                new AdLoadingTask().execute();
            } else {
                proceedAfterAd();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces whatever is in parent with a new 320x50 AdMob banner for admobBannerId. The request
     * adds the global AdMob network extras when they are enabled, plus the test device id. A load
     * failure hands control back to showBannerAds, which has moved on to the next network by then.
     */
    public void loadAdMobBanner(final LinearLayout parent) {
        parent.removeAllViews();
        admobBannerView = new com.google.android.gms.ads.AdView(this);
        com.google.android.gms.ads.AdSize adSize = new com.google.android.gms.ads.AdSize(320, 50);
        admobBannerView.setAdSize(adSize);
        admobBannerView.setAdUnitId(admobBannerId);
        parent.addView(admobBannerView);

        AdRequest.Builder adBuilder;

        if (Global.admobExtrasEnabled) {
            adBuilder = new AdRequest.Builder();
            adBuilder.addNetworkExtrasBundle(AdMobAdapter.class, Global.getAdMobExtras());
        } else {
            adBuilder = new AdRequest.Builder();
        }
        adBuilder.addTestDevice(getResources().getString(R.string.a_TestDeviceID));

        AdRequest request = adBuilder.build();
        admobBannerView.loadAd(request);
        admobBannerView.setAdListener(new com.google.android.gms.ads.AdListener() {
            public void onAdClosed() {

            }

            public void onAdFailedToLoad(int errorCode) {
                // Failures of this standard AdMob banner, of the Facebook banner and of the large
                // banner, other than "no fill", increase adFailureCount.
                adFailureCount++;
                showBannerAds(parent);
            }

            public void onAdLeftApplication() {

            }

            public void onAdOpened() {
            }

            public void onAdLoaded() {

            }

            public void onAdClicked() {

            }
        });
    }

    /**
     * Maps a palette position to a result bitmap. Position 0 returns the input itself, 2 returns a
     * grayscale copy, and 1 and 3 to 58 return a copy tinted by that colour through
     * applyLightingFilter, which is one pixel smaller on each side. Positions outside 0 to 58 also
     * return the input unchanged. TintAdapter builds exactly positions 0 to 58, so gallery
     * positions and these cases line up.
     */
    public Bitmap applyFrameColor(Bitmap originalImage, int position) {
        // The default is the input object itself, not a copy, so position 0 and unknown positions
        // share the caller's bitmap.
        Bitmap bmOut = originalImage;
        int red;
        int green;
        int blue;
        int color = 0;

        switch (position) {
            case 0:
                break;
            case 1:
                color = Color.rgb(213, 216, 220);
                break;
            case 2:
                bmOut = toGrayscale(originalImage);
                break;
            case 3:
                color = Color.LTGRAY;
                break;
            case 4:
                color = Color.rgb(242, 215, 213);
                break;
            case 5:
                red = 230;
                green = 176;
                blue = 170;
                color = Color.rgb(red, green, blue);
                break;
            case 6:
                red = 217;
                green = 136;
                blue = 128;
                color = Color.rgb(red, green, blue);
                break;
            case 7:
                color = Color.rgb(250, 219, 216);
                break;
            case 8:
                red = 245;
                green = 183;
                blue = 177;
                color = Color.rgb(red, green, blue);
                break;
            case 9:
                color = Color.rgb(241, 148, 138);
                break;
            case 10:
                color = Color.rgb(235, 222, 240);
                break;
            case 11:
                color = Color.rgb(215, 189, 226);
                break;
            case 12:
                color = Color.rgb(232, 218, 239);
                break;
            case 13:
                red = 210;
                green = 180;
                blue = 222;
                color = Color.rgb(red, green, blue);
                break;
            case 14:
                color = Color.rgb(187, 143, 206);
                break;
            case 15:
                red = 212;
                green = 230;
                blue = 241;
                color = Color.rgb(red, green, blue);
                break;
            case 16:
                color = Color.rgb(169, 204, 227);
                break;
            case 17:
                color = Color.rgb(127, 179, 213);
                break;
            case 18:
                color = Color.rgb(214, 234, 248);
                break;
            case 19:
                red = 174;
                green = 214;
                blue = 241;
                color = Color.rgb(red, green, blue);
                break;
            case 20:
                red = 133;
                green = 193;
                blue = 233;
                color = Color.rgb(red, green, blue);
                break;
            case 21:
                color = Color.rgb(209, 242, 235);
                break;
            case 22:
                color = Color.rgb(163, 228, 215);
                break;
            case 23:
                color = Color.rgb(118, 215, 196);
                break;
            case 24:
                red = 208;
                green = 236;
                blue = 231;
                color = Color.rgb(red, green, blue);
                break;
            case 25:
                color = Color.rgb(162, 217, 206);
                break;
            case 26:
                red = 115;
                green = 198;
                blue = 182;
                color = Color.rgb(red, green, blue);
                break;
            case 27:
                red = 212;
                green = 239;
                blue = 223;
                color = Color.rgb(red, green, blue);
                break;
            case 28:
                red = 169;
                green = 223;
                blue = 191;
                color = Color.rgb(red, green, blue);
                break;
            case 29:
                color = Color.rgb(125, 206, 160);
                break;
            case 30:
                color = Color.rgb(213, 245, 227);
                break;
            case 31:
                color = Color.rgb(171, 235, 198);
                break;
            case 32:
                red = 130;
                green = 224;
                blue = 170;
                color = Color.rgb(red, green, blue);
                break;
            case 33:
                red = 252;
                green = 243;
                blue = 207;
                color = Color.rgb(red, green, blue);
                break;
            case 34:
                red = 249;
                green = 231;
                blue = 159;
                color = Color.rgb(red, green, blue);
                break;
            case 35:
                red = 247;
                green = 220;
                blue = 111;
                color = Color.rgb(red, green, blue);
                break;
            case 36:
                color = Color.rgb(253, 235, 208);
                break;
            case 37:
                color = Color.rgb(250, 215, 160);
                break;
            case 38:
                red = 248;
                green = 196;
                blue = 113;
                color = Color.rgb(red, green, blue);
                break;
            case 39:
                color = Color.rgb(250, 229, 211);
                break;
            case 40:
                color = Color.rgb(245, 203, 167);
                break;
            case 41:
                red = 240;
                green = 178;
                blue = 122;
                color = Color.rgb(red, green, blue);
                break;
            case 42:
                red = 246;
                green = 221;
                blue = 204;
                color = Color.rgb(red, green, blue);
                break;
            case 43:
                color = Color.rgb(237, 187, 153);
                break;
            case 44:
                color = Color.rgb(229, 152, 102);
                break;
            case 45:
                color = Color.rgb(242, 243, 244);
                break;
            case 46:
                red = 229;
                green = 231;
                blue = 233;
                color = Color.rgb(red, green, blue);
                break;
            case 47:
                color = Color.rgb(215, 219, 221);
                break;
            case 48:
                red = 234;
                green = 237;
                blue = 237;
                color = Color.rgb(red, green, blue);
                break;
            case 49:
                color = Color.rgb(213, 219, 219);
                break;
            case 50:
                red = 191;
                green = 201;
                blue = 202;
                color = Color.rgb(red, green, blue);
                break;
            case 51:
                color = Color.rgb(229, 232, 232);
                break;
            case 52:
                color = Color.rgb(204, 209, 209);
                break;
            case 53:
                color = Color.rgb(178, 186, 187);
                break;
            case 54:
                color = Color.rgb(214, 219, 223);
                break;
            case 55:
                red = 174;
                green = 182;
                blue = 191;
                color = Color.rgb(red, green, blue);
                break;
            case 56:
                red = 133;
                green = 146;
                blue = 158;
                color = Color.rgb(red, green, blue);
                break;
            case 57:
                red = 171;
                green = 178;
                blue = 185;
                color = Color.rgb(red, green, blue);
                break;
            case 58:

                red = 128;
                green = 139;
                blue = 150;
                color = Color.rgb(red, green, blue);
                break;

        }
        // Color.rgb always sets full alpha, so no palette entry can equal 0. A zero colour
        // therefore means no tint was chosen, which covers positions 0, 2 and any unknown
        // position.
        if (color != 0) {
            bmOut = applyLightingFilter(originalImage, color);
        }

        return bmOut;
    }

    /**
     * Picks an inSampleSize from the file's size and decodes the photo through
     * decodeSampledBitmap. getDirectorySize is used here only to read the single file's length.
     */
    public Bitmap decodeSampledBitmapBySize(String imagePathRaw) {
        long filesize;
        long kbFilesize;

        File file = new File(imagePathRaw);
        filesize = getDirectorySize(file);
        // The size is counted in units of 10,000 bytes. A 3,000,000-byte file gives 300, which
        // lands in the 251 to 1499 band and selects a sample size of 4.
        kbFilesize = filesize / (10000);

        int scaleFactor;
        // The bands are 0 to 50 for 1, 51 to 250 for 2, 251 to 1499 for 4, 1500 to 2999 for 8,
        // 3000 to 4500 for 12, and anything larger for 16. A missing file measures 0 and gets 1.
        if (kbFilesize <= 50) {
            scaleFactor = 1;
        } else if (kbFilesize > 50 && kbFilesize <= 250) {
            scaleFactor = 2;
        } else if (kbFilesize > 250 && kbFilesize < 1500) {
            scaleFactor = 4;
        } else if (kbFilesize >= 1500 && kbFilesize < 3000) {
            scaleFactor = 8;
        } else if (kbFilesize >= 3000 && kbFilesize <= 4500) {
            scaleFactor = 12;
        } else {
            scaleFactor = 16;
        }

        return decodeSampledBitmap(imagePathRaw, scaleFactor);
    }

    /**
     * Same as loadAdMobBanner, but with the LARGE_BANNER size and different failure handling in
     * its listener. showBannerAdsFallback uses it for the AdMob slot.
     */
    public void loadAdMobLargeBanner(final LinearLayout parent) {
        parent.removeAllViews();
        admobBannerView = new com.google.android.gms.ads.AdView(this);
        admobBannerView.setAdSize(com.google.android.gms.ads.AdSize.LARGE_BANNER);
        admobBannerView.setAdUnitId(admobBannerId);
        parent.addView(admobBannerView);

        AdRequest.Builder adBuilder;

        if (Global.admobExtrasEnabled) {
            adBuilder = new AdRequest.Builder();
            adBuilder.addNetworkExtrasBundle(AdMobAdapter.class, Global.getAdMobExtras());
        } else {
            adBuilder = new AdRequest.Builder();
        }
        adBuilder.addTestDevice(getResources().getString(R.string.a_TestDeviceID));

        AdRequest request = adBuilder.build();
        admobBannerView.loadAd(request);
        admobBannerView.setAdListener(new com.google.android.gms.ads.AdListener() {
            public void onAdClosed() {

            }

            public void onAdFailedToLoad(int errorCode) {
                // "No fill" goes to the standard banner path, which is capped by
                // adFailureCount. Any other code counts a failure and retries the fallback path
                // until adFailureCount reaches the configured maximum.
                if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                    showBannerAds(parent);
                } else if (++adFailureCount < Global.adSettings.getMaxBannerFailures()) {
                    showBannerAdsFallback(parent);
                }
            }

            public void onAdLeftApplication() {

            }

            public void onAdOpened() {
            }

            public void onAdLoaded() {

            }

            public void onAdClicked() {

            }
        });

    }

    /**
     * Replaces whatever is in parent with a Facebook banner for facebookBannerId, 90 dp high when
     * Global.largeFacebookBanner is set and 50 dp high otherwise. Any load error counts as a
     * failure and goes to showBannerAdsFallback, which loads from whatever network the rotation
     * now points to.
     */
    public void loadFacebookBanner(final LinearLayout parent) {

        parent.removeAllViews();

        // Instantiate the class.
        if (Global.largeFacebookBanner) {
            facebookBannerView = new AdView(this, facebookBannerId, AdSize.BANNER_HEIGHT_90);
        } else {
            facebookBannerView = new AdView(this, facebookBannerId, AdSize.BANNER_HEIGHT_50);
        }

        parent.addView(facebookBannerView);
        // Request an ad
        facebookBannerView.loadAd();

        // Set an AdListener.
        facebookBannerView.setAdListener(new AdListener() {

            @Override
            public void onError(Ad ad, AdError error) {
                adFailureCount++;
                showBannerAdsFallback(parent);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }

        });

    }

    /**
     * Loads a banner into parent from the network that Global's bannerNetwork points to (1 for
     * AdMob, 2 for Facebook) and then moves the rotation on. Once adFailureCount has reached the
     * configured maximum, the count is reset to 0 and nothing is loaded, which ends the current
     * retry chain. Exceptions are printed and not rethrown.
     */
    public void showBannerAds(LinearLayout parent) {

        try {

            if (adManager.canShowAds()) {

                // The reset makes a later call start with a fresh failure budget instead of
                // staying blocked forever.
                if (adFailureCount >= Global.adSettings.getMaxBannerFailures()) {
                    adFailureCount = 0;
                    return;
                }

                // The ad unit is looked up by a resource name plus this screen's tag, so each
                // screen has its own ids. An empty or missing id skips the load, but the rotation
                // below still advances.
                if (Global.getInstance().bannerNetwork == 1 && Global.adSettings.isAdmobBannerEnabled() && Global.adSettings.isAdmobEnabled()) {
                    AdUnit adUnit = Global.adUnits.find(getResources().getString(R.string.admob_banner) + tag);
                    if (adUnit != null && !adUnit.getId().equalsIgnoreCase("")) {
                        admobBannerId = adUnit.getId();
                        admobBannerId = admobBannerId.trim();
                        loadAdMobBanner(parent);
                    }
                    // The second assignment can only act if the first left the value at 1, so
                    // Facebook is preferred over the third network. For example, with Facebook
                    // banners enabled, AdMob at 1 moves to 2, and a later Facebook load moves back
                    // to 1 if the third network is off and AdMob is on.
                    Global.getInstance().bannerNetwork = Global.getInstance().bannerNetwork == 1 && Global.adSettings.isFacebookBannerEnabled() && Global.adSettings.isFacebookEnabled() ? 2
                            : Global.getInstance().bannerNetwork;
                    Global.getInstance().bannerNetwork = Global.getInstance().bannerNetwork == 1 && Global.adSettings.isOtherBannerEnabled() && Global.adSettings.isOtherNetworkEnabled() ? 3
                            : Global.getInstance().bannerNetwork;
                } else if (Global.getInstance().bannerNetwork == 2 && Global.adSettings.isFacebookBannerEnabled() && Global.adSettings.isFacebookEnabled()) {
                    AdUnit adUnit = Global.adUnits.find(getResources().getString(R.string.fb_banner) + tag);
                    if (adUnit != null && !adUnit.getId().equalsIgnoreCase("")) {
                        facebookBannerId = adUnit.getId();
                        facebookBannerId = facebookBannerId.trim();
                        loadFacebookBanner(parent);
                    }
                    Global.getInstance().bannerNetwork = Global.getInstance().bannerNetwork == 2 && Global.adSettings.isOtherBannerEnabled() && Global.adSettings.isOtherNetworkEnabled() ? 3
                            : Global.getInstance().bannerNetwork;
                    Global.getInstance().bannerNetwork = Global.getInstance().bannerNetwork == 2 && Global.adSettings.isAdmobBannerEnabled() && Global.adSettings.isAdmobEnabled() ? 1
                            : Global.getInstance().bannerNetwork;

                } else {
                    // For network 3, or a network whose banner is switched off, no banner loads
                    // here. With nothing pending and finishAfterLaunch false, proceedAfterAd
                    // returns without doing anything.
                    proceedAfterAd();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Works like showBannerAds, but with no failure cap check, with the large AdMob banner in the
     * AdMob slot, and with nothing done when the current network has no banner enabled. onCreate
     * starts the banners through this path.
     */
    public void showBannerAdsFallback(LinearLayout parent) {

        try {
            if (adManager.canShowAds()) {

                if (Global.getInstance().bannerNetwork == 1 && Global.adSettings.isAdmobBannerEnabled() && Global.adSettings.isAdmobEnabled()) {
                    AdUnit adUnit = Global.adUnits.find(getResources().getString(R.string.admob_banner) + tag);
                    if (adUnit != null && !adUnit.getId().equalsIgnoreCase("")) {
                        admobBannerId = adUnit.getId();
                        admobBannerId = admobBannerId.trim();
                        loadAdMobLargeBanner(parent);
                    }
                    Global.getInstance().bannerNetwork = Global.getInstance().bannerNetwork == 1 && Global.adSettings.isFacebookBannerEnabled() && Global.adSettings.isFacebookEnabled() ? 2
                            : Global.getInstance().bannerNetwork;
                    Global.getInstance().bannerNetwork = Global.getInstance().bannerNetwork == 1 && Global.adSettings.isOtherBannerEnabled() && Global.adSettings.isOtherNetworkEnabled() ? 3
                            : Global.getInstance().bannerNetwork;
                } else if (Global.getInstance().bannerNetwork == 2 && Global.adSettings.isFacebookBannerEnabled() && Global.adSettings.isFacebookEnabled()) {
                    AdUnit adUnit = Global.adUnits.find(getResources().getString(R.string.fb_banner) + tag);
                    if (adUnit != null && !adUnit.getId().equalsIgnoreCase("")) {
                        facebookBannerId = adUnit.getId();
                        facebookBannerId = facebookBannerId.trim();
                        loadFacebookBanner(parent);
                    }
                    Global.getInstance().bannerNetwork = Global.getInstance().bannerNetwork == 2 && Global.adSettings.isOtherBannerEnabled() && Global.adSettings.isOtherNetworkEnabled() ? 3
                            : Global.getInstance().bannerNetwork;
                    Global.getInstance().bannerNetwork = Global.getInstance().bannerNetwork == 2 && Global.adSettings.isAdmobBannerEnabled() && Global.adSettings.isAdmobEnabled() ? 1
                            : Global.getInstance().bannerNetwork;

                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the preloaded interstitial of the current interstitial network if it has finished
     * loading, and otherwise launches the pending screen at once. It then moves
     * interstitialNetwork on with the same preference order as the banners. When an ad is shown,
     * the pending launch happens later from that ad's close or dismiss callback.
     */
    public void showInterstitialAd() {
        if (Global.getInstance().interstitialNetwork == 1 && Global.adSettings.isAdmobInterstitialEnabled() && Global.adSettings.isAdmobEnabled()) {
            if (admobInterstitialView != null && admobInterstitialView.isLoaded()) {
                admobInterstitialView.show();
            } else {
                proceedAfterAd();
            }
            Global.getInstance().interstitialNetwork = Global.getInstance().interstitialNetwork == 1 && Global.adSettings.isFacebookInterstitialEnabled() && Global.adSettings.isFacebookEnabled() ? 2
                    : Global.getInstance().interstitialNetwork;
            Global.getInstance().interstitialNetwork = Global.getInstance().interstitialNetwork == 1 && Global.adSettings.isOtherInterstitialEnabled() && Global.adSettings.isOtherNetworkEnabled() ? 3
                    : Global.getInstance().interstitialNetwork;
        } else if (Global.getInstance().interstitialNetwork == 2 && Global.adSettings.isFacebookInterstitialEnabled() && Global.adSettings.isFacebookEnabled()) {
            if (facebookInterstitialView != null && facebookInterstitialView.isAdLoaded()) {
                facebookInterstitialView.show();
            } else {
                proceedAfterAd();
            }
            Global.getInstance().interstitialNetwork = Global.getInstance().interstitialNetwork == 2 && Global.adSettings.isOtherInterstitialEnabled() && Global.adSettings.isOtherNetworkEnabled() ? 3
                    : Global.getInstance().interstitialNetwork;
            Global.getInstance().interstitialNetwork = Global.getInstance().interstitialNetwork == 2 && Global.adSettings.isAdmobInterstitialEnabled() && Global.adSettings.isAdmobEnabled() ? 1
                    : Global.getInstance().interstitialNetwork;
        } else {
            proceedAfterAd();
        }

    }

    /**
     * Performs the parked launch. With a positive request code, it starts for a result and clears
     * the pending fields. With code 0 or less and no finish flag, it starts the screen, clears the
     * fields and preloads the next interstitial. With the finish flag, it starts the screen,
     * clears the fields and finishes. With nothing pending, it finishes only if the flag is set.
     * Ad load-failure callbacks also call this, and with nothing parked they return at once.
     */
    public void proceedAfterAd() {
        if (pendingIntent != null) {
            // In this branch finishAfterLaunch is not reset and no new interstitial is preloaded.
            if (pendingRequestCode > 0) {
                startActivityForResult(pendingIntent, pendingRequestCode);

                pendingIntent = null;
                pendingRequestCode = 0;

                return;
            } else {
                if (!finishAfterLaunch) {
                    startActivity(pendingIntent);
                    pendingRequestCode = 0;
                    pendingIntent = null;
                    finishAfterLaunch = false;
                    loadInterstitialAd();
                    return;
                } else {
                    startActivity(pendingIntent);
                    pendingRequestCode = 0;
                    pendingIntent = null;
                    finishAfterLaunch = false;
                }
            }
        } else if (!finishAfterLaunch) {
            return;
        }

        // Reached after a launch with the finish flag, or with nothing pending while
        // finishAfterLaunch is true.
        finish();
    }

    /**
     * Creates a new AdMob interstitial for admobInterstitialId and starts loading it, replacing
     * any earlier one. Closing the ad or failing to load it both call proceedAfterAd, so a parked
     * launch still happens when no ad can be shown.
     */
    public void loadAdMobInterstitial() {
        admobInterstitialView = new com.google.android.gms.ads.InterstitialAd(this);
        admobInterstitialView.setAdUnitId(admobInterstitialId);
        AdRequest.Builder adBuilder;

        if (Global.admobExtrasEnabled) {
            adBuilder = new AdRequest.Builder();
            adBuilder.addNetworkExtrasBundle(AdMobAdapter.class, Global.getAdMobExtras());
        } else {
            adBuilder = new AdRequest.Builder();
        }
        adBuilder.addTestDevice(getResources().getString(R.string.a_TestDeviceID));

        AdRequest request = adBuilder.build();
        admobInterstitialView.loadAd(request);

        admobInterstitialView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                proceedAfterAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                proceedAfterAd();
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdLoaded() {

            }

        });
    }

    /**
     * Creates and loads a Facebook interstitial for facebookInterstitialId, replacing any earlier
     * one. Dismissal and errors both call proceedAfterAd, the same way as the AdMob version.
     */
    public void loadFacebookInterstitial() {
        // Instantiate an InterstitialAd object.
        facebookInterstitialView = new InterstitialAd(this, facebookInterstitialId);

        // Set listeners for the Interstitial Ad
        facebookInterstitialView.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                proceedAfterAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                proceedAfterAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        facebookInterstitialView.loadAd();
    }

    /**
     * Preloads an interstitial from the network that interstitialNetwork points to, if that
     * network and its interstitials are enabled. adReady becomes true when a load starts and false
     * when the network is chosen but its ad unit id is missing or empty. For any other network
     * value, it returns and leaves adReady as it was.
     */
    public void loadInterstitialAd() {
        if (Global.adSettings.isAdmobInterstitialEnabled() && Global.getInstance().interstitialNetwork == 1 && Global.adSettings.isAdmobEnabled()) {
            AdUnit adUnit = Global.adUnits.find(getResources().getString(R.string.admob_inter) + tag);
            if (adUnit != null && !adUnit.getId().equalsIgnoreCase("")) {
                admobInterstitialId = adUnit.getId();
                admobInterstitialId = admobInterstitialId.trim();
                loadAdMobInterstitial();
                adReady = true;
                return;
            }
        } else if (Global.adSettings.isFacebookInterstitialEnabled() && Global.getInstance().interstitialNetwork == 2 && Global.adSettings.isFacebookEnabled()) {
            AdUnit adUnit = Global.adUnits.find(getResources().getString(R.string.fb_inter) + tag);
            if (adUnit != null && !adUnit.getId().equalsIgnoreCase("")) {
                facebookInterstitialId = adUnit.getId();
                facebookInterstitialId = facebookInterstitialId.trim();
                loadFacebookInterstitial();
                adReady = true;
                return;
            }
        } else {
            return;
        }
        // an interstitial network was selected but has no usable ad unit id
        adReady = false;
    }

    /**
     * Shows a non-cancelable progress dialog, sleeps one second on a background thread, then
     * dismisses the dialog and calls showInterstitialAd back on the UI thread. The sleep is the
     * only background work.
     */
    private class AdLoadingTask extends AsyncTask<Void, Void, Void> {

        /**
         * The dialog is built when the task object is created, using the activity stored in
         * appContext.
         */
        ProgressDialog progressDialog = new ProgressDialog(appContext);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (progressDialog != null) {
                    progressDialog.setMessage(getResources().getString(R.string.msg_ads));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                showInterstitialAd();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Handles two child screens. Request 1 (TextActivity) returns text, a typeface index and a
     * colour, and then loadFonts adds a sticker. Request 5 (ConfirmLeaveBeforeSave) returns code
     * "11" to save and share, or "12" to leave without saving. Results that are not RESULT_OK are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                try {
                    text = data.getStringExtra("text");
                    EditorState.textTypefaceIndex = data.getExtras().getInt("textTypeface");
                    // The typeface index picks a family from fontNames. An index outside the array
                    // throws, is caught below, and no sticker is added.
                    fontName = fontNames[EditorState.textTypefaceIndex];
                    EditorState.textColor = data.getExtras().getInt("textColor");

                    loadFonts();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Crashlytics.logException(e1);
                }
            }
            if (requestCode == 5) {
                String code = data.getStringExtra("code");
                // Other codes, such as a cancel from the confirm screen, leave the editor as it
                // is.
                if (code.equals("11")) {
                    try {
                        if (galleryVisible) {
                            hideGalleries();
                        }
                        saveBitmap(ImageUtils.getBitmapFromView(galleryImageLayout));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        Crashlytics.logException(e1);
                    }
                } else if (code.equals("12")) {
                    finish();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back works in steps. After a save, it finishes. While galleryVisible is set, it hides the
     * galleries and locks the stickers. Otherwise it opens the confirm screen with request 5,
     * whose answer onActivityResult handles.
     */
    @Override
    public void onBackPressed() {
        if (saved) {
            finish();
        } else if (galleryVisible) {
            hideGalleries();
        } else {
            Intent confirm = new Intent(this, ConfirmLeaveBeforeSave.class);
            startActivityForResult(confirm, 5);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // adManager is created first because the ad calls below and saveBitmap all ask it whether
        // ads may be shown.
        adManager = new AdsChecker(this);
        setContentView(R.layout.activity_frames);

        appContext = this;

        // Frames come from the folder chosen on the previous screen. If none is stored, the path
        // is built from external storage, a configured relative path and EditorState.frameFolder.
        frameDirectory = ChooseFramesActivity.framesDirectory;

        if (frameDirectory == null) {
            frameDirectory = Environment.getExternalStorageDirectory().toString() + getResources().getString(R.string.dir_paths) + EditorState.frameFolder;
        }

        fileHelper = new ImageUtils();

        this.imageNames = fileHelper.getFileNames(frameDirectory);

        adLayout = findViewById(R.id.llAds);

        // Banners start through the fallback path, and one interstitial is preloaded so that it
        // may be ready by the time the user saves.
        if (adManager.canShowAds() && Global.adSettings != null) {
            showBannerAdsFallback(adLayout);
            loadInterstitialAd();
        }

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;

        // For example, a 1080-pixel-wide screen gives (int) (1080 / 1.66) = 650 pixels of height
        // for the photo-and-frame area.
        galleryHeight = (int) (screenWidth / 1.66);

        RelativeLayout layoutImage = findViewById(R.id.galleryImageLayout);
        layoutImage.getLayoutParams().height = galleryHeight;
        layoutImage.getLayoutParams().width = screenWidth;
        layoutImage.requestLayout();

        stickerView = findViewById(R.id.sticker_view);
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp), BitmapStickerIcon.LEFT_TOP);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp), BitmapStickerIcon.RIGHT_BOTOM);
        zoomIcon.setIconEvent(new ZoomIconEvent());

        BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_flip_white_18dp), BitmapStickerIcon.RIGHT_TOP);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());

        // Selected stickers get delete at the top left, scale at the bottom right and horizontal
        // flip at the top right.
        stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon));
        stickerView.setBackgroundColor(Color.TRANSPARENT);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);

        // Any touch unlocks the stickers that hideGalleries locked. Returning false lets the
        // sticker view still handle the same touch itself.
        stickerView.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                stickerView.setLocked(false);
                return false;
            }
        });

        // Family names indexed by the typeface index that TextActivity returns.
        fontNames = getResources().getStringArray(R.array.family_names);

        // This is the same view as layoutImage above. Save captures it, with the photo, frame and
        // stickers, as the output image.
        galleryImageLayout = findViewById(R.id.galleryImageLayout);
        cameraPreviewLayout = findViewById(R.id.camera_preview1);

        framePreview = findViewById(R.id.imgFrames);

        backColorButton = findViewById(R.id.btn_BackColor);

        frameButton = findViewById(R.id.frame);
        effectButton = findViewById(R.id.effect);
        flipButton = findViewById(R.id.flipImg);
        textButton = findViewById(R.id.text);
        saveButton = findViewById(R.id.save);

        backColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saved = false;
                if (frameGallery != null) {
                    frameGallery.setVisibility(View.GONE);
                }
                if (effectGallery != null) {
                    effectGallery.setVisibility(View.GONE);
                }

                // Colour changes apply only to a selected text sticker. Otherwise a toast asks the
                // user to select one.
                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    currentTextSticker = ((TextSticker) stickerView.getCurrentSticker());
                    showColorPicker();
                } else {
                    Toast.makeText(FramesActivity.this, "Select Text", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Intent intent = getIntent();

        // Defaults to 1. Source type 2 means "pic" holds a media store content URI, whose file
        // path is then read from the DATA column.
        sourceType = intent.getIntExtra("index", 1);

        String imagePath = intent.getStringExtra("pic");

        if (sourceType == 2) {
            Uri uri = Uri.parse(imagePath);
            String[] filePathColumn = {MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
            // The query is expected to return one row for the given URI, and the path is read from
            // it without checking that a row exists.
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            imagePath = cursor.getString(columnIndex);
            cursor.close();
        }

        // The resolved local path is copied into the field, which the local variable hides.
        this.imagePath = imagePath;
        if (imagePath != null) {
            this.sourceBitmap = decodeSampledBitmapBySize(imagePath);
        } else {
            Toast.makeText(this, getResources().getString(R.string.msg_try_again), Toast.LENGTH_LONG).show();
            // finish only asks for the activity to close. The rest of onCreate still runs, with
            // sourceBitmap left null.
            finish();
        }

        filteredBitmap = sourceBitmap;

        // ImagePreviewView.setBitmap is static. The flip and tint handlers use it to change what
        // this view draws, and then remove and re-add the view so that it redraws.
        previewView = new ImagePreviewView(this, filteredBitmap);
        cameraPreviewLayout.addView(previewView);

        // A frame path stored in EditorState is shown at once, before any gallery pick.
        if (EditorState.framePath != null) {
            BitmapDrawable frameDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeFile(EditorState.framePath));
            framePreview.setBackground(frameDrawable);
        }

        frameGallery = findViewById(R.id.myGallery);
        frameGallery.setAdapter(new PhotoAdapter(this));

        frameGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                saved = false;
                // The picked frame is decoded at full size from the frames folder and shown
                // untinted, even if a tint was applied before.
                selectedFrameIndex = position;
                BitmapDrawable frameDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeFile(frameDirectory + "/" + imageNames[selectedFrameIndex]));
                framePreview.setBackground(frameDrawable);
                savedFile = null;
            }
        });

        frameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Gallery toggles close the other gallery first. galleryVisible is set true
                // whether this toggle shows or hides the gallery.
                if (imageNames != null) {
                    if (effectGallery != null) {
                        effectGallery.setVisibility(View.GONE);
                    }
                    if (frameGallery.getVisibility() == View.VISIBLE) {
                        frameGallery.setVisibility(View.GONE);
                    } else {
                        frameGallery.setVisibility(View.VISIBLE);
                    }
                    galleryVisible = true;
                }
            }
        });

        flipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    saved = false;
                    if (frameGallery != null) {
                        frameGallery.setVisibility(View.GONE);
                    }
                    if (effectGallery != null) {
                        effectGallery.setVisibility(View.GONE);
                    }

                    // The flip replaces sourceBitmap, and the untinted flipped photo is shown, so
                    // any tint on screen is dropped until another tint is picked.
                    sourceBitmap = fileHelper.flipBitmap(sourceBitmap);
                    ImagePreviewView.setBitmap(sourceBitmap);
                    cameraPreviewLayout.removeView(previewView);
                    cameraPreviewLayout.addView(previewView);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Crashlytics.logException(e1);
                }
            }
        });

        effectGallery = findViewById(R.id.myGallery1);

        if (imagePath != null) {
            // The tint thumbnails come from a separate, heavily downsampled and EXIF-rotated
            // decode, not from sourceBitmap.
            Bitmap source = decodeRotatedBitmap(imagePath);

            if (sourceBitmap != null) {
                effectGallery.setAdapter(new TintAdapter(this, source));
                effectGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

                        // Tints are always computed from sourceBitmap, never from the current
                        // filteredBitmap, so picking tints one after another does not stack them.
                        filteredBitmap = applyFrameColor(sourceBitmap, position);

                        ImagePreviewView.setBitmap(filteredBitmap);
                        cameraPreviewLayout.removeView(previewView);
                        cameraPreviewLayout.addView(previewView);
                        saved = false;
                        savedFile = null;

                        // The frame is decoded fresh from its file before tinting, so frame tints
                        // do not stack either. With selectedFrameIndex at 0, the frame shown is
                        // left as it is.
                        if (selectedFrameIndex > 0) {
                            BitmapDrawable frameDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeFile(frameDirectory + "/" + imageNames[selectedFrameIndex]));
                            Bitmap frame = frameDrawable.getBitmap();

                            if (frame != null) {
                                frame = applyFrameColor(frame, position);
                                frameDrawable = new BitmapDrawable(getResources(), frame);
                                framePreview.setBackground(frameDrawable);
                            }
                        }

                    }
                });
            }

        }

        effectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (frameGallery != null) {
                    frameGallery.setVisibility(View.GONE);
                }
                if (effectGallery.getVisibility() == View.VISIBLE) {
                    effectGallery.setVisibility(View.GONE);
                } else {
                    effectGallery.setVisibility(View.VISIBLE);
                }
                galleryVisible = true;
            }
        });

        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saved = false;
                if (frameGallery != null) {
                    frameGallery.setVisibility(View.GONE);
                }
                if (effectGallery != null) {
                    effectGallery.setVisibility(View.GONE);
                }
                Intent i = new Intent(getApplicationContext(), TextActivity.class);
                startActivityForResult(i, 1);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (galleryVisible) {
                    hideGalleries();
                }
                // The layout is captured only after hideGalleries has run when galleryVisible was
                // set.
                Bitmap bitmap = ImageUtils.getBitmapFromView(galleryImageLayout);
                saveBitmap(bitmap);
            }
        });
    }

    /**
     * Releases the ad views and ends the font looper. quitSafely lets messages already due run and
     * then stops the thread.
     */
    public void onDestroy() {
        if (admobBannerView != null) {
            admobBannerView.destroy();
        }
        if (facebookBannerView != null) {
            facebookBannerView.destroy();
            facebookBannerView = null;
        }

        if (facebookInterstitialView != null) {
            facebookInterstitialView.destroy();
            facebookInterstitialView = null;
        }
        if (backgroundHandler != null) {
            backgroundHandler.getLooper().quitSafely();
        }
        super.onDestroy();
    }

    /**
     * The AdMob banner is paused and resumed along with the activity. The Facebook banner is only
     * destroyed, in onDestroy.
     */
    public void onPause() {
        if (admobBannerView != null) {
            admobBannerView.pause();
        }
        super.onPause();
    }

    public void onResume() {
        if (admobBannerView != null) {
            admobBannerView.resume();
        }
        super.onResume();
    }

    /**
     * The picked colour becomes the text colour. The pattern is cleared so that
     * the plain colour shows on the sticker.
     */
    public void showColorPicker() {
        // The dialog reports the picked colour through the callback passed below.
        b.d.a.a_2 dialog = new b.d.a.a_2(this);
        dialog.setTitle(R.string.title_color);
        dialog.a(new b.d.a.b_2() {
            @Override
            public void a(View view, int color) {
                // EditorState.textColor is set before the sticker check, so a sticker made later
                // by loadFonts uses this colour as long as no pattern is set, even when no sticker
                // is selected now.
                EditorState.textColor = color;
                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    currentTextSticker = (TextSticker) stickerView.getCurrentSticker();
                    currentTextSticker.setTextColor(EditorState.textColor);
                    EditorState.textPattern = null;
                    currentTextSticker.setTextPattern(EditorState.textPattern);
                    // replace puts the restyled sticker back into the view, and invalidate redraws
                    // it with the new colour.
                    stickerView.replace(currentTextSticker);
                    stickerView.invalidate();
                }
            }
        });
        dialog.show();
    }

    /**
     * Holds the 59 tint thumbnails, built once in the constructor from the photo thumbnail.
     * Gallery position n shows applyFrameColor(source, n), matching the position that the effect
     * listener passes to applyFrameColor.
     */
    public class TintAdapter extends BaseAdapter {

        private Context context;
        Bitmap bitmap = null;
        int itemBackgroundRes;
        ArrayList<Bitmap> tintedBitmaps;

        public TintAdapter(Context c, Bitmap source) {
            context = c;
            bitmap = source;
            itemBackgroundRes = R.drawable.box;
            buildTints(source);
        }

        public void buildTints(Bitmap source) {
            tintedBitmaps = new ArrayList<>();

            // The bound 58 is inclusive, which gives 59 entries, one for each case of
            // applyFrameColor.
            for (int i = 0; i <= 58; i++) {
                Bitmap tintedBitmap = applyFrameColor(source, i);
                tintedBitmaps.add(tintedBitmap);
            }
        }

        @Override
        public int getCount() {
            return tintedBitmaps.size();
        }

        /**
         * The item is just the position. Callers use the position to pick the tint.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A new 150x180 ImageView is made on every call, and convertView is not reused.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = new ImageView(context);

            imageView.setImageBitmap(tintedBitmaps.get(position));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setBackgroundResource(itemBackgroundRes);

            imageView.setLayoutParams(new Gallery.LayoutParams(150, 180));
            imageView.setPadding(5, 5, 5, 5);
            return imageView;
        }

    }

    /**
     * Shows the frame files from frameDirectory as gallery thumbnails. Gallery position n maps to
     * imageNames[n], which the frame gallery listener then loads at full size.
     */
    public class PhotoAdapter extends BaseAdapter {
        int itemBackgroundRes;
        private Context context;

        public PhotoAdapter(Context c) {
            context = c;
            // Reads the theme's gallery item background, and the style array is recycled right
            // after its one value is read.
            TypedArray typedArray = obtainStyledAttributes(R.styleable.Gallery1);
            // If the style has no gallery item background, it falls back to 1.
            itemBackgroundRes = typedArray.getResourceId(R.styleable.Gallery1_android_galleryItemBackground, 1);
            typedArray.recycle();
        }

        @Override
        public int getCount() {
            // Throws if imageNames is null. The frame button refuses to show this gallery in that
            // case.
            return imageNames.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = new ImageView(context);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 8;
            // Each call decodes the frame file again at one eighth of its size in each dimension,
            // and nothing is cached between calls.
            imageView.setImageBitmap(BitmapFactory.decodeFile(frameDirectory + "/" + imageNames[position], options));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(new Gallery.LayoutParams(220, 180));
            imageView.setBackgroundResource(itemBackgroundRes);
            return imageView;
        }

    }

}

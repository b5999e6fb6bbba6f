/*
 * Has no screen of its own: it opens the picker at once and hands the result on.
 */
package com.dorrinor.photoframes.night.sky.photo.maker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * The launcher: asks the system's picker for a photo of the media store and opens it in
 * FramesActivity.
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, or one without a URI, starts nothing.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            Intent frames = new Intent(this, FramesActivity.class);
            // The URI goes as a string under "pic", together with "index" 2.
            frames.putExtra("pic", data.getData().toString());
            frames.putExtra("index", 2);
            startActivity(frames);
        }
        // Finishing on every outcome keeps this activity off the back stack, so Back from
        // FramesActivity does not return to it.
        finish();
    }
}

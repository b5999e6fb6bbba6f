/*
 * Rebuilds the saved picture's path from the app-name folder on external storage and the file name
 * in the "ImagePath" extra, then shows it decoded. The share button sends the same file through a
 * content URI to a chooser.
 */
package com.dorrinor.photoframes.night.sky.photo.maker;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Shows a saved picture and shares it.
 */
public class ShareActivity extends AppCompatActivity {
    File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        // "ImagePath" is the file name only; the folder is the one FramesActivity saves to.
        File folder = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name));
        imageFile = new File(folder, getIntent().getStringExtra("ImagePath"));
        ((ImageView) findViewById(R.id.imgShare)).setImageBitmap(BitmapFactory.decodeFile(imageFile.getPath()));

        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FileProvider needs a provider declared with exactly this authority. It throws
                // IllegalArgumentException for a file outside its configured paths.
                Uri uri = FileProvider.getUriForFile(ShareActivity.this, getPackageName() + ".fileprovider", imageFile);
                Intent send = new Intent(Intent.ACTION_SEND);
                // The type is fixed to JPEG, whatever the file holds.
                send.setType("image/jpeg");
                send.putExtra(Intent.EXTRA_STREAM, uri);
                // Without this flag the receiving app could not open the content URI.
                send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The chooser asks for a target every time, titled with R.string.share.
                startActivity(Intent.createChooser(send, getResources().getString(R.string.share)));
            }
        });
    }
}

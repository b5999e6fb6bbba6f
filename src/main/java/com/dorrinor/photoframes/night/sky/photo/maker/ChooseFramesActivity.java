/*
 * Adds no screen behaviour of its own; it only carries a static, process-wide frame folder choice.
 */
package com.dorrinor.photoframes.night.sky.photo.maker;

import androidx.appcompat.app.AppCompatActivity;

public class ChooseFramesActivity extends AppCompatActivity {
    // The frame folder chosen here; null keeps the default one.
    public static String framesDirectory = null;
}

/*
 * Static fields hold the current text fill, colour, typeface index and frame choice for every
 * activity in one process. They return to these defaults when the process restarts.
 */
package com.dorrinor.photoframes.night.sky.photo.maker;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The editing state that the screens share.
 */
public class EditorState {
    // The bitmap tiled as the text's fill; null draws the text in textColor.
    public static Bitmap textPattern = null;
    public static int textColor = Color.WHITE;
    /**
     * Position in TextActivity's font spinner, which preselects it.
     */
    public static int textTypefaceIndex = 0;
    // The default frame folder, under external storage and dir_paths.
    public static String frameFolder = "frames";
    // A frame chosen on another screen, shown before any gallery pick.
    public static String framePath = null;
}

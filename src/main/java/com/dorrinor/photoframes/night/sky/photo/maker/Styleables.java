package com.dorrinor.photoframes.night.sky.photo.maker;

/**
 * Attribute arrays read with obtainStyledAttributes.
 */
public final class Styleables {
    // The theme's background of a gallery item.
    public static final int[] Gallery1 = {android.R.attr.galleryItemBackground};
}

/*
 * Builds a provider query by plain concatenation: for "Roboto", build() gives
 * "name=Roboto&weight=400&italic=0&besteffort=true", with the name inserted as given.
 */
package com.dorrinor.photoframes.night.sky.photo.maker;

/**
 * Builds the query that the Google Fonts provider takes for a family: regular weight, upright,
 * the nearest match when the exact one is missing.
 */
public class FontQueryBuilder {
    private final String familyName;

    public FontQueryBuilder(String familyName) {
        this.familyName = familyName;
    }

    public String build() {
        return "name=" + familyName + "&weight=400&italic=0&besteffort=true";
    }
}

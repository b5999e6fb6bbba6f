/*
 * At startup, this Application subclass reads the bundled JSON ad settings into the static
 * AdSettings and AdUnits. Per-instance fields record which network serves the next banner and
 * interstitial. Screens reach it through the static fields and getInstance().
 */
package com.dorrinor.photoframes.night.sky.photo.maker;

import android.app.Application;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

import util.AdSettings;
import util.AdUnits;

/**
 * The application: loads the ad settings that ship with the app and keeps the ad rotations.
 */
public class Global extends Application {
    private static Global instance;

    public static AdSettings adSettings;
    public static AdUnits adUnits;
    // With it on, AdMob requests carry getAdMobExtras().
    public static boolean admobExtrasEnabled = false;
    // The 90 px Facebook banner instead of the 50 px one.
    public static boolean largeFacebookBanner = false;

    // The network whose banner or interstitial comes next: 1 = AdMob, 2 = Facebook, 3 = other.
    public int bannerNetwork = 1;
    public int interstitialNetwork = 1;

    public static Global getInstance() {
        return instance;
    }

    /**
     * Asks AdMob for non-personalised ads.
     */
    public static Bundle getAdMobExtras() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before loading, so getInstance() works even when the settings fail to load.
        instance = this;
        try (InputStream in = getResources().openRawResource(R.raw.ad_settings)) {
            // The \\A delimiter makes next() return the whole stream as one token. An empty
            // resource throws NoSuchElementException, which is caught below.
            JSONObject settings = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            adSettings = new AdSettings(settings);
            // If "adUnits" is absent, getJSONObject throws here after adSettings is already set,
            // leaving adUnits unset.
            adUnits = new AdUnits(settings.getJSONObject("adUnits"));
        } catch (Exception e) {
            // Failures are only logged. The app runs on with whatever the static fields held,
            // which is null in a fresh process.
            Crashlytics.logException(e);
        }
    }
}

/*
 * Robolectric tests of FramesActivity's ad paths: banner failures walking the network rotation up
 * to the cap, and Save either showing an ad dialog or going straight to ShareActivity. The direct
 * path is checked when offline, with no interstitial unit and with no settings. Tests change
 * Global's static adSettings and adUnits before the activity is created. They then watch
 * adLayout's children and the activities started.
 */
package com.dorrinor.photoframes.night.sky.photo.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import util.AdSettings;
import util.AdUnits;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * AdMob banners are recorded by simple name and others by full class name, so the two AdView
     * classes stay apart in the expected lists.
     */
    private static final String ADMOB = com.google.android.gms.ads.AdView.class.getSimpleName();
    private static final String FACEBOOK = com.facebook.ads.AdView.class.getName();

    /** Opens the screen and lists the banners that the failures walk through after the first. */
    private static List<String> bannersAfterTheFirst(ActivityController<FramesActivity> controller) {
        List<String> banners = new ArrayList<>();
        FramesActivity frames = controller.create().get();
        // The listener is added after create(), so a banner added during create() is not recorded;
        // only those added from start() on are.
        frames.adLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                banners.add(child instanceof com.google.android.gms.ads.AdView ? ADMOB : child.getClass().getName());
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        controller.start().resume().visible();
        // Running the main looper lets each queued failure bring in the next banner until none are
        // left.
        shadowOf(Looper.getMainLooper()).idle();
        return banners;
    }

    @Test
    public void bannerFailuresWalkTheRotationUntilTheCap() throws Exception {
        ActivityController<FramesActivity> controller = Screens.screen(Screens.photo(1));

        // The shipped cap is three Facebook failures, each followed by a large AdMob banner.
        assertEquals(List.of(FACEBOOK, ADMOB, FACEBOOK, ADMOB, FACEBOOK, ADMOB), bannersAfterTheFirst(controller));
        assertEquals(0, controller.get().adFailureCount);
        assertEquals(1, controller.get().adLayout.getChildCount());
        // Idle with a single banner in place shows the rotation stopped at the cap instead of
        // looping on.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void withFacebookBannersOffAdMobBannersCountTheFailures() throws Exception {
        ActivityController<FramesActivity> controller = Screens.screen(Screens.photo(1));
        // screen() only builds the controller, so settings changed here are in force when create()
        // runs. Facebook is on, but its banner flag is absent and so reads false.
        Global.adSettings = new AdSettings(new JSONObject("{admob: true, admobBanner: true, facebook: true, maxBannerFailures: 2}"));

        // With a cap of 2, two AdMob banners follow the first and no Facebook banner appears.
        assertEquals(List.of(ADMOB, ADMOB), bannersAfterTheFirst(controller));
        assertEquals(0, controller.get().adFailureCount);
    }

    @Test
    public void saveShowsTheAdDialogThenGoesOnToShare() throws Exception {
        FramesActivity frames = Screens.open(Screens.photo(1));

        frames.saveButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(frames.getString(R.string.msg_ads), shadowOf((ProgressDialog) dialog).getMessage());
        // Nothing starts while the dialog shows; ShareActivity comes only after it.
        assertNull(shadowOf(frames).peekNextStartedActivity());

        Screens.waitFor(() -> shadowOf(frames).peekNextStartedActivity() != null);
        assertFalse(dialog.isShowing());
        Intent share = shadowOf(frames).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // ImagePath carries just the file name, which ShareActivity joins to its own folder.
        assertEquals(frames.savedFile.getName(), share.getStringExtra("ImagePath"));
        // The next interstitial comes from Facebook.
        assertEquals(2, Global.getInstance().interstitialNetwork);
    }

    /** Save shows no ad dialog and starts ShareActivity at once. */
    private static void assertSaveGoesStraightOn(FramesActivity frames) {
        frames.saveButton.performClick();

        // getLatestDialog() is null only if no dialog was shown during this test.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(ShareActivity.class.getName(), shadowOf(frames).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineThereAreNoAdsAndSaveGoesStraightOn() throws Exception {
        // Dropping the active network makes AdsChecker.canShowAds() false before the screen opens.
        Screens.offline();
        FramesActivity frames = Screens.open(Screens.photo(1));
        assertEquals(0, frames.adLayout.getChildCount());

        assertSaveGoesStraightOn(frames);
    }

    @Test
    public void withoutAnInterstitialUnitSaveGoesStraightOn() throws Exception {
        // An empty JSON object makes every AdUnits.find() return null.
        Global.adUnits = new AdUnits(new JSONObject());
        FramesActivity frames = Screens.open(Screens.photo(1));

        assertSaveGoesStraightOn(frames);
    }

    @Test
    public void withoutAdSettingsSaveGoesStraightOn() throws Exception {
        // Global.onCreate already ran for this test's application, so this null stays until the
        // activity reads it.
        Global.adSettings = null;
        FramesActivity frames = Screens.open(Screens.photo(1));

        assertSaveGoesStraightOn(frames);
    }
}

/*
 * Wraps the parsed ad settings JSON and answers each flag by key, reading the wrapped JSONObject
 * on every call.
 */
package util;

import org.json.JSONObject;

/**
 * Which ad networks, banners and interstitials are on, and the banner failure cap.
 */
public class AdSettings {
    private final JSONObject settings;

    public AdSettings(JSONObject settings) {
        this.settings = settings;
    }

    /**
     * optBoolean gives false when the key is missing, so every absent flag means off.
     */
    public boolean isAdmobEnabled() {
        return settings.optBoolean("admob");
    }

    public boolean isAdmobBannerEnabled() {
        return settings.optBoolean("admobBanner");
    }

    public boolean isAdmobInterstitialEnabled() {
        return settings.optBoolean("admobInterstitial");
    }

    public boolean isFacebookEnabled() {
        return settings.optBoolean("facebook");
    }

    public boolean isFacebookBannerEnabled() {
        return settings.optBoolean("facebookBanner");
    }

    public boolean isFacebookInterstitialEnabled() {
        return settings.optBoolean("facebookInterstitial");
    }

    public boolean isOtherNetworkEnabled() {
        return settings.optBoolean("other");
    }

    public boolean isOtherBannerEnabled() {
        return settings.optBoolean("otherBanner");
    }

    public boolean isOtherInterstitialEnabled() {
        return settings.optBoolean("otherInterstitial");
    }

    /**
     * optInt gives 0 when the key is missing. The tests set the cap to 2 through this same key.
     */
    public int getMaxBannerFailures() {
        return settings.optInt("maxBannerFailures");
    }
}

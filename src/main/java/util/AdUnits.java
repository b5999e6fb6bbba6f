/*
 * Looks up placement ids by key in the "adUnits" JSON object.
 */
package util;

import org.json.JSONObject;

/**
 * The ad units of the ad settings, by key: an R.string prefix plus the screen's name.
 */
public class AdUnits {
    private final JSONObject ids;

    public AdUnits(JSONObject ids) {
        this.ids = ids;
    }

    public AdUnit find(String key) {
        // Returns null, not an empty id, for an absent key, so callers must check.
        return ids.has(key) ? new AdUnit(ids.optString(key)) : null;
    }
}

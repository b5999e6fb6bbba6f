/*
 * Decides whether ads may load by asking ConnectivityManager for the active network.
 */
package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AdsChecker {
    private final Context context;

    public AdsChecker(Context context) {
        this.context = context;
    }

    /**
     * Ads are shown only while the device is online.
     */
    public boolean canShowAds() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when no network is active; the tests force that to go offline, and it reads
        // as no ads.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}

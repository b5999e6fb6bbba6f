// Stand-in for Crashlytics crash reporting, a service that isn't here: a caught exception goes to
// the Android log instead.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "caught exception", throwable);
    }
}

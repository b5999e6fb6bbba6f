// Stand-in for the Google Mobile Ads AdMob adapter, which no registry here serves: only the class
// that keys the network extras of an AdRequest.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}

// Stand-in for Google Mobile Ads' AdListener: the events that InterstitialAd's stand-in reports.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}

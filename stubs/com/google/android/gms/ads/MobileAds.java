// Stand-in for Google Mobile Ads' MobileAds (the ad service is not rebuilt here): the app calls
// initialize once at start, and there is no network to set up.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}

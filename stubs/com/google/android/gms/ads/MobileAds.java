// Stand-in for the Google Mobile Ads SDK entry point: initialising does nothing, as there is no ad server here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
        if (context == null) {
            throw new NullPointerException("context cannot be null");
        }
    }
}

// Stand-in for the ad library's MobileAds, which no registry here serves: it contacts no ad service.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
    }
}

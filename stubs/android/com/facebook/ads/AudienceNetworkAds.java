// Stand-in for the Facebook Audience Network SDK, an ad service: nothing is fetched. The app never
// runs in a separate ads process here.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {

    private AudienceNetworkAds() {
    }

    /**
     * Always false; the SDK checks the calling process.
     */
    public static boolean isInAdsProcess(Context context) {
        return false;
    }

    public static void initialize(Context context) {
    }
}

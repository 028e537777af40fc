// Stand-in for the StartApp SDK, an ad service that no registry serves: nothing is fetched.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public final class StartAppSDK {

    private StartAppSDK() {
    }

    /**
     * Ignores its arguments; the SDK starts with them.
     */
    public static void init(Context context, String appId, boolean returnAdsEnabled) {
    }
}

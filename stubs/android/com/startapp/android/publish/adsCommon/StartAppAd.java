// Stand-in for the StartApp SDK, an ad service: no ad is fetched or drawn. Showing one is written
// to the log under the tag "StartAppAd".
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

public class StartAppAd {

    public static void showAd(Context context) {
        Log.i("StartAppAd", "Ad shown on " + context.getClass().getSimpleName());
    }
}

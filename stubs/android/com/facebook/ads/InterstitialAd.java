// Stand-in for the Facebook Audience Network SDK, an ad service: no ad is fetched or drawn. An ad
// "loads" at once, and "shows" only as far as its listener is told: displayed, then dismissed.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean invalidated;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (invalidated) {
            return;
        }
        loaded = true;
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return invalidated;
    }

    /**
     * Fires all three callbacks before returning; in the SDK, dismissal comes only when the user
     * closes the ad.
     */
    public boolean show() {
        if (!loaded || invalidated) {
            return false;
        }
        loaded = false;
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
            listener.onLoggingImpression(this);
            listener.onInterstitialDismissed(this);
        }
        return true;
    }

    public void destroy() {
        invalidated = true;
        loaded = false;
        listener = null;
    }
}

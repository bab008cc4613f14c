// Stand-in for Google Mobile Ads' InterstitialAd: no ad is fetched; loadAd marks it loaded, and
// show() closes it at once.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private boolean loaded;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    /** No ad is fetched, so the unit id is not kept. */
    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Nothing is shown: the ad is closed at once. */
    public void show() {
        // It closes even when nothing is loaded, whereas the SDK shows nothing then.
        loaded = false;
        adListener.onAdClosed();
    }
}

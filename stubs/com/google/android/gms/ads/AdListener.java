// Stand-in for Google Mobile Ads' AdListener: the close callback of an interstitial ad.
package com.google.android.gms.ads;

/**
 * Only onAdClosed exists, unlike the SDK class.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }
}

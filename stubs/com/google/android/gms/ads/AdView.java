// Stand-in for Google Mobile Ads' AdView: an empty banner view; no ad is fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private boolean loading;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Only records that an ad was asked for. */
    public void loadAd(AdRequest adRequest) {
        // isLoading stays true from here on, since no load ever finishes.
        loading = true;
    }

    public boolean isLoading() {
        return loading;
    }
}

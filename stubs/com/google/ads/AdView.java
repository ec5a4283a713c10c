// Stand-in for the ad SDK's AdView (the ad service is not rebuilt): a plain grey banner-sized
// area that loads no ads.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
    public AdView(Activity activity, AdSize size, String adUnitId) {
        super(activity);
        setBackgroundColor(0xFF9E9E9E);
        setMinimumHeight((int) (size.height * activity.getResources().getDisplayMetrics().density));
    }

    public void loadAd(AdRequest request) {
    }

    public void destroy() {
    }
}

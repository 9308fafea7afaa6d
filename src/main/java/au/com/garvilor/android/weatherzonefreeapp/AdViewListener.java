package au.com.garvilor.android.weatherzonefreeapp;

import android.view.View;

import com.google.android.gms.ads.AdListener;

/**
 * Shows the banner of the old main screen once an ad has loaded, and hides it when none comes.
 */
public class AdViewListener extends AdListener {
    private final GarvilorActivityFree mActivity;

    public AdViewListener(GarvilorActivityFree activity) {
        mActivity = activity;
    }

    @Override
    public void onAdLoaded() {
        // adView can be null, so it is checked before it is made visible.
        if (mActivity.adView != null) {
            mActivity.adView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // A failed load is not retried here; the activity hides the banner.
        mActivity.hideAd();
    }
}

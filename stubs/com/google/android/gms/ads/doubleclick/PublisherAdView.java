// Stand-in for Google Mobile Ads' DoubleClick PublisherAdView. The ad server cannot be reached:
// an empty view whose loadAd reports a network error to its listener (after the current message).
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {

    private String adUnitId;
    private AdSize[] adSizes;
    private AdListener adListener;
    private boolean destroyed;

    public PublisherAdView(Context context) {
        super(context);
    }

    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        post(() -> {
            if (!destroyed && adListener != null) {
                adListener.onAdFailedToLoad(AdListener.ERROR_CODE_NETWORK_ERROR);
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
    }
}

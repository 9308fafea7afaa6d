// Stand-in for PubMatic OpenWrap's DFP banner event handler: builds the DoubleClick request for
// its ad unit and sizes, letting the app's DFPConfigListener add targeting; nothing is sent.
package com.pubmatic.sdk.openwrap.eventhandler.dfp;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.pubmatic.sdk.openwrap.banner.POBBannerEvent;

public class DFPBannerEventHandler extends POBBannerEvent {

    public interface DFPConfigListener {
        void configure(PublisherAdView adView, PublisherAdRequest.Builder requestBuilder);
    }

    private final PublisherAdView adView;
    private DFPConfigListener configListener;

    public DFPBannerEventHandler(Context context, String adUnitId, AdSize... adSizes) {
        adView = new PublisherAdView(context);
        adView.setAdUnitId(adUnitId);
        adView.setAdSizes(adSizes);
    }

    public void setConfigListener(DFPConfigListener configListener) {
        this.configListener = configListener;
    }

    @Override
    public void requestAd() {
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        if (configListener != null) {
            configListener.configure(adView, builder);
        }
        // The result never reaches the banner, unlike the real handler, which relays it.
        adView.loadAd(builder.build());
    }

    @Override
    public void destroy() {
        adView.destroy();
    }
}

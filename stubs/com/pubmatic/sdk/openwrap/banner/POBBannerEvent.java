// Stand-in for PubMatic OpenWrap's POBBannerEvent: the ad-server side of a banner (see DFPBannerEventHandler).
package com.pubmatic.sdk.openwrap.banner;

public abstract class POBBannerEvent {

    /** Called by the banner when it asks the ad server for an ad. */
    public abstract void requestAd();

    public void destroy() {
    }
}

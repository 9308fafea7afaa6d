// Stand-in for PubMatic OpenWrap's POBBannerView. The ad servers cannot be reached: loading asks
// the banner event to build its request, then reports a network error to the listener.
package com.pubmatic.sdk.openwrap.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.pubmatic.sdk.common.POBError;

/**
 * publisherId, profileId and adUnitId are ignored in this stub, while the real banner sends them
 * with its bid request; a load after destroy does nothing, and a failure still pending when
 * destroy comes is dropped.
 */
public class POBBannerView extends FrameLayout {

    private final POBBannerEvent bannerEvent;
    private POBBannerViewListener listener;
    private boolean destroyed;

    public POBBannerView(Context context, String publisherId, int profileId, String adUnitId, POBBannerEvent bannerEvent) {
        super(context);
        this.bannerEvent = bannerEvent;
    }

    public void setListener(POBBannerViewListener listener) {
        this.listener = listener;
    }

    public void proceedToLoadAd() {
        if (destroyed) {
            return;
        }
        if (bannerEvent != null) {
            bannerEvent.requestAd();
        }
        post(() -> {
            if (!destroyed && listener != null) {
                listener.onAdFailed(this, new POBError(POBError.NETWORK_ERROR, "ad server unreachable"));
            }
        });
    }

    public void destroy() {
        destroyed = true;
        if (bannerEvent != null) {
            bannerEvent.destroy();
        }
    }

    public static class POBBannerViewListener {
        public void onAdReceived(POBBannerView view) {
        }

        public void onAdFailed(POBBannerView view, POBError error) {
        }

        public void onAppLeaving(POBBannerView view) {
        }

        public void onAdOpened(POBBannerView view) {
        }

        public void onAdClosed(POBBannerView view) {
        }
    }
}

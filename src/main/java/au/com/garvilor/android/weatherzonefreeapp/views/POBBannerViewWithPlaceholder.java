/*
 * Wraps a PubMatic banner in a FrameLayout that stacks it over a placeholder layout chosen by
 * PlaceholderAppearance. Both children fill the frame, and the banner is added second, so it draws
 * on top of the placeholder. Every listener passed to setListener is merged with an internal one
 * that records whether the last load succeeded, and loadedAdvert() reports that flag.
 */
package au.com.garvilor.android.weatherzonefreeapp.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import au.com.garvilor.android.weatherzonefreeapp.R;

import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.openwrap.banner.POBBannerEvent;
import com.pubmatic.sdk.openwrap.banner.POBBannerView;

public class POBBannerViewWithPlaceholder extends FrameLayout {

    private POBBannerView _baseBannerView;

    public enum PlaceholderAppearance {
        MREC_300_250_LOADING,
        BANNER_320_50
    }

    private View _loadingPlaceholder = null;
    /**
     * Set true on onAdReceived and false on onAdFailed by the internal listener; it stays false
     * until one of these fires.
     */
    private boolean _loadedAdvert = false;

    public POBBannerViewWithPlaceholder(PlaceholderAppearance appearance, Context context, String publisherId, int profileId, String advertUnitId, POBBannerEvent bannerEvent) {
        super(context);

        _baseBannerView = new POBBannerView(context, publisherId, profileId, advertUnitId, bannerEvent);

        // Installs a listener at once so the loaded flag is tracked even if the caller never sets
        // its own listener.
        setListener(new POBBannerView.POBBannerViewListener());

        if (appearance == PlaceholderAppearance.MREC_300_250_LOADING) {
            _loadingPlaceholder = LayoutInflater.from(getContext()).inflate(R.layout.advert_placeholder_300_250_mrec_loading, null);
        }
        if (appearance == PlaceholderAppearance.BANNER_320_50) {
            _loadingPlaceholder = LayoutInflater.from(getContext()).inflate(R.layout.advert_placeholder_320_50_banner, null);
        }

        // Added first, so it sits beneath the banner and stays visible wherever the banner draws
        // nothing.
        addView(_loadingPlaceholder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(_baseBannerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        invalidate();
    }

    /**
     * Fans each event out to listener1 first, then listener2. Neither may be null, because both
     * are called directly.
     */
    private POBBannerView.POBBannerViewListener _combineListeners(POBBannerView.POBBannerViewListener listener1, POBBannerView.POBBannerViewListener listener2)
    {
        return new POBBannerView.POBBannerViewListener() {
            @Override
            public void onAdReceived(POBBannerView pobBannerView) {
                listener1.onAdReceived(pobBannerView);
                listener2.onAdReceived(pobBannerView);
            }

            @Override
            public void onAdFailed(POBBannerView pobBannerView, POBError pobError) {
                listener1.onAdFailed(pobBannerView, pobError);
                listener2.onAdFailed(pobBannerView, pobError);
            }

            @Override
            public void onAppLeaving(POBBannerView pobBannerView) {
                listener1.onAppLeaving(pobBannerView);
                listener2.onAppLeaving(pobBannerView);
            }

            @Override
            public void onAdOpened(POBBannerView pobBannerView) {
                listener1.onAdOpened(pobBannerView);
                listener2.onAdOpened(pobBannerView);
            }

            @Override
            public void onAdClosed(POBBannerView pobBannerView) {
                listener1.onAdClosed(pobBannerView);
                listener2.onAdClosed(pobBannerView);
            }
        };
    }

    public void setListener(POBBannerView.POBBannerViewListener listener) {
        // The caller's listener runs before the flag update, so within its onAdReceived,
        // loadedAdvert() still returns the previous value. A later call replaces this combined
        // listener, but a new tracking listener is wrapped in each time.
        _baseBannerView.setListener(_combineListeners(listener, new POBBannerView.POBBannerViewListener() {
            @Override
            public void onAdReceived(POBBannerView pobBannerView) {
                _loadedAdvert = true;
            }

            @Override
            public void onAdFailed(POBBannerView pobBannerView, POBError pobError) {
                _loadedAdvert = false;
            }
        }));
    }

    public void loadAd() {
    }

    public void proceedToLoadAd() {
        // Loading goes straight to the wrapped banner. The outcome reaches the listeners set
        // through setListener.
        _baseBannerView.proceedToLoadAd();
    }

    /*
    To be called after the advert has been loaded or has failed to load.
     */
    public boolean loadedAdvert() {
        return _loadedAdvert;
    }

    public void destroy() {
        _baseBannerView.destroy();
    }
}

package au.com.garvilor.android.weatherzonefreeapp.utils;

/**
 * EventBus event: asks the host screen to load an interstitial advert for the named page.
 */
public class LoadInterstitialAdEvent {
    public final String source;

    public LoadInterstitialAdEvent(String source) {
        this.source = source;
    }
}

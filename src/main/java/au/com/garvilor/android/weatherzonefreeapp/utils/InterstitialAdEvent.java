package au.com.garvilor.android.weatherzonefreeapp.utils;

/**
 * EventBus event: a page that is shown may show an interstitial advert now.
 */
public class InterstitialAdEvent {
}

package au.com.garvilor.android.weatherzonefreeapp.interfaces;

import au.com.garvilor.android.weatherzonefreeapp.analytics.Analytics;

/**
 * A page of the national weather screen (radar, news, synoptic charts, videos).
 */
public interface NationalWeatherFragment {
    String getTitle();

    int getTitleResource();

    Analytics.Event pageViewAnalyticsEvent();
}

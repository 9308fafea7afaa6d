package au.com.garvilor.android.weatherzonefreeapp.interfaces;

import au.com.garvilor.android.weatherzonefreeapp.analytics.Analytics;

/**
 * A page of the home screen's bottom navigation (local weather, calendar, radar).
 */
public interface BottomNavigationViewPage {
    /**
     * Called when the user taps the tab of the page that is already showing.
     */
    void pageTabWasClickedWhenAlreadyOnPage();

    Analytics.Event pageViewAnalyticsEvent();
}

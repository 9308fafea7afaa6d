package au.com.garvilor.android.weatherzonefreeapp.analytics;

import android.app.Activity;

/** One analytics back end that page views are sent to. */
public interface AnalyticsClient {

    /**
     * Each implementation returns its own value, which tells the back ends apart.
     */
    int clientType();

    /**
     * Records one page view under label, with the dimension values in customDimensions.
     */
    void trackPage(String label, CustomDimensions customDimensions);

    void resume(Activity activity);

    void pause(Activity activity);
}

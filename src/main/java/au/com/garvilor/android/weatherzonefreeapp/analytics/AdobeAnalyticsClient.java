/*
 * Sends page views and lifecycle data to the Adobe Mobile SDK through the AnalyticsClient methods.
 */
package au.com.garvilor.android.weatherzonefreeapp.analytics;

import android.app.Activity;
import android.content.Context;
import androidx.annotation.Nullable;

import com.adobe.mobile.Config;

public class AdobeAnalyticsClient implements AnalyticsClient {

    public AdobeAnalyticsClient(Context context) {
        // The application context is stored instead of the one passed in, so an Activity passed
        // here is not the context handed to Config.
        Config.setContext(context.getApplicationContext());
    }

    public int clientType() {
        return 3;
    }

    public void trackPage(String label,  @Nullable CustomDimensions customDimensions) {
        // Custom dimensions are ignored and no context data is sent, so only the label reaches
        // Adobe.
        com.adobe.mobile.Analytics.trackState(label, null);
    }

    public void resume(Activity activity) {
        // resume and pause should be called in pairs so that lifecycle collection starts and stops
        // with each activity.
        Config.collectLifecycleData(activity);
    }

    public void pause(Activity activity) {
        Config.pauseCollectingLifecycleData();
    }
}

// Stand-in for the recommendations-widget SDK's static facade (renamed package, not served;
// sponsored content cannot be fetched here). It hands back what the recommendation carries.
package com.fentario.OBSDK;

import android.content.Context;

import com.fentario.OBSDK.Entities.OBRecommendation;
import com.fentario.OBSDK.FetchRecommendations.OBRecommendationImpl;
import com.fentario.OBSDK.Viewability.OBTextView;

public final class Outbrain {

    /** Local stand-in page for the "about these recommendations" link. */
    static final String ABOUT_URL = "https://recommendations.example/about";

    private Outbrain() {
    }

    /** The click URL of a recommendation (null for one this SDK did not make). */
    public static String getUrl(OBRecommendation recommendation) {
        return recommendation instanceof OBRecommendationImpl ? ((OBRecommendationImpl) recommendation).getUrl() : null;
    }

    public static String getOutbrainAboutURL(Context context) {
        return ABOUT_URL;
    }

    /** Ties the widget's title view to the widget and page it reports viewability for. */
    public static void registerOBTextView(OBTextView textView, String widgetId, String url) {
        textView.register(widgetId, url);
    }
}

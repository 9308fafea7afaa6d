/*
 * Sets up the whole process at start: it initialises the shared app context, loads three typefaces
 * into static fields and applies the web-service settings. It also creates one analytics tracker
 * on first request.
 */
package au.com.garvilor.android.weatherzonefreeapp;

import android.app.Application;
import android.graphics.Typeface;

import au.com.garvilor.weatherzonewebservice.WebServiceSettings;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import util.AppContext;

public class GarvilorApplication extends Application {
    /**
     * A title font that fails to load falls back to the bold typeface, which may itself be the
     * platform's default bold.
     */
    public static Typeface titleTypeface;
    public static Typeface defaultTypeface;
    public static Typeface boldTypeface;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        defaultTypeface = loadTypeface("fonts/app_font_regular.ttf", Typeface.DEFAULT);
        boldTypeface = loadTypeface("fonts/app_font_bold.ttf", Typeface.DEFAULT_BOLD);
        // Loaded after boldTypeface because boldTypeface is its fallback and must already be set.
        titleTypeface = loadTypeface("fonts/proximanova-bold.otf", boldTypeface);

        // web-service account and host from the settings
        WebServiceSettings.apply(this);
    }

    /** The app's analytics tracker, made on first use. */
    public synchronized Tracker getTracker() {
        // The method is synchronized on the application, so concurrent first callers still share
        // one tracker.
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }

    private Typeface loadTypeface(String asset, Typeface fallback) {
        try {
            return Typeface.createFromAsset(getAssets(), asset);
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}

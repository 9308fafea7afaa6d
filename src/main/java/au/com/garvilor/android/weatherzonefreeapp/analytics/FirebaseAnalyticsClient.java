package au.com.garvilor.android.weatherzonefreeapp.analytics;

/** Names of the user properties that the widgets set. */
public class FirebaseAnalyticsClient {
    /**
     * The one property name that every widget must use when it sets this property.
     */
    public static final String WIDGET_ACTIVE = "widget_active";
}

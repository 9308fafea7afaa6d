package au.com.garvilor.android.weatherzonefreeapp.analytics;

/** Named analytics events and widget properties. */
public enum AnalyticsEvent {
    /**
     * One constant per tracked name; events and widget properties share this enum.
     */
    SKI_AND_SNOW, MEDIUM_WIDGET
}

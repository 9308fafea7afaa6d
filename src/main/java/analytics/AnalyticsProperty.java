package analytics;

/** Analytics user properties set by the widgets. */
public enum AnalyticsProperty {
    /**
     * The enum's only constant. Renaming it changes its name().
     */
    SMALL_WIDGET
}

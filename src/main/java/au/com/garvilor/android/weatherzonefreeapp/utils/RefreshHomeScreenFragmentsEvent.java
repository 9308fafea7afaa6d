package au.com.garvilor.android.weatherzonefreeapp.utils;

/**
 * EventBus event: settings or the account changed, so the home screen reloads its pages.
 */
public class RefreshHomeScreenFragmentsEvent {
    public final String source;

    public RefreshHomeScreenFragmentsEvent(String source) {
        this.source = source;
    }
}

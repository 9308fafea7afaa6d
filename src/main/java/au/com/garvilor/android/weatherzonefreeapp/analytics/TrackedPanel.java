package au.com.garvilor.android.weatherzonefreeapp.analytics;

/** A panel that reports which kind of panel it is for panel tracking. */
public interface TrackedPanel {

    /**
     * Says which kind of panel this is whenever its view is counted.
     */
    PanelTracker.PanelClassification trackingClassification();
}

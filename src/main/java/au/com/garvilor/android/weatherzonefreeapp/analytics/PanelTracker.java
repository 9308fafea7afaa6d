package au.com.garvilor.android.weatherzonefreeapp.analytics;

/** The panels of a page whose views are counted. */
public class PanelTracker {

    /**
     * One value per counted panel kind; MREC 1 is split by whether its advert loaded.
     */
    public enum PanelClassification {
        Mrec1WhenAdvertIsLoaded, Mrec1WhenAdvertIsNotLoaded, IssueNotes, HowThisForecastWasMade, Shortcuts
    }
}

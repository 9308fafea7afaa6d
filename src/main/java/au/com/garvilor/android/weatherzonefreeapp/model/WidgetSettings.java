package au.com.garvilor.android.weatherzonefreeapp.model;

/**
 * What a widget settings screen saves for its widget: configured, the size code (1 small,
 * 2 medium, 3 flat large, 4 large) and whether it was set up with the pro login.
 */
public class WidgetSettings {
    private final boolean configured;
    private final int sizeCode;
    private final boolean pro;

    /**
     * sizeCode is not checked against the range 1 to 4 here.
     */
    public WidgetSettings(boolean configured, int sizeCode, boolean pro) {
        this.configured = configured;
        this.sizeCode = sizeCode;
        this.pro = pro;
    }

    public boolean isConfigured() { return configured; }
    public int getSizeCode() { return sizeCode; }
    public boolean isPro() { return pro; }
}

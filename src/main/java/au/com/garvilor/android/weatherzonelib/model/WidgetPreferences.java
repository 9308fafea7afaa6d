/*
 * Per-widget configuration: configured flag, widget type, location type and code, clock font file,
 * and whether to follow the current location. The field initialisers supply defaults of false, 0
 * and empty strings. Neither constructor sets the font file, and the short constructor also leaves
 * the location type and code at "".
 */
package au.com.garvilor.android.weatherzonelib.model;

/**
 * This class stores widget droid cards
 * 
 */
public class WidgetPreferences {

	/**
	 * These initialisers run before either constructor body, so any field a constructor skips
	 * keeps these values instead of null.
	 */
	private boolean mConfigured = false;
	private int mWidgetType = 0;
	private String mWidgetLocType = "";
	private String mWidgetLocCode = "";
	private String mWidgetClockFontFile = "";
	private boolean mUseCurrentLocation = false;
	
	
	/**
	 * Location strings passed here are stored as given, so a null argument replaces the "" default
	 * with null.
	 */
	public WidgetPreferences(boolean configured, int widgetType,
			String widgetLocType, String widgetLocCode, boolean useCurrentLocation) {
		mWidgetType = widgetType;
		mWidgetLocType = widgetLocType;
		mWidgetLocCode = widgetLocCode;
		mConfigured = configured;
		mUseCurrentLocation = useCurrentLocation;
	}
	
	/**
	 * Use this where no fixed location is given; getWidgetLocType and getWidgetLocCode then return
	 * "" until their setters are called.
	 */
	public WidgetPreferences(boolean configured, int widgetType,
			 boolean useCurrentLocation) {
		mWidgetType = widgetType;
		mConfigured = configured;
		mUseCurrentLocation = useCurrentLocation;
	}
	
	
	public String getWidgetClockFontFile() {
		return mWidgetClockFontFile;
	}

	public void setWidgetClockFontFile(String widgetClockFontFile) {
		this.mWidgetClockFontFile = widgetClockFontFile;
	}
	
	public boolean isConfigured() {
		return mConfigured;
	}
	public void setConfigured(boolean configured) {
		this.mConfigured = configured;
	}
	public int getWidgetType() {
		return mWidgetType;
	}
	public void setWidgetType(int widgetType) {
		this.mWidgetType = widgetType;
	}
	public String getWidgetLocType() {
		return mWidgetLocType;
	}
	public void setWidgetLocType(String widgetLocType) {
		this.mWidgetLocType = widgetLocType;
	}
	public String getWidgetLocCode() {
		return mWidgetLocCode;
	}
	public void setWidgetLocCode(String widgetLocCode) {
		this.mWidgetLocCode = widgetLocCode;
	}

	public boolean useCurrentLocation() {
		return mUseCurrentLocation;
	}

	public void setUseCurrentLocation(boolean useCurrentLocation) {
		this.mUseCurrentLocation = useCurrentLocation;
	}
	
	

}

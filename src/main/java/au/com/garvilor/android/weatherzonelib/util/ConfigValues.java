/*
 * Shared constants: the web service base address and user IDs, date and time format patterns,
 * freshness windows and update throttles, and caps on recent locations and forecast days.
 */
package au.com.garvilor.android.weatherzonelib.util;

@SuppressWarnings("SpellCheckingInspection")
public class ConfigValues {
	public static final String WS_BASE_URL = "http://ws.forecast-service.example/";

	/* Web service credentials for the two types of users: Free and Plus.
	 */
	public static final String WS_FREE_UID = "YOUR_WS_FREE_UID";
	public static final String WS_PLUS_UID = "YOUR_WS_PLUS_UID";

	/**
	 * Date and time patterns in SimpleDateFormat syntax; the quoted 'T' is a literal, and "ha EE"
	 * renders hour 15 on a Monday as 3PM Mon in an English locale.
	 */
	public static final String DATETIME_FORMAT_WEBSERVICE = "yyyy-MM-dd'T'HH:mm:ss";
	public static final String DATE_FORMAT_WEBSERVICE = "yyyy-MM-dd";
	public static final String DATE_FORMAT_PDFCHART = "EE";
	public static final String TIME_DATE_FORMAT_PDFCHART = "ha EE";
	public static final String TIME_FORMAT_PDFCHART = "ha";

    public static final String TIME_FORMAT_SUN_FORECAST = "h:mma";

	/**
	 * 180 seconds, which is 3 minutes.
	 */
	public static final int MIN_SECONDS_BETWEEN_UPDATES = 180;

	/**
	 * 360 minutes is 6 hours, while forecasts below allow 1440 minutes, which is 24 hours.
	 */
	public static final int VALID_CONDITIONS_MINUTES = 360;
	public static final int VALID_FORECAST_MINUTES = 1440;
    /**
     * 5*60 gives 300 seconds, and the radar update throttle below gives 60 seconds.
     */
    public static final int VALID_RADAR_FRAME_SECONDS = 5*60;
    public static final int MIN_SECONDS_BETWEEN_RADAR_UPDATES = 1*60;
	public static final int MAX_RECENT_LOCATIONS = 7;

	public static final int FORECAST_DAYS = 7;

	public static final int ROLLOVER_HOURS = 18;
    public static final int MIN_LIGHTNING_LOGIN_LEVEL = 245; // Need this level or above to be able to access lightning

    public static final String ADMOB_PUBLISHER_ID = "YOUR_ADMOB_PUBLISHER_ID";
}

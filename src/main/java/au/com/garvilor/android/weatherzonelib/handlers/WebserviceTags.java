/*
 * Shared XML element and attribute names for the webservice responses. They are compared with
 * String.equals against SAX local names, so each value must match the XML name exactly, including
 * case. WZPointForecastHandler reads its tags from here. The other handlers keep their own
 * constants with equal values, so changing a value here does not reach them.
 */
package au.com.garvilor.android.weatherzonelib.handlers;

public class WebserviceTags {

    public final static String SCHEME = "scheme";
    public final static String DOMAIN = "domain";
    public final static String PATH = "path";
    public final static String PARAMETERS = "parameters";
    public final static String WEATHER = "weather";
    /**
     * While WZPointForecastHandler is inside this element, it skips every point_forecasts block
     * and all field end tags.
     */
    public final static String FORECASTS = "forecasts";
    public final static String DISTRICT_FORECASTS = "district_forecasts";
    public final static String DISTRICT_FORECAST = "district_forecast";
    public final static String SUMMARY = "summary";
    public final static String TEXT = "text";
    /**
     * Same value as the constant WZWarningHandler declares and uses for its block.
     */
    public final static String WARNINGS = "warnings";
    public final static String LOCATION = "location";
    public final static String RELATED_LOCATION = "related_location";
    public final static String CONDITIONS = "conditions";
    public final static String HISTORICAL_OBSERVATIONS = "historical_observations";
    public final static String HISTORICAL_OBSERVATION = "historical_observation";
    /**
     * POINT_FORECASTS marks the block whose entries are collected; each POINT_FORECAST inside it
     * becomes one forecast.
     */
    public final static String POINT_FORECASTS = "point_forecasts";
    public final static String POINT_FORECAST = "point_forecast";
    public final static String AD_PROVIDERS = "ad_providers";
    public final static String FORECAST = "forecast";
    public final static String TYPE = "type";
    public final static String CODE = "code";
    public final static String NAME = "name";
    /**
     * TIME, FILENAME, INDEX and NAME are used as attribute names, read from the point_forecast,
     * icon, uv and related_location start tags in turn.
     */
    public final static String TIME = "time";
    public final static String ICON = "icon";
    public final static String FILENAME = "filename";
    public final static String PRECIS = "precis";
    public final static String TEMP_MAX_C = "temp_max_c";
    public final static String TEMP_MIN_C = "temp_min_c";
    public final static String UV = "uv";
    public final static String INDEX = "index";
    public final static String HEIGHT = "height";
    public final static String WIDTH = "width";
    public final static String UNITS = "units";
    public final static String TZ = "tz";
    public final static String DATE = "date";
    public final static String URL = "url";
    public final static String WIND_DIR_COMPASS = "wind_dir_compass";
    public final static String WIND_DIR_DEGREES = "wind_dir_degrees";
    public final static String WIND_SPEED_KPH = "wind_speed_kph";
    public final static String WIND_SPEED_KTS = "wind_speed_kts";
    public final static String WIND_GUST_KTS = "wind_gust_kts";
    public final static String WIND_GUST_KPH = "wind_gust_kph";
    /**
     * Text under TEMP_C, PROB_PRECIP, DP_C, RH, WIND_DIR_DEGREES and WIND_SPEED_KPH is parsed as
     * an integer, and RAIN_RATE_MM as a float. Text that is not a number is only logged.
     */
    public final static String TEMP_C = "temp_c";
    public final static String RAINFALL_MM = "rainfall_mm";
    public final static String PROB_PRECIP = "prob_precip";
    public final static String RAIN_RANGE_TEXT = "rain_range_text";
    public final static String PRESSURE_QNH_HPA = "pressure_qnh_hpa";
    public final static String FEELS_LIKE_C = "feels_like_c";
    public final static String DP_C = "dp_c";
    public final static String TREND = "trend";
    public final static String OBS_TIME_LOCAL = "obs_time_local";
    public final static String OBS_TIME_UTC = "obs_time_utc";
    public final static String RH = "rh";
    public final static String FORMAT = "format";
    public final static String ELEVATION = "elevation";
    public final static String ISSUE_DAY_NAME = "issue_day_name";
    public final static String DISTANCE = "distance";
    public final static String BEARING = "bearing";
    public final static String RAIN_RATE_MM = "rain_rate_mm";
    public final static String FROST_RISK_TEXT = "frost_risk_text";
    public final static String DAY_NAME = "day_name";
    public final static String PERIOD_NAME = "period_name";
    public final static String ISSUE_TIME_LOCAL = "issue_time_local";
    public final static String AD_PROVIDER = "ad_provider";
    public final static String PRIORITY = "priority";
    public final static String FROM = "from";
    public final static String TO = "to";
    public final static String PERIOD = "period";
    public final static String RELATIVE_POSITION = "relative_position";
    /**
     * COUNTRIES and COUNTRY equal the WZLocationHandler constants of the same names, which that
     * handler uses instead of these.
     */
    public final static String COUNTRIES = "countries";
    public final static String COUNTRY = "country";
    public final static String DATA = "data";
    public final static String LAT = "lat";
    /**
     * The longitude element is named long; WZLocationHandler matches it through its own LON
     * constant, which has this value.
     */
    public final static String LONG = "long";
    public final static String POSTCODE = "postcode";
    public final static String STATE = "state";
    public final static String REGION = "region";
    /**
     * IMAGES and IMAGE equal WZRadarHandler's own constants, which that handler uses instead of
     * these.
     */
    public final static String IMAGES = "images";
    public final static String IMAGE = "image";
}

package au.com.garvilor.android.weatherzonelib.util;

import android.provider.BaseColumns;

/**
 * Each nested class names the columns and the MIME type of one content provider table. Column
 * names are shared across tables by string value, so renaming one constant changes the name every
 * query using it will look for.
 */
public class Columns {

	/**
	 * Implements BaseColumns, so _ID here is "_id", the same value FORECAST_ID spells out.
	 */
	public static final class ForecastColumns implements BaseColumns {

		private ForecastColumns() {
		}

		/**
		 * @noinspection UnusedDeclaration
		 */
		public static final String CONTENT_TYPE =
				"vnd.android.cursor.dir/vnd.garvilor.forecasts";

		/**
		 * '_ID' column ('LONG')
		 */
		public static final String FORECAST_ID = "_id";

		/**
		 * 'day' column ('INT')
		 */
		public static final String DAY = "day";

		/**
		 * 'loc_type' column ('TEXT')
		 */
		public static final String LOC_TYPE = "loc_type";

		/**
		 * 'loc_code' column ('TEXT')
		 */
		public static final String LOC_CODE = "loc_code";

		/**
		 * 'current_temp' column ('REAL')
		 */
		public static final String CURRENT_TEMP = "current_temp";

		/**
		 * 'temp_min_c' column ('INT')
		 */
		public static final String TEMP_MIN_C = "temp_min_c";

		/**
		 * 'temp_max_c' column ('INT')
		 */
		public static final String TEMP_MAX_C = "temp_max_c";

		/**
		 * 'prob_precip' column ('TEXT')
		 */
		public static final String PROB_PRECIP = "prob_precip";

		/**
		 * 'precis' column ('TEXT')
		 */
		public static final String PRECIS = "precis";
        /**
         * Holds 'frost_risk_text' ('TEXT'). Follows PRECIS without a doc comment of its own.
         */
        public static final String FROST_RISK_TEXT = "frost_risk_text";

        /**
		 * 'pollen_string' column ('TEXT')
		 */
        public static final String POLLEN_STRING = "pollen_string";

		/**
		 * 'wind_dir_degrees_9am' column ('INT')
		 */
		public static final String FORECAST_9AM_WIND_DIR_DEGREES = "wind_dir_degrees_9am";

		/**
		 * 'wind_dir_compass_9am' column ('TEXT')
		 */
		public static final String FORECAST_9AM_WIND_DIR_COMPASS = "wind_dir_compass_9am";

		/**
		 * 'wind_speed_9am' column ('REAL')
		 */
		public static final String FORECAST_9AM_WIND_SPEED = "wind_speed_9am";

        /**
         * The 3pm wind columns pair with the 9am ones above. Degrees, compass point and speed are
         * stored separately, so all three must change together.
         */
        public static final String FORECAST_3PM_WIND_DIR_DEGREES = "wind_dir_degrees_3pm";
        public static final String FORECAST_3PM_WIND_DIR_COMPASS = "wind_dir_compass_3pm";
        public static final String FORECAST_3PM_WIND_SPEED = "wind_speed_3pm";
        /**
         * Holds 'rain_range_text' ('TEXT').
         */
        public static final String RAIN_RANGE_TEXT = "rain_range_text";

        /**
		 * 'update_time' column ('INT')
		 */
		public static final String UPDATE_TIME = "update_time";

		/**
		 * 'loc_name_related' column ('TEXT')
		 */
		public static final String LOC_NAME_RELATED = "loc_name_related";

		/**
		 * 'day_name' column ('TEXT')
		 */
		public static final String DAY_NAME = "day_name";

		/**
		 * 'district_forecast_date' column
		 */
		public static final String DISTRICT_FORECAST_DATE = "district_forecast_date";

		/**
		 * 'district_forecast_update_time' column
		 */
		public static final String DISTRICT_FORECAST_UPDATE_TIME = "district_forecast_update_time";

		/**
		 * 'district_forecast_precis' column ('TEXT')
		 */
		public static final String DISTRICT_FORECAST_PRECIS = "district_forecast_precis";

        /**
		 * 'uv_index' column ('REAL')
		 */
		public static final String UV_INDEX = "uv_index";

        /**
         * Forecast date, sun times and icon columns. Their SQL types are not stated here, so check
         * the table definition before reading them with a typed cursor getter.
         */
        public static final String POINT_FORECAST_ICON = "point_forecast_icon";

        public static final String SUNRISE_TIME = "sunrise_time";

        public static final String SUNSET_TIME = "sunset_time";

        public static final String FORECAST_DATE = "forecast_date";

		public static final String ICON = "icon";

		/**
		 * UV_FROM and UV_TO are kept beside UV_INDEX as separate columns. UV_DESCRIPTION carries
		 * the matching text.
		 */
		public static final String UV_FROM = "uv_from";
		public static final String UV_TO = "uv_to";
		public static final String UV_DESCRIPTION = "uv_description";

		/**
		 * @noinspection UnusedDeclaration, WeakerAccess
		 */
		public static final String SUN_TIMES_CONTENT_TYPE =
				"vnd.android.cursor.dir/vnd.garvilor.sun_times";

		/**
		 * @noinspection UnusedDeclaration, WeakerAccess
		 */
		public static final String BACKGROUND_INFO_CONTENT_TYPE =
				"vnd.android.cursor.dir/vnd.garvilor.background_indo";

        /**
         * A MIME type for a separate ad targeting result, though it is declared inside
         * ForecastColumns like the sun times and background info types.
         */
        public static final String AD_TARGETING_CONTENT_TYPE =
				"vnd.android.cursor.dir/vnd.garvilor.ad_targeting";
	}

    /**
     * Unlike the other column classes this one has no private constructor. It also documents every
     * column as TEXT, including elevation, lat and lon, which LocationColumns lists as INT and
     * REAL.
     */
    public static final class LocationProviderColumns implements BaseColumns {
		/**
		 * The name of the location
		 * <P>Type: TEXT</P>
		 */
		public static final String NAME = "name";

		/**
		 * The code for the location
		 * <P>Type: TEXT</P>
		 */
		public static final String CODE = "code";

		/**
		 * The state for the location
		 * <P>Type: TEXT</P>
		 */
		public static final String STATE = "state";

		/**
		 * The type for the location
		 * <P>Type: TEXT</P>
		 */
		public static final String TYPE = "type";

		/**
		 * The postcode for the location
		 * <P>Type: TEXT</P>
		 */
		public static final String POSTCODE = "postcode";

		/**
		 * The elevation in meters for the location
		 * <P>Type: TEXT</P>
		 */
		public static final String ELEVATION = "elevation";

		/**
		 * The latitude for the location
		 * <P>Type: TEXT</P>
		 */
		public static final String LAT = "lat";

		/**
		 * The longitude for the location
		 * <P>Type: TEXT</P>
		 */
		public static final String LON = "lon";

		/**
		 * The ISO 3166 code of the country the location is in
		 * -- doesn't always exist
		 * <P>Type: TEXT</P>
		 */
		public static final String COUNTRY_CODE = "country_code";

		/**
		 * The name of the country the location is in
		 * -- doesn't always exist
		 * <P>Type: TEXT</P>
		 */
		public static final String COUNTRY_NAME = "country_name";

        /**
		 * The time that the location was searched for
		 * <P>Type: INT (long form of Date)</P>
		 */
		public static final String SEARCHED_TIME = "searched_time";

        /**
         * The constant is DISTRICT_CODE but the column name is "district", so queries must use the
         * constant, not the name guessed from it.
         */
        public static final String DISTRICT_CODE = "district";
       
		/**
		 * The default ordering is by the location name column.
		 */
		public static final String DEFAULT_SORT_ORDER = "name";
	}
   
	/**
	 * Holds the same base location fields as LocationProviderColumns, with stored SQL types plus
	 * current location and distance data.
	 */
	public static final class LocationColumns implements BaseColumns {

		private LocationColumns() {
		}

		/**
		 * @noinspection UnusedDeclaration
		 */
		public static final String CONTENT_TYPE =
				"vnd.android.cursor.dir/vnd.garvilor.locations";

		/**
		 * '_ID' column ('LONG')
		 */
		public static final String LOCATION_ID = "_id";

		/**
		 * 'name' column ('TEXT')
		 */
		public static final String NAME = "name";

		/**
		 * 'code' column ('TEXT')
		 */
		public static final String CODE = "code";

		/**
		 * 'state' column ('TEXT')
		 */
		public static final String STATE = "state";

		/**
		 * 'type' column ('TEXT')
		 */
		public static final String TYPE = "type";

		/**
		 * 'postcode' column ('TEXT')
		 */
		public static final String POSTCODE = "postcode";

		/**
		 * 'elevation' column ('INT')
		 */
		public static final String ELEVATION = "elevation";

		/**
		 * 'lat' column ('REAL')
		 */
		public static final String LAT = "lat";

		/**
		 * 'lon' column ('REAL')
		 */
		public static final String LON = "lon";

		/**
		 * 'searched_time' column ('INT')
		 */
		public static final String SEARCHED_TIME = "searched_time";

		/**
		 * These two may be empty, per the LocationProviderColumns notes on the same names.
		 */
		public static final String COUNTRY_CODE = "country_code";
		public static final String COUNTRY_NAME = "country_name";

		/**
		 * Flags the row found from the device position. The matching time column records when that
		 * was set.
		 */
		public static final String IS_CURRENT_LOCATION = "is_current_location";
		public static final String CURRENT_LOCATION_TIME = "current_location_time";

		/**
		 * Distance, relative position and bearing describe the location relative to another point.
		 * They are listed without SQL types.
		 */
		public static final String DISTANCE = "distance";
		public static final String RELATIVE_POSITION = "relative_position";
		public static final String BEARING = "bearing";
	}

	/**
	 * RECENT_LOCATION_ID reuses BaseColumns._ID, so it equals "_id" like the literal IDs in the
	 * other classes.
	 */
	public static final class RecentLocationColumns implements BaseColumns {

		private RecentLocationColumns() {
		}

		/**
		 * @noinspection UnusedDeclaration
		 */
		public static final String CONTENT_TYPE =
				"vnd.android.cursor.dir/vnd.garvilor.recent_locations";

		/**
		 * '_ID' column ('LONG')
		 */
		public static final String RECENT_LOCATION_ID = _ID;

		/**
		 * 'loc_code' column ('TEXT')
		 */
		public static final String LOC_CODE = "loc_code";

		/**
		 * 'loc_type' column ('TEXT')
		 */
		public static final String LOC_TYPE = "loc_type";

		/**
		 * 'time' column ('INT')
		 */
		public static final String TIME = "time";

		/**
		 * 'is_current_location' ('TEXT')
		 */
		public static final String IS_CURRENT_LOCATION = "is_current_location";
	}

	/**
	 * Observation columns. The HISTORICAL_CONTENT_TYPE below serves past observations with the
	 * same column set.
	 */
	public static final class ConditionsColumns implements BaseColumns {

		private ConditionsColumns() {
		}

		/**
		 * @noinspection UnusedDeclaration
		 */
		public static final String CONTENT_TYPE =
				"vnd.android.cursor.dir/vnd.garvilor.conditions";

		/**
		 * @noinspection UnusedDeclaration, WeakerAccess
		 */
		public static final String HISTORICAL_CONTENT_TYPE =
				"vnd.android.cursor.dir/vnd.garvilor.historical_obs";

		/**
		 * '_ID' column ('LONG')
		 */
		public static final String CONDITIONS_ID = "_id";

		/**
		 * 'loc_code' column ('TEXT')
		 */
		public static final String LOC_CODE = "loc_code";

		/**
		 * 'loc_type' column ('TEXT')
		 */
		public static final String LOC_TYPE = "loc_type";

		/**
		 * 'obs_time_utc' column ('INT')
		 */
		public static final String OBS_TIME_UTC = "obs_time_utc";

		/**
		 * 'obs_time_local' column ('INT')
		 */
		public static final String OBS_TIME_LOCAL = "obs_time_local";

		/**
		 * 'temp_c' column ('REAL')
		 */
		public static final String TEMP_C = "temp_c";

		/**
		 * 'dp_c' column ('REAL')
		 */
		public static final String DP_C = "dp_c";

		/**
		 * 'rh' column ('INT')
		 */
		public static final String RH = "rh";

		/**
		 * 'wind_dir_degrees' column ('INT')
		 */
		public static final String WIND_DIR_DEGREES = "wind_dir_degrees";

		/**
		 * 'wind_dir_compass' column ('TEXT')
		 */
		public static final String WIND_DIR_COMPASS = "wind_dir_compass";

		/**
		 * 'wind_speed_kts' column ('REAL')
		 */
		public static final String WIND_SPEED_KTS = "wind_speed_kts";

		/**
		 * 'wind_speed_kph' column ('REAL')
		 */
		public static final String WIND_SPEED_KPH = "wind_speed_kph";

		/**
		 * 'feels_like_c' column ('REAL')
		 */
		public static final String FEELS_LIKE_C = "feels_like_c";

		/**
		 * 'pressure_qnh_hpa' column ('INT')
		 */
		public static final String PRESSURE_QNH_HPA = "pressure_qnh_hpa";

		/**
		 * 'update_time' column ('INT')
		 */
		public static final String UPDATE_TIME = "update_time";

		/**
		 * 'loc_type_related' column
		 */
		public static final String LOC_NAME_RELATED = "loc_type_related";

		/**
		 * 'trend_pressure_qnh_hpa' column ('TEXT')
		 */
		public static final String TREND_PRESSURE_QNH_HPA = "trend_pressure_qnh_hpa";

		/**
		 * 'trend_temp_c' column ('TEXT')
		 */
		public static final String TREND_TEMP_C = "trend_temp_c";

		/**
		 * 'trend_dp_c' column ('TEXT')
		 */
		public static final String TREND_DP_C = "trend_dp_c";

		/**
		 * 'trend_wind_speed_kph' column ('TEXT')
		 */
		public static final String TREND_WIND_SPEED_KPH = "trend_wind_speed_kph";

		/**
		 * 'loc_priority_related' column ('INT')
		 */
		public static final String LOC_PRIORITY_RELATED = "loc_priority_related";

		/**
		 * 'rainfall_last_hour' column ('REAL')
		 */
		public static final String RAINFALL_LAST_HOUR = "rainfall_last_hour";

		/**
		 * 'rainfall_since_9am' column ('REAL')
		 */
        public static final String RAINFALL_SINCE_9AM = "rainfall_since_9am";
	}

	/**
	 * Warning rows are tied to a location by LOC_CODE and LOC_TYPE, and LOCAL_TIMEZONE holds the
	 * zone for the local issue and expiry times.
	 */
	public static final class WarningColumns implements BaseColumns {

		private WarningColumns() {
		}

		/**
		 * @noinspection UnusedDeclaration
		 */
		public static final String CONTENT_TYPE =
				"vnd.android.cursor.dir/vnd.garvilor.warnings";

		/**
		 * '_ID' column ('LONG')
		 */
		public static final String WARNING_ID = "_id";

		/**
		 * 'loc_code' column ('TEXT')
		 */
		public static final String LOC_CODE = "loc_code";

		/**
		 * 'loc_type' column ('TEXT')
		 */
		public static final String LOC_TYPE = "loc_type";

		/**
		 * 'type' column ('TEXT')
		 */
		public static final String TYPE = "type";

		/**
		 * 'bom_id' column ('INT')
		 */
		public static final String BOM_ID = "bom_id";

		/**
		 * 'issue_time_local' column ('INT')
		 */
		public static final String ISSUE_TIME_LOCAL = "issue_time_local";

		/**
		 * 'expire_time_local' column ('INT')
		 */
		public static final String EXPIRE_TIME_LOCAL = "expire_time_local";

		/**
		 * 'local_timezone' column ('TEXT')
		 */
		public static final String LOCAL_TIMEZONE = "local_timezone";

		/**
		 * 'short_text' column ('TEXT')
		 */
		public static final String SHORT_TEXT = "short_text";

		/**
		 * 'long_text' column ('TEXT')
		 */
		public static final String LONG_TEXT = "long_text";

		/**
		 * 'day_name' column ('TEXT')
		 */
		public static final String DAY_NAME = "day_name";

		/**
		 * 'url' column ('TEXT')
		 */
		public static final String URL = "url";
	}

	/**
	 * District forecast rows are keyed by location plus PERIOD. The constant LOC_NAME_RELATED
	 * names the column "loc_type_related", as in ConditionsColumns.
	 */
	public static final class DistrictForecastColumns implements BaseColumns {

		private DistrictForecastColumns() {
		}

		/**
		 * @noinspection UnusedDeclaration
		 */
		public static final String CONTENT_TYPE =
				"vnd.android.cursor.dir/vnd.garvilor.district_forecasts";

		/**
		 * '_ID' column ('LONG')
		 */
		public static final String DISTRICT_FORECAST_ID = "_id";

		/**
		 * 'loc_code' column ('TEXT')
		 */
		public static final String LOC_CODE = "loc_code";

		/**
		 * 'loc_type' column ('TEXT')
		 */
		public static final String LOC_TYPE = "loc_type";

		/**
		 * 'period' column ('INT')
		 */
		public static final String PERIOD = "period";

		/**
		 * 'period_name' column ('TEXT')
		 */
		public static final String PERIOD_NAME = "period_name";

		/**
		 * 'date' column ('INT')
		 */
		public static final String DATE = "date";

		/**
		 * 'update_time' column ('INT')
		 */
		public static final String UPDATE_TIME = "update_time";

		/**
		 * 'loc_type_related' column ('TEXT')
		 */
		public static final String LOC_NAME_RELATED = "loc_type_related";

		/**
		 * 'icon' column ('TEXT')
		 */
		public static final String ICON = "icon";

		/**
		 * 'precis' column ('TEXT')
		 */
		public static final String PRECIS = "precis";
	}

	/**
	 * Point forecast rows hold one forecast per FORECAST_TIME for a location.
	 */
	public static final class PointForecastColumns implements BaseColumns {

		private PointForecastColumns() {
		}

		/**
		 * @noinspection UnusedDeclaration
		 */
		public static final String CONTENT_TYPE =
				"vnd.android.cursor.dir/vnd.garvilor.point_forecasts";

		/**
		 * '_ID' column ('LONG')
		 */
		public static final String POINT_FORECAST_ID = "_id";

		/**
		 * 'loc_code' column ('TEXT')
		 */
		public static final String LOC_CODE = "loc_code";

		/**
		 * 'loc_type' column ('TEXT')
		 */
		public static final String LOC_TYPE = "loc_type";

		/**
		 * 'update_time' column ('INT')
		 */
		public static final String UPDATE_TIME = "update_time";

		/**
		 * 'forecast_time' column ('INT')
		 */
		public static final String FORECAST_TIME = "forecast_time";

		/**
		 * 'temp_c' column ('REAL')
		 */
		public static final String TEMP_C = "temp_c";

		/**
		 * 'dp_c' column ('REAL')
		 */
		public static final String DP_C = "dp_c";

		/**
		 * 'rh' column ('INT')
		 */
		public static final String RH = "rh";

		/**
		 * 'wind_dir_degrees' column ('INT')
		 */
		public static final String WIND_DIR_DEGREES = "wind_dir_degrees";

		/**
		 * 'wind_dir_compass' column ('TEXT')
		 */
		public static final String WIND_DIR_COMPASS = "wind_dir_compass";

		/**
		 * 'wind_speed' column ('REAL')
		 */
		public static final String WIND_SPEED = "wind_speed";

		/**
		 * 'precis' column ('TEXT')
		 */
		public static final String PRECIS = "precis";

		/**
		 * 'prob_precip' column ('TEXT')
		 */
		public static final String PROB_PRECIP = "prob_precip";

		/**
		 * 'rain_rate_mm' column ('TEXT')
		 */
		public static final String RAIN_RATE_MM = "rain_rate_mm";

		/**
		 * 'loc_name_related' column ('TEXT')
		 */
		public static final String LOC_NAME_RELATED = "loc_name_related";

        /**
         * Icon and UV index were added after the documented columns and have no stated SQL type.
         */
        public static final String ICON = "icon";

        public static final String UV_INDEX = "uv_index";
	}

	/**
	 * Widget values are stored as TEXT, including temperatures, so they are read back as
	 * preformatted strings. This class has no private constructor.
	 */
	public static final class WidgetDataColumns implements BaseColumns {

		/**
		 * @noinspection WeakerAccess, UnusedDeclaration
		 */
		public static final String CONTENT_TYPE =
				"vnd.android.cursor.dir/vnd.garvilor.widget_data";

		/**
		 * '_ID' column ('LONG')
		 */
		public static final String WIDGET_DATA_ID = "_id";

		/**
		 * 'widget_id' column ('INT')
		 */
		public static final String WIDGET_ID = "widget_id";

		/**
		 * 'loc_code' column ('TEXT')
		 */
		public static final String LOC_CODE = "loc_code";

		/**
		 * 'loc_type' column ('TEXT')
		 */
		public static final String LOC_TYPE = "loc_type";

		/**
		 * 'location_name' column ('TEXT')
		 */
		public static final String LOCATION_NAME = "location_name";

		/**
		 * 'temp_now' column ('TEXT')
		 */
		public static final String TEMP_NOW = "temp_now";

		/**
		 * 'temp_min' column ('TEXT')
		 */
		public static final String TEMP_MIN = "temp_min";

		/**
		 * 'temp_max' column ('TEXT')
		 */
		public static final String TEMP_MAX = "temp_max";

		/**
		 * 'precis' column ('TEXT')
		 */
		public static final String PRECIS = "precis";

		/**
		 * 'icon_is_night' column ('TEXT')
		 */
		public static final String ICON_IS_NIGHT = "icon_is_night";

		/**
		 * 'icon_string' column ('TEXT')
		 */
		public static final String ICON_STRING = "icon_string";

		/**
		 * 'day_label' column ('TEXT')
		 */
		public static final String DAY_LABEL = "day_label";

		/**
		 * 'next_day_temp_min' column ('TEXT')
		 */
		public static final String NEXT_DAY_TEMP_MIN = "next_day_temp_min";

		/**
		 * 'next_day_temp_max' column ('TEXT')
		 */
		public static final String NEXT_DAY_TEMP_MAX = "next_day_temp_max";

		/**
		 * 'next_day_label' column ('TEXT')
		 */
		public static final String NEXT_DAY_LABEL = "next_day_label";
	}

	/**
	 * RadarColumns and RadarFrameColumns both use "width" and "height", but here they are TEXT and
	 * in frames INT.
	 */
	public static final class RadarColumns implements BaseColumns {

		private RadarColumns() {
		}

		/**
		 * @noinspection UnusedDeclaration
		 */
		public static final String CONTENT_TYPE =
				"vnd.android.cursor.dir/vnd.garvilor.radars";

		/**
		 * '_ID' column ('LONG')
		 */
		public static final String RADAR_ID = "_id";

		/**
		 * The code of the location (location of the radar) ('TEXT')
		 */
		public static final String LOC_CODE = "loc_code";

		/**
		 * The type of the location ('TEXT')
		 */
		public static final String LOC_TYPE = "loc_type";

		/**
		 * The code of the associated location ('TEXT')
		 */
		public static final String LOC_CODE_RELATED = "loc_code_related";

		/**
		 * The name of the radar centre ('TEXT')
		 */
		public static final String LOC_NAME_RELATED = "loc_name_related";

		/**
		 * The URL of the radar description data ('TEXT')
		 */
		public static final String URL = "url";

		/**
		 * The width of the radar image (in pixels) ('TEXT')
		 */
		public static final String WIDTH = "width";

		/**
		 * The height of the radar image (in pixels) ('TEXT')
		 */
		public static final String HEIGHT = "height";
	}
	
	/**
	 * One row per radar image frame. RADAR_CODE links it to a radar, and TIMESTAMP orders the
	 * frames.
	 */
	public static final class RadarFrameColumns implements BaseColumns {

		/**
		 * @noinspection UnusedDeclaration
		 */
		public static final String CONTENT_TYPE =
				"vnd.android.cursor.dir/vnd.garvilor.radar_frames";

		/**
		 * '_ID' column ('LONG')
		 */
		public static final String RADAR_FRAME_ID = "_id";

		/**
		 * 'radar_code' column ('TEXT')
		 */
		public static final String RADAR_CODE = "radar_code";

		/**
		 * 'timestamp' column ('LONG')
		 */
		public static final String TIMESTAMP = "timestamp";

		/**
		 * 'timestamp_string' column ('TEXT')
		 */
		public static final String TIMESTAMP_STRING = "timestamp_string";

		/**
		 * 'radar_image_filename' column
		 */
		public static final String RADAR_IMAGE_FILENAME = "radar_image_filename";

		/**
		 * 'obf_image_filename' column
		 */
		public static final String OBF_IMAGE_FILENAME = "obf_image_filename";

		/**
		 * 'lightning_image_filename' column
		 */
		public static final String LIGHTNING_IMAGE_FILENAME = "lightning_image_filename";

		/**
		 * 'domain_x' column ('INT')
		 */
		public static final String DOMAIN_X = "domain_x";

		/**
		 * 'domain_y' column ('INT')
		 */
		public static final String DOMAIN_Y = "domain_y";

		/**
		 * 'width' column ('INT')
		 */
		public static final String DOMAIN_WIDTH = "width";

		/**
		 * 'height' column ('INT')
		 */
		public static final String DOMAIN_HEIGHT = "height";

		/**
		 * 'resolution' column ('REAL')
		 */
		public static final String RESOLUTION = "resolution";

		/**
		 * 'radar_zoom' column ('INT')
		 */
		public static final String RADAR_ZOOM = "radar_zoom";

		/**
		 * 'update_time' column ('LONG')
		 */
		public static final String UPDATE_TIME = "update_time";
	}

    /**
     * Ad provider rows carry a PRIORITY used to rank providers.
     */
    public static final class AdProviderColumns implements BaseColumns {

		private AdProviderColumns() {
		}

		/**
		 * @noinspection UnusedDeclaration
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.garvilor.ad_providers";

		/**
		 * _id
		 */
		public static final String AD_PROVIDER_ID = "_id";

		/**
		 * name
		 */
		public static final String NAME = "name";

		/**
		 * code
		 */
		public static final String CODE= "code";

		/**
		 * priority
		 */
		public static final String PRIORITY = "priority";
	}

    /**
     * Per-location preference rows, keyed by CODE and TYPE and ranked by PRIORITY.
     */
    public static final class LocationPreferenceColumns implements BaseColumns {
        private LocationPreferenceColumns() {}

        /**
         * @noinspection WeakerAccess
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.garvilor.location_preferences";

        /**
         * _id
         */
        public static final String LOCATIONPREFERENCE_ID = "_id";

        /**
         * code
         */
        public static final String CODE= "code";

        /**
         * type
         */
        public static final String TYPE = "type";

        /**
         * priority
         */
        public static final String PRIORITY = "priority";
    }
}

/*
 * Serves a SQLite cache of weather data, location preferences, recent locations and widget data
 * through content URIs. The static uriMatcher turns each URI into a match code. For reads, query
 * picks a table or join text, a projection map and an order for that code. Filtered URIs also add
 * a WHERE fragment built from their path segments and, for some kinds of data, a freshness cutoff
 * from Utils.getValidWxDataTime. Insert, update and delete accept only the plain table URIs and
 * map each code to one table. The matcher and projection maps are static and filled once;
 * databaseHelper is created in onCreate and every other operation needs it.
 */
package au.com.garvilor.android.weatherzonefreeapp.providers;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import au.com.garvilor.android.weatherzonelib.util.LogManager;
import au.com.garvilor.android.weatherzonelib.util.Utils;

import java.util.HashMap;

/**
 * Content provider for the cached weather data, location preferences and widget data.
 */
public class GarvilorContentProvider extends ContentProvider {

	/**
	 * Tag passed to every LogManager.d call here, including the logs of the generated WHERE and
	 * JOIN text for the background-info and ad-targeting lookups.
	 */
	private final static String	TAG_DEBUG					= "GarvilorContentProvider";

	/**
	 * A URI reaches any branch below only if its authority equals this string, because every
	 * addURI call registers its paths under it.
	 */
	private static final String	AUTHORITY					= "au.com.garvilor.android.weatherzonefreeapp.providers.GarvilorContentProvider";

	/**
	 * Newest-first order shared by the three update-time lookups, so the first row of those
	 * cursors holds the most recent update_time for the location or radar setting.
	 */
	private static final String	UPDATE_TIME_DESC			= "update_time DESC";

	/**
	 * Match codes returned by uriMatcher. The switches in query, insert, update, delete and
	 * getType branch on them, so each value must stay distinct from the others and from
	 * UriMatcher.NO_MATCH.
	 */
	private static final int	LOCATION_PREFERENCES_LIST	= 2;
	private static final int	CONDITIONS_LIST				= 3;
	private static final int	FORECAST_LIST				= 4;
	private static final int	AD_PROVIDERS_LIST			= 5;
	private static final int	WARNINGS_LIST				= 6;
	private static final int	DISTRICT_FORECAST_LIST		= 7;
	private static final int	RADAR_LIST					= 8;
	private static final int	SEARCH_SUGGESTS				= 9;
	private static final int	SEARCH_LOCATION_BY_ID		= 11;
	private static final int	POINT_FORECAST_LIST			= 12;
	private static final int	HISTORICAL_OBS_LIST			= 13;
	private static final int	WIDGET_DATA					= 14;
	private static final int	RECENT_LOCATIONS			= 15;
	private static final int	FORECASTS_AND_DISTRICTS		= 16;
	private static final int	POINT_FORECASTS_AND_FORECASTS	= 17;
	private static final int	CONDITIONS_JOIN				= 18;
	private static final int	SUNTIMES_JOIN				= 19;
	private static final int	UPDATE_TIMES_FORECASTS_JOIN	= 20;
	private static final int	HISTORICAL_OBS_JOIN			= 21;
	private static final int	UPDATE_TIMES_HISTORICAL_OBS_JOIN	= 22;
	private static final int	WARNINGS_JOIN				= 23;
	private static final int	BACKGROUND_INFO_JOIN		= 24;
	private static final int	RADAR_CODE_JOIN				= 25;
	private static final int	RADAR_FRAME_LIST			= 26;
	private static final int	UPDATE_TIMES_RADAR_FRAME_JOIN = 27;
	private static final int	RADAR_FRAMES				= 28;
	private static final int	AD_TARGETING_JOIN			= 29;

	/**
	 * maps the content URIs to their match codes
	 */
	private static final UriMatcher	uriMatcher;
	static {
		// With NO_MATCH as the root code, match() returns NO_MATCH for any unregistered path, and
		// each switch sends that to its default branch, which throws IllegalArgumentException.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, "location_preferences", LOCATION_PREFERENCES_LIST);
		uriMatcher.addURI(AUTHORITY, "conditions", CONDITIONS_LIST);
		uriMatcher.addURI(AUTHORITY, "forecasts", FORECAST_LIST);
		// "*" matches exactly one path segment of any text. APLOC and TWCID are registered as
		// separate literal segments that map to the same code, and query passes the literal on as
		// the location type. For example, forecasts/TWCID/abc yields segments [forecasts, TWCID,
		// abc].
		uriMatcher.addURI(AUTHORITY, "forecasts/APLOC/*", FORECASTS_AND_DISTRICTS);
		uriMatcher.addURI(AUTHORITY, "forecasts/TWCID/*", FORECASTS_AND_DISTRICTS);
		uriMatcher.addURI(AUTHORITY, "point_forecasts/APLOC/*",
				POINT_FORECASTS_AND_FORECASTS);
		uriMatcher.addURI(AUTHORITY, "point_forecasts/TWCID/*",
				POINT_FORECASTS_AND_FORECASTS);
		uriMatcher.addURI(AUTHORITY, "conditions/APLOC/*",
				CONDITIONS_JOIN);
		uriMatcher.addURI(AUTHORITY, "conditions/TWCID/*",
				CONDITIONS_JOIN);
		uriMatcher.addURI(AUTHORITY, "sun_times/APLOC/*",
				SUNTIMES_JOIN);
		uriMatcher.addURI(AUTHORITY, "sun_times/TWCID/*",
				SUNTIMES_JOIN);

		// These paths carry the extra leading segment update_times, so query reads the type and
		// code from segments 2 and 3 rather than 1 and 2.
		uriMatcher.addURI(AUTHORITY, "update_times/forecasts/APLOC/*",UPDATE_TIMES_FORECASTS_JOIN);
		uriMatcher.addURI(AUTHORITY, "update_times/forecasts/TWCID/*",UPDATE_TIMES_FORECASTS_JOIN);
		uriMatcher.addURI(AUTHORITY, "update_times/historical_obs/APLOC/*",UPDATE_TIMES_HISTORICAL_OBS_JOIN);
		uriMatcher.addURI(AUTHORITY, "update_times/historical_obs/TWCID/*",UPDATE_TIMES_HISTORICAL_OBS_JOIN);
		// The three wildcard segments carry radar code, zoom and resolution, which query reads
		// from segments 2, 3 and 4.
		uriMatcher.addURI(AUTHORITY, "update_times/radar_frames/*/*/*",UPDATE_TIMES_RADAR_FRAME_JOIN);

		uriMatcher.addURI(AUTHORITY, "district_forecasts", DISTRICT_FORECAST_LIST);
		uriMatcher.addURI(AUTHORITY, "warnings", WARNINGS_LIST);
		uriMatcher.addURI(AUTHORITY, "warnings/APLOC/*", WARNINGS_JOIN);
		uriMatcher.addURI(AUTHORITY, "warnings/TWCID/*", WARNINGS_JOIN);
		uriMatcher.addURI(AUTHORITY, "ad_providers", AD_PROVIDERS_LIST);
		uriMatcher.addURI(AUTHORITY, "radars", RADAR_LIST);
		uriMatcher.addURI(AUTHORITY, "radars/APLOC/*", RADAR_CODE_JOIN);
		uriMatcher.addURI(AUTHORITY, "radars/TWCID/*", RADAR_CODE_JOIN);
		// Suggestion URIs with and without a trailing query segment both map to SEARCH_SUGGESTS.
		// querySearchSuggestions never reads that trailing segment.
		uriMatcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGESTS);
		uriMatcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*",
				SEARCH_SUGGESTS);
		uriMatcher.addURI(AUTHORITY, "point_forecasts", POINT_FORECAST_LIST);
		uriMatcher.addURI(AUTHORITY, "historical_obs", HISTORICAL_OBS_LIST);
		uriMatcher.addURI(AUTHORITY, "historical_obs/APLOC/*", HISTORICAL_OBS_JOIN);
		uriMatcher.addURI(AUTHORITY, "historical_obs/TWCID/*", HISTORICAL_OBS_JOIN);
		uriMatcher.addURI(AUTHORITY, "widget_data", WIDGET_DATA);
		uriMatcher.addURI(AUTHORITY, "recent_locations", RECENT_LOCATIONS);
		uriMatcher.addURI(AUTHORITY, "background_info/APLOC/*", BACKGROUND_INFO_JOIN);
		uriMatcher.addURI(AUTHORITY, "background_info/TWCID/*", BACKGROUND_INFO_JOIN);
		// The bare radar_frames path names the whole table and is used by insert, delete and
		// unfiltered query. The three-segment form narrows a query to one radar, zoom and
		// resolution.
		uriMatcher.addURI(AUTHORITY, "radar_frames", RADAR_FRAMES);
		uriMatcher.addURI(AUTHORITY, "radar_frames/*/*/*", RADAR_FRAME_LIST);
		uriMatcher.addURI(AUTHORITY, "ad_targeting/APLOC/*", AD_TARGETING_JOIN);
		uriMatcher.addURI(AUTHORITY, "ad_targeting/TWCID/*", AD_TARGETING_JOIN);
	}

	/**
	 * Set in onCreate. Each operation asks it for a readable or writable database on every call,
	 * so it must exist before query, insert, update or delete run.
	 */
	private DatabaseHelper			databaseHelper;

	/**
	 * Projection maps for SQLiteQueryBuilder. Each key is a column name a caller may request and
	 * each value is the SQL expression emitted for it. Requesting a name absent from the map makes
	 * the builder throw, and a null projection selects every value in the map.
	 */
	private static HashMap			conditionsProjectionMap;
	private static HashMap			historicalObsProjectionMap;
	private static HashMap			forecastsProjectionMap;
	private static HashMap			forecastsJoinDistrictProjectionMap;
	private static HashMap			sunTimesProjectionMap;
	private static HashMap			backgroundInfoProjectionMap;
	private static HashMap			adTargetingProjectionMap;
	private static HashMap			forecastUpdateTimesProjectionMap;
	private static HashMap			historicalObsUpdateTimesProjectionMap;
	private static HashMap			radarFramesUpdateTimesProjectionMap;
	private static HashMap			warningsProjectionMap;
	private static HashMap			locationPreferencesProjectionMap;
	private static HashMap			districtForecastsProjectionMap;
	private static HashMap			pointForecastsProjectionMap;
	private static HashMap			plainPointForecastsProjectionMap;
	private static HashMap			adProvidersProjectionMap;
	private static HashMap			radarsProjectionMap;
	private static HashMap			widgetDataProjectionMap;
	private static HashMap			recentLocationsProjectionMap;
	private static HashMap			radarFramesProjectionMap;

	static {

		// Identity mappings are enough here because conditions is queried alone, so no column name
		// is ambiguous.
		conditionsProjectionMap = new HashMap();
		conditionsProjectionMap.put("dp_c", "dp_c");
		conditionsProjectionMap.put("feels_like_c", "feels_like_c");
		conditionsProjectionMap.put("loc_code", "loc_code");
		conditionsProjectionMap.put("loc_type", "loc_type");
		conditionsProjectionMap.put("loc_type_related", "loc_type_related");
		conditionsProjectionMap.put("loc_priority_related", "loc_priority_related");
		conditionsProjectionMap.put("obs_time_local", "obs_time_local");
		conditionsProjectionMap.put("obs_time_utc", "obs_time_utc");
		conditionsProjectionMap.put("pressure_qnh_hpa", "pressure_qnh_hpa");
		conditionsProjectionMap.put("rainfall_last_hour", "rainfall_last_hour");
		conditionsProjectionMap.put("rainfall_since_9am", "rainfall_since_9am");
		conditionsProjectionMap.put("rh", "rh");
		conditionsProjectionMap.put("temp_c", "temp_c");
		conditionsProjectionMap.put("trend_dp_c", "trend_dp_c");
		conditionsProjectionMap.put("trend_pressure_qnh_hpa", "trend_pressure_qnh_hpa");
		conditionsProjectionMap.put("trend_temp_c", "trend_temp_c");
		conditionsProjectionMap.put("trend_wind_speed_kph", "trend_wind_speed_kph");
		conditionsProjectionMap.put("update_time", "update_time");
		conditionsProjectionMap.put("wind_dir_compass", "wind_dir_compass");
		conditionsProjectionMap.put("wind_dir_degrees", "wind_dir_degrees");
		conditionsProjectionMap.put("wind_speed_kph", "wind_speed_kph");
		conditionsProjectionMap.put("wind_speed_kts", "wind_speed_kts");
		conditionsProjectionMap.put("_id", "_id");

		// Same columns as conditions except loc_priority_related, so that column cannot be
		// requested through historical_obs URIs.
		historicalObsProjectionMap = new HashMap();
		historicalObsProjectionMap.put("dp_c", "dp_c");
		historicalObsProjectionMap.put("feels_like_c", "feels_like_c");
		historicalObsProjectionMap.put("loc_code", "loc_code");
		historicalObsProjectionMap.put("loc_type", "loc_type");
		historicalObsProjectionMap.put("loc_type_related", "loc_type_related");
		historicalObsProjectionMap.put("obs_time_local", "obs_time_local");
		historicalObsProjectionMap.put("obs_time_utc", "obs_time_utc");
		historicalObsProjectionMap.put("pressure_qnh_hpa", "pressure_qnh_hpa");
		historicalObsProjectionMap.put("rainfall_last_hour", "rainfall_last_hour");
		historicalObsProjectionMap.put("rainfall_since_9am", "rainfall_since_9am");
		historicalObsProjectionMap.put("rh", "rh");
		historicalObsProjectionMap.put("temp_c", "temp_c");
		historicalObsProjectionMap.put("trend_dp_c", "trend_dp_c");
		historicalObsProjectionMap.put("trend_pressure_qnh_hpa", "trend_pressure_qnh_hpa");
		historicalObsProjectionMap.put("trend_temp_c", "trend_temp_c");
		historicalObsProjectionMap.put("trend_wind_speed_kph", "trend_wind_speed_kph");
		historicalObsProjectionMap.put("update_time", "update_time");
		historicalObsProjectionMap.put("wind_dir_compass", "wind_dir_compass");
		historicalObsProjectionMap.put("wind_dir_degrees", "wind_dir_degrees");
		historicalObsProjectionMap.put("wind_speed_kph", "wind_speed_kph");
		historicalObsProjectionMap.put("wind_speed_kts", "wind_speed_kts");
		historicalObsProjectionMap.put("_id", "_id");

		// Used only for the plain forecasts table. The district join below needs its own map
		// because several of these names clash there.
		forecastsProjectionMap = new HashMap();
		forecastsProjectionMap.put("loc_code", "loc_code");
		forecastsProjectionMap.put("loc_type", "loc_type");
		forecastsProjectionMap.put("day", "day");
		forecastsProjectionMap.put("day_name", "day_name");
		forecastsProjectionMap.put("forecast_date", "forecast_date");
		forecastsProjectionMap.put("frost_risk_text", "frost_risk_text");
		forecastsProjectionMap.put("icon", "icon");
		forecastsProjectionMap.put("loc_name_related", "loc_name_related");
		forecastsProjectionMap.put("precis", "precis");
		forecastsProjectionMap.put("prob_precip", "prob_precip");
		forecastsProjectionMap.put("rain_range_text", "rain_range_text");
		forecastsProjectionMap.put("temp_min_c", "temp_min_c");
		forecastsProjectionMap.put("temp_max_c", "temp_max_c");
		forecastsProjectionMap.put("update_time", "update_time");
		forecastsProjectionMap.put("uv_description", "uv_description");
		forecastsProjectionMap.put("uv_from", "uv_from");
		forecastsProjectionMap.put("uv_index", "uv_index");
		forecastsProjectionMap.put("uv_to", "uv_to");
		forecastsProjectionMap.put("sunrise_time", "sunrise_time");
		forecastsProjectionMap.put("sunset_time", "sunset_time");
		forecastsProjectionMap.put("wind_dir_degrees_9am", "wind_dir_degrees_9am");
		forecastsProjectionMap.put("wind_dir_compass_9am", "wind_dir_compass_9am");
		forecastsProjectionMap.put("wind_speed_9am", "wind_speed_9am");
		forecastsProjectionMap.put("wind_dir_degrees_3pm", "wind_dir_degrees_3pm");
		forecastsProjectionMap.put("wind_dir_compass_3pm", "wind_dir_compass_3pm");
		forecastsProjectionMap.put("wind_speed_3pm", "wind_speed_3pm");
		forecastsProjectionMap.put("pollen_string", "pollen_string");

		forecastsProjectionMap.put("_id", "_id");

		// Both tables in the district join have _id, loc_code, loc_type, icon, precis and
		// update_time. Those keys map to forecasts.* so that SQLite does not reject them as
		// ambiguous, and the district values come out under distinct AS aliases.
		forecastsJoinDistrictProjectionMap = new HashMap();
		forecastsJoinDistrictProjectionMap.put("_id", "forecasts._id");
		forecastsJoinDistrictProjectionMap.put("loc_code", "forecasts.loc_code");
		forecastsJoinDistrictProjectionMap.put("loc_type", "forecasts.loc_type");
		forecastsJoinDistrictProjectionMap.put("day", "day");
		forecastsJoinDistrictProjectionMap.put("day_name", "day_name");
		forecastsJoinDistrictProjectionMap.put("forecast_date", "forecast_date");
		forecastsJoinDistrictProjectionMap.put("frost_risk_text", "frost_risk_text");
		forecastsJoinDistrictProjectionMap.put("icon", "forecasts.icon");
		forecastsJoinDistrictProjectionMap.put("loc_name_related", "loc_name_related");
		forecastsJoinDistrictProjectionMap.put("precis", "forecasts.precis");
		// Because the join is LEFT OUTER, these aliased district columns are NULL for any forecast
		// day with no district row of the same location and date.
		forecastsJoinDistrictProjectionMap.put("district_forecast_precis", "district_forecasts.precis AS district_forecast_precis");
		forecastsJoinDistrictProjectionMap.put("district_forecast_date", "district_forecasts.date AS district_forecast_date");
		forecastsJoinDistrictProjectionMap.put("district_forecast_update_time", "district_forecasts.update_time AS district_forecast_update_time");
		forecastsJoinDistrictProjectionMap.put("prob_precip", "prob_precip");
		forecastsJoinDistrictProjectionMap.put("rain_range_text", "rain_range_text");
		forecastsJoinDistrictProjectionMap.put("temp_max_c", "temp_max_c");
		forecastsJoinDistrictProjectionMap.put("temp_min_c", "temp_min_c");
		forecastsJoinDistrictProjectionMap.put("update_time", "forecasts.update_time");
		forecastsJoinDistrictProjectionMap.put("uv_description", "uv_description");
		forecastsJoinDistrictProjectionMap.put("uv_from", "uv_from");
		forecastsJoinDistrictProjectionMap.put("uv_index", "uv_index");
		forecastsJoinDistrictProjectionMap.put("uv_to", "uv_to");
		forecastsJoinDistrictProjectionMap.put("sunrise_time", "sunrise_time");
		forecastsJoinDistrictProjectionMap.put("sunset_time", "sunset_time");
		forecastsJoinDistrictProjectionMap.put("wind_dir_degrees_9am", "wind_dir_degrees_9am");
		forecastsJoinDistrictProjectionMap.put("wind_dir_compass_9am", "wind_dir_compass_9am");
		forecastsJoinDistrictProjectionMap.put("wind_speed_9am", "wind_speed_9am");
		forecastsJoinDistrictProjectionMap.put("wind_dir_degrees_3pm", "wind_dir_degrees_3pm");
		forecastsJoinDistrictProjectionMap.put("wind_dir_compass_3pm", "wind_dir_compass_3pm");
		forecastsJoinDistrictProjectionMap.put("wind_speed_3pm", "wind_speed_3pm");
		forecastsJoinDistrictProjectionMap.put("pollen_string", "pollen_string");

		// Read straight from the forecasts table. SUNTIMES_JOIN orders by forecast_date ascending,
		// so the first row carries the earliest date's sunrise and sunset.
		sunTimesProjectionMap = new HashMap();
		sunTimesProjectionMap.put("_id", "_id");
		sunTimesProjectionMap.put("loc_code", "loc_code");
		sunTimesProjectionMap.put("loc_type", "loc_type");
		sunTimesProjectionMap.put("forecast_date", "forecast_date");
		sunTimesProjectionMap.put("sunrise_time", "sunrise_time");
		sunTimesProjectionMap.put("sunset_time", "sunset_time");

		// The identity and icon columns are qualified with forecasts because the two
		// point_forecasts aliases in buildBackgroundInfoJoin share those names.
		// point_forecast_icon comes from the earliest fresh point forecast kept by that join and
		// its WHERE.
		backgroundInfoProjectionMap = new HashMap();
		backgroundInfoProjectionMap.put("_id", "forecasts._id");
		backgroundInfoProjectionMap.put("loc_code", "forecasts.loc_code");
		backgroundInfoProjectionMap.put("loc_type", "forecasts.loc_type");
		backgroundInfoProjectionMap.put("forecast_date", "forecast_date");
		backgroundInfoProjectionMap.put("sunrise_time", "sunrise_time");
		backgroundInfoProjectionMap.put("sunset_time", "sunset_time");
		backgroundInfoProjectionMap.put("icon", "forecasts.icon");
		backgroundInfoProjectionMap.put("point_forecast_icon", "point_forecasts_join1.icon AS point_forecast_icon");
		
		// current_temp is temp_c of conditions_join1, which buildAdTargetingJoin and
		// buildAdTargetingWhere narrow to the latest fresh conditions row with
		// loc_priority_related 0.
		adTargetingProjectionMap = new HashMap();
		adTargetingProjectionMap.put("_id", "forecasts._id");
		adTargetingProjectionMap.put("loc_code", "forecasts.loc_code");
		adTargetingProjectionMap.put("loc_type", "forecasts.loc_type");
		adTargetingProjectionMap.put("forecast_date", "forecast_date");
		adTargetingProjectionMap.put("uv_description", "uv_description");
		adTargetingProjectionMap.put("temp_max_c", "temp_max_c");
		adTargetingProjectionMap.put("temp_min_c", "temp_min_c");
		adTargetingProjectionMap.put("icon", "icon");
		adTargetingProjectionMap.put("pollen_string", "pollen_string");
		adTargetingProjectionMap.put("current_temp", "conditions_join1.temp_c AS current_temp");
		
		// Only identity and time columns, which are enough for a caller to read the newest
		// update_time of a location's forecasts from the first row.
		forecastUpdateTimesProjectionMap  = new HashMap();
		forecastUpdateTimesProjectionMap.put("_id", "_id");
		forecastUpdateTimesProjectionMap.put("loc_code", "loc_code");
		forecastUpdateTimesProjectionMap.put("loc_type", "loc_type");
		forecastUpdateTimesProjectionMap.put("forecast_date", "forecast_date");
		forecastUpdateTimesProjectionMap.put("update_time", "update_time");
		
		// Same purpose for historical observations, with the observation times included alongside
		// update_time.
		historicalObsUpdateTimesProjectionMap  = new HashMap();
		historicalObsUpdateTimesProjectionMap.put("_id", "_id");
		historicalObsUpdateTimesProjectionMap.put("loc_code", "loc_code");
		historicalObsUpdateTimesProjectionMap.put("loc_type", "loc_type");
		historicalObsUpdateTimesProjectionMap.put("obs_time_local", "obs_time_local");
		historicalObsUpdateTimesProjectionMap.put("obs_time_utc", "obs_time_utc");
		historicalObsUpdateTimesProjectionMap.put("update_time", "update_time");

		
		// Update-time lookup for radar frames, also exposing the image file names, so a caller can
		// see which frames are already stored for one radar setting.
		radarFramesUpdateTimesProjectionMap  = new HashMap();
		radarFramesUpdateTimesProjectionMap.put("_id", "_id");
		radarFramesUpdateTimesProjectionMap.put("radar_code", "radar_code");
		radarFramesUpdateTimesProjectionMap.put("update_time", "update_time");
		radarFramesUpdateTimesProjectionMap.put("radar_image_filename", "radar_image_filename");
		radarFramesUpdateTimesProjectionMap.put("lightning_image_filename", "lightning_image_filename");
		radarFramesUpdateTimesProjectionMap.put("obf_image_filename", "obf_image_filename");

		
		// Warnings are queried alone, so every column maps to itself.
		warningsProjectionMap = new HashMap();
		warningsProjectionMap.put("_id", "_id");
		warningsProjectionMap.put("loc_code", "loc_code");
		warningsProjectionMap.put("loc_type", "loc_type");
		warningsProjectionMap.put("bom_id", "bom_id");
		warningsProjectionMap.put("type", "type");
		warningsProjectionMap.put("local_timezone", "local_timezone");
		warningsProjectionMap.put("issue_time_local", "issue_time_local");
		warningsProjectionMap.put("expire_time_local", "expire_time_local");
		warningsProjectionMap.put("short_text", "short_text");
		warningsProjectionMap.put("long_text", "long_text");
		warningsProjectionMap.put("url", "url");
		warningsProjectionMap.put("day_name", "day_name");

		// Location preferences are queried alone, so every column maps to itself.
		locationPreferencesProjectionMap = new HashMap();
		locationPreferencesProjectionMap.put("_id", "_id");
		locationPreferencesProjectionMap.put("type", "type");
		locationPreferencesProjectionMap.put("code", "code");
		locationPreferencesProjectionMap.put("priority", "priority");

		districtForecastsProjectionMap = new HashMap();
		districtForecastsProjectionMap.put("_id", "_id");
		districtForecastsProjectionMap.put("loc_code", "loc_code");
		districtForecastsProjectionMap.put("loc_type", "loc_type");
		districtForecastsProjectionMap.put("icon", "icon");
		districtForecastsProjectionMap.put("loc_type_related", "loc_type_related");
		districtForecastsProjectionMap.put("period_name", "period_name");
		districtForecastsProjectionMap.put("period", "period");
		districtForecastsProjectionMap.put("update_time", "update_time");
		districtForecastsProjectionMap.put("precis", "precis");
		districtForecastsProjectionMap.put("date", "date");


		// Every column is qualified with point_forecasts because the point-forecast join adds two
		// aliased copies of forecasts. Without the prefix, names such as _id, loc_code and icon
		// would be ambiguous.
		pointForecastsProjectionMap = new HashMap();
		pointForecastsProjectionMap.put("_id", "point_forecasts._id");

		pointForecastsProjectionMap.put("loc_code", "point_forecasts.loc_code");
		pointForecastsProjectionMap.put("loc_type", "point_forecasts.loc_type");
		pointForecastsProjectionMap.put("icon", "point_forecasts.icon");
		pointForecastsProjectionMap.put("loc_name_related", "point_forecasts.loc_name_related");
		pointForecastsProjectionMap.put("update_time", "point_forecasts.update_time");
		pointForecastsProjectionMap.put("precis", "point_forecasts.precis");
		pointForecastsProjectionMap.put("temp_c", "point_forecasts.temp_c");
		pointForecastsProjectionMap.put("dp_c", "point_forecasts.dp_c");
		pointForecastsProjectionMap.put("rh", "point_forecasts.rh");
		pointForecastsProjectionMap.put("wind_dir_degrees", "point_forecasts.wind_dir_degrees");
		pointForecastsProjectionMap.put("wind_dir_compass", "point_forecasts.wind_dir_compass");
		pointForecastsProjectionMap.put("wind_speed", "point_forecasts.wind_speed");
		pointForecastsProjectionMap.put("prob_precip", "point_forecasts.prob_precip");
		pointForecastsProjectionMap.put("rain_rate_mm", "point_forecasts.rain_rate_mm");
		pointForecastsProjectionMap.put("uv_index", "point_forecasts.uv_index");
		pointForecastsProjectionMap.put("forecast_time", "point_forecasts.forecast_time");
		// Sun times are taken from forecasts_join1, the earliest-dated forecast for the same
		// location, and are renamed back to their plain names with AS.
		pointForecastsProjectionMap.put("sunrise_time", "forecasts_join1.sunrise_time AS sunrise_time");
		pointForecastsProjectionMap.put("sunset_time", "forecasts_join1.sunset_time AS sunset_time");
		// The plain table has no forecasts_join1 alias, so there the sun times come from its own columns.
		plainPointForecastsProjectionMap = new HashMap(pointForecastsProjectionMap);
		plainPointForecastsProjectionMap.put("sunrise_time", "point_forecasts.sunrise_time");
		plainPointForecastsProjectionMap.put("sunset_time", "point_forecasts.sunset_time");

		// Plain-table maps follow. Each is used for one table that is queried without joins, so
		// identity mappings suffice.
		adProvidersProjectionMap = new HashMap();
		adProvidersProjectionMap.put("_id", "_id");
		adProvidersProjectionMap.put("code", "code");
		adProvidersProjectionMap.put("name", "name");
		adProvidersProjectionMap.put("priority", "priority");

		radarsProjectionMap = new HashMap();
		radarsProjectionMap.put("_id", "_id");
		radarsProjectionMap.put("loc_code", "loc_code");
		radarsProjectionMap.put("loc_type", "loc_type");
		radarsProjectionMap.put("height", "height");
		radarsProjectionMap.put("width", "width");
		radarsProjectionMap.put("url", "url");
		radarsProjectionMap.put("loc_code_related", "loc_code_related");
		radarsProjectionMap.put("loc_name_related", "loc_name_related");

		// Widget rows are stored already shaped for display, so the query returns them exactly as
		// inserted, with no join or freshness filter.
		widgetDataProjectionMap = new HashMap();
		widgetDataProjectionMap.put("_id", "_id");
		widgetDataProjectionMap.put("day_label", "day_label");
		widgetDataProjectionMap.put("next_day_label", "next_day_label");
		widgetDataProjectionMap.put("location_name", "location_name");
		widgetDataProjectionMap.put("precis", "precis");
		widgetDataProjectionMap.put("temp_max", "temp_max");
		widgetDataProjectionMap.put("temp_min", "temp_min");
		widgetDataProjectionMap.put("next_day_temp_max", "next_day_temp_max");
		widgetDataProjectionMap.put("next_day_temp_min", "next_day_temp_min");
		widgetDataProjectionMap.put("temp_now", "temp_now");
		widgetDataProjectionMap.put("widget_id", "widget_id");
		widgetDataProjectionMap.put("icon_string", "icon_string");
		widgetDataProjectionMap.put("loc_code", "loc_code");
		widgetDataProjectionMap.put("loc_type", "loc_type");
		widgetDataProjectionMap.put("icon_is_night", "icon_is_night");


		// Recent locations are returned in whatever order the caller's sortOrder gives, since
		// RECENT_LOCATIONS passes it through unchanged.
		recentLocationsProjectionMap = new HashMap();
		recentLocationsProjectionMap.put("_id", "_id");
		recentLocationsProjectionMap.put("loc_type", "loc_type");
		recentLocationsProjectionMap.put("loc_code", "loc_code");
		recentLocationsProjectionMap.put("time", "time");
		recentLocationsProjectionMap.put("is_current_location", "is_current_location");

		// Used both for the bare radar_frames table and for the filtered three-segment form; only
		// the WHERE and order differ between them.
		radarFramesProjectionMap = new HashMap();
		
		radarFramesProjectionMap.put("_id", "_id");
		radarFramesProjectionMap.put("radar_code", "radar_code");
		radarFramesProjectionMap.put("timestamp", "timestamp");
		radarFramesProjectionMap.put("timestamp_string", "timestamp_string");
		radarFramesProjectionMap.put("radar_image_filename", "radar_image_filename");
		radarFramesProjectionMap.put("lightning_image_filename", "lightning_image_filename");
		radarFramesProjectionMap.put("obf_image_filename", "obf_image_filename");
		radarFramesProjectionMap.put("domain_x", "domain_x");
		radarFramesProjectionMap.put("domain_y", "domain_y");
		radarFramesProjectionMap.put("width", "width");
		radarFramesProjectionMap.put("height", "height");
		radarFramesProjectionMap.put("resolution", "resolution");
		radarFramesProjectionMap.put("update_time", "update_time");
		radarFramesProjectionMap.put("radar_zoom", "radar_zoom");

	}

	/**
	 * deletes rows from the table matching the uri
	 */
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		// A writable database is fetched on each call. A null where deletes every row of the
		// matched table, and the returned count is the number of rows removed.
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		int count;

		// Exactly twelve plain table codes are accepted here. Join, search and filtered
		// radar-frame URIs reach the default branch and throw.
		switch (uriMatcher.match(uri)) {
			case RECENT_LOCATIONS :
				count = db.delete("recent_locations", where, whereArgs);
				break;

			case WIDGET_DATA :
				count = db.delete("widget_data", where, whereArgs);
				break;

			case LOCATION_PREFERENCES_LIST :
				count = db.delete("location_preferences", where, whereArgs);
				break;
			case CONDITIONS_LIST :
				count = db.delete("conditions", where, whereArgs);
				break;
			case FORECAST_LIST :
				count = db.delete("forecasts", where, whereArgs);
				break;
			case DISTRICT_FORECAST_LIST :
				count = db.delete("district_forecasts", where, whereArgs);

				break;
			case RADAR_LIST :
				count = db.delete("radars", where, whereArgs);
				break;
			case AD_PROVIDERS_LIST :
				count = db.delete("ad_providers", where, whereArgs);
				break;
			case WARNINGS_LIST :
				count = db.delete("warnings", where, whereArgs);
				break;
			case POINT_FORECAST_LIST :
				count = db.delete("point_forecasts", where, whereArgs);
				break;
			case HISTORICAL_OBS_LIST :
				count = db.delete("historical_obs", where, whereArgs);
				break;
			case RADAR_FRAMES :
				count = db.delete("radar_frames", where, whereArgs);
				break;
			default :
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return count;
	}

	/**
	 * gets the MIME type for the uri
	 */
	@Override
	public String getType(Uri uri) {
		// Each plain table URI gets a vnd.android.cursor.dir type named after its table. Among the
		// filtered URIs only sun times, background info and ad targeting have a type; any other
		// code throws.
		switch (uriMatcher.match(uri)) {
			case LOCATION_PREFERENCES_LIST :
				return "vnd.android.cursor.dir/vnd.garvilor.location_preferences";
			case CONDITIONS_LIST :
				return "vnd.android.cursor.dir/vnd.garvilor.conditions";
			case FORECAST_LIST :
				return "vnd.android.cursor.dir/vnd.garvilor.forecasts";
			case DISTRICT_FORECAST_LIST :
				return "vnd.android.cursor.dir/vnd.garvilor.district_forecasts";
			case AD_PROVIDERS_LIST :
				return "vnd.android.cursor.dir/vnd.garvilor.ad_providers";
			case WARNINGS_LIST :
				return "vnd.android.cursor.dir/vnd.garvilor.warnings";
			case RADAR_LIST :
				return "vnd.android.cursor.dir/vnd.garvilor.radars";
			case POINT_FORECAST_LIST :
				return "vnd.android.cursor.dir/vnd.garvilor.point_forecasts";
			case HISTORICAL_OBS_LIST :
				return "vnd.android.cursor.dir/vnd.garvilor.historical_obs";
			case WIDGET_DATA :
				return "vnd.android.cursor.dir/vnd.garvilor.widget_data";
			case RECENT_LOCATIONS :
				return "vnd.android.cursor.dir/vnd.garvilor.recent_locations";
			case SUNTIMES_JOIN :
				return "vnd.android.cursor.dir/vnd.garvilor.sun_times";
			case SEARCH_SUGGESTS :
				// Returning SearchManager.SUGGEST_MIME_TYPE lets the search framework treat this
				// cursor as a suggestion list.
				return SearchManager.SUGGEST_MIME_TYPE;
			case BACKGROUND_INFO_JOIN :
				return "vnd.android.cursor.dir/vnd.garvilor.background_indo";
			case RADAR_FRAMES :
				return "vnd.android.cursor.dir/vnd.garvilor.radar_frames";
			case AD_TARGETING_JOIN :
				return "vnd.android.cursor.dir/vnd.garvilor.ad_targeting";
			default :
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/**
	 * inserts a row into the table matching the uri
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Rejects every code except the twelve plain table codes before a database is opened. The
		// same codes then pick the table in the switch below.
		if (uriMatcher.match(uri) != CONDITIONS_LIST
				&& uriMatcher.match(uri) != FORECAST_LIST
				&& uriMatcher.match(uri) != RADAR_LIST
				&& uriMatcher.match(uri) != WARNINGS_LIST
				&& uriMatcher.match(uri) != AD_PROVIDERS_LIST
				&& uriMatcher.match(uri) != DISTRICT_FORECAST_LIST
				&& uriMatcher.match(uri) != LOCATION_PREFERENCES_LIST
				&& uriMatcher.match(uri) != POINT_FORECAST_LIST
				&& uriMatcher.match(uri) != HISTORICAL_OBS_LIST
				&& uriMatcher.match(uri) != WIDGET_DATA
				&& uriMatcher.match(uri) != RECENT_LOCATIONS
				&& uriMatcher.match(uri) != RADAR_FRAMES) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// insert works on a copy of the caller's values. A null argument becomes an empty
		// ContentValues, so db.insert always receives an object.
		ContentValues finalValues;
		if (values != null) {
			finalValues = new ContentValues(values);
		}
		else
			finalValues = new ContentValues();

		// A writable database is fetched on each call, like update and delete.
		SQLiteDatabase db = databaseHelper.getWritableDatabase();

		long rowId;

		switch (uriMatcher.match(uri)) {
			case RECENT_LOCATIONS :
				// The second argument to db.insert names the column set to NULL when finalValues
				// is empty, because SQLite cannot insert a row with no columns. db.insert returns
				// -1 on failure, so only a positive row id builds a result URI.
				rowId = db.insert("recent_locations", "_id", finalValues);

				if (rowId > 0) {
					// The result is the base URI from Utils with the new row id appended; for
					// rowId 42 it ends in /42.
					Uri locUri = ContentUris.withAppendedId(Utils.getRecentLocationUri(getContext()), rowId);
					return locUri;
				}
				break;
			case LOCATION_PREFERENCES_LIST :
				// Here code is the column written as NULL for an empty insert. Each case names its
				// own such column, for example loc_code, bom_id or widget_id.
				rowId = db.insert("location_preferences", "code",
						finalValues);

				if (rowId > 0) {
					Uri locUri = ContentUris.withAppendedId(Utils.getLocationPreferenceUri(getContext()), rowId);
					return locUri;
				}
				break;

			case CONDITIONS_LIST :
				rowId = db.insert("conditions", "loc_code", finalValues);
				if (rowId > 0) {
					Uri condUri = ContentUris.withAppendedId(Utils.getConditionsUri(getContext()), rowId);
					return condUri;
				}
				break;

			case FORECAST_LIST :
				rowId = db.insert("forecasts", "loc_code", finalValues);

				if (rowId > 0) {
					Uri forecastUri = ContentUris.withAppendedId(Utils.getForecastUri(getContext()), rowId);
					return forecastUri;
				}
				break;

			case DISTRICT_FORECAST_LIST :
				rowId = db.insert("district_forecasts", "loc_code",
						finalValues);

				if (rowId > 0) {
					Uri districtForecastUri = ContentUris.withAppendedId(Utils.getDistrictForecastUri(getContext()),
							rowId);
					return districtForecastUri;
				}
				break;

			case AD_PROVIDERS_LIST :
				rowId = db.insert("ad_providers", "code", finalValues);

				if (rowId > 0) {
					Uri providerUri = ContentUris.withAppendedId(Utils.getAdProviderUri(getContext()), rowId);
					return providerUri;
				}
				break;

			case POINT_FORECAST_LIST :
				rowId = db.insert("point_forecasts", "loc_code",
						finalValues);

				if (rowId > 0) {
					Uri pointForecastUri = ContentUris.withAppendedId(Utils.getPointForecastUri(getContext()), rowId);
					return pointForecastUri;
				}
				break;

			case HISTORICAL_OBS_LIST :
				rowId = db.insert("historical_obs", "loc_code",
						finalValues);

				if (rowId > 0) {
					Uri histObsUri = ContentUris.withAppendedId(Utils.getHistoricalObsUri(getContext()), rowId);
					return histObsUri;
				}
				break;

			case WARNINGS_LIST :
				rowId = db.insert("warnings", "bom_id", finalValues);

				if (rowId > 0) {
					Uri warningUri = ContentUris.withAppendedId(Utils.getWarningUri(getContext()), rowId);
					return warningUri;
				}
				break;
			case RADAR_FRAMES :
				// Radar frames use _id as the column written as NULL for an empty insert, like
				// recent locations.
				rowId = db.insert("radar_frames", "_id", finalValues);
				if (rowId > 0) {
					Uri radarFramesUri = ContentUris.withAppendedId(Utils.getRadarFramesUri(getContext()), rowId);
					return radarFramesUri;

				}
				break;
			case RADAR_LIST :
				rowId = db.insert("radars", "loc_code", finalValues);

				if (rowId > 0) {
					Uri radarUri = ContentUris.withAppendedId(Utils.getRadarUri(getContext()), rowId);
					return radarUri;
				}
				break;

			case WIDGET_DATA :
				rowId = db.insert("widget_data", "widget_id", finalValues);

				if (rowId > 0) {
					Uri adUri = ContentUris.withAppendedId(Utils.getWidgetDataUri(getContext()), rowId);
					return adUri;
				}
				break;
		}
		// Reached whenever the matched db.insert returns -1 or 0. Each case breaks here instead of
		// returning null, so a failed insert always surfaces as SQLException.
		throw new SQLException("Failed to insert row into " + uri);
	}

	/**
	 * starts the database helper (required for databases)
	 */
	@Override
	public boolean onCreate() {
		// Only the helper is built here. The database itself is requested from the helper later,
		// inside each operation, and returning true reports that the provider loaded.
		databaseHelper = new DatabaseHelper(getContext());
		return true;
	}

	/**
	 * queries the table or join matching the uri
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Each branch sets the table or join text, the projection map, any WHERE fragment from the
		// path and an order. The shared code after the switch runs the query.
		SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
		String orderBy;

		switch (uriMatcher.match(uri)) {
			case RECENT_LOCATIONS :
				sqLiteQueryBuilder.setTables("recent_locations");
				sqLiteQueryBuilder.setProjectionMap(recentLocationsProjectionMap);
				// Plain table URIs pass the caller's sortOrder through unchanged. Most filtered
				// URIs replace it with a fixed order.
				orderBy = sortOrder;
				break;
			case WIDGET_DATA :
				sqLiteQueryBuilder.setTables("widget_data");
				sqLiteQueryBuilder.setProjectionMap(widgetDataProjectionMap);
				orderBy = sortOrder;
				break;
			case LOCATION_PREFERENCES_LIST :
				sqLiteQueryBuilder.setTables("location_preferences");
				sqLiteQueryBuilder.setProjectionMap(locationPreferencesProjectionMap);
				orderBy = sortOrder;
				break;
			case CONDITIONS_LIST :
				sqLiteQueryBuilder.setTables("conditions");
				sqLiteQueryBuilder.setProjectionMap(conditionsProjectionMap);
				orderBy = sortOrder;
				break;
			case FORECAST_LIST :
				sqLiteQueryBuilder.setTables("forecasts");
				sqLiteQueryBuilder.setProjectionMap(forecastsProjectionMap);
				orderBy = sortOrder;
				break;
			case AD_PROVIDERS_LIST :
				sqLiteQueryBuilder.setTables("ad_providers");
				sqLiteQueryBuilder.setProjectionMap(adProvidersProjectionMap);
				orderBy = sortOrder;
				break;
			case DISTRICT_FORECAST_LIST :
				sqLiteQueryBuilder.setTables("district_forecasts");
				sqLiteQueryBuilder.setProjectionMap(districtForecastsProjectionMap);
				orderBy = sortOrder;
				break;
			case WARNINGS_LIST :
				sqLiteQueryBuilder.setTables("warnings");
				sqLiteQueryBuilder.setProjectionMap(warningsProjectionMap);
				orderBy = sortOrder;
				break;
			case RADAR_LIST :
				sqLiteQueryBuilder.setTables("radars");
				sqLiteQueryBuilder.setProjectionMap(radarsProjectionMap);
				orderBy = sortOrder;
				break;
			case POINT_FORECAST_LIST :
				sqLiteQueryBuilder.setTables("point_forecasts");
				sqLiteQueryBuilder.setProjectionMap(plainPointForecastsProjectionMap);
				orderBy = sortOrder;
				break;
			case HISTORICAL_OBS_LIST :
				sqLiteQueryBuilder.setTables("historical_obs");
				sqLiteQueryBuilder.setProjectionMap(historicalObsProjectionMap);
				orderBy = sortOrder;
				break;

			case FORECASTS_AND_DISTRICTS :
				// LEFT OUTER keeps every forecast row even when no district forecast matches, and
				// buildDistrictForecastJoin supplies the ON condition.
				sqLiteQueryBuilder.setTables("forecasts LEFT OUTER JOIN district_forecasts ON " + buildDistrictForecastJoin());
				sqLiteQueryBuilder.setProjectionMap(forecastsJoinDistrictProjectionMap);
				// For forecasts/APLOC/abc, segment 1 is the location type and segment 2 is the
				// code. The builder ANDs this fragment with the caller's selection, so a caller
				// can only narrow the result further.
				sqLiteQueryBuilder.appendWhere(buildForecastsWhere(uri.getPathSegments().get(1), uri.getPathSegments().get(2)));
				orderBy = sortOrder;
				break;

			case POINT_FORECASTS_AND_FORECASTS :
				// buildPointForecastsJoin returns text that starts with a space and LEFT OUTER
				// JOIN, so plain concatenation yields a valid FROM clause.
				sqLiteQueryBuilder.setTables("point_forecasts" + buildPointForecastsJoin());
				sqLiteQueryBuilder.setProjectionMap(pointForecastsProjectionMap);
				sqLiteQueryBuilder.appendWhere(buildPointForecastsWhere(uri.getPathSegments().get(1), uri.getPathSegments().get(2)));
				LogManager.d(3, TAG_DEBUG, "SQL query is: " + sqLiteQueryBuilder.toString());
				orderBy = sortOrder;
				break;
			case CONDITIONS_JOIN :
				sqLiteQueryBuilder.setTables("conditions");
				sqLiteQueryBuilder.setProjectionMap(conditionsProjectionMap);
				sqLiteQueryBuilder.appendWhere(buildConditionsWhere(uri.getPathSegments().get(1), uri.getPathSegments().get(2)));
				LogManager.d(3, TAG_DEBUG, "SQL query is: " + sqLiteQueryBuilder.toString());
				// The caller's sort order is ignored. Rows come ordered by loc_priority_related
				// ascending, so the lowest priority value, normally 0, is first.
				orderBy = "loc_priority_related ASC";
				break;
			case SUNTIMES_JOIN :
				sqLiteQueryBuilder.setTables("forecasts");
				sqLiteQueryBuilder.setProjectionMap(sunTimesProjectionMap);
				sqLiteQueryBuilder.appendWhere(buildSunTimesWhere(uri.getPathSegments().get(1), uri.getPathSegments().get(2)));
				LogManager.d(3, TAG_DEBUG, "Ignoring provided sort order, and specifying first forecast first");
				// The caller's sort order is replaced so the first row is the earliest forecast
				// date.
				orderBy = "forecast_date ASC";
				break;
			case BACKGROUND_INFO_JOIN :
				// The join text adds two aliased copies of point_forecasts, and
				// buildBackgroundInfoWhere keeps only rows whose second alias found nothing.
				sqLiteQueryBuilder.setTables("forecasts" + buildBackgroundInfoJoin());
				sqLiteQueryBuilder.setProjectionMap(backgroundInfoProjectionMap);
				sqLiteQueryBuilder.appendWhere(buildBackgroundInfoWhere(uri.getPathSegments().get(1), uri.getPathSegments().get(2)));
				LogManager.d(3, TAG_DEBUG, "Ignoring provided sort order, and specifying first forecast first");
				orderBy = "forecast_date ASC";
				break;
			case HISTORICAL_OBS_JOIN :
				sqLiteQueryBuilder.setTables("historical_obs");
				sqLiteQueryBuilder.setProjectionMap(historicalObsProjectionMap);
				sqLiteQueryBuilder.appendWhere(buildHistoricalObsWhere(uri.getPathSegments().get(1), uri.getPathSegments().get(2)));
				LogManager.d(3, TAG_DEBUG, "SQL query is: " + sqLiteQueryBuilder.toString());
				// Historical observations get no freshness cutoff, unlike conditions, and come
				// newest first by obs_time_local.
				orderBy = "obs_time_local DESC";
				break;
			case UPDATE_TIMES_FORECASTS_JOIN :
				sqLiteQueryBuilder.setTables("forecasts");
				sqLiteQueryBuilder.setProjectionMap(forecastUpdateTimesProjectionMap);
				// For update_times/forecasts/TWCID/abc the segments are [update_times, forecasts,
				// TWCID, abc], which is why indexes 2 and 3 are read here.
				sqLiteQueryBuilder.appendWhere(buildForecastUpdateTimesWhere(uri.getPathSegments().get(2), uri.getPathSegments().get(3)));
				orderBy = UPDATE_TIME_DESC;
				break;
			case UPDATE_TIMES_HISTORICAL_OBS_JOIN :
				sqLiteQueryBuilder.setTables("historical_obs");
				sqLiteQueryBuilder.setProjectionMap(historicalObsUpdateTimesProjectionMap);
				sqLiteQueryBuilder.appendWhere(buildHistoricalObsUpdateTimesWhere(uri.getPathSegments().get(2), uri.getPathSegments().get(3)));
				orderBy = UPDATE_TIME_DESC;
				break;
			case WARNINGS_JOIN :
				sqLiteQueryBuilder.setTables("warnings");
				sqLiteQueryBuilder.setProjectionMap(warningsProjectionMap);
				sqLiteQueryBuilder.appendWhere(buildWarningsWhere(uri.getPathSegments().get(1), uri.getPathSegments().get(2)));
				// Warnings for a location come oldest issue first; the caller's order is ignored.
				orderBy = "issue_time_local ASC";
				break;
			case RADAR_CODE_JOIN :
				sqLiteQueryBuilder.setTables("radars");
				sqLiteQueryBuilder.setProjectionMap(radarsProjectionMap);
				sqLiteQueryBuilder.appendWhere(buildRadarsWhere(uri.getPathSegments().get(1), uri.getPathSegments().get(2)));
				orderBy = sortOrder;
				break;
			case RADAR_FRAME_LIST :
				sqLiteQueryBuilder.setTables("radar_frames");
				sqLiteQueryBuilder.setProjectionMap(radarFramesProjectionMap);
				// For radar_frames/code/zoom/res, segments 1, 2 and 3 carry code, zoom and
				// resolution. Frames are returned in ascending timestamp order.
				sqLiteQueryBuilder.appendWhere(buildRadarFramesWhere(uri.getPathSegments().get(1), uri.getPathSegments().get(2), uri.getPathSegments().get(3)));
				orderBy = "timestamp ASC";
				break;
			case UPDATE_TIMES_RADAR_FRAME_JOIN :
				sqLiteQueryBuilder.setTables("radar_frames");
				sqLiteQueryBuilder.setProjectionMap(radarFramesUpdateTimesProjectionMap);
				// The extra update_times prefix shifts the radar code, zoom and resolution to
				// segments 2, 3 and 4.
				sqLiteQueryBuilder.appendWhere(buildRadarFramesUpdateWhere(uri.getPathSegments().get(2), uri.getPathSegments().get(3), uri.getPathSegments().get(4)));
				orderBy = UPDATE_TIME_DESC;
				break;
			case RADAR_FRAMES :
				sqLiteQueryBuilder.setTables("radar_frames");
				sqLiteQueryBuilder.setProjectionMap(radarFramesProjectionMap);
				orderBy = sortOrder;
				break;
			case AD_TARGETING_JOIN :
				sqLiteQueryBuilder.setTables("forecasts" + buildAdTargetingJoin());
				sqLiteQueryBuilder.setProjectionMap(adTargetingProjectionMap);
				sqLiteQueryBuilder.appendWhere(buildAdTargetingWhere(uri.getPathSegments().get(1), uri.getPathSegments().get(2)));
				LogManager.d(3, TAG_DEBUG, "Ignoring provided sort order, and specifying first forecast first");
				orderBy = "forecast_date ASC";
				break;			
			case SEARCH_SUGGESTS :
				// No projection map is set for locations, because the two search helpers pass
				// their own fixed column lists.
				sqLiteQueryBuilder.setTables("locations");
				orderBy = sortOrder;
				break;
			default :
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// One readable database is fetched after the switch, so an unknown URI throws before any
		// database work.
		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		// The selection and its arguments are logged only when both are non-null.
		if ((selection != null) && (selectionArgs != null)) {
			LogManager.d(6, TAG_DEBUG, "Selection=" + selection);
			for (String arg : selectionArgs) {
				LogManager.d(6, TAG_DEBUG, "Selection Args = " + arg);
			}
		}
		Cursor c;
		// The search branch ignores the caller's projection, selection, arguments and order, and
		// its cursor gets no notification URI.
		if (uriMatcher.match(uri) == SEARCH_SUGGESTS) {
			c = querySearchSuggestions(sqLiteQueryBuilder, db);
		}
		else if (uriMatcher.match(uri) == SEARCH_LOCATION_BY_ID) {
			c = querySearchLocationById(sqLiteQueryBuilder, db, uri);
		}
		else {
			// The two null arguments are groupBy and having. The fixed or passed-through orderBy
			// from the switch is applied here.
			c = sqLiteQueryBuilder.query(db, projection, selection, selectionArgs, null, null, orderBy);
			// The cursor registers for change notifications on the request URI, so a notifyChange
			// on that URI reaches its observers.
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}

		return c;
	}

	/**
	 * Reads one locations row whose _id equals the last path segment, returning the same fourteen
	 * columns as the suggestion query. The id is bound through a selection argument rather than
	 * spliced into the SQL, and the cursor is returned as is, with no notification URI.
	 */
	private Cursor querySearchLocationById(SQLiteQueryBuilder sqLiteQueryBuilder, SQLiteDatabase db, Uri uri) {
		String[] projectionIn = new String[] { "_id",
				"code",
				"type",
				"name",
				"country_code",
				"country_name",
				"current_location_time",
				"elevation",
				"is_current_location",
				"lat",
				"lon",
				"postcode",
				"searched_time",
				"state",
				};
		// getLastPathSegment supplies the id bound to the single ? in "_id=?".
		String[] selectionArgs = new String[] { uri.getLastPathSegment() };

		Cursor c = sqLiteQueryBuilder
				.query(db, projectionIn, "_id=?",
				selectionArgs, null, null, null);
		return c;
	}

	/**
	 * Builds the search suggestion list from locations that have been searched before. It reads
	 * rows with a positive searched_time, newest first, and copies each into an in-memory
	 * MatrixCursor shaped the way the search framework expects.
	 */
	private Cursor querySearchSuggestions(SQLiteQueryBuilder sqLiteQueryBuilder, SQLiteDatabase db) {
		String[] projectionIn = new String[] { "_id",
				"code",
				"type",
				"name",
				"country_code",
				"country_name",
				"current_location_time",
				"elevation",
				"is_current_location",
				"lat",
				"lon",
				"postcode",
				"searched_time",
				"state",
				};
		// The selection drops rows whose searched_time is NULL or zero. selectionArgs is null
		// because the clause has no placeholders.
		Cursor readCursor = sqLiteQueryBuilder
				.query(db, projectionIn, "searched_time IS NOT NULL AND searched_time > 0", null, null, null,
				"searched_time DESC");

		// These are the column names the search framework reads for a suggestion's id, two lines
		// of text and the intent data id.
		String[] projectionOut = new String[] { "_id",
				SearchManager.SUGGEST_COLUMN_TEXT_1,
				SearchManager.SUGGEST_COLUMN_TEXT_2,
				SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID };

		// A MatrixCursor holds the reformatted rows in memory, which lets the read cursor be
		// closed before returning.
		MatrixCursor writeCursor = new MatrixCursor(projectionOut);
		while (readCursor.moveToNext()) {
			String countryName = readCursor.getString(readCursor.getColumnIndex("country_name"));
			String state = readCursor.getString(readCursor.getColumnIndex("state"));
			String postCode = readCursor.getString(readCursor.getColumnIndex("postcode"));

			// The second text line joins the non-empty values of country name, state and postcode
			// with ", ", adding a separator only when text is already present. Country
			// "Australia", empty state and postcode "3000" give "Australia, 3000"; three empty
			// values give "".
			String country = "";
			
			if (countryName!=null && countryName.length()>0) {
				country = country+countryName;
			}
			if (state!=null && state.length()>0) {								
				if (country.length()>0) {
					country = country+", ";
				}
				country = country+state;
			}
			if (postCode!=null && postCode.length()>0) {
				if (country.length()>0) {
					country = country+", ";
				}
				country = country+postCode;
			}
			// _id appears twice, once as the row id and once as SUGGEST_COLUMN_INTENT_DATA_ID, so
			// the chosen suggestion's intent data carries the location's row id.
			writeCursor.addRow(new Object[] {
					readCursor.getInt(readCursor.getColumnIndex("_id")),
					readCursor.getString(readCursor.getColumnIndex("name")),
					country,
					readCursor.getInt(readCursor.getColumnIndex("_id")) });
		}
		// The read cursor is closed here because only writeCursor leaves this method.
		readCursor.close();
		return writeCursor;
	}

	/**
	 * updates rows in the table matching the uri
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		// A writable database is fetched on each call. A null where updates every row of the
		// matched table, and the count of changed rows is returned.
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		int count;

		// Eleven plain table codes are accepted; every code not listed here throws.
		switch (uriMatcher.match(uri)) {
			case RECENT_LOCATIONS :
				count = db.update("recent_locations", values, where, whereArgs);
				break;
			case WIDGET_DATA :
				count = db.update("widget_data", values, where, whereArgs);
				break;
			case LOCATION_PREFERENCES_LIST :
				count = db.update("location_preferences", values, where, whereArgs);
				break;
			case CONDITIONS_LIST :
				count = db.update("conditions", values, where, whereArgs);
				break;
			case FORECAST_LIST :
				count = db.update("forecasts", values, where, whereArgs);
				break;
			case AD_PROVIDERS_LIST :
				count = db.update("ad_providers", values, where, whereArgs);
				break;
			case DISTRICT_FORECAST_LIST :
				count = db.update("district_forecasts", values, where, whereArgs);
				break;
			case WARNINGS_LIST :
				count = db.update("warnings", values, where, whereArgs);
				break;
			case RADAR_LIST :
				count = db.update("radars", values, where, whereArgs);
				break;
			case POINT_FORECAST_LIST :
				count = db.update("point_forecasts", values, where, whereArgs);
				break;
			case HISTORICAL_OBS_LIST :
				count = db.update("historical_obs", values, where, whereArgs);
				break;
			default :
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return count;
	}

	/**
	 * build the module-specific where clause for Forecasts
	 */
	private String buildForecastsWhere(String locType, String locCode) {
		// Produces text such as forecasts.update_time>T AND forecasts.loc_type='APLOC' AND
		// forecasts.loc_code='abc', where T is the cutoff in milliseconds.
		StringBuilder sb = new StringBuilder("");
		// The cutoff for forecast data comes from Utils.getValidWxDataTime(0), so rows whose
		// update_time is not later than it drop out of the result.
		Long validTimeForForecasts = Utils.getValidWxDataTime(0).getTimeInMillis();
		if (validTimeForForecasts!=null) {
			// The column is qualified because the district join also has an update_time column.
			sb.append("forecasts.update_time>"+validTimeForForecasts);
			sb.append(" AND ");
		}
		sb.append("forecasts.loc_type=");
		// appendEscapedSQLString wraps the value in single quotes and doubles any quote inside it,
		// so a'b becomes 'a''b' and stays a single literal.
		DatabaseUtils.appendEscapedSQLString(sb, locType);
		sb.append(" AND ");
		sb.append("forecasts.loc_code=");
		DatabaseUtils.appendEscapedSQLString(sb, locCode);

		return sb.toString();
	}

	/**
	 * build the module-specific where clause for Point Forecasts
	 */
	private String buildPointForecastsWhere(String locType, String locCode) {
		StringBuilder sb = new StringBuilder("");
		// Point forecasts use getValidWxDataTime(2) as their cutoff, unlike the forecasts table,
		// which uses 0.
		Long validTimeForPointForecasts = Utils.getValidWxDataTime(2).getTimeInMillis();
		if (validTimeForPointForecasts!=null) {
			sb.append("point_forecasts.update_time>"+validTimeForPointForecasts);
			sb.append(" AND ");
		}

		sb.append("point_forecasts.loc_type=");
		DatabaseUtils.appendEscapedSQLString(sb, locType);
		sb.append(" AND ");
		sb.append("point_forecasts.loc_code=");
		DatabaseUtils.appendEscapedSQLString(sb, locCode);

		// Keeps only rows where forecasts_join2 found nothing, meaning no earlier forecast date
		// exists for the row's forecasts_join1 match. The sun times therefore come from the
		// earliest-dated forecast.
		sb.append(" AND "); 
		sb.append("forecasts_join2.loc_code IS NULL");
		return sb.toString();
	}

	/**
	 * build the module-specific where clause for BackgroundInfo
	 */
	private String buildBackgroundInfoWhere(String locType, String locCode) {
		// Has the same shape as buildForecastsWhere, plus the NULL test that completes the
		// earliest-point-forecast pick in buildBackgroundInfoJoin.
		StringBuilder sb = new StringBuilder("");
		Long validTimeForForecasts = Utils.getValidWxDataTime(0).getTimeInMillis();
		if (validTimeForForecasts!=null) {
			sb.append("forecasts.update_time>"+validTimeForForecasts);
			sb.append(" AND ");
		}
		sb.append("forecasts.loc_type=");
		DatabaseUtils.appendEscapedSQLString(sb, locType);
		sb.append(" AND ");
		sb.append("forecasts.loc_code=");
		DatabaseUtils.appendEscapedSQLString(sb, locCode);
		sb.append(" AND ");
		// A NULL point_forecasts_join2 means no fresh point forecast for the location has an
		// earlier forecast_time than join1's, so join1 is the earliest one.
		sb.append("point_forecasts_join2.loc_code IS NULL");
		
		LogManager.d(3, TAG_DEBUG, "background info lookup = "+sb.toString());
		return sb.toString();
	}
	/**
	 * build the module-specific where clause for ad_targeting
	 */
	private String buildAdTargetingWhere(String locType, String locCode) {
		// Uses the forecasts cutoff for the forecast rows themselves; the conditions freshness
		// check lives inside the join's ON clauses.
		StringBuilder sb = new StringBuilder("");
		Long validTimeForForecasts = Utils.getValidWxDataTime(0).getTimeInMillis();
		if (validTimeForForecasts!=null) {
			sb.append("forecasts.update_time>"+validTimeForForecasts);
			sb.append(" AND ");
		}
		sb.append("forecasts.loc_type=");
		DatabaseUtils.appendEscapedSQLString(sb, locType);
		sb.append(" AND ");
		sb.append("forecasts.loc_code=");
		DatabaseUtils.appendEscapedSQLString(sb, locCode);
		sb.append(" AND ");
		// A NULL conditions_join2 means no fresh priority-0 observation is later than join1's, so
		// join1 is the latest one.
		sb.append("conditions_join2.loc_code IS NULL");
		// Because NULL=0 is not true, a forecast row with no fresh priority-0 conditions match is
		// dropped, and the query then returns no rows for that location.
		sb.append(" AND conditions_join1.loc_priority_related=0");
		LogManager.d(3, TAG_DEBUG, "ad tergeting lookup = "+sb.toString());
		return sb.toString();
	}
	

	/**
	 * build the module-specific where clause for Conditions
	 */
	private String buildConditionsWhere(String locType, String locCode) {
		// Conditions use the cutoff from getValidWxDataTime(1), so only rows updated after it
		// appear. The result is sorted by loc_priority_related in query.
		StringBuilder sb = new StringBuilder("");
		Long validTimeForNow = Utils.getValidWxDataTime(1).getTimeInMillis();
		if (validTimeForNow!=null) {
			sb.append("conditions.update_time>"+validTimeForNow);
			sb.append(" AND ");
		}
		sb.append("conditions.loc_type=");
		DatabaseUtils.appendEscapedSQLString(sb, locType);
		sb.append(" AND ");
		sb.append("conditions.loc_code=");
		DatabaseUtils.appendEscapedSQLString(sb, locCode);

		return sb.toString();
	}
	/**
	 * build the where clause for the radar frames of one radar, zoom and resolution
	 */
	private String buildRadarFramesWhere(String radarCode, String radarZoom, String radarResolution) {
		// Radar frames use the cutoff from getValidWxDataTime(3). Zoom and resolution are compared
		// as escaped string literals, exactly as they appear in the path.
		StringBuilder sb = new StringBuilder("");
		Long validTimeForRadar = Utils.getValidWxDataTime(3).getTimeInMillis();
		if (validTimeForRadar!=null) {
			sb.append("radar_frames.update_time>"+validTimeForRadar);
			sb.append(" AND ");
		}
		sb.append("radar_frames.radar_code=");
		DatabaseUtils.appendEscapedSQLString(sb, radarCode);
		sb.append(" AND ");
		sb.append("radar_frames.radar_zoom=");
		// The zoom is compared as an escaped text literal taken straight from the URI.
		DatabaseUtils.appendEscapedSQLString(sb, radarZoom);
		sb.append(" AND ");
		sb.append("radar_frames.resolution=");
		DatabaseUtils.appendEscapedSQLString(sb, radarResolution);
		return sb.toString();
	}
	/**
	 * build the module-specific where clause for historical Obs
	 */
	private String buildHistoricalObsWhere(String locType, String locCode) {
		// No freshness cutoff is applied, so every stored observation for the location is
		// returned.
		StringBuilder sb = new StringBuilder("");
		sb.append("historical_obs.loc_type=");
		DatabaseUtils.appendEscapedSQLString(sb, locType);
		sb.append(" AND ");
		sb.append("historical_obs.loc_code=");
		DatabaseUtils.appendEscapedSQLString(sb, locCode);
		return sb.toString();
	}

	/**
	 * builds the sun times where statement
	 */
	private String buildSunTimesWhere(String locType, String locCode) {
		// Column names are unqualified because this query reads forecasts alone. Sun times get no
		// freshness cutoff.
		StringBuilder sb = new StringBuilder("");
		sb.append("loc_type=");
		DatabaseUtils.appendEscapedSQLString(sb, locType);
		sb.append(" AND ");
		sb.append("loc_code=");
		DatabaseUtils.appendEscapedSQLString(sb, locCode);

		return sb.toString();
	}

	/**
	 * builds the forecasts update time where statement
	 */
	private String buildForecastUpdateTimesWhere(String locType, String locCode) {
		// The update-time lookups apply no cutoff, so the caller sees the newest stored
		// update_time even when the data is stale.
		StringBuilder sb = new StringBuilder("");
		sb.append("loc_type=");
		DatabaseUtils.appendEscapedSQLString(sb, locType);
		sb.append(" AND ");
		sb.append("loc_code=");
		DatabaseUtils.appendEscapedSQLString(sb, locCode);
		return sb.toString();
	}

	/**
	 * builds the historical obs update times where statement
	 */
	private String buildHistoricalObsUpdateTimesWhere(String locType, String locCode) {
		// Same shape as the forecast update-time filter, applied to historical_obs with no cutoff.
		StringBuilder sb = new StringBuilder("");
		sb.append("loc_type=");
		DatabaseUtils.appendEscapedSQLString(sb, locType);
		sb.append(" AND ");
		sb.append("loc_code=");
		DatabaseUtils.appendEscapedSQLString(sb, locCode);
		return sb.toString();
	}
	/**
	 * builds the radar frames update times where statement
	 */
	private String buildRadarFramesUpdateWhere(String radarCode, String radarZoom, String radarResolution) {
		// Unqualified names suffice because radar_frames is queried alone. Every frame of the
		// setting is returned regardless of age.
		StringBuilder sb = new StringBuilder("");
		sb.append("radar_code=");
		DatabaseUtils.appendEscapedSQLString(sb, radarCode);
		sb.append(" AND ");
		sb.append("radar_zoom=");
		DatabaseUtils.appendEscapedSQLString(sb, radarZoom);
		sb.append(" AND ");
		sb.append("resolution=");
		DatabaseUtils.appendEscapedSQLString(sb, radarResolution);
		return sb.toString();
	}

	
	
	/**
	 * returns the statement for the join between the forecast locations and
	 * district forecast locations
	 */
	private String buildDistrictForecastJoin() {
		// ON condition: same location type, same code, and district date equal to forecast date. A
		// forecast day matched by several district rows appears once per match.
		StringBuilder sb = new StringBuilder("");
		sb.append("district_forecasts.loc_type=forecasts.loc_type");
		sb.append(" AND ");
		sb.append("district_forecasts.loc_code=forecasts.loc_code");
		sb.append(" AND ");
		sb.append("district_forecasts.date=forecasts.forecast_date");

		return sb.toString();
	}

	/**
	 * returns the statement for the join between the point forecast locations and
	 * forecast locations
	 */
	private String buildPointForecastsJoin() {
		// Self-join that picks the earliest forecast date. Suppose a location has forecasts for
		// dates D1<D2<D3. For each point forecast row, join1 pairs it with D1, D2 and D3, and
		// join2 attaches every date earlier than join1's. Only the D1 pairing gets no join2 match,
		// and buildPointForecastsWhere keeps just that row. With no forecasts at all, both aliases
		// are NULL, and the row survives with NULL sun times.
		StringBuilder sb = new StringBuilder("");
		sb.append(" LEFT OUTER JOIN ");
		sb.append("forecasts AS forecasts_join1 ON ");
		sb.append("point_forecasts.loc_type=forecasts_join1.loc_type");
		sb.append(" AND ");
		sb.append("point_forecasts.loc_code=forecasts_join1.loc_code");
		sb.append(" LEFT OUTER JOIN ");
		sb.append("forecasts AS forecasts_join2 ON ");
		sb.append("point_forecasts.loc_type=forecasts_join2.loc_type");
		sb.append(" AND ");
		sb.append("point_forecasts.loc_code=forecasts_join2.loc_code");
		sb.append(" AND ");
		// The date comparison sits in the ON clause, not the WHERE clause, so a join1 row with no
		// earlier date still survives as a NULL-extended row that the IS NULL test can keep.
		sb.append("forecasts_join1.forecast_date > forecasts_join2.forecast_date");
		
		return sb.toString();
	}
	
	/**
	 * returns the statement for the join between the forecast locations and
	 * point forecast locations
	 */
	private String buildBackgroundInfoJoin() {
		// Same earliest-row pattern as the point-forecast join, applied here to point_forecasts by
		// forecast_time. The freshness cutoff from getValidWxDataTime(2) is placed in both ON
		// clauses, so stale point forecasts are never joined.
		StringBuilder sb = new StringBuilder("");
		Long validTimeForNextTab = Utils.getValidWxDataTime(2).getTimeInMillis();
		sb.append(" LEFT OUTER JOIN ");
		sb.append("point_forecasts AS point_forecasts_join1 ON ");
		sb.append("forecasts.loc_type=point_forecasts_join1.loc_type");
		sb.append(" AND ");
		sb.append("forecasts.loc_code=point_forecasts_join1.loc_code");
		// Putting the cutoff in the ON clause, not the WHERE clause, keeps forecast rows that have
		// no fresh point forecast; their point_forecast_icon is then NULL.
		if (validTimeForNextTab!=null) {
			sb.append(" AND ");
			sb.append("point_forecasts_join1.update_time>"+validTimeForNextTab);
		}

		sb.append(" LEFT OUTER JOIN ");
		sb.append("point_forecasts AS point_forecasts_join2 ON ");
		sb.append("forecasts.loc_type=point_forecasts_join2.loc_type");
		sb.append(" AND ");
		sb.append("forecasts.loc_code=point_forecasts_join2.loc_code");
		if (validTimeForNextTab!=null) {
			// this lookup excludes rows that exist in join2, since only null rows are returned.
			// (so this line is not actually making any reference to a stored data time - it is used later when filtering for data time)
			sb.append(" AND ");
			sb.append("point_forecasts_join2.update_time>"+validTimeForNextTab);
		}
		sb.append(" AND ");
		// join2 matches any fresh point forecast earlier than join1's. With forecast times 06:00
		// and 09:00, the 09:00 pairing gains a join2 partner and is removed by the WHERE, leaving
		// only the 06:00 icon.
		sb.append("point_forecasts_join1.forecast_time > point_forecasts_join2.forecast_time");
		LogManager.d(3, TAG_DEBUG, "background info join: "+sb.toString());
		return sb.toString();
	}	
	/**
	 * returns the statement for the join between the forecast locations and
	 * conditions locations
	 */
	private String buildAdTargetingJoin() {
		// Latest-row pattern over conditions. join1 takes fresh observations for the location, and
		// join2 takes fresh priority-0 observations later than join1's, so a NULL join2 in the
		// WHERE marks the latest one.
		StringBuilder sb = new StringBuilder("");
		Long validTimeForNowTab = Utils.getValidWxDataTime(1).getTimeInMillis();
		sb.append(" LEFT OUTER JOIN ");
		sb.append("conditions AS conditions_join1 ON ");
		sb.append("forecasts.loc_type=conditions_join1.loc_type");
		sb.append(" AND ");
		sb.append("forecasts.loc_code=conditions_join1.loc_code");
		if (validTimeForNowTab!=null) {
			sb.append(" AND ");
			sb.append("conditions_join1.update_time>"+validTimeForNowTab);
		}
		sb.append(" LEFT OUTER JOIN ");
		sb.append("conditions AS conditions_join2 ON ");
		sb.append("forecasts.loc_type=conditions_join2.loc_type");
		sb.append(" AND ");
		sb.append("forecasts.loc_code=conditions_join2.loc_code");
		if (validTimeForNowTab!=null) {
			sb.append(" AND ");
			sb.append("conditions_join2.update_time>"+validTimeForNowTab);
		}		
		sb.append(" AND ");
		// The priority-0 test on join1 sits in join2's ON clause, so it only limits which pairs
		// match; buildAdTargetingWhere repeats it to filter join1 itself.
		sb.append("conditions_join1.loc_priority_related=0 AND conditions_join2.loc_priority_related=0");
		sb.append(" AND ");
		// With fresh priority-0 observations at 09:00 and 10:00, the 09:00 row pairs with the
		// 10:00 row and is filtered out. The 10:00 row has no later partner, so its temp_c becomes
		// current_temp.
		sb.append("conditions_join1.obs_time_local < conditions_join2.obs_time_local");
		LogManager.d(3, TAG_DEBUG, "ad targeting join: "+sb.toString());
		return sb.toString();
	}
	
	/**
	 * build the module-specific where clause for Warnings
	 */
	private String buildWarningsWhere(String locType, String locCode) {
		// Warnings are matched on location only, with no time cutoff; query orders them by
		// issue_time_local.
		StringBuilder sb = new StringBuilder("");
		sb.append("loc_type=");
		DatabaseUtils.appendEscapedSQLString(sb, locType);
		sb.append(" AND ");
		sb.append("loc_code=");
		DatabaseUtils.appendEscapedSQLString(sb, locCode);
		return sb.toString();
	}

	/**
	 * build the module-specific where clause for Radars
	 */
	private String buildRadarsWhere(String locType, String locCode) {
		// Radars are matched on location only, with no time cutoff, and the caller's sort order
		// applies.
		StringBuilder sb = new StringBuilder("");
		sb.append("loc_type=");
		DatabaseUtils.appendEscapedSQLString(sb, locType);
		sb.append(" AND ");
		sb.append("loc_code=");
		DatabaseUtils.appendEscapedSQLString(sb, locCode);
		return sb.toString();
	}
}

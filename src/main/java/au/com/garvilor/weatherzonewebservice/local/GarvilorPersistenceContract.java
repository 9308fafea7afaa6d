/*
 * Names the tables and columns of a local cache that keeps weather, proximity alert, history, news
 * and animator responses as JSON text, each with the time it was fetched. Each nested class holds
 * one table's constants. Through BaseColumns each also inherits the standard _ID and _COUNT column
 * names, so code that builds or queries these tables can refer to every column by constant.
 */
package au.com.garvilor.weatherzonewebservice.local;

import android.provider.BaseColumns;

public class GarvilorPersistenceContract {

    /**
     * Entry for local weather caching
     */
    public static abstract class LocalWeatherEntry implements BaseColumns {
        public static final String TABLE_NAME = "localweather";
        public static final String COLUMN_LOC_CODE = "loc_code";
        public static final String COLUMN_LOC_TYPE = "loc_type";
        public static final String COLUMN_REQUEST_TYPE = "request_type";
        public static final String COLUMN_JSON_DATA = "json_data";
        public static final String COLUMN_FETCH_TIME = "fetch_time";
    }

    /**
     * Entry for proximity alerts caching
     */
    public static abstract class ProximityAlertEntry implements BaseColumns {
        public static final String TABLE_NAME = "proximity_alerts";
        public static final String COLUMN_LOC_CODE = "loc_code";
        public static final String COLUMN_LOC_TYPE = "loc_type";
        public static final String COLUMN_JSON_DATA = "json_data";
        public static final String COLUMN_FETCH_TIME = "fetch_time";
    }

    /**
     * Entry for history weather caching
     */
    public static abstract class HistoryWeatherEntry implements BaseColumns {
        public static final String TABLE_NAME = "history_weather";
        public static final String COLUMN_LOC_CODE = "loc_code";
        public static final String COLUMN_LOC_TYPE = "loc_type";
        /**
         * This is an extra column beyond location code and type: unlike the other location-based
         * tables, history rows also record a month.
         */
        public static final String COLUMN_MONTH_TO_DATE_MONTH = "month_to_date_month";
        public static final String COLUMN_JSON_DATA = "json_data";
        public static final String COLUMN_FETCH_TIME = "fetch_time";
    }

    /**
     * Entry for news caching
     */
    public static abstract class NewsEntry implements BaseColumns {
        /**
         * Unlike the other tables here, this one has no location columns, so news rows hold only
         * the JSON payload and its fetch time.
         */
        public static final String TABLE_NAME = "news";
        public static final String COLUMN_JSON_DATA = "json_data";
        public static final String COLUMN_FETCH_TIME = "fetch_time";
    }

    /**
     * Entry for storing animator cached data.
     */
    public static abstract class AnimatorEntry implements BaseColumns {
        public static final String TABLE_NAME = "animator";
        public static final String COLUMN_LOC_CODE = "loc_code";
        public static final String COLUMN_LOC_TYPE = "loc_type";
        /**
         * Request options are stored alongside the location; this is the one column that sets this
         * table apart from the proximity alert table.
         */
        public static final String COLUMN_OPTIONS = "options";
        public static final String COLUMN_JSON_DATA = "json_data";
        public static final String COLUMN_FETCH_TIME = "fetch_time";
    }

}

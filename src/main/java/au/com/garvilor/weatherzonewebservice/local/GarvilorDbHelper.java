/*
 * Keeps a SQLite cache of fetched JSON responses in five tables, each row holding a fetch time and
 * the JSON text. Most tables also carry a location type and code, and some add a column of their
 * own: request type, month, or options. SQLiteOpenHelper calls onCreate to build the tables when
 * the database file is first created. It calls onUpgrade when the stored version is lower than
 * DB_VERSION, which drops all five tables and rebuilds them, so every cached row is lost.
 */
package au.com.garvilor.weatherzonewebservice.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens and maintains the local cache database holding the fetched JSON responses.
 */
public class GarvilorDbHelper extends SQLiteOpenHelper {


	public static final String DB_NAME = "garvilor_cache.db";
	/**
	 * Raising this value makes existing installs run onUpgrade on next open, which clears the
	 * whole cache.
	 */
	public static final int DB_VERSION = 6;


	/**
	 * Only this table has request_type, an integer column; the news table has no location columns
	 * at all.
	 */
	private static final String SQL_CREATE_LOCALWEATHER_TABLE =
		  "CREATE TABLE " + "localweather" + " (" +
		  "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
		  "fetch_time" + " INTEGER," +
		  "json_data" + " TEXT," +
		  "loc_type" + " TEXT," +
		  "loc_code" + " TEXT," +
		  "request_type" + " INTEGER" +
		  " )";

		  private static final String SQL_CREATE_PROXIMITYALERTS_TABLE =
		  "CREATE TABLE " + "proximity_alerts" + " (" +
		  "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
		  "fetch_time" + " INTEGER," +
		  "json_data" + " TEXT," +
		  "loc_type" + " TEXT," +
		  "loc_code" + " TEXT" +
		  " )";

		  private static final String SQL_CREATE_HISTORY_WEATHER_TABLE =
		  "CREATE TABLE " + "history_weather" + " (" +
		  "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
		  "fetch_time" + " INTEGER," +
		  "json_data" + " TEXT," +
		  "loc_type" + " TEXT," +
		  "loc_code" + " TEXT," +
		  "month_to_date_month" + " TEXT" + //month to date month
		  " )";

		  private static final String SQL_CREATE_NEWS_TABLE =
		  "CREATE TABLE " + "news" + " (" +
		  "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
		  "fetch_time" + " INTEGER," +
		  "json_data" + " TEXT" +
		  " )";

		  private static final String SQL_CREATE_ANIMATOR_TABLE =
		  "CREATE TABLE " + "animator" + " (" +
		  "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
		  "fetch_time" + " INTEGER," +
		  "json_data" + " TEXT," +
		  "loc_type" + " TEXT," +
		  "loc_code" + " TEXT," +
		  "options" + " TEXT" +
		  " )";

    public GarvilorDbHelper(Context context) {
        // Passing null as the cursor factory makes SQLite use its default cursor.
        super(context, DB_NAME, null, DB_VERSION);
    }



    @Override
    public void onCreate(SQLiteDatabase db) {
		 db.execSQL(SQL_CREATE_LOCALWEATHER_TABLE);
		 db.execSQL(SQL_CREATE_PROXIMITYALERTS_TABLE);
		 db.execSQL(SQL_CREATE_HISTORY_WEATHER_TABLE);
		 db.execSQL(SQL_CREATE_NEWS_TABLE);
		 db.execSQL(SQL_CREATE_ANIMATOR_TABLE);

    }

    //TO MODIFY THE DATABASE:
    // onCreate won't be called if old db exists. Either delete the old db
    // or change the db version
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS keeps the upgrade from failing when the older schema lacked one of these
        // tables.
        db.execSQL("DROP TABLE IF EXISTS " + "localweather");
        db.execSQL("DROP TABLE IF EXISTS " + "proximity_alerts");
        db.execSQL("DROP TABLE IF EXISTS " + "history_weather");
        db.execSQL("DROP TABLE IF EXISTS " + "news");
        db.execSQL("DROP TABLE IF EXISTS " + "animator");

        // The tables must be rebuilt here, because after the drops the database would have no
        // tables left.
        onCreate(db);
    }

}

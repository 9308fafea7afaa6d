package au.com.garvilor.android.weatherzonelib.services;

import android.app.SearchManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;

import au.com.garvilor.android.weatherzonelib.util.LogManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Database helper class for the locations database
 * 
 */
public class LocationsDatabaseHelper {
	private static final String TAG = "GarvilorLocationsDatabaseHelper"; 
	private static final String DATABASE_PREFIX = "locations"; 
	private static final String DATABASE_NAME = DATABASE_PREFIX + ".db";
	private static final int DATABASE_VERSION = 5;
	private static final String TABLE_NAME = "locations";

	private final LocationsDatabaseOpenHelper mDatabaseOpenHelper;
	//provides a mapping from the names of the columns that we return in our cursor 
	//to the names of the columns in the underlying data set.
	private static final HashMap mColumnMap = buildColumnMap();
	
	
	/**
	 * Constructor
	 * @param context The Context within which to work, used to create the DB
	 */
	public LocationsDatabaseHelper(Context context) {
		LogManager.d(3, TAG, "new LocationsDatabaseOpenHelper");
		mDatabaseOpenHelper = new LocationsDatabaseOpenHelper(context);
		try {
			mDatabaseOpenHelper.createDatabase(); 
		} catch (IOException e) {
			LogManager.e(TAG, "Unable to create database", e);
		}
	}
	
	/**
	 * Returns a Cursor over the location with the given row id
	 * @param rowId The row to retrieve
	 * @param columns The columns to include, if null then all are included
	 * @return Cursor positioned to matching location, or null if not found.
	 */
	public Cursor getLocation(String rowId, String[] columns) {
		String selection = "_id = ?";
        String[] selectionArgs = new String[] {rowId};
	        
        return query(selection, selectionArgs, columns, null);
	}
	
	public Cursor getLocationForCode(String locType, String locCode, String[] columns) {
		String selection = "type = ? AND code = ?";
        String[] selectionArgs = new String[] {locType, locCode};
	        
        return query(selection, selectionArgs, columns, null);
	}
	
	/**
	 * Return matching locations from the given lat and lon
	 * @param lat
	 * @param lon
	 * @param columns
	 * @return
	 */
	public Cursor getLocationFromCoords(String lat, String lon, String[] columns) {
		String selection = null;
		Double latDbl;
		Double lonDbl;
		
		try {
			latDbl = Double.valueOf(lat);
			lonDbl = Double.valueOf(lon);
		} catch (NumberFormatException nfe) {
			LogManager.e(TAG, "Could not parse lat and long", nfe);
			// Returns null rather than querying when either coordinate is not a number.
			return null;
		}
		
		// Bounding box of about ±0.04 in latitude and ±0.05 in longitude; e.g. lat -33.87 searches
		// -33.91 to -33.83. Bounds are exclusive.
		selection = "lat>? AND lat<? AND lon>? AND lon<?";
		
		String[] selectionArgs = new String[] {            				
				String.valueOf(latDbl - 0.04),
				String.valueOf(latDbl + 0.04),
				String.valueOf(lonDbl - 0.05),
				String.valueOf(lonDbl + 0.05)
        };
		
		return query(selection, selectionArgs, columns, null);
	}
	
	/**
	 * Returns a Cursor over all words that match the given query
	 * This is our default method, so we test to see if our query is
	 * an integer. If it is, then we assume we are searching for a 
	 * postcode. We search for locations starting with the whole query
	 * if it is anything else.
	 * @param query The query string to search for
	 * @param columns The columns to include, if null then all are included
	 * @return Cursor over all words that match, or null if none found.
	 */
	public Cursor getLocationMatches(String query, String[] columns) {
		//Remove LIKE wildcard characters from the query string before searching 
		String query2 = query.replace("%", "");
		String query3 = query2.replace("*", "");
		
		String selection = "name LIKE ?";
		String[] selectionArgs = null;
		
		Cursor cursor = null;
		
		// A query that is empty after stripping returns null without touching the database.
		if (query3.length() > 0) {
			// An all-digit query such as "2000" matches postcode exactly; anything else matches
			// names starting with the text.
			if (isInteger(query3)) {
				selection = "postcode=?";
				selectionArgs = new String[] {query3};
				
			} else {
				selectionArgs = new String[] {query3 + "%"};				
			}
			
			LogManager.d(3, TAG, "Query is: " + query3);
			cursor = query(selection, selectionArgs, columns, null);
			
		} else {
			LogManager.d(3, TAG, "Invalid query: " + query3);
		}
		
		return cursor;
	}
	
	/**
	 * Test if the given query string is an integer
	 * @param query
	 * @return true if the given query is an integer
	 */
	private boolean isInteger(String query) {
		boolean result = false;
		
		try {
			// Values outside the int range fail to parse and are searched as names.
			Integer.parseInt(query);
			result = true;
		} catch (NumberFormatException nfe) {
			// The query is not an integer
		}
		
		return result;
	}

	/**
	 * Performs a database query
	 * @param selection The selection clause
	 * @param selectionArgs Selection arguments for "?" components in the selection
	 * @param columns The columns to return, null will return all columns
	 * @return A Cursor over all rows matching the query
	 */
	private Cursor query(String selection, String[] selectionArgs, String[] columns, String sortOrder) {
		//The SQLiteBuilder provides a convenient wrapper for building the SQL query string.
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		//LocationsDatabaseHelper does not allow joins, so we can just specify the one table that we will query
		builder.setTables(TABLE_NAME);
		//We pass our mColumnMap for use in the query. This maps column names from the exposed column names to the names in the underlying database
		builder.setProjectionMap(mColumnMap);
		
		if (selectionArgs != null) {
			// Only the first selection argument is logged.
			LogManager.d(3, TAG, "selection is " + selection + " and selectionArgs is " + selectionArgs[0]);			
		}
		
		Cursor cursor = null;
		try {
			cursor = builder.query(mDatabaseOpenHelper.getReadableDatabase(),
				columns, 
				selection, 
				selectionArgs, 
				null, //groupBy is null because we want all of our query to be returned
				null, //having is null as it only applies when using groupBy
				sortOrder);
			
			/*
			 * The cursor returned from querying the database is an abstract cursor, 
			 * which is not ready for use by another thread unless we explicitly call 
			 * moveToFirst() or moveToNext().
			 */
			if (cursor == null) {
				return null;
			} else if (!cursor.moveToFirst()) {
				cursor.close();
				return null;
			}
			
			
		} catch (SQLiteException sqle) {
			// On a query error the cursor stays null and null is returned.
			LogManager.e(TAG, "Failed to run query on database", sqle);
		}

		return cursor;
	}
	
	/**
	 * Build a hash mapping columns names from public to internal
	 * The mColumnMap provides a mapping from the names of the columns that we return in our cursor 
	 * to the names of the columns in the underlying data set.
	 * @return a HashMap of the column name mappings
	 */
	private static HashMap buildColumnMap() {
		HashMap map = new HashMap();
		//These columns represent the columns we expose to the user
		map.put("type", "type");
		map.put("code", "code");
		map.put("name", "name");
		map.put("postcode", "postcode");
		map.put("state", "state");
		map.put("country_code", "country_code");
		map.put("country_name", "country_name");
		map.put("lat", "lat");
		map.put("lon", "lon");
		map.put("elevation", "elevation");
		map.put("district", "district");
		map.put(BaseColumns._ID, BaseColumns._ID);
		// Search suggestion columns are aliases of real columns so the search framework can read
		// them.
		map.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, BaseColumns._ID + " as " + 
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
		map.put(SearchManager.SUGGEST_COLUMN_SHORTCUT_ID, BaseColumns._ID + " as " + 
                SearchManager.SUGGEST_COLUMN_SHORTCUT_ID);
		map.put(SearchManager.SUGGEST_COLUMN_TEXT_1, "name" + " as " + SearchManager.SUGGEST_COLUMN_TEXT_1);
		// Suggestion line two joins state, postcode and country name with spaces, e.g. "NSW 2000
		// Australia".
		map.put(SearchManager.SUGGEST_COLUMN_TEXT_2, "state" + " || ' ' || " + "postcode" + " || ' ' || " + "country_name" + " as " +
                                                     SearchManager.SUGGEST_COLUMN_TEXT_2);
		return map;
	}

	/**
	 * This creates/opens the database.
	 * 
	 */
	static class LocationsDatabaseOpenHelper extends SQLiteOpenHelper {
		
		// Schema of the locations table; not executed, the database file is copied from assets
		private static final String TABLE_CREATE =
	            "CREATE TABLE locations (" +
	            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
	            "type TEXT, " +
	            "code TEXT, " +
	            "name TEXT, " +
	            "postcode TEXT, " +
	            "state TEXT, " +
	            "country_code TEXT, " +
	            "country_name TEXT, " +
	            "lat REAL, " +
	            "lon REAL, " +
	            "elevation INTEGER, " +
	            "searched_time LONG" +
	            ");";
		private final Context mHelperContext;
		private SQLiteDatabase mDatabase;

		LocationsDatabaseOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			LogManager.d(3, "GarvilorLocationsDatabaseHelper", "LocationsDatabaseOpenHelper opened");
			mHelperContext = context;
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			LogManager.d(3, "GarvilorLocationsDatabaseHelper", "onCreate()");
			mDatabase = db;
		}
		
		/**
		 * Ensures a usable database file: reads the version of an existing file, deletes it if
		 * older than DATABASE_VERSION, then copies from assets if none remains.
		 */
		public void createDatabase() throws IOException {
			LogManager.d(3, "GarvilorLocationsDatabaseHelper", "createDatabase()");
			boolean databaseExists = checkDatabase();
			int currentVersion = DATABASE_VERSION;
			int oldVersion = currentVersion;
			SQLiteDatabase db2;

			if (databaseExists) {
				LogManager.d(3, "GarvilorLocationsDatabaseHelper", "Database exists");
				db2 = SQLiteDatabase.openDatabase(mHelperContext.getDatabasePath(DATABASE_NAME).getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
				// The handle is closed before onUpgrade; onUpgrade here only deletes the file and
				// does not use it.
				oldVersion = db2.getVersion();
				db2.close();

				if (currentVersion > oldVersion) {
					onUpgrade(db2, oldVersion, currentVersion);
				}
			}
			// Checked again, as an upgrade deletes the old database
			if (!checkDatabase()) {
				//By calling this method we create an empty database with the name specified
				getReadableDatabase();
				close();

				// A copy failure is only logged; the constructor carries on and later queries may
				// fail.
				try {
					copyDatabase();
				} catch (IOException e) {
					LogManager.d(3, "GarvilorLocationsDatabaseHelper", "There was a problem copying the locations database from assets");
					LogManager.e(TAG, "Error copying locations database", e);
				}
				
				FileInputStream checkFile = null;
				try {
					checkFile = new FileInputStream(mHelperContext.getDatabasePath(DATABASE_NAME).getAbsolutePath());
				} catch (FileNotFoundException e) {
					LogManager.d(3, "GarvilorLocationsDatabaseHelper", "Database file does NOT exist in filesystem");
				}
			    
				if (checkFile != null) {
					LogManager.d(3, "GarvilorLocationsDatabaseHelper", "Database file input stream is not null (this is good)");
					checkFile.close();
				}
			}
		}
		
		/**
		 * True only if the file opens read-only as a SQLite database; the handle is always closed
		 * again.
		 */
		public boolean checkDatabase() {
		    SQLiteDatabase checkDB = null;
		    LogManager.d(3, "GarvilorLocationsDatabaseHelper", "checkDatabase()");

		    try {
		    	String myPath = mHelperContext.getDatabasePath(DATABASE_NAME).getAbsolutePath();
		    	checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		    } catch (SQLiteException e) {
		    	//Database does not yet exist
		    	LogManager.d(3, "GarvilorLocationsDatabaseHelper", "Database does not yet exist");
		    	LogManager.e(TAG, "Failed to open database", e);
		    }

		    if (checkDB != null){
		    	checkDB.close();
		    }
		 
		    return checkDB != null;
		}

		/**
		 * Copy the locations database from assets
		 * @throws IOException
		 */
		private void copyDatabase() throws IOException {
			LogManager.d(3, "GarvilorLocationsDatabaseHelper", "Copying database");
			AssetManager assets = mHelperContext.getAssets();
			String outFileName = mHelperContext.getDatabasePath(DATABASE_NAME).getAbsolutePath();
			LogManager.d(3, "GarvilorLocationsDatabaseHelper", "Database output file: " + outFileName);
			OutputStream myOutput = new FileOutputStream(outFileName);

			byte[] buffer = new byte[1024];
			int length;
			
			//Read all databases files if split
			//Database files in assets: locations1.db and locations2.db
			
			//for search in assets
			String[] assetNames = assets.list("");
	        Arrays.sort(assetNames);
			
	        int i=1;
			// Appends locations1.db then locations2.db in order into one file; stops at the first
			// missing part, so no parts means an empty output file.
			while (i<=2 && Arrays.binarySearch(assetNames,DATABASE_PREFIX+i+".db") >=0) {
				LogManager.d(3, "GarvilorLocationsDatabaseHelper", "Writing sub database file: " + DATABASE_PREFIX + i + ".db");

				// If a read or write fails, this stream and the output stream are left unclosed.
				InputStream myInput = assets.open(DATABASE_PREFIX + i + ".db");
				
				//transfer bytes from the inputFile to the output File
				while ((length = myInput.read(buffer))!=-1) {
					myOutput.write(buffer, 0, length);
				}
	            
				//Close the streams
				myInput.close();
				i++;
			}

			myOutput.flush();
			myOutput.close();
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			//The old database file is simply deleted; a fresh copy is then taken from assets
			LogManager.w(TAG, "Upgrading database from version " + oldVersion + 
					" to " + newVersion + ", which will destroy all old data", null);
			
			try {
				// Deleting lets createDatabase see no file and copy a fresh one from assets.
				mHelperContext.deleteDatabase(DATABASE_NAME);
			} catch (SQLiteException e) {
				LogManager.e(TAG, "Could not delete database.", e);
			}
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			LogManager.w(TAG, "Trying to downgrade locations database. Copying current locations database...");
			//Overwrite the database file with the copy from assets
			try {
				// A failed copy on downgrade throws Error and ends the app instead of leaving a
				// mismatched database.
				copyDatabase();
			} catch (IOException e) {
				throw new Error("Error upgrading database");			
			}
		}
	}
}

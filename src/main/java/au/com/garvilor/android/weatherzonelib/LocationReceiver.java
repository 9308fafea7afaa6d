package au.com.garvilor.android.weatherzonelib;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import au.com.garvilor.android.weatherzonelib.model.RecentLocation;
import au.com.garvilor.android.weatherzonelib.model.GarvilorLocation;
import au.com.garvilor.android.weatherzonelib.providers.CacheProvider;
import au.com.garvilor.android.weatherzonelib.util.LogManager;
import au.com.garvilor.android.weatherzonelib.util.Utils;
import au.com.garvilor.android.weatherzonelib.util.GarvilorKeys;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Broadcast handler for the location poller result. Resolves the fix to the nearest known
 * location, stores it as the current recent location, then asks one widget to refresh.
 */
public class LocationReceiver extends BroadcastReceiver {

	private static final String TAG = "GarvilorLocationReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		LogManager.d(Log.DEBUG, TAG, "LocationReceiver is firing");
		
		// Fetch the extras bundle and look for location extra.
		Bundle extras = intent.getExtras();
		// The extras bundle is dereferenced without a null check, so an intent with no extras
		// throws here.
		Location location = (Location) extras.get("com.commonsware.cwac.locpoll.EXTRA_LOCATION");
		String providerError = null;
		int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		
		// The poller's error extra is only looked at when no fresh fix came with the intent.
		if (location == null) {
			// A non-empty error switches to the last known location below. An empty or missing
			// error leaves location null, and nothing is stored or broadcast.
			providerError = intent.getStringExtra("com.commonsware.cwac.locpoll.EXTRA_ERROR");
		}

		// Check that we received location information.
		if (!TextUtils.isEmpty(providerError)) {
			// There was an error, so use the last known location.
			location = (Location) intent.getExtras().get("com.commonsware.cwac.locpoll.EXTRA_LASTKNOWN");
		}

		// If we have a valid location, update the recent locations.
		if (location != null) {
			// Attempt to cache the location information and fetch updates.
			LogManager.d(Log.DEBUG, TAG, "Received location from location poller: " +
					location.getLatitude() + ", " + location.getLongitude());
			
			// Convert to a garvilor location
			GarvilorLocation nearestLocation = getNearestLocation(context, location.getLatitude(), location.getLongitude()); 
			// The lookup returns null when the provider gives no cursor or no rows. The recent
			// location is then left untouched, but the widget is still told to update.
			if(nearestLocation != null)
			{
				String locationType = nearestLocation.getType(); 
				String locationCode = nearestLocation.getCode();
				
				// Dev logging
				LogManager.d(Log.DEBUG, TAG,"Nearest location: " + nearestLocation.getName() + ": " + locationType + ", " + locationCode);
				
				// The third argument marks this entry as the current-location entry, as opposed to
				// a saved favourite.
				RecentLocation recentLocation = new RecentLocation(locationType, locationCode, true);
				CacheProvider.getInstance().updateRecentLocation(context, recentLocation);
			}
			
			// Also tell the specified widget that it can update with the newly fetched location
			if(appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
			{
				Intent widgetUpdateIntent = new Intent();
				widgetUpdateIntent.setAction(GarvilorKeys.getActionUpdateData(context));
				widgetUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				// False stops the widget from starting another location fetch, because the fix has
				// just been fetched.
				widgetUpdateIntent.putExtra("au.com.garvilor.android.weatherzonelib.fetch_new_current_location", false);
				LogManager.d(Log.DEBUG, TAG,"Sending broadcast to update widget " + appWidgetId + " with newly fetched location");
				context.sendBroadcast(widgetUpdateIntent);
			}
			else
			{
				// Without a widget id no broadcast is sent at all, so no widget refreshes from
				// this fix.
				LogManager.d(Log.DEBUG, TAG,"No sending a broadcast to update all widgets - there should be an appwidgetid specified");
			}
		}
	}


	/**
	 * Fetches the nearest location to the specified longitude and latitude from the locations database.
	 * 
	 * @param context
	 * @param lat
	 * @param lon
	 * @return garvilor location
	 */
	protected GarvilorLocation getNearestLocation(Context context, double lat, double lon)
	{
		GarvilorLocation location = null;
		ArrayList<GarvilorLocation> locations = new ArrayList<GarvilorLocation>();
		
		// There is no coordinates/proximity column so you will have to calculate the distance between each "node" and take the closest


		String where = null;
		String[] whereArgs = null;
		
		// The "coords" path receives the latitude and longitude as selection arguments with a null
		// selection, so the provider decides which candidate rows come back.
		Uri uri = Uri.withAppendedPath(Utils.getLocationProviderUri(context), "coords");
										            														  
	    whereArgs = new String[]{String.valueOf(lat),String.valueOf(lon)};
	    
	    
	    Cursor c = context.getContentResolver().query(uri,
	    		null, 
	    		where, 
	            whereArgs, 
	            null);

		if (c != null) 
		{
			// Retrieve specific columns
			if (c.moveToFirst() == true) 
			{
				do
				{
					// Create the garvilor location object
					GarvilorLocation tempLocation = new GarvilorLocation();
					
					tempLocation.setCode(c.getString(c.getColumnIndex("code")));
					tempLocation.setType(c.getString(c.getColumnIndex("type")));
					tempLocation.setCountryCode(c.getString(c.getColumnIndex("country_code")));
					tempLocation.setCountryName(c.getString(c.getColumnIndex("country_name")));
					tempLocation.setElevation(c.getInt(c.getColumnIndex("elevation")));
					// Coordinates are read as floats, which loses some precision before the
					// distance is computed.
					tempLocation.setLat(c.getFloat(c.getColumnIndex("lat")));
					tempLocation.setLon(c.getFloat(c.getColumnIndex("lon")));
					tempLocation.setName(c.getString(c.getColumnIndex("name")));
					tempLocation.setPostcode(c.getString(c.getColumnIndex("postcode")));
					tempLocation.setState(c.getString(c.getColumnIndex("state")));
					
					// Calculate the distance between the current results and the location of interest
					float[] result = new float[1];
					// The result is in metres from this row to the fix. Only element 0 is
					// requested because the bearings are not needed.
					Location.distanceBetween(tempLocation.getLat(), tempLocation.getLon(), lat, lon, result );
						
					tempLocation.setDistanceFromCurrent(result[0]);
					
					// Add the item to the list of potentials
					locations.add(tempLocation);
					
				}while(c.moveToNext());
				
			}
		
			// Close the cursor
        	c.close();
			
		}
		
		// An empty candidate list leaves the result null.
		if(locations != null && locations.size() > 0)
		{
			// Sort in ascending order by distance. The first item is the nearest location.
			Collections.sort(locations, new GarvilorLocation.NearestToCurrentLocation());
			// After the ascending sort by distance, index 0 is the closest. Ties keep provider
			// order, because Collections.sort is stable.
			location = locations.get(0);
		}
		
		
		return location;
	}
}

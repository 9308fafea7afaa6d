/*
 * Stores the newest device position as the app's last location. It handles an explicit Location
 * sent by startActionModifyLocation and also a fused-provider LocationResult carried by the same
 * action. IntentService runs onHandleIntent on a worker thread, one intent at a time. Only
 * latitude and longitude are passed on, turned into the web-service Location model through Gson
 * before LocationPreferences stores them.
 */
package au.com.garvilor.android.weatherzonefreeapp.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import au.com.garvilor.android.weatherzonefreeapp.prefs.LocationPreferences;

import com.google.android.gms.location.LocationResult;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Receives the background fixes that RegisterLocationUpdateService registers (a fused
 * LocationResult, or an explicit location) and stores the newest as the app's current location.
 */
public class ModifyLocationIntentService extends IntentService {
    /**
     * onHandleIntent ignores intents with any other action, so the intents that deliver fused
     * results must carry this action too or their fixes are dropped.
     */
    private static final String ACTION_MODIFY_LOCATION = "au.com.garvilor.android.v5.services.action.modify_location";
    private static final String EXTRA_LOCATION = "au.com.garvilor.android.v5.services.extras.location";

    public ModifyLocationIntentService() {
        super("ModifyLocationIntentService");
    }

    /**
     * Sends one known fix to the service as a Parcelable extra.
     */
    public static void startActionModifyLocation(Context context, Location location) {
        Intent intent = new Intent(context, ModifyLocationIntentService.class);
        intent.setAction(ACTION_MODIFY_LOCATION);
        intent.putExtra(EXTRA_LOCATION, location);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && ACTION_MODIFY_LOCATION.equals(intent.getAction())) {
            Location location;
            // A LocationResult is checked first, and getLastLocation gives its newest fix; the
            // explicit extra is read only when there is no result.
            if (LocationResult.hasResult(intent)) {
                LocationResult result = LocationResult.extractResult(intent);
                location = result != null ? result.getLastLocation() : null;
            } else {
                location = intent.getParcelableExtra(EXTRA_LOCATION);
            }
            // Nothing is written, so the last stored position stays in place.
            if (location == null) {
                Log.w("ModifyLocation", "Null location");
                return;
            }
            // The store keeps the location in its Gson form; only the position is known here.
            JsonObject position = new JsonObject();
            // Gson maps these property names onto model fields of the same name; every other field
            // keeps its default.
            position.addProperty("latitude", location.getLatitude());
            position.addProperty("longitude", location.getLongitude());
            LocationPreferences.setLastLocationLatLon(this, new Gson().fromJson(position, au.com.garvilor.weatherzonewebservice.model.Location.class));
        }
    }
}

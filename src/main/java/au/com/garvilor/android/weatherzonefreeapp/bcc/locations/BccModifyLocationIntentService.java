/*
 * Stores a new device position in the API settings and tells the weather API when it differs from
 * the stored one. Work arrives by two routes. One is the fused location provider's PendingIntent,
 * whose intent carries a LocationResult. The other is startWithLocation, which puts a Location in
 * an extra. onHandleIntent picks the source and applyLocation compares and saves the coordinates.
 */
package au.com.garvilor.android.weatherzonefreeapp.bcc.locations;

import bccapi.LanguageSettings;
import bccapi.WeatherApi;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.LocationResult;

public class BccModifyLocationIntentService extends IntentService {
    private static final String ACTION_MODIFY_LOCATION = "au.com.garvilor.android.v5.services.action.modify_location";

    private static final String EXTRA_LOCATION = "au.com.garvilor.android.v5.services.extras.location";

    public BccModifyLocationIntentService() {
        super("ModifyLocationIntentService");
    }

    public static void startWithLocation(Context context, Location location) {
        Intent intent = new Intent(context, BccModifyLocationIntentService.class);
        intent.setAction(ACTION_MODIFY_LOCATION);
        intent.putExtra(EXTRA_LOCATION, location);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_MODIFY_LOCATION.equals(action)) {
                // A provider result takes precedence over the extra, and only its most recent
                // location is applied.
                if (LocationResult.hasResult(intent)) {
                    final LocationResult locationResult = LocationResult.extractResult(intent);
                    if (locationResult != null) {
                        applyLocation(locationResult.getLastLocation());
                    }
                } else {
                    // If the extra is absent, null reaches applyLocation, which logs a warning and
                    // returns.
                    Location extraLocation = (Location) intent.getParcelableExtra(EXTRA_LOCATION);
                    new StringBuilder().append("updating from explicit location: ").append(extraLocation);
                    applyLocation(extraLocation);
                }
            }
        }
    }

    private void applyLocation(Location location) {
        if (location == null) {
            Log.w("ModifyLocation", "Null location");
            return;
        }

        LanguageSettings apiSettings = LanguageSettings.getInstance();

        double location1[] = new double[]{location.getLatitude(), location.getLongitude()};
        double location2[] = new double[]{apiSettings.getLatitude(), apiSettings.getLongitude()};
        // Exact double comparison: any difference in either coordinate counts as a change. For
        // example, stored (-33.86, 151.20) against new (-33.86, 151.21) differs in longitude and
        // triggers a send.
        boolean changed = location1[0] != location2[0] || location1[1] != location2[1];
        // The position is saved even when unchanged, but sendLocation runs only on a change, so
        // repeated identical fixes cause no server call.
        apiSettings.setLocation(location1[0], location1[1]);

        if (changed) {
            WeatherApi.getInstance().sendLocation(location1[0], location1[1]);
        }
    }
}

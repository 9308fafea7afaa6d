package au.com.garvilor.android.weatherzonefreeapp;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import au.com.garvilor.android.weatherzonelib.model.GarvilorLocation;
import au.com.garvilor.android.weatherzonelib.model.RecentLocation;
import au.com.garvilor.android.weatherzonelib.providers.CacheProvider;

/**
 * Target of the LocationPoller fix that NotificationService asks for (extras appWidgetId -100 and
 * notificationId 1 persistent, 2 morning, 3 evening): stores the nearest known location as the
 * current location and has the notification rebuilt for it, without asking for another fix.
 */
public class LocationReceiver extends au.com.garvilor.android.weatherzonelib.LocationReceiver {
    private static final String NOTIFICATION_SERVICE = "au.com.garvilor.android.weatherzonefreeapp.services.NotificationService";
    private static final String[] NOTIFICATION_ACTIONS = {null,
            "au.com.garvilor.android.weatherzonefreeapp.notifications.update.persistent",
            "au.com.garvilor.android.weatherzonefreeapp.notifications.update.morning",
            "au.com.garvilor.android.weatherzonefreeapp.notifications.update.evening"};

    @Override
    public void onReceive(Context context, Intent intent) {
        Location location = intent.getParcelableExtra("com.commonsware.cwac.locpoll.EXTRA_LOCATION");
        if (location == null) {
            location = intent.getParcelableExtra("com.commonsware.cwac.locpoll.EXTRA_LASTKNOWN");
        }
        if (location != null) {
            GarvilorLocation nearest = getNearestLocation(context, location.getLatitude(), location.getLongitude());
            if (nearest != null) {
                CacheProvider.getInstance().updateRecentLocation(context,
                        new RecentLocation(nearest.getType(), nearest.getCode(), true));
            }
        }
        int notificationId = intent.getIntExtra("notificationId", 0);
        if (notificationId > 0 && notificationId < NOTIFICATION_ACTIONS.length) {
            Intent update = new Intent().setClassName(context, NOTIFICATION_SERVICE);
            update.setAction(NOTIFICATION_ACTIONS[notificationId]);
            update.putExtra("au.com.garvilor.android.weatherzonelib.fetch_new_current_location", false);
            context.startService(update);
        }
    }
}

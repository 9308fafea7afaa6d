/*
 * Registers or removes background location updates with the fused location provider through Google
 * Play services. updateForSettings reads the LanguageSettings flag and calls startIfEnabled or
 * stopIfDisabled, which start this service with a register or a remove action. onCreate builds the
 * request and client, and onStartCommand or onHandleWork records the action and connects.
 * onConnected then dispatches on that recorded action. The register, remove and connection-failure
 * paths stop the service afterwards, and updates are delivered through a PendingIntent to
 * BccModifyLocationIntentService.
 */
package au.com.garvilor.android.weatherzonefreeapp.bcc.locations;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import bccapi.LanguageSettings;

import utils.NetworkUtils;

import notification.NotificationHelper;

import intents.PendingIntentFlags;

public class BccRegisterLocationUpdateService extends JobIntentService
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String ACTION_REGISTER_LOCATION_UPDATES = "au.com.garvilor.android.v5.services.action.start_background_updates";
    private static final String ACTION_REMOVE_LOCATION_UPDATES = "au.com.garvilor.android.v5.services.action.stop_background_updates";
    private static final String ACTION_MODIFY_LOCATION = "au.com.garvilor.android.v5.services.action.modify_location";

    private LocationRequest locationRequest;
    private GoogleApiClient apiClient;
    /**
     * Set on each start and read in onConnected, because the connection completes only after the
     * start call has returned; a later start replaces it.
     */
    private String currentAction;

    public BccRegisterLocationUpdateService() {
    }

    /**
     * Connects to google play services
     */
    private void connectClient() {
        // Relies on buildClient having run in onCreate; while apiClient is null nothing connects
        // and onConnected never fires.
        if (apiClient != null) {
            apiClient.connect();
        }
    }

    /**
     * Sets up the google play services builder
     */
    private void buildClient() {
        // Built once per service instance, with both callback interfaces pointing back to this
        // service.
        if (apiClient == null) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API);

            apiClient = builder.build();
        }
    }

    /**
     * Configures how the location services will behave while requesting location results.
     */
    private void configureLocationRequest() {
        locationRequest = new LocationRequest();

        //set how frequently we wish to receive location updates
        locationRequest.setInterval(5 * 60 * 1000); // 5 mins in milis
        //maximum frequency that can handle location changes.
        locationRequest.setFastestInterval(10 * 1000); // 10 secs

        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        //dont send the update if the position has not changed by more than
        locationRequest.setSmallestDisplacement(500); //meters
    }

    private void disconnectClient() {
        // Disconnects only when connected or connecting, so onDestroy after a failed connection
        // makes no call.
        if (apiClient != null && (apiClient.isConnected() || apiClient.isConnecting())) {
            apiClient.disconnect();
        }
    }

    private void shutdownService() {
        stopSelf();
    }

    /**
     * The intent that is to be linked to receiving the updates for the location.
     *
     * @return Pending intent
     */
    private PendingIntent buildPendingIntent() {
        Intent intent = new Intent(this, BccModifyLocationIntentService.class);
        intent.setAction(ACTION_MODIFY_LOCATION);

        // Same target class, action and request code 0 each time, so the PendingIntent built in
        // removeLocationUpdates matches the one registered. The action string equals the one
        // BccModifyLocationIntentService requires in onHandleIntent.
        final PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntentFlags.forPlatform(PendingIntent.FLAG_UPDATE_CURRENT));

        return pendingIntent;
    }

    /**
     * Requests that the service start listening to location updates if location updates are enabled.
     */
    public static void startIfEnabled(Context context) {
        if (LanguageSettings.getInstance().isLocationUpdatesEnabled()) {
            Intent intent = new Intent(context, BccRegisterLocationUpdateService.class);
            intent.setAction(ACTION_REGISTER_LOCATION_UPDATES);

            // On API 26 to 33 a foreground start is used, which obliges the service to call
            // startForeground; showForegroundNotification covers exactly the same range.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < 34) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }
    }

    private void showForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < 34) {
            final String channelId = "background_channel";
            final NotificationChannel channel = NotificationHelper.createChannel(channelId, "Starting location updates", NotificationManager.IMPORTANCE_LOW);

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);

            // Empty, silent notification that keeps the service in the foreground
            final NotificationCompat.Builder compat = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(2131231955)
                    .setContentTitle("")
                    .setContentText("")
                    .setSound(null)
                    .setPriority(0);

            // This startForeground call is what meets the foreground-start requirement placed by
            // startIfEnabled and stopIfDisabled.
            startForeground(5318008, compat.build());
        }
    }

    /**
     * Requests that the location services start listening to location changes
     */
    private void requestLocationUpdates() {
        // Without network connectivity no request is made, but the service still stops.
        if (NetworkUtils.isConnected(getApplicationContext())) {
            final FusedLocationProviderApi locationProvider = LocationServices.FusedLocationApi;
            final PendingResult<Status> result = locationProvider.requestLocationUpdates(apiClient, locationRequest, buildPendingIntent());

            // Pushes the last known fix at once, so the settings do not wait for the first
            // periodic update.
            Location lastLocation = locationProvider.getLastLocation(apiClient);
            if (lastLocation != null) {
                BccModifyLocationIntentService.startWithLocation(this, lastLocation);
            }

            new StringBuilder().append("result: ").append(result.toString());
        }

        // Updates are delivered to the PendingIntent, so this service need not keep running after
        // registering.
        shutdownService();
    }

    public static void updateForSettings(Context context) {
        if (!LanguageSettings.getInstance().isLocationUpdatesEnabled()) {
            stopIfDisabled(context);
        } else {
            startIfEnabled(context);
        }
    }

    /**
     * Requests that the service stop listening to location updates if location updates are disabled.
     */
    public static void stopIfDisabled(Context context) {
        if (!LanguageSettings.getInstance().isLocationUpdatesEnabled()) {
            Intent intent = new Intent(context, BccRegisterLocationUpdateService.class);
            intent.setAction(ACTION_REMOVE_LOCATION_UPDATES);

            // Exceptions from starting the service are printed and swallowed here, while
            // startIfEnabled lets them propagate.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < 34) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests that the location services stop listening to location changes.
     */
    private void removeLocationUpdates() {
        // Removal uses a PendingIntent equal to the one registered in requestLocationUpdates.
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, buildPendingIntent());

        shutdownService();
    }

    @Override
    public void onHandleWork(Intent intent) {
        if (intent != null) {
            this.currentAction = intent.getAction();

            new StringBuilder().append("currentAction: ").append(this.currentAction);

            connectClient();
        }

        // Runs even for a null intent, so the foreground notification is shown on every call.
        showForegroundNotification();
    }

    /**
     * We are not binding this service and leave this method unimplemented.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Any other recorded action does nothing here and does not stop the service.
        if (ACTION_REGISTER_LOCATION_UPDATES.equals(currentAction)) {
            requestLocationUpdates();
        } else if (ACTION_REMOVE_LOCATION_UPDATES.equals(currentAction)) {
            removeLocationUpdates();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.e("LocationUpdates", "Error connecting to google play services: " + result.getErrorMessage());

        shutdownService();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.e("LocationUpdates", "Google APIs connection suspended");

        shutdownService();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The notification comes first so startForeground is called as soon as the service is
        // created after a foreground start.
        showForegroundNotification();

        configureLocationRequest();
        buildClient();
    }

    @Override
    public void onDestroy() {
        disconnectClient();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            this.currentAction = intent.getAction();

            new StringBuilder().append("currentAction: ").append(this.currentAction);

            connectClient();
        }
        // START_NOT_STICKY: the service is not recreated if the system kills it.
        return START_NOT_STICKY;
    }
}

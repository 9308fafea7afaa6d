/*
 * Registers or removes fused location updates that are delivered through a PendingIntent to
 * ModifyLocationIntentService, so updates keep arriving after this service stops. The static
 * helpers check LocationPreferences and start the service with a start or stop action.
 * onStartCommand or onHandleWork stores that action in currentAction and connects the
 * GoogleApiClient, and onConnected acts on it once the connection completes. onCreate must build
 * the request and client before any connect call. On API 26 and above, onCreate also promotes the
 * service to the foreground. The start, stop, suspension and failure paths each end in endService,
 * which calls stopSelf.
 */
package au.com.garvilor.android.weatherzonefreeapp.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import android.util.Log;

import au.com.garvilor.android.weatherzonefreeapp.prefs.LocationPreferences;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class RegisterLocationUpdateService extends JobIntentService implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "LocationUpdates";
    /**
     * This request code, together with the fixed component and action in getUpdatePendingIntent,
     * makes registration and removal use matching PendingIntents, so removal finds the earlier
     * registration.
     */
    private static final int REQUEST_MODIFY_LOCATION = 0;
    public static final String ACTION_STARTSTOP_BACKGROUND_UPDATES = "au.com.garvilor.android.v5.services.action.startstop_background_updates";
    public static final String ACTION_START_BACKGROUND_UPDATES = "au.com.garvilor.android.v5.services.action.start_background_updates";
    public static final String ACTION_STOP_BACKGROUND_UPDATES = "au.com.garvilor.android.v5.services.action.stop_background_updates";
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * This single shared field is written by each delivered intent and read later in onConnected
     * and endService, so the most recently delivered action wins.
     */
    private String currentAction;

    /**
     * Begins execution of an intent to start background updates
     */
    public static void startBackgroundUpdates(Context context) {
        // When the preference does not require current location, nothing is started.
        if (LocationPreferences.isCurrentLocationRequired(context)) {
            Intent registerLocationUpdateIntent = new Intent(context, RegisterLocationUpdateService.class);
            registerLocationUpdateIntent.setAction(ACTION_START_BACKGROUND_UPDATES);
            // startForegroundService obliges the service to call startForeground, which onCreate
            // does. Any exception from starting is printed and swallowed, so the caller gets no
            // signal.
            if (Build.VERSION.SDK_INT >= 26) {
                Log.w("TAG", "Starting updates");
                try {
                    context.startForegroundService(registerLocationUpdateIntent);
                } catch (Exception e) {
                    e.printStackTrace();

                }
            } else {
                context.startService(registerLocationUpdateIntent);
            }
        }
    }

    /**
     * Executes an intent to stop background updates
     */
    public static void stopBackgroundUpdates(Context context) {
        // This mirrors startBackgroundUpdates: it acts only when the preference no longer requires
        // current location.
        if (!LocationPreferences.isCurrentLocationRequired(context)) {
            Intent registerLocationUpdateIntent = new Intent(context, RegisterLocationUpdateService.class);
            registerLocationUpdateIntent.setAction(ACTION_STOP_BACKGROUND_UPDATES);
            try {
                if (Build.VERSION.SDK_INT >= 26) {
                    context.startForegroundService(registerLocationUpdateIntent);
                } else {
                    context.startService(registerLocationUpdateIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void startOrStopBackgroundUpdates(Context context) {
        try{
            // Each branch's callee checks the same preference again before doing anything.
            if(!LocationPreferences.isCurrentLocationRequired(context)){
                stopBackgroundUpdates(context);
            }else {
                startBackgroundUpdates(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        // This branch is needed because on API 26 and above the service was started through
        // startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "background_channel";
            String channelName = "Starting location updates";
            int importance = NotificationManager.IMPORTANCE_LOW;

            NotificationChannel mChannel = new NotificationChannel(
                    CHANNEL_ID, channelName, importance);

            // Adds the channel to the NotificationManager.
            NotificationManager notificationManager =
                    ((NotificationManager)
                            getSystemService(NOTIFICATION_SERVICE));

            notificationManager.createNotificationChannel(mChannel);
            // The notification has an empty title and text, no sound and no default effects. It is
            // posted under id 1 on the low-importance channel.
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle("")
                    .setContentText("")
                    .setSound(null)
                    .setDefaults(0)
                    .build();

            startForeground(1, notification);
        }

        // The client is built only once. A request must exist before onConnected can register
        // updates.
        createLocationRequest();
        createGoogleApiClient();
    }

    @Override
    public IBinder onBind(Intent intent) {
        //no binder
        return null;
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        // A null intent leaves any earlier currentAction in place.
        if (intent != null) {
            currentAction = intent.getAction();
            Log.d(TAG, "currentAction: " + currentAction);
        }
        // connect is asynchronous. Its outcome arrives later through onConnected,
        // onConnectionSuspended or onConnectionFailed.
        connectGoogleApiClient();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d(TAG, "onStartCommand()");

        if (intent != null) {
            currentAction = intent.getAction();
            Log.d(TAG, "currentAction: " + currentAction);
        }

        connectGoogleApiClient();

        // After the process is killed, the system does not restart the service with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        disconnectGoogleApiClient();
        super.onDestroy();
    }

    private void createGoogleApiClient() {
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    private void connectGoogleApiClient() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    private void disconnectGoogleApiClient() {
        // Disconnecting applies only to a client that is connected or still connecting.
        if (mGoogleApiClient != null && (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting())) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        try {
            // Calling equals on the constant tolerates a null currentAction. Any other action,
            // including null, does nothing here.
            if (ACTION_START_BACKGROUND_UPDATES.equals(currentAction)) {
                startLocationUpdates(); // register location updates
            } else if (ACTION_STOP_BACKGROUND_UPDATES.equals(currentAction)) {
                stopLocationUpdates(); // unregister location updates

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startLocationUpdates() {
        Log.d(TAG, "startLocationUpdates");

        // Both coarse and fine permission must be granted. If either is missing, nothing is
        // registered, but endService still runs.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                &&
                ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
            PendingResult<Status> result = LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, getUpdatePendingIntent());
            // The last known location, when one exists, is passed to ModifyLocationIntentService
            // right away rather than waiting for the first update.
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (lastLocation != null) {
                ModifyLocationIntentService.startActionModifyLocation(this, lastLocation);
            }
            Log.d(TAG, "result: " + result.toString());
        }
        // Because currentAction is the start action, endService leaves the new registration in
        // place.
        endService();
    }

    /**
     * Each call builds an equal intent with the same request code. FLAG_UPDATE_CURRENT therefore
     * yields the same PendingIntent, and FLAG_MUTABLE lets the location result be filled in when
     * it fires.
     */
    private PendingIntent getUpdatePendingIntent() {
        Intent intent = new Intent(this, ModifyLocationIntentService.class);
        intent.setAction("au.com.garvilor.android.v5.services.action.modify_location");
        return PendingIntent.getService(this, REQUEST_MODIFY_LOCATION,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // Updates are preferred every 60000 ms but accepted as often as every 30000 ms.
        mLocationRequest.setInterval(60 * 1000); // Preferred update interval: one minute
        mLocationRequest.setFastestInterval(30 * 1000); // Fastest accepted update interval: 30 seconds
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // An update is delivered only after the device moves at least 50 metres.
        mLocationRequest.setSmallestDisplacement(50.0f);
    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    private void stopLocationUpdates() {
        Log.d(TAG, "stopLocationUpdates");
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, getUpdatePendingIntent());
        endService();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspended connection gives up and ends the service instead of waiting to reconnect.
        Log.e(TAG, "Google APIs connection suspended");
        endService();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e(TAG, "Error connecting to google play services: " + connectionResult.getErrorMessage());
        endService();
    }

    private void endService() {
        // Updates are removed only when the client is connected and the action is not start. This
        // covers stop, null and any other action, while a fresh start registration survives.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()
                && !ACTION_START_BACKGROUND_UPDATES.equals(currentAction)) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, getUpdatePendingIntent());
        }
        stopSelf();
    }
}

package au.com.melmeren.point.net.engine;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import au.com.melmeren.point.ApplicationNotificationListener;
import au.com.melmeren.point.ServiceStatusListener;
import au.com.melmeren.point.model.TriggerEvent;

import java.util.ArrayList;
import java.util.Map;

import kotlin.ReplaceWith;

/**
 * The <code>ServiceManager</code> class is the engine that peers with the bdlibrary to manage
 * the BluedotPointSDK service.
 */
public final class ServiceManager {

    /**
     * Public facade over the worker: every call is passed on to serviceManagerWorker, and this
     * class holds no state of its own beyond the preferences helper.
     */
    private static final String TAG = ServiceManager.class.getSimpleName();

    private final n0 serviceManagerWorker;
    /**
     * Set only when a context is given, so it stays null for the test instance.
     */
    private q0 preferencesHelper;

    private static ServiceManager instance;

    private ServiceManager(final Context applicationContext) {
        // The application context is taken from the given context, so passing an Activity does not
        // keep that Activity alive inside the singleton.
        if (applicationContext != null) {
            preferencesHelper = q0.c.a(applicationContext
                    .getApplicationContext());
        }
        this.serviceManagerWorker = n0.a(applicationContext);
    }

    /**
     * Retrieves the ServiceManager object.
     *
     * @param applicationContext The Android application context
     * @return ServiceManager representing an BlueDot Point service manager
     */
    public static ServiceManager getInstance(final Context applicationContext) {
        // Only the first call builds the instance. Contexts passed in later calls are ignored, and
        // whichever of getInstance and getTestInstance runs first decides which instance every
        // later caller shares.
        if (instance == null) {
            instance = new ServiceManager(applicationContext);
        }
        return instance;
    }

    /**
     * Retrieves a test ServiceManager
     *
     * @return ServiceManager Instance for the test ServiceManager
     */
    static ServiceManager getTestInstance() {
        // Builds the shared instance without a context, so the preferences helper is never set on
        // it.
        if (instance == null) {
            instance = new ServiceManager(null /*applicationContext*/);
        }
        return instance;
    }

    /**
     * Initializes usage of blue-dot engine with your app specific project id
     *
     * @param projectId      app specific project id generated from developer portal
     * @param resultReceiver ResultReceiver to receive service status notifications
     */
    public void initialize(String projectId,
                           InitializationResultListener resultReceiver) {
        serviceManagerWorker.a(projectId, resultReceiver);
    }

    /**
     * Initializes usage of blue-dot engine with your app specific project id
     * If the user decides to opt out or stop data processing operation in the future then you can
     * call the reset method on this sdk to delete all the data that bluedot engine has so far
     * collected and generated.
     *
     * @param projectId      app specific project id generated from developer portal
     * @param installRef     installRef specified by the developer, used to identify device in the developer console
     * @param resultReceiver ResultReceiver to receive service status notifications
     */
    public void initialize(String projectId,
                           String installRef,
                           InitializationResultListener resultReceiver) {
        // The install ref goes to the preferences helper before initialization starts. This needs
        // an instance built with a context, because the helper is null otherwise.
        preferencesHelper.e(installRef);
        this.initialize(projectId, resultReceiver);
    }

    /**
     * <p>Authenticates your request to access Blue Dot service</p>
     * To use the service, you must have a valid project id. This is unique to your application and will be checked to make sure it is the correct one.
     *
     * @param projectID       the project id.
     * @param statusListener Listener to notify the application with status of Bluedot service
     * @param overrideCache   Set to true if you want to ignore any previous project id you have
     *                        previously authenticated with and perform a new authentication request using this project ID, else set to false
     * @param installRef      an optional id you can supply to identify the installation in your own
     *                        database.
     * @Deprecated This method was deprecated since v15.3.0. Please refer to the migration guidelines.
     */
    @kotlin.Deprecated(message = "This method was deprecated since v15.3.0. Please refer to the migration guidelines.", replaceWith = @ReplaceWith(expression = "initialize(projectId, errorListener, resultReceiver)", imports = "au.com.melmeren.point.net.engine"))
    public void sendAuthenticationRequest(
            String projectID,
            ServiceStatusListener statusListener,
            boolean overrideCache,
            String installRef
    ) {
        // Only this four-argument overload lets a SecurityException reach the caller; the shorter
        // overloads below catch it and ignore it.
        serviceManagerWorker.a(projectID, statusListener, overrideCache, installRef);
    }

    /**
     * <p>Authenticates your request to access Blue Dot service</p>
     * To use the service, you must have a valid project id. This is unique to your application and will be checked to make sure it is the correct one.
     *
     * @param projectID       the project id.
     * @param statusListener Listener to notify the application with status of Bluedot service
     * @param overrideCache   Set to true if you want to ignore any previous project id you have
     *                        previously authenticated with and perform a new authentication request using this project ID, else set to false
     * @Deprecated This method was deprecated since v15.3.0. Please refer to the migration guidelines.
     */
    @kotlin.Deprecated(message = "This method was deprecated since v15.3.0. Please refer to the migration guidelines.", replaceWith = @ReplaceWith(expression = "initialize(projectId, errorListener, resultReceiver)", imports = "au.com.melmeren.point.net.engine"))
    public void sendAuthenticationRequest(
            String projectID,
            ServiceStatusListener statusListener,
            boolean overrideCache
    ) {
        try{
            // Passes a null install ref, and any SecurityException is ignored, so the caller gets
            // no sign of that failure.
            sendAuthenticationRequest(projectID, statusListener, overrideCache, null);
        } catch (SecurityException ex) {
            //ignore
        }
    }

    /**
     * <p>Authenticates your request to access Blue Dot service</p>
     * To use the service, you must have a valid project id. This is unique to your application and will be checked to make sure it is the correct one.
     *
     * @param projectID       the project id.
     * @param statusListener Listener to notify the application with status of Bluedot service
     * @param installRef      an optional id you can supply to identify the installation in your own
     *                        database.
     * @Deprecated This method was deprecated since v15.3.0. Please refer to the migration guidelines.
     */
    @kotlin.Deprecated(message = "This method was deprecated since v15.3.0. Please refer to the migration guidelines.", replaceWith = @ReplaceWith(expression = "initialize(projectId, errorListener, resultReceiver)", imports = "au.com.melmeren.point.net.engine"))
    public void sendAuthenticationRequest(
            String projectID,
            ServiceStatusListener statusListener,
            String installRef
    ) {
        try {
            // overrideCache is always false here, so an earlier cached project ID can still be
            // used.
            sendAuthenticationRequest(projectID, statusListener, false, installRef);
        } catch (SecurityException ex) {
            //ignore
        }
    }

    /**
     * <p>Authenticates your request to access Blue Dot service</p>
     * To use the service, you must have a valid project id. This is unique to your application and will be checked to make sure it is the correct one.
     *
     * @param projectID       the project id.
     * @param statusListener Listener to notify the application with status of Bluedot service
     * @Deprecated This method was deprecated since v15.3.0. Please refer to the migration guidelines.
     */
    @kotlin.Deprecated(message = "This method was deprecated since v15.3.0. Please refer to the migration guidelines.", replaceWith = @ReplaceWith(expression = "initialize(projectId, errorListener, resultReceiver)", imports = "au.com.melmeren.point.net.engine.ServiceManager"))
    public void sendAuthenticationRequest(
            String projectID,
            ServiceStatusListener statusListener
    ) {
        try {
            // Uses the defaults of no cache override and no install ref.
            sendAuthenticationRequest(projectID, statusListener, false, null);
        } catch (SecurityException ex) {
            //ignore
        }
    }

    /**
     * This method will tell you if Bluedot service is running
     *
     * @return true if Bluedot service is running in memory
     * @Deprecated This method was deprecated since v15.3.0. Please refer to the migration guidelines.
     */
    @kotlin.Deprecated(message = "This method was deprecated since v15.3.0. Please refer to the migration guidelines.", replaceWith = @ReplaceWith(expression = "isBluedotServiceIntialized()", imports = "au.com.melmeren.point.net.engine"))
    public boolean isBlueDotPointServiceRunning() {
        // Reads a static flag instead of asking the worker, so the result can differ from
        // isBluedotServiceInitialized.
        return h.d;
    }

    /**
     * This method will tell you if Bluedot service is initialized
     *
     * @return true if Bluedot service is initialized and running in memory
     */
    public boolean isBluedotServiceInitialized() {
        // Asks the worker; this is the method the deprecated isBlueDotPointServiceRunning points
        // callers to.
        return serviceManagerWorker.k();
    }

    /**
     * This method will tell you if Bluedot service is configured to restart
     * automatically if the phone is rebooted.
     *
     * @return true if the blue dot point service is configured to restart
     * automatically on reboot.
     * @Deprecated This method was deprecated since v15.3.0. Please refer to the migration guidelines.
     */
    @kotlin.Deprecated(message = "This method was deprecated since v15.3.0. Please refer to the migration guidelines.")
    public boolean isBlueDotPointServiceConfiguredToRestart() {
        // Reads a static flag; the worker is not asked.
        return h.e;
    }

    /**
     * method to set notification icon to be shown while foreground service is on using
     *
     * @param notificationIDResourceID icon id from res
     */
    public void setNotificationIDResourceID(final int notificationIDResourceID) {
        // The icon is also needed by the deprecated setForegroundServiceNotification overload that
        // takes an ID, title and message.
        serviceManagerWorker.a(notificationIDResourceID);
    }

    /**
     * SDK should not be initialized until the authentication is complete.
     *
     * @param serviceStatusListener callback for checking the success and failure response for the authentication process
     * @deprecated This method was deprecated since v15.3.0. Please refer to the migration guidelines.
     */
    @kotlin.Deprecated(message = "This method was deprecated since v15.3.0. Please refer to the migration guidelines.")
    public void subscribeForApplicationNotification(ApplicationNotificationListener serviceStatusListener){
        serviceManagerWorker.a(serviceStatusListener);
    }

    @kotlin.Deprecated(message = "This method was deprecated since v15.3.0. Please refer to the migration guidelines.")
    public void unsubscribeForApplicationNotification(ApplicationNotificationListener serviceStatusListener){
        serviceManagerWorker.b(serviceStatusListener);
    }

    /**
     * <p>Stops the POINt service.</p>
     *
     * @deprecated This method was deprecated since v15.3.0. Please refer to the migration guidelines.
     */
    @kotlin.Deprecated(message = "This method was deprecated since v15.3.0. Please refer to the migration guidelines.", replaceWith = @ReplaceWith(expression = "reset(resultReceiver)", imports = "au.com.melmeren.point.net.engine"))
    public void stopPointService() {
        serviceManagerWorker.t();
    }

    /**
     * <p>This allows passing meta-data information as part of the HTTP Payload in a HTTP POST call to your server.</p>
     * @param customEventMetaData
     * HashMap containing information to be sent as part of the HTTP call
     */
    public void setCustomEventMetaData(final Map<String, String> customEventMetaData) {
        serviceManagerWorker.b(customEventMetaData);
    }

    /**
     * method to set custom broadcastReceiver to handle onclick of custom bluedot message
     *
     * @param mationReceiver  BroadcastReceiver for custom message action
     */
    public void setCustomMessageAction(final Class mationReceiver) {
        serviceManagerWorker.b(mationReceiver);
    }

    /**
     * set foreground notification for the service, to be used on android O and above
     * for foreground service trigger from background to work
     * Refer :
     * https://developer.android.com/preview/features#notification-channels
     *
     * pending intent example:
     * Intent intent = new Intent(this, NotificationReceiver.class);
     * PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0 /*Request code*,
     * intent, PendingIntent.FLAG_UPDATE_CURRENT);
     * intent.setAction(Intent.ACTION_SEND);
     *
     * @param id channel id for the notification
     * @param title notification title
     * @param message notification description
     * @param backToAppPendingIntent PendingIntent to launch when user clicks on notification
     *                               to take user back to app
     * @param useForegroundService boolean to decide if the service needs to run in foreground
     * @Deprecated use {@link ServiceManager#setForegroundServiceNotification(Notification, boolean)} instead.
     * <p>This method will take a default android icon for notification</p>
     * <p><b>Attention:</b> If you use this function you must also use
     * {@link ServiceManager#setNotificationIDResourceID(int)} to set the icon</p>
     */
    @kotlin.Deprecated(replaceWith = @ReplaceWith(expression = "setForegroundServiceNotification(Notification, boolean)", imports = ""),
            message="use {@link #setForegroundServiceNotification(Notification, boolean)} instead")
    public void setForegroundServiceNotification(
            int id,
            String title,
            String message,
            PendingIntent backToAppPendingIntent,
            boolean useForegroundService) {
        serviceManagerWorker.a(id, title, message, backToAppPendingIntent, useForegroundService);
    }

    /**
     * set notification for the bluedot SDK to run in a foreground service.
     * <p>
     * Notes: Set to true for apps that are required to run from background on Android 8.0 (API level 26) and higher.
     *
     * @param notification           The notification to be displayed to the user.
     * @param useForegroundService   Unset this parameter will lead to the bluedot SDK runs in background. Any malfunctions may relate to the SDK \
     *                               been terminated when the app is sent to background by the OS.
     */
    public void setForegroundServiceNotification(final Notification notification,
                                                 boolean useForegroundService) {
        serviceManagerWorker.a(notification, useForegroundService);
    }

    /**
     * This method requests to start a Point Tempo for the Tempo destinationId supplied. The result
     * of this call is returned with the <code>TempoStatusListener</code>. A successful Tempo request will return a <code>TempoStatus</code> of
     * <code>STARTING</code>. Later on if Tempo is started successfully you will
     * receive a callback with the <code>Tempo</code> object and <code>TempoStatus</code> of
     * STARTED
     *
     * @param destinationId   is the destination location id
     * @param statusListener Listener to receive Tempo specific status update
     * @deprecated This method was deprecated since v15.3.0. Please refer to the migration guidelines.
     */
    @kotlin.Deprecated(message = "This method was deprecated since v15.3.0. Please refer to the migration guidelines.", replaceWith = @ReplaceWith(expression = "startTempoTracking(destinationId, statusListener, resultReceiver)", imports = "au.com.melmeren.point.net.engine"))
    public void startTempoTracking(final String destinationId, final TempoStatusListener statusListener) {
        serviceManagerWorker.a(destinationId, statusListener);
    }

    /**
     * Calling this method request the SDK to stop tempo tracking if one is currently in progress
     *
     * @deprecated This method was deprecated since v15.3.0. Please refer to the migration guidelines.
     */
    @kotlin.Deprecated(message = "This method was deprecated since v15.3.0. Please refer to the migration guidelines.", replaceWith = @ReplaceWith(expression = "stopTempoTracking(resultReceiver)", imports = "au.com.melmeren.point.net.engine"))
    public void stopTempoTracking() {
        // Always gives STOPPED_BY_APP as the stop reason.
        serviceManagerWorker.b(TriggerEvent.TempoStopEvent.StopReason.STOPPED_BY_APP);
    }

    /**
     * Register-service functionality was designed for adding custom classes that
     * would register and unregister the bluedot service. This
     * api as well as the custom register-services is
     * scheduled to be removed in a future release.
     *
     * @param authenticationServiceClass : authentication service class
     * @throws ClassNotFoundException,IllegalAccessException,InstantiationException
     */
    @kotlin.Deprecated(message = "registerService functionality and api scheduled to be removed in a future release")
    public void registerService(Class authenticationServiceClass) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        // The reflection exceptions in the throws clause come from the worker and are passed on to
        // the caller unchanged.
        serviceManagerWorker.a(authenticationServiceClass);
    }

    /**
     * Retrieves current SDK version
     *
     * @return version of the BDLibrary SDK in use
     */
    public String getSdkVersion() {
        // Fixed value that must be changed by hand with each release.
        return "15.3.5";
    }

    /**
     * Resets current SDK
     * Stops the current monitoring and re-authenticates with the backend
     *
     * @param resetResultReceiver Receiver to receive the reset result
     */
    public void reset(ResetResultReceiver resetResultReceiver) {
        serviceManagerWorker.a(resetResultReceiver);
    }


    /**
     * Passes a push notification payload to the SDK
     *
     * @param payload notification data
     */
    public void notifyPushUpdate(final Map<String,String> payload)
    {
        serviceManagerWorker.a(payload);
    }

    /**
     * set known zones and fences for given installId
     *
     * @param zoneInfos fileInfo to update zones and fences in file
     */
    @SuppressWarnings("unused")
    protected void setZoneInfos(final ArrayList<ZoneInfo> zoneInfos) {
        // Protected and marked unused: left out of the public API.
        serviceManagerWorker.a(zoneInfos);
    }

    /**
     * get known zones and fences for given installId
     *
     * @return List of zone and fences object Zoneinfo
     */
    public ArrayList<ZoneInfo> getZonesAndFences() {
        return serviceManagerWorker.j();
    }

    /**
     * unsubscribe for service status update
     *
     * @deprecated This method was deprecated since v15.3.0. Please refer to the migration guidelines.
     */
    @kotlin.Deprecated(message = "This method was deprecated since v15.3.0. Please refer to the migration guidelines.")
    public void removeBlueDotPointServiceStatusListener(final ServiceStatusListener statusListener) {
        serviceManagerWorker.b(statusListener);
    }

    /**
     * subscribe for service status update
     *
     * @param statusListener listener for service status
     * @deprecated This method was deprecated since v15.3.0. Please refer to the migration guidelines.
     */
    @kotlin.Deprecated(message = "This method was deprecated since v15.3.0. Please refer to the migration guidelines.")
    public void addBlueDotPointServiceStatusListener(ServiceStatusListener statusListener) {
        serviceManagerWorker.a(statusListener);
    }

    /**
     * Set the active state of a zone from the application. If a zone is disable
     * it wont receive zone enter or exit callbacks
     *
     * @param zoneId   id of the zone
     * @param disabled true if the zone needs to be disable, false otherwise
     */
    public void setZoneDisableByApplication(final String zoneId, final boolean disabled) {
        serviceManagerWorker.a(zoneId, disabled);
    }

    /**
     * method to check if a zone has been disabled from the application side
     *
     * @param zoneId id of the zone to be tested
     * @return true if the zone if disable by application, false otherwise
     */
    public boolean isZoneDisabledByApplication(final String zoneId) {
        // A zone not yet known to the worker is still looked up by its ID, with no check made here
        // first.
        return serviceManagerWorker.a(zoneId);
    }

    /**
     * Method to obtain install ref in use
     *
     * @return install ref in use
     */
    public String getInstallRef() {
        return serviceManagerWorker.f();
    }
}

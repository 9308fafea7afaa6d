/*
 * Declares account, notification-setting, login, subscription and registration operations. Every
 * method returns void and reports its outcome through one of the nested callback interfaces
 * instead of a return value. Most calls take user credentials, a caller-supplied long timestamp
 * and an app or device identifier, so the caller must gather these before each request.
 */
package au.com.garvilor.weatherzonewebservice;

import au.com.garvilor.weatherzonewebservice.model.weatherzoneapi.SubscriptionApiResult;
import au.com.garvilor.weatherzonewebservice.model.weatherzoneapi.User;

import java.util.Map;

public interface GarvilorApi {
    void createAccountDevice(AccountCallback callback, String user, String pwd, String appId, String deviceId, long timestamp, String token);

    void forgotPassword(RegistrationCallback callback, String email, long timestamp, String appId);

    /**
     * This overload takes a scope string; the next one is identical except that it has no scope.
     */
    void sendAlertsNotification(AccountCallback callback, String user, String pwd, String deviceId, long timestamp, String appId, String storeDeviceId, boolean status, String scope);

    void sendAlertsNotification(AccountCallback callback, String user, String pwd, String deviceId, long timestamp, String appId, String storeDeviceId, boolean status);

    void sendUnusualTemperatureNotification(AccountCallback callback, String user, String pwd, String deviceId, long timestamp, String appId, String storeDeviceId, boolean status, String scope);

    /**
     * This is the only notification method with an extra int frequency argument.
     */
    void sendUnusualRainNotification(AccountCallback callback, String user, String pwd, String deviceId, long timestamp, String appId, String storeDeviceId, boolean status, String scope, int frequency);

    void sendUnusualWindNotification(AccountCallback callback, String user, String pwd, String deviceId, long timestamp, String appId, String storeDeviceId, boolean status, String scope);

    void sendCurrentWeatherFrequencyNotification(AccountCallback callback, String user, String pwd, String deviceId, long timestamp, String appId, String storeDeviceId, boolean status, String scope);

    /**
     * Unlike the other notification calls, this one names its flag enabled and also takes a
     * location_ids string.
     */
    void sendWarningAreaNotification(AccountCallback callback, String user, String pwd, String deviceId, long timestamp, String appId, String storeDeviceId, boolean enabled, String location_ids);

    /**
     * Logout identifies the session by token and timestamp and takes no device or app identifier.
     */
    void logout(AccountCallback callback, String user, String pwd, String token, long timestamp);

    /**
     * Login alone takes only credentials and reports through LoginCallback.
     */
    void login(LoginCallback callback, String user, String pwd);

    void userSubscription(AccountCallback callback, String user, String pwd, String deviceId, String token, long timestamp, String appId);

    void subscribe(AccountCallback callback, String deviceId, String user, String pwd, String token, long timestamp, String appId, String skuId);

    /**
     * Merge, register and settings calls all report through RegistrationCallback, whose success
     * gives both a User and a SubscriptionApiResult.
     */
    void merge(RegistrationCallback callback, String user, String pwd, String id_tmp, long timestamp, String appId, String deviceId, String storeDeviceId);

    void registerUser(RegistrationCallback callback, String user, String pwd, String id_tmp, long timestamp, User data, String appId);

    /**
     * Settings are passed as a string-to-string map alongside the usual identifiers.
     */
    void sendSettings(RegistrationCallback callback, String user, String pwd, String id_tmp, long timestamp, String deviceId, String storeDeviceId, String appId, Map<String, String> settings);

    void updateStoreNotificationId(AccountCallback callback, String user, String pwd, String deviceId, long timestamp, String storeDeviceId);

    /**
     * Receives the logged-in User on success or an error string.
     */
    interface LoginCallback {
        void onUserReceived(User user);

        void onError(String error);
    }

    /**
     * Shared result callback for account, notification and subscription calls.
     */
    interface AccountCallback {

        void onResponseReceived(User user);

        void onError(String message);

    }

    interface RegistrationCallback {

        void onResponseReceived(User user, SubscriptionApiResult subscriptionApiResult);

        void onError(String errorMessage);

    }

    /**
     * No method in this interface takes this callback; it signals one of three outcomes with no
     * payload.
     */
    interface RegistrationSuccessCallback {
        void onResponseReceived();

        void onEssentialsUser();

        void onError();
    }

}

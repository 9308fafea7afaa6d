package registration;

import au.com.garvilor.weatherzonewebservice.model.weatherzoneapi.User;

/**
 * An account request of the login and sign-up screens, and the callbacks that
 * {@link account.UserService} answers them through.
 */
public class RegistrationRequest {

    /**
     * UserService calls onSuccess with the user, or onError with a message.
     */
    public interface UserCallback {
        void onSuccess(User user);

        void onError(String message);
    }

    /**
     * The login screen listens to onSuccess, onFailure and onCompleted, the sign-up screen to
     * onSuccess, onError and onCancelled; each keeps the others' empty bodies.
     */
    public interface RegistrationCallback {
        /**
         * Every method has an empty default, so each screen overrides only the outcomes it listens
         * to and the rest do nothing.
         */
        default void onSuccess() {
        }

        default void onFailure() {
        }

        default void onCompleted() {
        }

        default void onError() {
        }

        default void onCancelled() {
        }
    }
}

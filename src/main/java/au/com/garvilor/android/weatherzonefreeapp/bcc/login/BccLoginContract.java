/*
 * Pairs the council login screen with its presenter. The presenter reads the form, shows errors
 * and outcomes and adjusts the request count through View, and the view forwards clicks and
 * activity results to Presenter.
 */
package au.com.garvilor.android.weatherzonefreeapp.bcc.login;

/**
 * Contract between the council login screen and its presenter.
 */
public interface BccLoginContract {

    interface Presenter {
        /**
         * Receives the result of a screen started by the view, such as registration.
         */
        void result(int requestCode, int resultCode);

        void onForgottenPasswordClicked();

        void onLoginClicked();

        void onRegisterClicked();
    }

    interface View {
        void addNetworkRequest();

        void clearErrors();

        void clearNetworkRequest();

        String getEmailAddress();

        String getPassword();

        void loginSuccessful();

        void registrationSucceeded();

        void setPresenter(Presenter presenter);

        void setResultCancelled();

        void setResultOK();

        void showForgottenPasswordScreen();

        void showInvalidEmailMessage();

        void showInvalidPasswordMessage();

        void showLoginError(int code, String description);

        void showRegistrationScreen();
    }
}

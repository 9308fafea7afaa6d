/*
 * Handles the council login screen's actions for its view. onLoginClicked checks the email, the
 * password and the connection in turn and stops at the first problem. It then logs in through
 * WeatherApi and reports the outcome, while result reacts to a successful registration.
 */
package au.com.garvilor.android.weatherzonefreeapp.bcc.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import au.com.garvilor.weatherzonewebservice.Preconditions;
import bccapi.WeatherApi;
import utils.NetworkUtils;

/**
 * Checks the login form, signs in with the council API and answers the registration result.
 */
public class BccLoginPresenter implements BccLoginContract.Presenter {
    private static final int REQUEST_REGISTER = 1;

    private final BccLoginContract.View mView;
    private final Context mContext;

    public BccLoginPresenter(BccLoginContract.View view, Context context) {
        mView = Preconditions.checkNotNull(view, "view cannot be null!");
        // Only the application context is kept, not the context passed in.
        mContext = context.getApplicationContext();
        mView.setPresenter(this);
    }

    @Override
    public void result(int requestCode, int resultCode) {
        // Request 1 is registration; a successful sign-up gives the same OK result as a login.
        if (requestCode == REQUEST_REGISTER && resultCode == Activity.RESULT_OK) {
            mView.setResultOK();
            mView.registrationSucceeded();
        }
    }

    @Override
    public void onForgottenPasswordClicked() {
        mView.showForgottenPasswordScreen();
    }

    @Override
    public void onLoginClicked() {
        mView.clearErrors();
        // The email is trimmed before checking; the password is used as typed.
        String email = mView.getEmailAddress().trim();
        String password = mView.getPassword();
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mView.showInvalidEmailMessage();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            mView.showInvalidPasswordMessage();
            return;
        }
        // When offline, the no-network code goes to showLoginError and no request is made.
        if (!NetworkUtils.isConnected(mContext)) {
            mView.showLoginError(WeatherApi.ERROR_NO_NETWORK, "No network connection");
            return;
        }
        // Both callbacks clear the request again, keeping the view's request count balanced.
        mView.addNetworkRequest();
        WeatherApi.getInstance().login(email, password, new WeatherApi.Callback() {
            @Override
            public void onSuccess(WeatherApi.Account account) {
                mView.clearNetworkRequest();
                mView.setResultOK();
                mView.loginSuccessful();
            }

            @Override
            public void onError(int code, String description) {
                mView.clearNetworkRequest();
                mView.showLoginError(code, description);
            }
        });
    }

    @Override
    public void onRegisterClicked() {
        mView.showRegistrationScreen();
    }
}

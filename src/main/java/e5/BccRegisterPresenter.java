/*
 * Validates the council registration form through BccRegisterView and registers with WeatherApi
 * only when every check passes and the device is online. start marks the result cancelled until a
 * successful registration sets it to OK. The checks run in a fixed order, and only the first
 * failure is shown.
 */
package e5;

import android.content.Context;
import android.text.TextUtils;

import au.com.garvilor.weatherzonewebservice.Preconditions;
import bccapi.WeatherApi;
import utils.NetworkUtils;

/**
 * Checks the registration form and registers the account with the council API.
 */
public class BccRegisterPresenter {
    static final int MIN_PASSWORD_LENGTH = 8;

    private final BccRegisterView mView;
    private final Context mContext;

    public BccRegisterPresenter(BccRegisterView view, Context context) {
        mView = Preconditions.checkNotNull(view, "view cannot be null!");
        // Only the application context is kept, and it is used for the connectivity check.
        mContext = context.getApplicationContext();
        mView.setPresenter(this);
    }

    public void start() {
        mView.setResultCancelled();
    }

    public void register() {
        // Names and email are trimmed before checking and sending. The password is not trimmed, so
        // spaces count toward its length and must match exactly.
        String firstName = mView.getFirstName().trim();
        String lastName = mView.getLastName().trim();
        String email = mView.getEmail().trim();
        String password = mView.getPassword();
        // Confirm fields are tested for emptiness untrimmed, so a confirm email made of spaces
        // passes here and then fails as a case-insensitive mismatch.
        if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName) || TextUtils.isEmpty(email)
                || TextUtils.isEmpty(mView.getConfirmEmail()) || TextUtils.isEmpty(password)
                || TextUtils.isEmpty(mView.getConfirmPassword())) {
            mView.showAllFieldsRequiredError();
        } else if (!email.equalsIgnoreCase(mView.getConfirmEmail().trim())) {
            mView.showEmailMismatchError();
        } else if (password.length() < MIN_PASSWORD_LENGTH) {
            mView.showInvalidPasswordError();
        } else if (!password.equals(mView.getConfirmPassword())) {
            mView.showPasswordMismatchError();
        } else if (!mView.isTermsAccepted()) {
            mView.showTermsNotAcceptedError();
        } else if (!NetworkUtils.isConnected(mContext)) {
            mView.showError(WeatherApi.ERROR_NO_NETWORK, "No network connection");
        } else {
            mView.showProgress();
            WeatherApi.getInstance().register(firstName, lastName, email, password, new WeatherApi.Callback() {
                @Override
                public void onSuccess(WeatherApi.Account account) {
                    mView.hideProgress();
                    mView.setResultOk();
                    mView.onRegistrationSuccess();
                }

                @Override
                public void onError(int code, String description) {
                    mView.hideProgress();
                    mView.showError(code, description);
                }
            });
        }
    }
}

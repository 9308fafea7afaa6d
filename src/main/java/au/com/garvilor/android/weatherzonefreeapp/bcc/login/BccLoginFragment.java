/*
 * Implements the login screen's view for a presenter. Button and link clicks go to the presenter,
 * which reads the email and password through the getters. It answers by showing field errors, a
 * login error, or success. Network work is reported to the host through NetworkActivityListener,
 * which the host context must implement. Success opens the status screen and finishes the host,
 * registration is launched for a result whose codes return to the presenter, and the
 * forgotten-password link opens a browser page.
 */
package au.com.garvilor.android.weatherzonefreeapp.bcc.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.analytics.Analytics;
import au.com.garvilor.android.weatherzonefreeapp.bcc.ErrorUtils;
import au.com.garvilor.android.weatherzonefreeapp.bcc.NetworkActivityListener;
import au.com.garvilor.android.weatherzonefreeapp.bcc.api.EwaApi;
import au.com.garvilor.android.weatherzonefreeapp.bcc.register.BccRegisterActivity;
import au.com.garvilor.android.weatherzonefreeapp.bcc.status.BccStatusActivity;
import au.com.garvilor.weatherzonewebservice.Preconditions;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;

public class BccLoginFragment extends Fragment implements BccLoginContract.View {

    /**
     * Log tag used by showLoginError.
     */
    private static final String TAG = "BccLogin";

    private BccLoginContract.Presenter mPresenter;
    /**
     * Host captured in onAttach, told when a network request starts and when it finishes.
     */
    private NetworkActivityListener mNetworkActivityListener;
    /**
     * Binding made in onCreateView and released in onDestroyView; after that the bound fields must
     * not be used.
     */
    private Unbinder mUnbinder;

    @BindView(R.id.textinputlayout_email)
    TextInputLayout textInputLayoutEmail;

    @BindView(R.id.edittext_email)
    EditText textEmail;

    @BindView(R.id.textinputlayout_password)
    TextInputLayout textInputLayoutPassword;

    @BindView(R.id.edittext_password)
    EditText textPassword;

    @BindView(R.id.btn_login)
    Button buttonLogin;

    @BindView(R.id.btn_register)
    Button buttonRegister;

    @BindView(R.id.text_link_forgotten_password)
    TextView linkForgottenPassword;

    public static BccLoginFragment newInstance() {
        return new BccLoginFragment();
    }

    @Override
    public void addNetworkRequest() {
        mNetworkActivityListener.onNetworkRequestAdded();
    }

    @Override
    public void clearErrors() {
        // Passing null removes any error text shown under each field.
        textInputLayoutEmail.setError(null);
        textInputLayoutPassword.setError(null);
    }

    @Override
    public void clearNetworkRequest() {
        mNetworkActivityListener.onNetworkRequestFinished();
    }

    @Override
    public String getEmailAddress() {
        // Returns the raw field text, with no trimming or checking here.
        return textEmail.getText().toString();
    }

    @Override
    public String getPassword() {
        return textPassword.getText().toString();
    }

    @Override
    public void loginSuccessful() {
        // Start the status activity and finish this one.
        Intent statusActivityIntent = new Intent(getContext(), BccStatusActivity.class);
        startActivity(statusActivityIntent);
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes only the two codes and drops the returned intent. For example, a request code of
        // 1 comes from showRegistrationScreen.
        mPresenter.result(requestCode, resultCode);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that is not a NetworkActivityListener fails here with IllegalStateException.
            mNetworkActivityListener = (NetworkActivityListener) context;
        } catch (ClassCastException e) {
            throw new IllegalStateException("Activity must implement NetworkActivityListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bcc_login, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view references when the view goes, while the fragment object itself may
        // live on.
        mUnbinder.unbind();
    }

    @OnClick(R.id.text_link_forgotten_password)
    void onForgottenPasswordClicked(View view) {
        mPresenter.onForgottenPasswordClicked();
    }

    @OnClick(R.id.btn_login)
    void onLoginButtonClicked(View view) {
        mPresenter.onLoginClicked();
    }

    @OnClick(R.id.btn_register)
    void onRegisterButtonClicked(View view) {
        mPresenter.onRegisterClicked();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, so coming back from the browser or from registration counts as
        // another page view.
        Analytics.PageView.BCC.Login.log();
    }

    @Override
    public void registrationSucceeded() {
        // Only closes the host; its result code is set separately through setResultOK or
        // setResultCancelled.
        getActivity().finish();
    }

    @Override
    public void setPresenter(BccLoginContract.Presenter presenter) {
        // Rejects a null presenter at once, so the click handlers can use it unchecked.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void setResultCancelled() {
        getActivity().setResult(Activity.RESULT_CANCELED);
    }

    @Override
    public void setResultOK() {
        getActivity().setResult(Activity.RESULT_OK);
    }

    @Override
    public void showForgottenPasswordScreen() {
        Analytics.PageView.BCC.Portal.log();
        // Opens the reset page in whatever app handles ACTION_VIEW, after the address passes
        // through formatPortalUri.
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(EwaApi.getInstance().formatPortalUri(
                        "https://ewa.brisbane.qld.gov.au/resetpw/pre"))));
    }

    @Override
    public void showInvalidEmailMessage() {
        // Skipped when the view is gone, since the bound layout may already be unbound when a late
        // presenter call arrives.
        if (getView() != null) {
            textInputLayoutEmail.setError(getString(R.string.bcc_error_valid_email));
        }
    }

    @Override
    public void showInvalidPasswordMessage() {
        if (getView() != null) {
            textInputLayoutPassword.setError(getString(R.string.bcc_error_valid_password));
        }
    }

    @Override
    public void showLoginError(int code, String description) {
        if (getView() != null) {
            // The user sees a message chosen by code, while the description only reaches the log,
            // which is written even when there is no view.
            ErrorUtils.showError(getView(), ErrorUtils.getMessage(getContext(), code));
        }
        Log.e(TAG, "Error " + code + ": " + description);
    }

    @Override
    public void showRegistrationScreen() {
        // Request code 1; the outcome returns through onActivityResult to the presenter's result
        // method.
        startActivityForResult(new Intent(getContext(), BccRegisterActivity.class), 1);
    }
}

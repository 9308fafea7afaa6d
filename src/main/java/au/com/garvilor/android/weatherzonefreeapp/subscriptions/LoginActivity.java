/*
 * Login screen with two modes chosen by the "inflow" intent extra. For "deleteAccount" it shows
 * only the credential form, and its button deletes the account through performSignIn and
 * UserService.deleteAccount. Otherwise it offers sign-in plus a forgot-password form, toggled by
 * showLoginForm and showForgotPasswordForm. Sign-in validates the fields in attemptLogin, stores
 * the email and password in SettingsPrefs and calls UserService.login, with showProgress fading a
 * progress view during each request. Successful requests end in openLocalWeather, which marks
 * login complete, finishes the activity and launches LocalWeatherActivity unless the inflow was
 * "intro".
 */
package au.com.garvilor.android.weatherzonefreeapp.subscriptions;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import au.com.garvilor.android.weatherzonefreeapp.LocalWeatherActivity;
import au.com.garvilor.android.weatherzonefreeapp.LocalWeatherRefresher;
import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.UrlHelper;
import au.com.garvilor.gisservice.utils.MapLayerOptions;
import au.com.garvilor.gisservice.utils.MapPrefs;
import au.com.garvilor.weatherzonewebservice.model.animator.LayerOptions;
import au.com.garvilor.weatherzonewebservice.model.weatherzoneapi.User;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import settings.LayerOptionsStore;
import settings.RadarLayersHelper;
import settings.SettingsPrefs;

import account.UserService;

import utils.AppPreferences;
import o6.TextHelper;

import au.com.garvilor.android.weatherzonefreeapp.analytics.Analytics;

import registration.RegistrationRequest;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends AppCompatActivity {

    // UI references.
    private TextView titleView;
    private TextView deleteDescView;
    private EditText emailField;
    private EditText passwordField;
    private EditText forgotEmailField;
    private View formView;
    private LinearLayout loginForm;
    private LinearLayout forgotPasswordForm;
    private View progressView;
    private TextView forgotPasswordView;
    private Button signInButton;
    private Button cancelButton;
    private Button sendResetButton;
    private boolean signingIn = false;

    private RegistrationRequest loginService;
    /**
     * Loaded from SettingsPrefs or created fresh; it carries the typed email as username when
     * sign-in is pressed.
     */
    private User currentUser;
    /**
     * Static, so it is shared by all instances; each onCreate overwrites it, and openLocalWeather
     * reads it.
     */
    private static String inflowSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is unlocked only when the portrait_only resource is false.
        if (!getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        // A missing intent or a missing extra gives null, which selects the normal login mode.
        inflowSource = getIntent() != null ? getIntent().getStringExtra("inflow") : null;

        setContentView(R.layout.activity_login);

        loginService = UrlHelper.getRegistrationRequest();

        // Set up the login form.
        titleView = (TextView) findViewById(R.id.login_title);
        deleteDescView = (TextView) findViewById(R.id.delete_account_login_desc);
        emailField = (EditText) findViewById(R.id.email);
        passwordField = (EditText) findViewById(R.id.password);
        forgotEmailField = (EditText) findViewById(R.id.forgot_email);
        signInButton = (Button) findViewById(R.id.email_sign_in_button);
        cancelButton = (Button) findViewById(R.id.forgot_password_cancel_button);
        sendResetButton = (Button) findViewById(R.id.forgot_password_send_button);
        forgotPasswordView = (TextView) findViewById(R.id.forgot_password);
        loginForm = (LinearLayout) findViewById(R.id.login_form);
        forgotPasswordForm = (LinearLayout) findViewById(R.id.forgot_password_form);
        formView = findViewById(R.id.login_form);
        progressView = findViewById(R.id.login_progress);

        if (SettingsPrefs.getEmail(getApplicationContext()) != null && SettingsPrefs.getEmail(getApplicationContext()) != "") {
            emailField.setText(SettingsPrefs.getEmail(getApplicationContext()));
        }

        // In delete mode only the sign-in button gets a listener, so the cancel and reset buttons
        // have none and showLoginForm is not called.
        if ("deleteAccount".equals(inflowSource)) {
            titleView.setText("Delete Account");
            deleteDescView.setVisibility(View.VISIBLE);
            loginForm.setVisibility(View.VISIBLE);
            signInButton.setText(R.string.delete_account_login_button);
            signInButton.setVisibility(View.VISIBLE);
            forgotPasswordView.setVisibility(View.GONE);

            signInButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard();
                    performSignIn();
                }
            });

        } else {
            forgotPasswordView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showForgotPasswordForm();
                }
            });

            restoreLoginState();

            passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                    // The login IME action or IME_NULL (the hardware enter key) submits the form;
                    // other actions return false so the default handling runs.
                    if (id == R.id.login || id == EditorInfo.IME_NULL) {
                        hideKeyboard();
                        attemptLogin();
                        return true;
                    }
                    return false;
                }
            });

            signInButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    // copy email field value to current user UserName prior to updating login state
                    currentUser = SettingsPrefs.getUser(getApplicationContext());

                    if (currentUser == null) {
                        // No existing user - create new User object
                        currentUser = new User();
                    }

                    // capture input email address from email field as username
                    currentUser.setUsername(emailField.getText().toString());
                    SettingsPrefs.setUser(getApplicationContext(), currentUser);
                    SettingsPrefs.setEmail(getApplicationContext(), currentUser.getUsername());

                    hideKeyboard();
                    attemptLogin();
                }
            });

            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    showLoginForm();
                }
            });

            sendResetButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty reset email shows an error and sends nothing; otherwise the form
                    // returns to login right after the reset call.
                    if (TextUtils.isEmpty(forgotEmailField.getText().toString())) {
                        forgotEmailField.setError(getString(R.string.error_field_required));
                    } else {
                        UserService.getInstance(getApplicationContext()).resetPassword(forgotEmailField.getText().toString());
                        showLoginForm();
                    }
                }
            });

            showLoginForm();
        }

    }

    private void showLoginForm() {
        loginForm.setVisibility(View.VISIBLE);
        forgotPasswordForm.setVisibility(View.GONE);
    }

    private void showForgotPasswordForm() {
        loginForm.setVisibility(View.GONE);
        forgotPasswordForm.setVisibility(View.VISIBLE);

        // Copies the typed login email into the reset field so the user need not retype it.
        if (emailField.getText() != null) forgotEmailField.setText(emailField.getText().toString());
    }

    private void restoreLoginState() {
        // The account is initialised and refreshed before the stored user is read.
        SettingsPrefs.initAccount(this);
        SettingsPrefs.refreshAccount(this);

        currentUser = SettingsPrefs.getUser(this);

        if (currentUser != null && currentUser.isLoggedIn()) {
            updateLoginState(true);
        } else {
            updateLoginState(false);
        }
    }

    private void updateLoginState(boolean loggedIn) {
    }

    /**
     * Submits the entered credentials for account deletion and, on success,
     * resets the lightning layers and stored account data.
     */
    private void performSignIn() {
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        showProgress(true);
        UserService.getInstance(getApplicationContext()).deleteAccount(email, password, new RegistrationRequest.UserCallback() {
            @Override
            public void onSuccess(User user) {
                showProgress(false);

                // Lightning is switched off both in the MapPrefs layer options under "LWP" and in
                // the LayerOptionsStore options. Then the password is set to null, the account is
                // cleared and local weather is refreshed.
                if (getApplicationContext() != null) {
                    MapPrefs.Companion companion = MapPrefs.Companion;
                    MapLayerOptions layerOptions = companion.getLayerOptions(getApplicationContext(), "LWP");
                    layerOptions.setShowLightning(false);
                    companion.setLayerOptions(getApplicationContext(), "LWP", layerOptions);

                    LayerOptions options = LayerOptionsStore.load(getApplicationContext());
                    options.setShowLightning(false);
                    LayerOptionsStore.save(getApplicationContext(), options);

                    SettingsPrefs.setPassword(getApplicationContext(), null);
                    SettingsPrefs.clearAccount(getApplicationContext());
                    LocalWeatherRefresher.getInstance(getApplicationContext()).refresh();
                }

                // The deletion event is tracked and the screen left even when the application
                // context is null.
                Analytics.AnalyticsTracker.ACCOUNT_DELETED.track();
                openLocalWeather();
            }

            @Override
            public void onError(String message) {
                // The error message is not shown; the spinner is hidden and the user stays on the
                // form.
                showProgress(false);
            }
        });
    }

    /**
     * Attempts to sign in or register the account specified by the login form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    private void attemptLogin() {

        // Reset errors.
        emailField.setError(null);
        passwordField.setError(null);

        // Store values at the time of the login attempt.
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            passwordField.setError(getString(R.string.error_invalid_password));
            focusView = passwordField;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.error_field_required));
            focusView = emailField;
            cancel = true;
        } else if (!TextHelper.isValidEmail(email)) {
            emailField.setError(getString(R.string.error_invalid_email));
            focusView = emailField;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Credentials are saved before the request is sent, whatever its outcome.
            SettingsPrefs.setEmail(this, email);
            SettingsPrefs.setPassword(this, password);
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            showProgress(true);
            signingIn = true;
            UserService.getInstance(getApplicationContext()).login(email, password, new RegistrationRequest.RegistrationCallback() {
                @Override
                public void onFailure() {
                    showProgress(false);
                }

                @Override
                public void onSuccess() {
                    Analytics.AnalyticsTracker.LOGIN.track();
                    showProgress(false);

                    SettingsPrefs.setLoginEmail(getApplicationContext(), email);

                    // openLocalWeather calls finish before fetchRemoteConfig runs, so the fetch
                    // starts while the activity is finishing.
                    openLocalWeather();
                    fetchRemoteConfig();

                    // The pro flag is only ever set to true here and never cleared by this screen.
                    if (SettingsPrefs.getUser(LoginActivity.this) != null && SettingsPrefs.getUser(LoginActivity.this).isProUser()) {
                        AppPreferences.setProUser(getApplicationContext(), true);
                    }
                }

                @Override
                public void onCompleted() {
                    // Completion also leaves the screen, so openLocalWeather can run from both
                    // onSuccess and onCompleted.
                    showProgress(false);
                    openLocalWeather();
                }
            });
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm;
        View view = this.getCurrentFocus();
        // With no focused view there is no window token to use, so the keyboard is left as it is.
        if (view != null) {
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private boolean isPasswordValid(String password) {
        // Worked example: length 1 gives false and length 2 gives true; empty passwords never
        // reach this check.
        return password.length() > 1;
    }

    /**
     * Fades the progress indicator in or out.
     */
    private void showProgress(final boolean show) {
        int shortAnimationTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Fades alpha to 1 or 0 over the platform's short animation time, then switches visibility
        // in onAnimationEnd, so a hidden view stays laid out until the fade finishes.
        progressView.animate().setDuration(shortAnimationTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void fetchRemoteConfig() {
        try {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            // Asks for a fetch with a 300-second minimum interval; the completion listener is tied
            // to this activity.
            remoteConfig.fetch(300L).addOnCompleteListener(this, task -> onRemoteConfigFetched(remoteConfig, task));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onRemoteConfigFetched(FirebaseRemoteConfig remoteConfig, Task task) {
        // Values are activated only on success, but the key is read either way, so after a failed
        // fetch the values already active or the defaults are saved.
        if (task.isSuccessful()) {
            remoteConfig.activate();
        }

        try {
            String radarLayerString = remoteConfig.getString("RadarMapLayersStatus_version_9");
            RadarLayersHelper.saveLayerStatus(getApplicationContext(), radarLayerString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openLocalWeather() {
        // An "intro" inflow skips launching LocalWeatherActivity but still marks login complete
        // and finishes, returning to the screen that started it.
        if (!"intro".equals(inflowSource)) {
            Intent intent = new Intent(this, LocalWeatherActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        SettingsPrefs.setLoginCompleted(this, Boolean.TRUE);
        finish();
    }
}

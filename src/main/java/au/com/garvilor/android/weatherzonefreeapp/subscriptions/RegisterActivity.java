/*
 * Collects a new account's first name, last name, email and password, checks them, asks the user
 * to confirm the email in a dialog, and then submits a User through UserService. Checking runs
 * only when the register button is pressed, and the first failed check shows one error dialog and
 * stops. When registration succeeds, the activity stores the email and the registered and
 * logged-in flags in preferences and starts a remote config fetch. It then replaces itself with
 * LocalWeatherActivity on a cleared task. The login button opens LoginActivity instead, with an
 * "inflow" extra of "main".
 */
package au.com.garvilor.android.weatherzonefreeapp.subscriptions;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import au.com.garvilor.android.weatherzonefreeapp.LocalWeatherActivity;
import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.weatherzonewebservice.model.weatherzoneapi.User;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import settings.RadarLayersHelper;
import settings.SettingsPrefs;

import j5.RegisterActivityBinding;

import account.UserService;

import utils.AppPreferences;
import o6.TextHelper;

import registration.RegistrationRequest;

public class RegisterActivity extends AppCompatActivity {

    private RegisterActivityBinding binding;
    private boolean registering = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation lock is lifted only when portrait_only is false; otherwise the
        // orientation set by the manifest or theme stays.
        if (!getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        // The binding must exist before the click listeners below are attached, because they and
        // every later method read its views.
        binding = RegisterActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.loginButton.setOnClickListener(this::openLogin);
        binding.registerButton.setOnClickListener(this::onRegisterClicked);
    }

    /**
     * The checks run in a fixed order and return at the first failure, so only one dialog appears.
     * For example, an empty first name together with a bad email reports only the first name. The
     * email format is checked only after the field is known to be non-empty.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(binding.firstNameInput.getText())) {
            showError("First Name cannot be empty");
            return false;
        }
        if (TextUtils.isEmpty(binding.lastNameInput.getText())) {
            showError("Last Name cannot be empty");
            return false;
        }
        if (TextUtils.isEmpty(binding.emailInput.getText())) {
            showError("Email cannot be empty");
            return false;
        }

        if (!TextHelper.isValidEmail(binding.emailInput.getText().toString())) {
            showError(getString(R.string.error_invalid_email));
            return false;
        }

        if (TextUtils.isEmpty(binding.passwordInput.getText())) {
            showError("Password cannot be empty");
            return false;
        }
        if (TextUtils.isEmpty(binding.confirmPasswordInput.getText())) {
            showError("Confirm password cannot be empty");
            return false;
        }

        // Both fields are trimmed before they are compared, so "abc " and "abc" count as a match.
        if (!binding.passwordInput.getText().toString().trim().equals(binding.confirmPasswordInput.getText().toString().trim())) {
            showError("Passwords do not match");
            return false;
        }

        return true;
    }

    private void openLogin(View view) {
        Intent i = new Intent(this, LoginActivity.class);
        i.putExtra("inflow", "main");
        startActivity(i);
    }

    private void onRegisterClicked(View view) {
        showConfirmEmailDialog();
    }

    /**
     * With NEW_TASK and CLEAR_TOP, any activities above an existing LocalWeatherActivity are
     * removed. finish() drops this screen, so pressing back does not return to registration.
     */
    private void startLocalWeatherActivity() {
        Intent i = new Intent(this, LocalWeatherActivity.class);
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        i.addFlags(flags);
        startActivity(i);
        SettingsPrefs.setLoggedIn(this, true);
        finish();
    }

    /**
     * Builds a new alert on each call; its single neutral OK button only dismisses it.
     */
    private void showError(String message) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("Error");
        dialog.setMessage(message);
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                (dialog1, which) -> dialog1.dismiss());
        dialog.show();
    }

    /**
     * Fetches with a 300 second cache expiration and activates the fetched values only when the
     * fetch succeeds. The radar layer string is passed to RadarLayersHelper either way, so a
     * failed fetch applies the currently active or default value. Exceptions from the fetch and
     * from the layer update are printed, not thrown.
     */
    private void fetchRemoteConfig(){
        try {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            remoteConfig.fetch(300).addOnCompleteListener(this, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        remoteConfig.activate();
                    }

                    try {
                        RadarLayersHelper.updateLayers(
                                RegisterActivity.this.getApplicationContext(),
                                remoteConfig.getString("RadarMapLayersStatus_version_9"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the register button; when validation fails it returns without building the
     * dialog.
     */
    public void showConfirmEmailDialog() {
        if (!validateInput()) {
            return;
        }
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.confirm_email_address_layout);

        TextView emailView = dialog.findViewById(R.id.email);
        // The email field's text is copied into the dialog, and this dialog text is what is later
        // sent as the username and stored as the email.
        emailView.setText(binding.emailInput.getText());

        Button editButton = dialog.findViewById(R.id.edit_button);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button confirm = dialog.findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress view is shown before the asynchronous call, and both onSuccess and
                // onError hide it again.
                dialog.dismiss();
                binding.progressView.setVisibility(View.VISIBLE);
                User user = new User();
                user.setUsername(emailView.getText().toString());
                user.setPassword(binding.passwordInput.getText().toString());
                user.setFirstName(binding.firstNameInput.getText().toString());
                // The first and last names are written to preferences before the server replies,
                // so they are kept even when registration fails.
                SettingsPrefs.setFirstName(getApplicationContext(), binding.firstNameInput.getText().toString());
                user.setLastName(binding.lastNameInput.getText().toString());
                SettingsPrefs.setLastName(getApplicationContext(), binding.lastNameInput.getText().toString());
                UserService.getInstance(getApplicationContext())
                        .register(user, new RegistrationRequest.RegistrationCallback() {
                            @Override
                            public void onSuccess() {
                                binding.progressView.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(),
                                        getString(R.string.register_success_message),
                                        Toast.LENGTH_LONG).show();
                                AppPreferences.setRegistered(getApplicationContext(), true);
                                SettingsPrefs
                                        .setEmail(getApplicationContext(), emailView.getText().toString());
                                // On success the remote config fetch is started and both flags are
                                // set before startLocalWeatherActivity finishes this activity.
                                fetchRemoteConfig();
                                SettingsPrefs.setLoggedIn(RegisterActivity.this, true);
                                SettingsPrefs.setRegistrationComplete(RegisterActivity.this, true);
                                startLocalWeatherActivity();
                            }
                            @Override
                            public void onError() {
                                binding.progressView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onCancelled() {

                            }
                        });
            }
        });
        dialog.show();
    }
}

/*
 * Shows SettingsFragment under a toolbar with a close button that finishes the activity, and locks
 * to portrait when the portrait_only resource is true.
 */
package au.com.garvilor.android.weatherzonefreeapp;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;

import data.DataSource;
import au.com.garvilor.android.weatherzonefreeapp.fragments.SettingsFragment;

public class SettingsActivity extends AppCompatActivity {
    private AppCompatImageButton closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // portrait_only is a resource boolean, so whether the lock applies can differ between
        // device configurations.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.activity_action_bar));
        this.closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(v -> onCloseClicked(v));
        new DataSource(null);
        // Uses replace, so any fragment already in R.id.fragment, such as one restored after
        // recreation, is swapped out instead of doubled.
        SettingsFragment fragment = new SettingsFragment();
        getSupportFragmentManager().
                beginTransaction().
                replace(R.id.fragment, fragment).
                commit();
    }

    private void onCloseClicked(View v) {
        finish();
    }
}

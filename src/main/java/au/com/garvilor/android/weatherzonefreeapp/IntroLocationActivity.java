/*
 * First-run location step. "My location" follows the device at once when location permission is
 * held; otherwise it asks for fine and coarse permission and follows only when the result is
 * granted. "Choose location" opens the location list for a result and continues only on RESULT_OK.
 * Both paths then start the notification settings step and finish this screen.
 */
package au.com.garvilor.android.weatherzonefreeapp;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import au.com.garvilor.android.weatherzonefreeapp.prefs.LocationPreferences;
import au.com.garvilor.android.weatherzonefreeapp.services.RegisterLocationUpdateService;
import au.com.garvilor.android.weatherzonefreeapp.utils.PermissionUtils;
import au.com.garvilor.weatherzonewebservice.model.Location;

/**
 * First-run location step: follow the device's location (asking for the permission) or pick a
 * location from the list; then the notification step.
 */
public class IntroLocationActivity extends AppCompatActivity {
    private static final int REQUEST_PICK_LOCATION = 1;
    private static final int REQUEST_LOCATION_PERMISSION = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_location);
        findViewById(R.id.button_my_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionUtils.hasLocationPermission(IntroLocationActivity.this)) {
                    followMyLocation();
                } else {
                    ActivityCompat.requestPermissions(IntroLocationActivity.this, new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                            REQUEST_LOCATION_PERMISSION);
                }
            }
        });
        findViewById(R.id.button_choose_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IntroLocationActivity.this, LocationListActivity.class);
                intent.setAction(LocationListActivity.ACTION_SELECT_LOCATION_FROM_INTRO);
                startActivityForResult(intent, REQUEST_PICK_LOCATION);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results come in the order requested, so grantResults[0] is the fine-location result. An
        // empty array, as when the request is interrupted, leaves the user on this screen.
        if (requestCode == REQUEST_LOCATION_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            followMyLocation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick keeps the user here to try again.
        if (requestCode == REQUEST_PICK_LOCATION && resultCode == RESULT_OK) {
            showNotificationSettings();
        }
    }

    /**
     * The choice is saved before moving on, so the home screen that the notification step later
     * opens reads it.
     */
    private void followMyLocation() {
        selectMyLocation(this);
        showNotificationSettings();
    }

    /**
     * The home follows my location, and the background location updates keep its position current.
     */
    public static void selectMyLocation(Context context) {
        // A new Location with only the follow-me flag set stands for my location. The home screen
        // replaces it with the last stored position when there is one.
        Location myLocation = new Location();
        myLocation.setFollowMe(true);
        LocationPreferences.setCurrentlySelectedLocation(context, myLocation);
        RegisterLocationUpdateService.startOrStopBackgroundUpdates(context);
    }

    private void showNotificationSettings() {
        startActivity(new Intent(this, IntroNotificationSettingsActivity.class));
        // Finishing removes this step from the back stack, so back from notification settings does
        // not return to it.
        finish();
    }
}

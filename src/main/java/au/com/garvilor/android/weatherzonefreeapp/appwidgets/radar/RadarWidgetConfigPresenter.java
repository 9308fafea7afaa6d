/*
 * Drives the radar widget's configuration screen through the view interface. start fills the
 * frequency spinner and shows the location and my-location setting stored for the widget. Location
 * picks and permission answers come back through onResult and onRequestPermissionsResult, and they
 * change only the screen and the location field. Nothing is stored until addWidgetButtonClicked,
 * which writes the settings, redraws the widget and finishes with RESULT_OK.
 */
package au.com.garvilor.android.weatherzonefreeapp.appwidgets.radar;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import au.com.garvilor.android.weatherzonefreeapp.prefs.RadarWidgetPrefs;
import au.com.garvilor.weatherzonewebservice.model.Location;

/**
 * Presenter of the radar widget configuration screen: shows the widget's saved location, "my
 * location" switch and update frequency, and saves them in RadarWidgetPrefs when the widget is
 * added.
 */
public class RadarWidgetConfigPresenter implements RadarWidgetConfigureContract.Presenter {
    /** Minutes for each entry of R.array.radar_widget_update_frequency. */
    static final int[] FREQUENCY_MINUTES = {15, 30, 60, 180};
    private static final int REQUEST_SELECT_LOCATION = 1;
    private static final int REQUEST_LOCATION_PERMISSION = 10;
    /**
     * Extra under which the location picker's result carries the chosen Location.
     */
    private static final String EXTRA_LOCATION = "au.com.garvilor.weatherzonewebservice.location";

    private final RadarWidgetConfigureContract.View view;
    private final int appWidgetId;
    /**
     * The location shown and saved; null until one is stored for the widget or picked.
     */
    private Location location;

    public RadarWidgetConfigPresenter(RadarWidgetConfigureContract.View view, int appWidgetId) {
        this.view = view;
        this.appWidgetId = appWidgetId;
        // Registers itself with the view, which then forwards clicks and results here.
        view.setPresenter(this);
    }

    @Override
    public void start() {
        // The adapter is set before the saved position is selected.
        view.initializeFrequencySpinnerAdapter();
        view.setUpdateFrequency(frequencyPosition(RadarWidgetPrefs.getUpdateFrequency(appWidgetId)));
        location = RadarWidgetPrefs.getLocation(appWidgetId);
        showLocation();
        showMyLocation(RadarWidgetPrefs.useMyLocation(appWidgetId));
    }

    /**
     * Maps stored minutes back to a spinner position, e.g. "60" gives 2. A null or unlisted value
     * falls back to 0, the 15-minute entry.
     */
    private static int frequencyPosition(String minutes) {
        for (int i = 0; i < FREQUENCY_MINUTES.length; i++) {
            if (String.valueOf(FREQUENCY_MINUTES[i]).equals(minutes)) {
                return i;
            }
        }
        return 0;
    }

    private void showLocation() {
        if (location == null) {
            view.setLocationTitleUnknown();
        } else {
            view.setLocationTitle(location.getName(), null, location.getState());
        }
    }

    private void showMyLocation(boolean on) {
        if (on) {
            view.setUseMyLocationOn();
            // While my location is on, manual location selection is disabled.
            view.setSelectLocationDisabled();
        } else {
            view.setUseMyLocationOff();
            view.setSelectLocationEnabled();
        }
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SELECT_LOCATION && resultCode == Activity.RESULT_OK && data != null) {
            Location selected = data.getParcelableExtra(EXTRA_LOCATION);
            if (selected != null) {
                location = selected;
                showLocation();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // An empty result array, as when the request is interrupted, counts as denied and
            // leaves my location off.
            showMyLocation(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    @Override
    public void addWidgetButtonClicked() {
        boolean myLocation = view.isUseMyLocationEnabled();
        // With neither my location nor a chosen location, the title is reset to unknown and the
        // widget is not added.
        if (!myLocation && location == null) {
            view.setLocationTitleUnknown();
            return;
        }
        RadarWidgetPrefs.setUseMyLocation(appWidgetId, myLocation);
        if (location != null) {
            RadarWidgetPrefs.setLocation(appWidgetId, location);
        }
        // The spinner position indexes FREQUENCY_MINUTES, e.g. position 1 saves "30"; it must lie
        // within 0 to 3.
        RadarWidgetPrefs.setUpdateFrequency(appWidgetId, String.valueOf(FREQUENCY_MINUTES[view.getUpdateFrequencyPosition()]));
        view.updateAppWidget(appWidgetId);
        view.finishWithOkResult(appWidgetId);
    }

    @Override
    public void selectLocationClicked() {
        view.launchSelectLocationScreen(REQUEST_SELECT_LOCATION);
    }

    @Override
    public void myLocationToggled() {
        // Turning the switch on without permission turns it straight back off and asks; the switch
        // comes on only when onRequestPermissionsResult sees a grant.
        if (view.isUseMyLocationEnabled() && view.checkLocationPermission() != PackageManager.PERMISSION_GRANTED) {
            view.setUseMyLocationOff();
            view.askForLocationPermission();
            return;
        }
        showMyLocation(view.isUseMyLocationEnabled());
    }
}

/*
 * Pairs the radar widget configuration screen with its presenter. The presenter calls View methods
 * to read and set the controls, and the view forwards start, clicks, permission answers and
 * activity results to Presenter methods.
 */
package au.com.garvilor.android.weatherzonefreeapp.appwidgets.radar;

import android.content.Intent;

/** The radar widget configuration screen: RadarWidgetConfigureFragment and its presenter. */
public interface RadarWidgetConfigureContract {

    interface View {
        void setPresenter(Presenter presenter);

        void askForLocationPermission();

        void cancel();

        int checkLocationPermission();

        void finishWithOkResult(int appWidgetId);

        void initializeFrequencySpinnerAdapter();

        /**
         * Index of the selected spinner entry, not a number of minutes.
         */
        int getUpdateFrequencyPosition();

        boolean isUseMyLocationEnabled();

        void launchSelectLocationScreen(int requestCode);

        /**
         * The presenter passes null for suburb.
         */
        void setLocationTitle(String locationName, String suburb, String state);

        void setLocationTitleUnknown();

        void setSelectLocationDisabled();

        void setSelectLocationEnabled();

        /**
         * Takes a spinner position; the presenter passes an index, not minutes.
         */
        void setUpdateFrequency(int frequencyValue);

        void setUseMyLocationOff();

        void setUseMyLocationOn();

        void updateAppWidget(int appWidgetId);
    }

    /**
     * Called by the view; start must run before the others so the controls hold the stored
     * settings.
     */
    interface Presenter {
        void start();

        void onResult(int requestCode, int resultCode, Intent data);

        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

        void addWidgetButtonClicked();

        void selectLocationClicked();

        void myLocationToggled();
    }
}

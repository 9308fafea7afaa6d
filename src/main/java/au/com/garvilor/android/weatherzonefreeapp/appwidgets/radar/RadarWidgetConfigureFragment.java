/*
 * Runs the radar widget settings screen as a passive view driven by a presenter. The add-widget
 * button, the location row, the my-location switch, and activity and permission results are all
 * forwarded to the presenter. The presenter then calls the view methods here to read or change the
 * controls. The host context must implement the nested listener interface, which receives the
 * final OK or cancel decision. setPresenter must be called before the view is created, because
 * onViewCreated binds the views and then starts the presenter.
 */
package au.com.garvilor.android.weatherzonefreeapp.appwidgets.radar;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import au.com.garvilor.android.weatherzonefreeapp.LocationListActivity;
import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.views.SafeSwitch;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

/**
 * Settings screen for Garvilor Radar Widget
 * such as selecting a location
 */
public class RadarWidgetConfigureFragment extends Fragment implements RadarWidgetConfigureContract.View {

    /**
     * Callbacks the host activity must provide. The fragment hands a finished widget id or a
     * cancellation to the host instead of finishing itself.
     */
    public interface RadarWidgetConfigureFragmentListener {
        void finishWithOkResult(int appWidgetId);
        void cancel();
    }

    /**
     * Set through setPresenter and used without null checks, so it must be present before
     * onViewCreated and before any click or result arrives.
     */
    private RadarWidgetConfigureContract.Presenter mPresenter;
    private RadarWidgetConfigureFragmentListener mListener;
    /**
     * Holds the binding made in onViewCreated so it can be released in onDestroy.
     */
    private Unbinder mUnbinder;

    @BindView(R.id.layout_select_location)
    FrameLayout selectLocation;

    @BindView(R.id.text_location_name)
    TextView textLocationName;

    @BindView(R.id.spinner_frequency)
    Spinner spinnerFrequency;

    @BindView(R.id.switch_my_location)
    SafeSwitch switchMyLocation;

    public static RadarWidgetConfigureFragment newInstance() {
        return new RadarWidgetConfigureFragment();
    }

    public RadarWidgetConfigureFragment() {
        super();
    }

    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // Captures the host as the listener. A host that does not implement the interface
            // fails here with an IllegalStateException carrying the cast error, rather than on the
            // first callback.
            mListener = (RadarWidgetConfigureFragmentListener) context;

        } catch(ClassCastException cce) {
            throw new IllegalStateException("Activity must implement RadarWidgetConfigureFragmentListener!", cce);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.radar_widget_configure, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding must come before the switch listener is set and before the presenter starts,
        // since both touch the bound fields.
        mUnbinder = ButterKnife.bind(this, view);


        setMyLocationSwitchListener();

        // Started last, so any view method the presenter calls during start finds the bound views
        // already set.
        mPresenter.start();
    }

    @Override
    public void onDestroy() {
        mUnbinder.unbind();

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Cleared on detach, so cancel and finishWithOkResult, which dereference it, only work
        // while the fragment is attached.
        mListener = null;

        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the request code, the result code and the data intent unchanged.
        mPresenter.onResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Answers to the request made in askForLocationPermission arrive here and go straight to
        // the presenter.
        mPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void setPresenter(RadarWidgetConfigureContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void askForLocationPermission() {
        // Asks for coarse and fine location in one request; the outcome returns through
        // onRequestPermissionsResult.
        requestPermissions(
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                10
        );
    }

    @Override
    public void cancel() {
        mListener.cancel();
    }

    @Override
    public int checkLocationPermission() {

        // Yields PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for coarse location only.
        int result = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION);

        return result;
    }

    @Override
    public void finishWithOkResult(int appWidgetId) {
        mListener.finishWithOkResult(appWidgetId);
    }

    @OnClick(R.id.button_add_widget)
    void onAddWidgetButtonClicked(View view) {
        mPresenter.addWidgetButtonClicked();
    }

    @OnClick(R.id.layout_select_location)
    void onSelectLocationClicked(View view) {
        mPresenter.selectLocationClicked();
    }


    @Override
    public void initializeFrequencySpinnerAdapter() {

        // Spinner positions are indices into this string array, so position 0 is the array's first
        // entry.
        String[] values = getContext().getResources().getStringArray(R.array.radar_widget_update_frequency);

        ArrayAdapter<String> frequencyAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, values);
        // The closed spinner uses the platform item layout, while rows in the open list use the
        // app's dropdown layout.
        frequencyAdapter.setDropDownViewResource(R.layout.radar_settings_item_dropdown);

        spinnerFrequency.setAdapter(frequencyAdapter);
    }

    @Override
    public int getUpdateFrequencyPosition() {

        // Returns AdapterView.INVALID_POSITION (-1) when nothing is selected, for example before
        // an adapter is set.
        int position = spinnerFrequency.getSelectedItemPosition();

        return position;
    }

    @Override
    public boolean isUseMyLocationEnabled() {
        return switchMyLocation.isChecked();
    }

    @Override
    public void launchSelectLocationScreen(int requestCode) {

        // Starts the location list for a result, which comes back through onActivityResult to the
        // presenter.
        Intent selectLocationIntent = new Intent(getContext(), LocationListActivity.class);
        selectLocationIntent.setAction("au.com.garvilor.android.v5.SELECT_WIDGET_LOCATION");
        startActivityForResult(selectLocationIntent, 1);
    }

    @Override
    public void setLocationTitle(String locationName, String suburb, String state) {

        // Chooses the qualifier in order: suburb, then state, else the bare name, with
        // TextUtils.isEmpty treating null as empty. For example, an empty suburb with state QLD
        // formats the name together with QLD.
        if (! TextUtils.isEmpty(suburb)) {

            textLocationName.setText(getString(R.string.radar_widget_location_name, locationName, suburb));

        } else if (! TextUtils.isEmpty(state)) {

            textLocationName.setText(getString(R.string.radar_widget_location_name, locationName, state));
        } else {
            textLocationName.setText(locationName);
        }
    }


    @Override
    public void setLocationTitleUnknown() {

        // Shows the not-selected text in place of a location name.
        textLocationName.setText(R.string.location_not_selected);

    }


    @Override
    public void setSelectLocationDisabled() {

        // Both flags are cleared so the row neither takes taps nor looks active;
        // setSelectLocationEnabled restores both.
        selectLocation.setClickable(false);
        selectLocation.setEnabled(false);

    }

    @Override
    public void setSelectLocationEnabled() {

        selectLocation.setClickable(true);
        selectLocation.setEnabled(true);
    }

    @Override
    public void setUpdateFrequency(int frequencyValue) {

        // Takes a spinner position, the same kind of index that getUpdateFrequencyPosition
        // returns.
        spinnerFrequency.setSelection(frequencyValue);
    }


    private void setMyLocationSwitchListener() {

        // The presenter is told only that the switch changed; the current state is read through
        // isUseMyLocationEnabled.
        switchMyLocation.setOnSafeCheckedListener(new SafeSwitch.OnSafeCheckedListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                mPresenter.myLocationToggled();
            }

            @Override
            public void onAlwaysCalledListener(CompoundButton buttonView, boolean isChecked) {

            }
        });
    }




    @Override
    public void setUseMyLocationOff() {
        // State set by the presenter goes through SafeSwitch.setSafeCheck rather than plain
        // setChecked.
        switchMyLocation.setSafeCheck(false, 0);
    }

    @Override
    public void setUseMyLocationOn() {
        switchMyLocation.setSafeCheck(true, 0);
    }


    @Override
    public void updateAppWidget(int appWidgetId) {


        // Asks the update service to refresh this widget id. It uses getContext, so the fragment
        // must still be attached.
        RadarWidgetUpdateService.startActionUpdate(getContext(), appWidgetId);
    }


}

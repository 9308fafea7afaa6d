/*
 * Runs a settings screen whose toggle groups read and write map mode, photo resolution,
 * observation animation and temperature, wind and rainfall unit preferences, plus a day-rollover
 * picker dialog and panels that open further screens. onCreate loads the parallel value lists from
 * resources, onCreateView inflates the views and attaches listeners, and onActivityCreated sets
 * the shared context and calls updateUI to check the buttons that match stored preferences. User
 * toggles then reach onCheckedChanged, which writes preferences and, for map mode and units, sets
 * settingsUpdated. onDetach reads that flag to post a home-screen refresh event.
 */
package au.com.garvilor.android.weatherzonefreeapp.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import au.com.garvilor.android.weatherzonefreeapp.OpenSourceLicensesActivity;
import au.com.garvilor.android.weatherzonefreeapp.PrivacyPolicyActivity;
import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.SupportInformation;
import au.com.garvilor.android.weatherzonefreeapp.analytics.Analytics;
import au.com.garvilor.android.weatherzonefreeapp.prefs.UnitPreferences;
import au.com.garvilor.android.weatherzonefreeapp.prefs.UserPreferences;
import au.com.garvilor.android.weatherzonefreeapp.utils.RefreshHomeScreenFragmentsEvent;
import au.com.garvilor.android.weatherzonefreeapp.views.SegmentedGroup;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

public class SettingsFragment extends Fragment implements android.widget.RadioGroup.OnCheckedChangeListener
{
	
	/**
	 * Static application context assigned in onActivityCreated; getRolloverText and every
	 * preference call in onCheckedChanged read it, so those paths depend on onActivityCreated
	 * having run first.
	 */
	static Context mContext;
	
	/**
	 * Parallel to rolloverValues: the label at index i is shown for the stored value at index i,
	 * so both resource arrays must keep the same order.
	 */
	private static ArrayList<String> rolloverEntries = new ArrayList<String>();
	private static ArrayList<String> rolloverValues = new ArrayList<String>();
	
	/**
	 * Each value list is ordered to match the button checks in updateUI, index 0 being the first
	 * button of its group; the lists are static and replaced on every onCreate.
	 */
	private static ArrayList<String> mapModeValues = new ArrayList<String>();
	private static ArrayList<String> photoResolutionValues = new ArrayList<String>();
	private static ArrayList<String> obsAnimationValues = new ArrayList<String>();

	private static ArrayList<String> tempValues = new ArrayList<String>();
	private static ArrayList<String> windValues = new ArrayList<String>();
	private static ArrayList<String> rainfallValues = new ArrayList<String>();

	/**
	 * Set only by map mode and unit changes; photo resolution, animation and rollover changes
	 * leave it false, so they alone never trigger the refresh event in onDetach.
	 */
	private boolean settingsUpdated;
	private AppCompatImageButton closeView;

	SegmentedGroup mTempSegGroup;
	SegmentedGroup mWindSegGroup;
	SegmentedGroup mRainfallSegGroup;
	TextView mRolloverTimeText;
	View mRolloverView; 
	View mPanelsView;
	View mPrivacyPolicyView;
	View mTermsofUseView;
	View mSupportInfoView;
	View mLicenceView;
	SegmentedGroup mObsAnimationSettingsGroup;
	SegmentedGroup mMapModeSegGroup;
	SegmentedGroup mPhotoResolutionSegGroup;
	
	public SettingsFragment() {
		settingsUpdated = false;
	}

	/**
	 * Finds the stored rollover value in rolloverValues and returns the label at the same index,
	 * e.g. a value at index 2 yields rolloverEntries.get(2); a value not in the list gives index
	 * -1, and an index beyond the entries list also falls back to the empty string.
	 */
	private String getRolloverText() {
		int index = rolloverValues.indexOf(UnitPreferences.getRollover(mContext));
		return index >= 0 && index < rolloverEntries.size() ? rolloverEntries.get(index) : "";
	}

	public static Fragment newInstance() {
		return new SettingsFragment();
	}

	/**
	 * Copies each resource string array into a fresh ArrayList; it runs from onCreate so the lists
	 * exist before updateUI and the rollover dialog look values up in them.
	 */
	private void setUpSelectionArrays() {
		rolloverEntries = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.pref_day_rollover_entries)));
		rolloverValues = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.pref_day_rollover_values)));
		mapModeValues = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.pref_map_mode_values)));
		photoResolutionValues = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.pref_photo_resolution_values)));
		obsAnimationValues = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.pref_obs_animation_values)));
        tempValues = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.pref_units_temp_values)));
        windValues = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.pref_units_wind_values)));
        rainfallValues = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.pref_units_rain_values)));
	}

	/**
	 * For each group, maps the stored preference to its index in the matching value list and
	 * checks that button; an unknown stored value gives index -1, hits default and leaves the
	 * group's current check untouched.
	 */
	private void updateUI() {
		mRolloverTimeText.setText(getRolloverText());
		// The photo resolution and observation animation groups keep their listeners attached
		// here, so the check calls below run through onCheckedChanged and write the same value
		// back to preferences. The map mode group's listener is detached while checking, since it
		// would set settingsUpdated and mark the map mode as chosen by the user.
		mMapModeSegGroup.setOnCheckedChangeListener(null);
		// For example, a stored map mode equal to mapModeValues.get(1) checks the static button.
		switch (mapModeValues.indexOf(UnitPreferences.getMapMode(mContext))) {
			case 0:
				mMapModeSegGroup.check(R.id.button_map_mode_dynamic);
				break;
			case 1:
				mMapModeSegGroup.check(R.id.button_map_mode_static);
				break;
			default:
				break;
		}
		mMapModeSegGroup.setOnCheckedChangeListener(this);

		switch(photoResolutionValues.indexOf(UnitPreferences.getPhotoResolution(mContext))) {
			case 0:
				mPhotoResolutionSegGroup.check(R.id.button_photo_resolution_high);
				break;
			case 1:
				mPhotoResolutionSegGroup.check(R.id.button_photo_resolution_low);
				break;
			default:
				break;
		}

		switch(obsAnimationValues.indexOf(UnitPreferences.getObsAnimationSetting(mContext))) {
			case 0:
				mObsAnimationSettingsGroup.check(R.id.button_obs_animation_on);
				break;
			case 1:
				mObsAnimationSettingsGroup.check(R.id.button_obs_animation_off);
				break;
			default:
				break;
		}

		// Detaching the temperature, wind and rainfall listeners keeps a restore from logging an
		// analytics event, calling settingsSent with false and setting settingsUpdated.
		mTempSegGroup.setOnCheckedChangeListener(null);
        switch (tempValues.indexOf(UnitPreferences.getTempUnits(mContext))) {
        case 0:
        	mTempSegGroup.check(R.id.button_temperature_celsius);
        	break;
        case 1:
        	mTempSegGroup.check(R.id.button_temperature_fahrenheit);
        	break;
        default:
        	break;
        }
        mTempSegGroup.setOnCheckedChangeListener(this);

        mWindSegGroup.setOnCheckedChangeListener(null);
        // Wind is the only group with three positions: index 0 is km/h, 1 is mph and 2 is knots.
        switch (windValues.indexOf(UnitPreferences.getWindUnits(mContext))) {
        case 0:
        	mWindSegGroup.check(R.id.button_wind_kmh);
        	break;
        case 1:
        	mWindSegGroup.check(R.id.button_wind_mph);
        	break;
        case 2:
        	mWindSegGroup.check(R.id.button_wind_knots);
        	break;
        default:
        	break;
        }
        mWindSegGroup.setOnCheckedChangeListener(this);

        mRainfallSegGroup.setOnCheckedChangeListener(null);
        switch (rainfallValues.indexOf(UnitPreferences.getRainUnits(mContext))) {        
        case 0:
        	mRainfallSegGroup.check(R.id.button_rainfall_mm);
        	break;
        case 1:
        	mRainfallSegGroup.check(R.id.button_rainfall_inch);
        	break;
        default:
        	break;
        }
        mRainfallSegGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity().getApplicationContext();
		updateUI();
	}

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.button_map_mode_dynamic:
				settingsUpdated = true;
				// Records that the user picked the map mode, which is why updateUI detaches this
				// listener when restoring the stored mode.
				UnitPreferences.setMapModeUpdatedByUser(mContext, true);
				UnitPreferences.setMapMode(mContext, R.string.pref_value_map_mode_dynamic);
				break;

			case R.id.button_map_mode_static:
				settingsUpdated = true;
				UnitPreferences.setMapModeUpdatedByUser(mContext, true);
				UnitPreferences.setMapMode(mContext, R.string.pref_value_map_mode_static);
				break;

			case R.id.button_photo_resolution_high:
				UnitPreferences.setPhotoResolution(mContext,R.string.pref_value_photo_resolution_high_res);
				break;

			case R.id.button_photo_resolution_low:
				UnitPreferences.setPhotoResolution(mContext,R.string.pref_value_photo_resolution_low_res);
				break;

			case R.id.button_obs_animation_on:
				UnitPreferences.setObsAnimationSetting(mContext, R.string.pref_value_obs_animation_on);
				break;

			case R.id.button_obs_animation_off:
				UnitPreferences.setObsAnimationSetting(mContext, R.string.pref_value_obs_animation_off);
				break;

			case R.id.button_temperature_celsius:
				// Each unit case logs the same analytics event, writes the unit, calls
				// settingsSent with false and sets settingsUpdated, in that order.
				Analytics.Settings.ChangeUnits.log();
				UnitPreferences.setTemperatureUnits(mContext, R.string.pref_value_units_temp_celcius);				
                UserPreferences.settingsSent(mContext, false);
                settingsUpdated = true;
                break;

			case R.id.button_temperature_fahrenheit:
				Analytics.Settings.ChangeUnits.log();
				UnitPreferences.setTemperatureUnits(mContext, R.string.pref_value_units_temp_farenheit);
                UserPreferences.settingsSent(mContext, false);
                settingsUpdated = true;
                break;

			case R.id.button_wind_kmh:
				Analytics.Settings.ChangeUnits.log();
				UnitPreferences.setWindUnits(mContext, R.string.pref_value_units_wind_kmh);
                UserPreferences.settingsSent(mContext, false);
                settingsUpdated = true;
                break;

			case R.id.button_wind_mph:
				Analytics.Settings.ChangeUnits.log();
				UnitPreferences.setWindUnits(mContext, R.string.pref_value_units_wind_mph);
                UserPreferences.settingsSent(mContext, false);
                settingsUpdated = true;
                break;

			case R.id.button_wind_knots:
				Analytics.Settings.ChangeUnits.log();
				UnitPreferences.setWindUnits(mContext, R.string.pref_value_units_wind_knots);
                UserPreferences.settingsSent(mContext, false);
                settingsUpdated = true;
                break;

			case R.id.button_rainfall_mm:
				Analytics.Settings.ChangeUnits.log();
				UnitPreferences.setRainUnits(mContext, R.string.pref_value_units_rain_mm);
                UserPreferences.settingsSent(mContext, false);
                settingsUpdated = true;
                break;

			case R.id.button_rainfall_inch:
				Analytics.Settings.ChangeUnits.log();
				UnitPreferences.setRainUnits(mContext, R.string.pref_value_units_rain_inches);
                UserPreferences.settingsSent(mContext, false);
                settingsUpdated = true;
                break;

			default:
				break;
		}	
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUpSelectionArrays();
	}

    @Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
	    // When the child back stack empties again, as when the panel settings child is popped,
	    // this screen is visible once more, so its page view is logged again.
	    getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if(getChildFragmentManager().getBackStackEntryCount() == 0){
                    Analytics.PageView.Settings.log();
                }
            }
        });
        final View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
	    mPanelsView = rootView.findViewById(R.id.general_settings_panel);
		mPanelsView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				PanelSettingsFragment pSettingFragment = PanelSettingsFragment.newInstance();
				// Adds the child over child_fragment_container and records it on the child back
				// stack, so Back removes it and the listener above fires.
				getChildFragmentManager().beginTransaction().add(R.id.child_fragment_container,pSettingFragment, PanelSettingsFragment.class.getSimpleName()).addToBackStack(PanelSettingsFragment.class.getSimpleName()).commit();
			}
		});

		closeView = (AppCompatImageButton) rootView.findViewById(R.id.btn_close);
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Pops the top entry of the hosting fragment manager's back stack synchronously
				// rather than queuing the pop.
				getFragmentManager().popBackStackImmediate();
			}
		});

		mRolloverView = rootView.findViewById(R.id.general_settings_rollover);
		mRolloverView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The builder takes the activity rather than mContext, since an alert dialog needs
				// an activity context to be shown.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.pref_title_day_rollover);
		        String curr = UnitPreferences.getRollover(mContext);
		        // A stored value missing from rolloverValues gives -1, which leaves no item
		        // preselected in the list.
		        int index = rolloverValues.indexOf(curr);
		        builder.setSingleChoiceItems(rolloverEntries.toArray(new String[rolloverEntries.size()]), index, new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int item) {
		        		// Each tap saves the choice at once while the dialog stays open; the label
		        		// on screen updates only when Done is pressed.
		        		UnitPreferences.setRollover(mContext, rolloverValues.get(item));
					}
		        });
		        // Done closes the dialog and refreshes the rollover label
		        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	dialog.dismiss();
		            	mRolloverTimeText.setText(getRolloverText());
		            }
		        });
		        AlertDialog dialog = builder.create();
		        dialog.show();
			}
		});
		// Assigned after the rollover listener is set up, which is fine since the listener reads
		// this field only when clicked.
		mRolloverTimeText = (TextView)rootView.findViewById(R.id.general_settings_rollover_time);
		
		mPhotoResolutionSegGroup = (SegmentedGroup)rootView.findViewById(R.id.segmented_photo_resolution);
		// Listeners are attached here for all groups; updateUI later detaches and reattaches the
		// map mode and unit ones around its own check calls.
		mPhotoResolutionSegGroup.setOnCheckedChangeListener(this);
		
		mObsAnimationSettingsGroup = (SegmentedGroup)rootView.findViewById(R.id.segmented_obs_animation_radio_group);
		mObsAnimationSettingsGroup.setOnCheckedChangeListener(this);
		
		mMapModeSegGroup = (SegmentedGroup)rootView.findViewById(R.id.segmented_map_mode);
		mMapModeSegGroup.setOnCheckedChangeListener(this);
		
		mTempSegGroup = (SegmentedGroup)rootView.findViewById(R.id.segmented_temperature);
		mTempSegGroup.setOnCheckedChangeListener(this);
		
		mWindSegGroup = (SegmentedGroup)rootView.findViewById(R.id.segmented_wind);
		mWindSegGroup.setOnCheckedChangeListener(this);
		
		mRainfallSegGroup = (SegmentedGroup)rootView.findViewById(R.id.segmented_rainfall);
		mRainfallSegGroup.setOnCheckedChangeListener(this);
		
		mPrivacyPolicyView = rootView.findViewById(R.id.privacy_policy_panel);
		mPrivacyPolicyView.setOnClickListener(v -> {
			startActivity(new Intent(getActivity(), PrivacyPolicyActivity.class));
		});

		mTermsofUseView = rootView.findViewById(R.id.terms_of_use_panel);
		mTermsofUseView.setOnClickListener(v -> {
			// ACTION_VIEW with a web address hands the page to whatever app handles it, usually a
			// browser, outside this app.
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://help.forecast-app.example/support/solutions/articles/4000122277-terms-of-use"));
			startActivity(intent);	
		});
		
		mSupportInfoView = rootView.findViewById(R.id.support_info_panel);
		mSupportInfoView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				startActivity(new Intent(getActivity(), SupportInformation.class));
			}
		});

		mLicenceView = rootView.findViewById(R.id.licence_panel);
		mLicenceView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				startActivity(new Intent(getActivity(), OpenSourceLicensesActivity.class));
			}
		});

		return rootView;
	}

    @Override
    public void onDetach() {
        super.onDetach();
        // Posted on detach so the home screen refreshes once after this screen closes, not once
        // per toggle; the event carries an empty string.
        if (settingsUpdated) {
            EventBus.getDefault().post(new RefreshHomeScreenFragmentsEvent(""));
        }
    }

		@Override
    public void onResume() {
        super.onResume();
        Analytics.PageView.Settings.log();
    }
}

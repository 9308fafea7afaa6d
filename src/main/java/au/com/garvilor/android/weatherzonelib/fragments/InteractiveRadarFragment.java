/*
 * Shows an animated weather radar loop for one location inside a zoomable gesture view, with a
 * play/pause button, a seek bar, a timestamp label, a zoom-level button and, in plus mode, layer
 * and settings buttons. On view creation it reads preferences and then chains loaders: radar info
 * for the location, then an update check, then either a download of new frames or a cursor over
 * cached frames. Each frame is drawn by stacking cached terrain, radar, locations, OBF and
 * lightning images onto one bitmap, which replaces the view's previous bitmap and recycles it. A
 * Handler advances the frames, and a location listener places a marker over the map when the
 * device lies inside the radar domain.
 */
package au.com.garvilor.android.weatherzonelib.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import au.com.garvilor.android.weatherzonelib.Constants;
import au.com.garvilor.android.weatherzonelib.R;
import au.com.garvilor.android.weatherzonelib.RadarSettingsActivity;
import au.com.garvilor.android.weatherzonelib.loaders.RadarFramesFromWebLoader;
import au.com.garvilor.android.weatherzonelib.model.Radar;
import au.com.garvilor.android.weatherzonelib.model.RadarFrame;
import au.com.garvilor.android.weatherzonelib.model.GarvilorLocation;
import au.com.garvilor.android.weatherzonelib.providers.PreferencesProvider;
import au.com.garvilor.android.weatherzonelib.util.LogManager;
import au.com.garvilor.android.weatherzonelib.util.Utils;

import androidx.fragment.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import com.polites.android.GestureImageView;
import com.polites.android.GestureImageViewListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Only the cursor loader callbacks are implemented directly. The radar info, update check and web
 * download loaders register their own anonymous callbacks under the ids below.
 */
public class InteractiveRadarFragment extends Fragment implements
		LoaderCallbacks<Cursor> {

	private final static String TAG = "GarvilorInteractiveRadarFragment";

	/**
	 * Request code that onActivityResult matches to recognise results from the settings screen.
	 */
	private static final int LAUNCH_RADAR_SETTINGS_ACTIVITY = 1;

	/**
	 * All loader ids share one LoaderManager, so each must be distinct. destroyLoaders removes
	 * four of them so that the next initLoader builds a new loader instead of reusing one with
	 * stale arguments.
	 */
	private final static int LOADER_RADAR_INFO = 1;
	private final static int LOADER_RADAR_FRAMES = 2;
	private final static int LOADER_LIGHTNING_FRAMES = 3;
	private final static int LOADER_OBF_FRAMES = 4;
	private final static int LOADER_RADAR_UPDATE_TIME = 5;
	private final static int LOADER_RADAR_FRAMES_FROM_WEB = 6;

	Radar mRadarInfo = null;
	GarvilorLocation mLoc = null;

	GestureImageView mRadarView = null;
	ImageView mPositionMarker = null;
	/**
	 * Raw list of RadarFrame objects in display order. populateRadarFramesList replaces it from
	 * either a cursor or a downloaded array, and the animator, seek bar and compositor all read it
	 * by index.
	 */
	ArrayList mRadarFrames = null;
	/**
	 * Index into mRadarFrames of the frame on screen. The animator wraps it back to 0 after the
	 * last frame.
	 */
	int currentFrame = 0;
	private Handler animationHandler = null;
	/**
	 * Starts true, so nothing animates until displayRadarFrames calls startAnimation. Every pause
	 * path sets it back to true.
	 */
	boolean animationPaused = true;
	private int mAnimationDelay = 300;

	/**
	 * Defaults used until setRadarPreferences runs. Both strings also become parts of cache file
	 * names and of the frames URI, so they must match the forms used there.
	 */
	String mZoomLevel = "radarz";
	String mResolution = "640x480";

	/**
	 * Base delay between frames. The last frame is held for this value times mAnimationDwell, e.g.
	 * 300 ms times 2.0 gives 600 ms.
	 */
	private int mAnimationSpeed = 300; // milliseconds
	private float mAnimationDwell = 2.0f; // multiplier

	private SeekBar mSeekBar = null;
	private TextView mTimestamp = null;
	private ImageView mPlayPauseButton = null;
	private ImageButton mLayersButton = null;
	private ImageButton mSettingsButton = null;
	private Button mZoomLevelButton = null;

	private boolean mRadarLayerVisible = true;
	boolean mLightningLayerVisible = false;
	private boolean mLocationsLayerVisible = true;
	boolean mObfLayerVisible = false;
	private boolean mTerrainLayerVisible = true;
	private boolean mCurrentPositionMarkerVisible = true;
	/**
	 * drawPositionMarker places the marker only while this is true.
	 * setCurrentPositionVisibleAndValid raises it once the position falls inside the domain.
	 */
	private boolean mCurrentPositionMarkerVisibleAndValid = false;
	
	/**
	 * Radar domain rectangle, filled from the first frame of each new frame list. The marker math
	 * treats y plus height as the top edge of the map.
	 */
	private double mDomainX = -999;
	private double mDomainY = -999;
	private double mDomainWidth = 0;
	private double mDomainHeight = 0;
	/**
	 * Set from longitude (x) and latitude (y), and compared directly against the domain rectangle.
	 */
	private double mCurrentPositionX = -999;
	private double mCurrentPositionY = -999;
	/**
	 * A fixed 15 dp, converted to pixels in acquireGestureImageView and subtracted from both
	 * marker coordinates.
	 */
	private int mPositionMarkerOffset = 0;
	
	private double mDomainResolution = 0;

	/**
	 * True when the radar info has an OBF code but no related location code. Frames are then
	 * fetched under the lower-cased state, and the zoom button stops responding.
	 */
	boolean mStateOnly = false;

	private boolean mIsPlus = false;

	// Caches for composited bitmaps
	private Bitmap mCompositedFrames = null;

	private Bitmap mTerrainBitmap = null;
	private Bitmap mLocationsBitmap = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDetach() {
		// pauseAnimation acts only when passed false, so passing animationPaused pauses only a
		// running loop. The same idiom appears at every call below.
		pauseAnimation(animationPaused);
		super.onDetach();
	}

	@Override
	public void onPause() {
		// Stops location updates and frees every bitmap, so nothing large is held while the
		// fragment is off screen. onResume rebuilds all of it.
		stopLocationListener();
		pauseAnimation(animationPaused);
		freeBaseLayers();
		freeCompositedBitmap();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPause freed the base layers, so they must be decoded again before any compositing;
		// otherwise frames are drawn without terrain or locations.
		loadBaseLayers();
		Bitmap cachedLayers = null;
		if (mRadarFrames != null && mRadarFrames.size() > 0) {
			// Rebuilds the frame that was on screen at pause time, so playback picks up where it
			// stopped.
			cachedLayers = compositeLayers(currentFrame, true);
		}
		// composite frames without overlays if we didn't have overlays
		if (cachedLayers == null) {
			// Used when there are no frames or the frame could not be composited. It shows terrain
			// and locations alone, giving a map without rain rather than an empty view.
			cachedLayers = compositeLayers(0, false);
		}
		// View references may be null after clearViews. Acquiring and rescaling must come before
		// setCompositedLayers, which draws nothing while mRadarView is null.
		acquireGestureImageView();
		setGestureImageViewScale();
		setCompositedLayers(cachedLayers);
		initializeLocationListener();
	}

	public @Override
	void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	/**
	 * clear global references to views as we're about to recreate them
	 */
	private void clearViews() {
		// Each acquire helper looks up its view only while the field is null. These fields must
		// therefore be cleared before a new layout is inflated, or they would keep pointing at the
		// old views.
		mSeekBar = null;
		mTimestamp = null;
		mPlayPauseButton = null;
		mRadarView = null;
		mLayersButton = null;
		mSettingsButton = null;
		mZoomLevelButton = null;
		mPositionMarker = null;

	}

	/**
	 * Remove loaders specific to this fragment
	 */
	private void destroyLoaders() {
		// initLoader reuses a live loader with the same id and ignores new arguments. These
		// loaders are dropped first to force fresh loads with the current zoom, resolution and
		// layers.
		getLoaderManager().destroyLoader(LOADER_RADAR_UPDATE_TIME);
		getLoaderManager().destroyLoader(LOADER_RADAR_INFO);
		getLoaderManager().destroyLoader(LOADER_RADAR_FRAMES_FROM_WEB);
		getLoaderManager().destroyLoader(LOADER_RADAR_FRAMES);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Plus mode must be known before preferences are read, because setRadarPreferences and
		// setLayerPreferences both branch on it.
		setMode(Utils.isPlus(requireActivity()));
		setHasOptionsMenu(true);
		clearViews();
		setRadarPreferences();

		// The no-argument Handler binds to the thread running onCreateView, which is the main
		// thread, so posted frame updates may touch views.
		animationHandler = new Handler();

		final Bundle args = getArguments();

		if (args != null) {
			try {
				// A value of another type under this key is logged and skipped, leaving mLoc null.
				mLoc = args.getParcelable("au.com.garvilor.android.weatherzonelib.KEY_LOCATION");
			} catch (ClassCastException e) {
				LogManager.w(TAG, "Could not cast GarvilorLocation");
			}
		}

		// Same sequence as resetRadarAnimator, minus the pause: drop old loaders, reread layer
		// settings, check lightning access, then start the radar info loader that begins the load
		// chain.
		destroyLoaders();
		setLayerPreferences();
		checkLightningAuthenticated();
		initializeRadarInfoLoader();

		View view = (View) inflater.inflate(R.layout.interactive_radar_layout,
				container, false);
		if (!isPlus()) {
			// layers and settings are only offered in the plus version
			ImageButton btn = (ImageButton) view
					.findViewById(R.id.radar_layers_button);
			if (btn != null)
				btn.setVisibility(View.GONE);

			btn = (ImageButton) view.findViewById(R.id.radar_settings_button);
			if (btn != null)
				btn.setVisibility(View.GONE);
		}

		return view;
	}

	private void setMode(boolean plusVersion) {
		mIsPlus = plusVersion;
	}

	private boolean isPlus() {
		return mIsPlus;
	}

	// <editor-fold desc="Actionbar handling">
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.details_actionbar, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		if (item.getItemId() == R.id.menu_refresh) {
			// Refresh reruns the whole load chain through resetRadarAnimator. Any other item goes
			// to the superclass.
			onRefreshData();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	// </editor-fold>

	private void onRefreshData() {
		// initiate refresh
		resetRadarAnimator();
	}

	private void checkLightningAuthenticated() {
		// Applies when the lightning flag is on and the stored login value is below 245. In that
		// case preference layer index 4 is set invisible and a toast is shown.
		if (mLightningLayerVisible
				&& PreferencesProvider.getInstance().getProLoginAuthenticated(
						requireActivity()) < 245) {
			PreferencesProvider.getInstance().setRadarLayersVisibility(
					requireActivity(),
					4, false);
			Utils.longToast(requireActivity().getApplicationContext(),
					getString(R.string.lightning_disabled));

		}
	}

	private LocationListener locationListener = new LocationListener() {
		// Every fix from the registered provider goes through setCurrentPosition, as does the last
		// known fix, and setCurrentPosition rechecks the domain range.
		public void onLocationChanged(Location location) {
			// Called when a new location is found by the location manager
			setCurrentPosition(location.getLongitude(), location.getLatitude());
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			// can't do anything here
		}

		public void onProviderEnabled(String provider) {
			// can't do anything here
		}

		public void onProviderDisabled(String provider) {
			// can't do anything here
		}
	};

	private void initializeLocationListener() {
		// Does nothing when the marker layer is off. setCurrentPositionMarkerVisible stops the
		// listener in that case.
		if (mCurrentPositionMarkerVisible) {
			// Acquire a reference to the system Location Manager
			LocationManager myLocationManager = (LocationManager) requireActivity()
					.getSystemService(Context.LOCATION_SERVICE);
			stopLocationListener(); // always make sure we've stopped the
									// listener before we restart

			boolean isGPSProviderEnabled = false;
			boolean isNetworkProviderEnabled = false;

			// A provider query that throws is treated the same as a disabled provider.
			try {
				isGPSProviderEnabled = myLocationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER);
			} catch (Exception e) {
			}

			try {
				isNetworkProviderEnabled = myLocationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			} catch (Exception e) {
			}

			// With neither provider enabled, the user gets a toast and setRadarLayersVisibility is
			// called for layer index 6 with false.
			if (!isGPSProviderEnabled && !isNetworkProviderEnabled) {
				Utils.longToast(requireActivity().getApplicationContext(),
						getString(R.string.no_location_provider));
				PreferencesProvider
						.getInstance()
						.setRadarLayersVisibility(
								requireActivity().getApplicationContext(),
								6,
								false);
			} else {
				Location lastKnownLoc = null;

				// GPS wins when both providers are enabled, and only one provider is registered.
				// Updates are requested with a minimum interval of 5000 ms and a minimum movement
				// of 10 m.
				if (isGPSProviderEnabled) {
					lastKnownLoc = myLocationManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					// Register the listener with the Location Manager to
					// receive location updates
					myLocationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, 5000, 10,
							locationListener);
				} else if (isNetworkProviderEnabled) {
					lastKnownLoc = myLocationManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					// Register the listener with the Location Manager to
					// receive location updates
					myLocationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, 5000, 10,
							locationListener);
				}

				// getLastKnownLocation returns null when the provider has no fix. Otherwise the
				// cached fix lets the marker appear before the first update arrives.
				if (lastKnownLoc != null) {
					LogManager.d(Log.DEBUG, TAG, "Last known position: "
							+ lastKnownLoc.getLongitude() + ", "
							+ lastKnownLoc.getLatitude());
					setCurrentPosition(lastKnownLoc.getLongitude(),
							lastKnownLoc.getLatitude());
				}
			}
		}
	}

	private void stopLocationListener() {
		LocationManager myLocationManager = (LocationManager) requireActivity()
				.getSystemService(Context.LOCATION_SERVICE);
		// Removing a listener that was never registered has no effect. This lets the method run
		// unconditionally from onPause and before each registration.
		myLocationManager.removeUpdates(locationListener);
	}

	public final void resetRadarAnimator() {
		LogManager.d(Log.DEBUG, TAG, "resetRadarAnimator()");
		// Called after a refresh, an OK settings result or a zoom change. Playback stops before
		// the loaders are torn down, so the animator stops advancing through the old list.
		pauseAnimation(animationPaused);
		setRadarPreferences();
		destroyLoaders();
		setLayerPreferences();
		checkLightningAuthenticated();
		initializeRadarInfoLoader();
	}

	private void setRadarPreferences() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(requireActivity());
		// Plus mode reads resolution, zoom, speed and dwell. The other mode reads only the zoom
		// when preferences exist, keeping whatever resolution, speed and dwell the fields already
		// hold.
		if (isPlus()) {
			// be liberal in how we grab preferences so that they degrade
			// gracefully
			if (prefs != null) {
				// The high-resolution flag picks one of the two sizes that compositing and scaling
				// understand; true gives "960x720".
				mResolution = (prefs.getBoolean("RadarHighRes", false)) ? "960x720"
						: "640x480";
				mZoomLevel = prefs.getString("RadarZoomLevel", "radarz");
				mAnimationSpeed = getAnimationSpeed(prefs.getString(
						"RadarSpeed", "normal"));
				mAnimationDwell = getAnimationDwell(prefs.getString(
						"RadarDwell", "normal"));

			} else { // set defaults in the event that there are no prefs
				mResolution = "640x480";
				mZoomLevel = "radarz";
				// default speeds
				mAnimationSpeed = getAnimationSpeed("normal");
				mAnimationDwell = getAnimationDwell("normal");
			}

		} else { // set RadarSnap defaults
			if (prefs != null) {
				mZoomLevel = prefs.getString("RadarZoomLevel",
						"radarz");
			} else {
				mZoomLevel = "radarz";
				// enforce RadarSnap default resolution and speeds
				mResolution = "640x480";
				mAnimationSpeed = getAnimationSpeed("normal");
				mAnimationDwell = getAnimationDwell("normal");
			}
		}
	}

	/**
	 * Convert speed report as string into milliseconds delay
	 */

	private int getAnimationSpeed(String speedString) {
		// Unknown or null strings fall through to 300 ms, the same as "normal". For example,
		// "slow" gives 800 ms between frames.
		int result = 300; // default if not matching

		if ("slowest".equals(speedString)) {
			result = 1500;
		} else if ("slow".equals(speedString)) {
			result = 800;
		} else if ("normal".equals(speedString)) {
			result = 300;
		} else if ("fast".equals(speedString)) {
			result = 150;
		} else if ("fastest".equals(speedString)) {
			result = 80;
		}

		return result;
	}

	private float getAnimationDwell(String dwellString) {
		// Dwell multiplies the delay on the last frame only. An unknown string gives 3, matching
		// "normal", and "none" gives 1, so the last frame is held no longer than the others.
		float result = 3; // default if not matching

		if ("none".equals(dwellString)) {
			result = 1f;
		} else if ("short".equals(dwellString)) {
			result = 2f;
		} else if ("normal".equals(dwellString)) {
			result = 3f;
		} else if ("long".equals(dwellString)) {
			result = 10f;
		}

		return result;
	}

	private void setPlayPauseButtonActions() {
		acquirePlayPauseButton();
		// One button both starts and pauses, choosing by animationPaused at click time.
		// startAnimation and pauseAnimation swap its icon.
		mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (animationPaused) {
					startAnimation();
				} else {
					pauseAnimation(animationPaused);
				}
			}
		});
	}

	/**
	 * Handles the display of the animation raising and lowering, each time
	 * called toggles the current state of the panel
	 */
	final void togglePanel() {
		// Nothing happens before the view exists or when the layout has no panel. Each call fades
		// for 250 ms in the direction opposite to the current visibility, and sets the final
		// visibility in onAnimationEnd.
		final View baseView = getView();
		if (baseView != null) {
			final View panel = baseView.findViewById(R.id.radar_control_panel);
			if (panel != null) {
				if (panel.getVisibility() == View.VISIBLE) {
					AlphaAnimation fadeOut = new AlphaAnimation(1F, 0F);
					fadeOut.setDuration(250);
					fadeOut.setAnimationListener(new AlphaAnimation.AnimationListener() {
						public void onAnimationEnd(Animation animation) {
							panel.setVisibility(View.GONE);
						}
						public void	onAnimationRepeat(Animation animation) {
						}
						public void	onAnimationStart(Animation animation) {
						}
					});
					panel.startAnimation(fadeOut);
				} else {
					AlphaAnimation fadeIn = new AlphaAnimation(0F, 1F);
					fadeIn.setDuration(250);
					fadeIn.setAnimationListener(new AlphaAnimation.AnimationListener() {
						public void onAnimationEnd(Animation animation) {
							panel.setVisibility(View.VISIBLE);
						}
						public void	onAnimationRepeat(Animation animation) {
						}
						public void	onAnimationStart(Animation animation) {
						}
					});
					panel.startAnimation(fadeIn);
				}
			}
		}
	}

	final void setLayerPreferences() {
		if (isPlus()) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(requireActivity());
			// be liberal in how we grab preferences so that they degrade
			// gracefully
			if (prefs != null) {
				// Each layer falls back to its default when its key is missing. Lightning and OBF
				// default to off, the rest to on.
				mRadarLayerVisible = prefs.getBoolean(
						"RadarLayerRadarVisible", true);
				mLightningLayerVisible = prefs.getBoolean(
						"RadarLayerLightningVisible", false);
				mLocationsLayerVisible = prefs.getBoolean(
						"RadarLayerLocationsVisible", true);
				mTerrainLayerVisible = prefs.getBoolean(
						"RadarLayerTerrainVisible", true);
				mObfLayerVisible = prefs.getBoolean("RadarLayerObfVisible",
						false);
				mCurrentPositionMarkerVisible = prefs.getBoolean(
						"RadarLayerCurrentLocationVisible", true);
			}
		} else {
			// defaults for RadarSnap
			mRadarLayerVisible = true;
			mLightningLayerVisible = false;
			mLocationsLayerVisible = true;
			mTerrainLayerVisible = true;
			mObfLayerVisible = false;
			mCurrentPositionMarkerVisible = false;
		}

		setBaseLayerVisible(2,
				mLocationsLayerVisible);
		setBaseLayerVisible(1,
				mTerrainLayerVisible);
		setCurrentPositionMarkerVisible();
	}
	
	private void setCurrentPositionMarkerVisible() {
		// Turning the marker on starts location updates. Turning it off hides the marker and stops
		// the updates.
		if (mCurrentPositionMarkerVisible) {
			initializeLocationListener();
			showCurrentPositionMarker();
		} else {
			// hide the current position marker
			hideCurrentPositionMarker();
			stopLocationListener();
		}
		// Called in both cases, because drawPositionMarker itself returns early unless the marker
		// is on and the position was found inside the domain.
		drawPositionMarker();
	}

	private void setLayersButtonAction() {
		acquireLayersButton();
		mLayersButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLayersDialog();
			}
		});
	}

	private void setSettingsButtonAction() {
		acquireSettingsButton();
		mSettingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchRadarSettingsActivity();
			}
		});
	}

	final void launchRadarSettingsActivity() {
		Intent intent = new Intent(requireActivity(),
				RadarSettingsActivity.class);
		// The result comes back to onActivityResult under this request code.
		startActivityForResult(intent, LAUNCH_RADAR_SETTINGS_ACTIVITY);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case LAUNCH_RADAR_SETTINGS_ACTIVITY:
			// Only an OK result reloads; any other result code leaves the current loop running.
			if (resultCode == Activity.RESULT_OK) {
				resetRadarAnimator();
			}
			break;
		default:
			break;
		}
	}

	private void setZoomLevelButtonAction() {
		acquireZoomLevelButton();
		// In state-only mode the button gets an empty listener and is made unclickable, since
		// frames are then fetched under the state code whatever the zoom.
		if (mStateOnly) {
			mZoomLevelButton.setClickable(false);
			mZoomLevelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		} else {
			mZoomLevelButton.setClickable(true);
			mZoomLevelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showZoomLevelDialog();
				}
			});
		}
	}

	final void showLayersDialog() {
		// Create and show the dialog.
		FragmentManager fm = getFragmentManager();
		RadarLayersDialogFragment rldf = new RadarLayersDialogFragment();
		rldf.setListener(new RadarLayersDialogFragment.RadarLayersDialogListener() {
			@Override
			public void onLayerChecked(int layer, boolean visible) {
				// Radar, lightning and OBF changes rebuild the display from the current list, so
				// the next composite picks up the new flag. When no list is loaded yet,
				// reinitializeRadar falls back to the cached-frame cursor loader.
				switch (layer) {
				case Constants.Preferences.RADAR_LAYER_LIGHTNING:
					mLightningLayerVisible = visible;
					checkLightningAuthenticated();
					// TODO call a new method here that loads only the lightning
					// bitmaps and overlays them on the
					// current radar bitmap
					reinitializeRadar(mRadarFrames);
					break;
				case Constants.Preferences.RADAR_LAYER_RADAR:
					mRadarLayerVisible = visible;
					reinitializeRadar(mRadarFrames);
					break;
				case Constants.Preferences.RADAR_LAYER_LOCATIONS:
					setBaseLayerVisible(
							Constants.Preferences.RADAR_LAYER_LOCATIONS,
							visible);
					break;
				case Constants.Preferences.RADAR_LAYER_TERRAIN:
					setBaseLayerVisible(
							Constants.Preferences.RADAR_LAYER_TERRAIN, visible);
					break;
				case Constants.Preferences.RADAR_LAYER_OBF:
					mObfLayerVisible = visible;
					reinitializeRadar(mRadarFrames);
					break;
				case Constants.Preferences.RADAR_LAYER_CURRENT_LOCATION:
					// The marker choice is applied at once: the location listener is started or
					// stopped and the marker is shown or hidden.
					mCurrentPositionMarkerVisible = visible;
					setCurrentPositionMarkerVisible();
					break;
				default:
					break;
				}
			}
		});
		rldf.show(fm, "fragment_radar_layer");
	}

	final void showZoomLevelDialog() {
		// Create and show the dialog.
		FragmentManager fm = getFragmentManager();
		RadarZoomLevelDialogFragment rzldf = new RadarZoomLevelDialogFragment();
		rzldf.setListener(new RadarZoomLevelDialogFragment.RadarZoomLevelDialogListener() {
			@Override
			public void onZoomLevelChanged(String zoomLevel) {
				// The new zoom changes the frames URI, the update check and the base-layer file
				// names, so the whole load chain is rerun.
				mZoomLevel = zoomLevel;
				// reinitialize the radar frames
				resetRadarAnimator();
			}
		});
		rzldf.show(fm, "fragment_radar_zoom");
	}

	private void setPlayPauseButton(boolean paused) {
		acquirePlayPauseButton();
		// true shows the play icon, meaning the next tap resumes playback.
		if (paused) {
			mPlayPauseButton.setImageResource(R.drawable.ic_radar_play);
		} else {
			mPlayPauseButton.setImageResource(R.drawable.ic_radar_pause);
		}
	}

	private void setBaseLayerVisible(int layer, boolean visible) {
	}

	final void setCurrentFrame(int position) {
		// Does nothing until the radar view has been acquired, and mRadarFrames must then be
		// non-null. An out-of-range position wraps to 0; with 10 frames, position 12 shows frame
		// 0.
		if (mRadarView != null) {
			if (mRadarFrames.size() - 1 < position)
				position = 0;
			currentFrame = position;
			// Do this on a background thread w/cached frames
			CacheBitmapWorkerTask task = new CacheBitmapWorkerTask(mRadarView,
					getActivity(), position);
			task.execute(getActivity().getCacheDir());
		}
	}

	private void initializeRadarInfoLoader() {
		// First step of the load chain: Radar.Load builds the loader for mLoc. A result leads to
		// checkForCurrentFrames, and a null result shows the no-radar message.
		getLoaderManager().initLoader(LOADER_RADAR_INFO, null,
				new LoaderCallbacks<Radar>() {
					@Override
					public Loader<Radar> onCreateLoader(int loaderId,
							Bundle args) {
						if (loaderId == LOADER_RADAR_INFO) {
							return Radar.Load(requireActivity(), mLoc);
						} else {
							return null;
						}
					}

					@Override
					public void onLoadFinished(Loader<Radar> loader, Radar data) {
						if (loader.getId() == LOADER_RADAR_INFO) {
							if (data != null) {
								LogManager
										.d(
												3,
												TAG,
												"onLoadFinished(): Radar object found with OBF code "
														+ data.getOBFCode()
														+ " and related code "
														+ data.getRelatedLocationCode());
								// For example, an empty related code with an OBF code present
								// gives true. Any related code gives false, whatever the OBF code
								// is.
								mStateOnly = TextUtils.isEmpty(data
										.getRelatedLocationCode())
										&& !TextUtils.isEmpty(data
												.getOBFCode());
								mRadarInfo = data;
								checkForCurrentFrames();
								/*
								 * TODO: Handle case of location with no radars,
								 * OBFs only Display a message or something
								 */
							} else {
								LogManager.d(3, TAG,
										"onLoadFinished(): No radar available");
								// Hides the frame and legend and shows the no-radar text.
								// hideNoRadarMessage reverses this once frames are displayed.
								displayNoRadarMessage();
							}
						}
					}

					@Override
					public void onLoaderReset(Loader<Radar> loader) {
						if (loader.getId() == LOADER_RADAR_INFO) {
							mRadarInfo = null;
						}
					}
				});
	}

	final void displayNoRadarMessage() {
		getView().findViewById(R.id.radar_frame).setVisibility(View.GONE);
		getView().findViewById(R.id.radar_legend).setVisibility(View.GONE);
		getView().findViewById(R.id.no_radar).setVisibility(View.VISIBLE);
	}

	private void hideNoRadarMessage() {
		getView().findViewById(R.id.radar_frame).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.radar_legend).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.no_radar).setVisibility(View.GONE);
	}

	final void checkForCurrentFrames() {
		/*
		 * TODO: Handle case of no locally associated radars, in which case
		 * display an appropriate message
		 */
		/*
		 * TODO: Handle case of local radars present but no OBFs, in which case
		 * adjust options accordingly
		 */
		getLoaderManager().initLoader(LOADER_RADAR_UPDATE_TIME,
				null, new LoaderCallbacks<boolean[]>() {

					@Override
					public Loader<boolean[]> onCreateLoader(int loaderId,
							Bundle args) {
						// The cached frames of the code the frames are fetched under decide (the
						// state's at State zoom); the newest frame's timestamp is not used.
						final int zoomIndex = Utils.radarZoomToIndex(mZoomLevel);
						// The update check receives the zoom and the code frames are stored under.
						// That code is the lower-cased state at state zoom or in state-only mode,
						// and the related location code otherwise. It also gets the newest loaded
						// frame's timestamp (0 with no list), the lightning and OBF flags, and the
						// zoom index. Before radar info exists it returns null and nothing loads.
						if (loaderId == LOADER_RADAR_UPDATE_TIME
								&& mRadarInfo != null) {
							return Utils.checkForRadarUpdate(mZoomLevel,
									("wzstate".equals(mZoomLevel) || mStateOnly) ? mLoc.getState().toLowerCase()
											: mRadarInfo.getRelatedLocationCode(),
									(mRadarFrames != null) ? ((RadarFrame) mRadarFrames
											.get(mRadarFrames.size() - 1))
											.getTimestamp() : 0,
									requireActivity(), mLightningLayerVisible,
									mObfLayerVisible, zoomIndex);
						} else {
							return null;
						}
					}

					@Override
					public void onLoadFinished(Loader<boolean[]> loader,
							boolean[] data) {
						// Only the first flag is read: true downloads new frames, false shows the
						// cached ones. A null or empty array leaves the display unchanged.
						if (loader.getId() == LOADER_RADAR_UPDATE_TIME && data
								!= null && data.length > 0) {
							// Radar (frame 0) is newer
							if (data[0]) {
								fetchNewRadarFrames();
							} else {
								displayRadarFramesFromCache();
							}
						}
					}

					@Override
					public void onLoaderReset(Loader<boolean[]> loader) {
					}

				});
	}

	final void fetchNewRadarFrames() {
		// The progress bar stays visible until the web loader's onLoadFinished hides it.
		showProgressBar(true);
		if (mRadarInfo != null) {
			initializeRadarFramesFromWebLoader();
		}
	}
	
	private void initializeRadarFramesFromWebLoader() {
		String locationCode;
		Bundle args = new Bundle();
		
		// This code choice must agree with the update check and the cursor loader, or the download
		// and the cache lookups would use different keys.
		if ("wzstate".equals(mZoomLevel) || mStateOnly) {
			locationCode = mLoc.getState().toLowerCase();
		} else {
			locationCode = mRadarInfo.getRelatedLocationCode();
		}
		
		args.putString("au.com.garvilor.android.weatherzonelib.KEY_RADAR_CODE", locationCode);
		args.putString("au.com.garvilor.android.weatherzonelib.KEY_RADAR_ZOOM", mZoomLevel);
		args.putString("au.com.garvilor.android.weatherzonelib.KEY_RADAR_RESOLUTION", mResolution);
		args.putBoolean("au.com.garvilor.android.weatherzonelib.KEY_RADAR_LAYER_LIGHTNING", mLightningLayerVisible);
		args.putBoolean("au.com.garvilor.android.weatherzonelib.KEY_RADAR_LAYER_OBF", mObfLayerVisible);

		// The download settings travel in the bundle. The view's current image offsets and size
		// are read when the loader is created, and the offsets are 0 before the radar view exists.
		getLoaderManager().initLoader(LOADER_RADAR_FRAMES_FROM_WEB, args,
				new LoaderCallbacks<RadarFrame[]>() {
					
					@Override
					public Loader<RadarFrame[]> onCreateLoader(
							int loaderId, Bundle args) {
						if (loaderId == LOADER_RADAR_FRAMES_FROM_WEB) {
							RadarFramesFromWebLoader loader = new RadarFramesFromWebLoader(
									requireActivity(), args.getString("au.com.garvilor.android.weatherzonelib.KEY_RADAR_CODE"),
									args.getString("au.com.garvilor.android.weatherzonelib.KEY_RADAR_ZOOM"), 
									args.getString("au.com.garvilor.android.weatherzonelib.KEY_RADAR_RESOLUTION"), 
									args.getBoolean("au.com.garvilor.android.weatherzonelib.KEY_RADAR_LAYER_LIGHTNING", false), 
									args.getBoolean("au.com.garvilor.android.weatherzonelib.KEY_RADAR_LAYER_OBF", false),
									((mRadarView!=null) ? mRadarView.getImageX() : 0), 
									((mRadarView!=null) ? mRadarView.getImageY() : 0),
									getView().getWidth(), 
									getView().getHeight());
							return loader;
						} else {
							return null;
						}
					}

					@Override
					public void onLoadFinished(
							Loader<RadarFrame[]> loader,
							RadarFrame[] data) {
						// The spinner is hidden whether or not data arrived. A null array changes
						// nothing. An empty array reaches reinitializeRadar and shows the download
						// error toast.
						showProgressBar(false);
						if (loader.getId() == LOADER_RADAR_FRAMES_FROM_WEB && data!=null) {
							reinitializeRadar(new ArrayList<RadarFrame>(Arrays.asList(data)));
						}
					}

					@Override
					public void onLoaderReset(
							Loader<RadarFrame[]> loader) {
					}
					
				});
	}

	final void displayRadarFramesFromCache() {
		reinitializeRadar(null);
	}

	final void reinitializeRadar(List frames) {
		// null means load from the local cache through this fragment's own cursor callbacks. A
		// non-empty list is shown directly, and an empty one only raises the error toast.
		if (frames == null) {
			getLoaderManager().initLoader(LOADER_RADAR_FRAMES, null, this);
		} else {
			if (frames.size() > 0) {
				populateRadarFramesList(frames);
				displayRadarFrames();
			} else {
				showDownloadError();
			}
		}
	}

	private void showDownloadError() {
		Utils.longToast(requireActivity(), requireActivity().getString(R.string.radar_download_error));
	}
	
	private void displayRadarFrames() {
		LogManager.d(3, TAG, "Displaying radar frames");
		acquireGestureImageView();
		setGestureImageViewScale();
		setPlayPauseButtonActions();
		setLayersButtonAction();
		setSettingsButtonAction();
		setZoomLevelButtonAction();
		// The controls are wired before this check, so the buttons work even when no frames can be
		// shown. Showing frames also needs the radar view.
		if (mRadarFrames != null && mRadarFrames.size() > 0 && mRadarView!=null) {
			hideNoRadarMessage();
			loadBaseLayers();
			// Base layers are decoded again, then frame 0 is composited. The seek bar, timestamp
			// and animation all restart from index 0.
			setCompositedLayers(compositeLayers(0, true));
			currentFrame = 0;
			updateSeekBar(0);
			updateTimestamp(0);
			startAnimation();
			// call this here because it should have been set in the preferences,
			// we just need to apply it to the UI
			setZoomLevelLabel(mZoomLevel);
			// New frames can bring a new domain, so the stored position is rechecked and the
			// marker redrawn.
			checkCurrentPositionRange();
			drawPositionMarker();
		}		
	}

	final void updateSeekBar(int position) {
		acquireSeekBar();
		mSeekBar.setProgress(position);
	}

	final void updateTimestamp(int position) {
		acquireTimestamp();
		// An index past the end, or a null frame, leaves the old text in place.
		if (mRadarFrames != null && mRadarFrames.size() > position) {
			RadarFrame frame = (RadarFrame) mRadarFrames.get(position);
			if (frame != null)
				mTimestamp.setText(frame.getTimestampString());
		}
	}

	private void acquireTimestamp() {
		if (mTimestamp == null) {
			mTimestamp = (TextView) getView()
					.findViewById(R.id.radar_timestamp);
		}
	}

	final void startAnimation() {
		// The flag is cleared before scheduling, because scheduleNextAnimationFrameUpdate posts
		// nothing while paused.
		animationPaused = false;
		scheduleNextAnimationFrameUpdate();
		setPlayPauseButton(false); // show 'pause' button
	}

	final void pauseAnimation(boolean pause) {
		// Acts only when passed false. A frame callback already queued still runs once, but it
		// only reschedules, and that posts nothing while paused.
		if (!pause) {
			LogManager.d(3, TAG, "Pausing animation");
			animationPaused = true;
			setPlayPauseButton(true); // show 'play' button
		}
	}

	private Runnable displayNextRadarFrame = new Runnable() {
		@Override
		public void run() {
			// Advances and wraps the index, e.g. with 8 frames index 7 becomes 0. It then
			// composites the frame and syncs the seek bar and timestamp.
			if (!animationPaused) {
				currentFrame += 1;
				if (currentFrame >= mRadarFrames.size()) {
					currentFrame = 0;
				}

				setCompositedLayers(compositeLayers(currentFrame, true));
				updateSeekBar(currentFrame);
				updateTimestamp(currentFrame);

			}
			// Always called, and the chain ends here because scheduling posts nothing once paused.
			scheduleNextAnimationFrameUpdate();
		}
	};

	final void scheduleNextAnimationFrameUpdate() {
		if (!animationPaused) {
			// Removing any pending copy first keeps a single callback chain, even when
			// startAnimation runs while a callback is queued.
			animationHandler.removeCallbacks(displayNextRadarFrame);
			if (mRadarFrames != null) {
				int actualDelay = mAnimationSpeed;
				// Example: speed 300 ms and dwell 3 give 900 ms on the last frame, while every
				// other frame waits 300 ms. The delay is chosen while the last frame is on screen,
				// so the hold applies to it.
				if (currentFrame == mRadarFrames.size() - 1) {
					actualDelay = (int) (mAnimationSpeed * mAnimationDwell);
				}
				animationHandler.postDelayed(displayNextRadarFrame,
						actualDelay);
			}
		}
	}

	private void acquireGestureImageView() {
		// Runs once per view lifetime. clearViews nulls the field, so the listeners are attached
		// again to each newly inflated view.
		if (mRadarView == null) {
			mRadarView = (GestureImageView) getView().findViewById(
					R.id.radar_touch_view);
			if (mPositionMarker == null) {
				mPositionMarker = (ImageView) getView().findViewById(R.id.radar_current_position_indicator);
				// The pixel offset depends on screen density, e.g. 15 dp becomes 30 px at density
				// 2.
				mPositionMarkerOffset = Utils.pixelsFromDip(requireActivity(), 15f);
			}
			mRadarView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					togglePanel();
				}
			});

			// Panning moves the map under the marker, so each scroll callback repositions it.
			mRadarView.setGestureImageViewListener(new GestureImageViewListener() {
				@Override
				public void onScroll(float scaleFactor) {
					drawPositionMarker();
				}
			});
		}
	}
	
	final void drawPositionMarker() {
		if (mRadarView != null && mCurrentPositionMarkerVisible && mCurrentPositionMarkerVisibleAndValid) {
			// The scaled image is centred at (imageX, imageY), so its left edge lies width/2 -
			// imageX pixels to the left of the view. For example, width 1000 and imageX 400 give
			// an offset of 100.
			int imageWidth = mRadarView.getScaledWidth();
			int imageHeight = mRadarView.getScaledHeight();
			int mapOffsetX = Math.round((imageWidth - mRadarView.getImageX() - imageWidth / 2));
			int mapOffsetY = Math.round((imageHeight - mRadarView.getImageY() - imageHeight / 2));

			// Image pixels per domain unit, e.g. 1000 px across a width of 250 gives 4.
			double resolution = imageWidth / mDomainWidth; // pixels per km
			int markerPositionX = (int)Math.round((mCurrentPositionX - mDomainX) * resolution - mapOffsetX - mPositionMarkerOffset);
			// Screen y grows downward, so the distance is measured from the domain's top edge, y
			// plus height. Example: top 500, position 480, resolution 4 and no offsets give 80
			// before the marker offset is subtracted.
			int markerPositionY = (int)Math.round(0 - (mCurrentPositionY - (mDomainY + mDomainHeight)) * resolution - mapOffsetY - mPositionMarkerOffset );
			
			// currentPositionHandler applies the coordinates to the marker's layout parameters in
			// a later message.
			Message msg = currentPositionHandler.obtainMessage();
			msg.arg1 = markerPositionX;
			msg.arg2 = markerPositionY;
			currentPositionHandler.sendMessage(msg);
			
		}
	}
	
	final Handler currentPositionHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
			if (mPositionMarker!=null) {
				LogManager.d(3, TAG, "currentPositionHandler.handleMessage(): Current position = " + msg.arg1 + ", " + msg.arg2);
				// Fresh parameters sized to the measured marker replace any rules from the layout.
				// The margins then put its top-left corner at the computed pixel position.
				mPositionMarker.setLayoutParams(new RelativeLayout.LayoutParams(mPositionMarker.getMeasuredWidth(), mPositionMarker.getMeasuredHeight()));
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPositionMarker.getLayoutParams();
				params.setMargins(msg.arg1, msg.arg2, 0, 0);
				mPositionMarker.setLayoutParams(params);
				mPositionMarker.invalidate();
			}
        };
    }; 

	private void setDomainParams(double x, double y, double width, double height) {
		mDomainX = x;
		mDomainY = y;
		mDomainWidth = width;
		mDomainHeight = height;
	}

	final void setCurrentPosition(double x, double y) {
		// The fix is stored even while the marker is hidden, so it is ready when the layer is
		// turned on.
		mCurrentPositionX = x;
		mCurrentPositionY = y;
		if (mCurrentPositionMarkerVisible) {
			checkCurrentPositionRange();
		} else {
			hideCurrentPositionMarker();
		}
	}
	
	private void checkCurrentPositionRange() {
		// The bounds are inclusive, so a position exactly on an edge counts as inside.
		setCurrentPositionVisibleAndValid(
				mCurrentPositionX >= mDomainX &&
				mCurrentPositionX <= (mDomainX+mDomainWidth) &&
				mCurrentPositionY >= mDomainY &&
				mCurrentPositionY <= (mDomainY+mDomainHeight)
				);
	}
	
	private void setCurrentPositionVisibleAndValid(boolean visible) {
		if (visible) {
			// A position inside the domain both shows the marker and draws it at its new place
			// straight away.
			if (!mCurrentPositionMarkerVisibleAndValid) {
				mCurrentPositionMarkerVisibleAndValid = true;
			}
			showCurrentPositionMarker();
			drawPositionMarker();
		} else {
			hideCurrentPositionMarker();
		}
	}
	
	private void showCurrentPositionMarker() {
		if (mPositionMarker!=null) {
			mPositionMarker.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideCurrentPositionMarker() {
		if (mPositionMarker!=null) {
			mPositionMarker.setVisibility(View.GONE);
		}
	}

	private void acquireZoomLevelButton() {
		if (mZoomLevelButton == null) {
			mZoomLevelButton = (Button) getView().findViewById(
					R.id.radar_zoomlevel_button);
		}
	}

	private void setGestureImageViewScale() {
		acquireGestureImageView();
		if (mRadarView != null) {
			// scale so the map fills the screen
			int resHeight = 720;
			if ("960x720".equals(mResolution)) {
				resHeight = 720;
			} else {
				if ("640x480".equals(mResolution)) {
					resHeight = 480;
				}
			}
			float scale = ((float)mRadarView.getMeasuredHeight())/(float)resHeight;
			mRadarView.setMinScale(scale);
			mRadarView.setScale(scale);
		}
	}

	private void acquireSeekBar() {
		if (mSeekBar == null) {
			mSeekBar = (SeekBar) getView().findViewById(R.id.radar_seekbar);
		}
	}

	private void acquirePlayPauseButton() {
		if (mPlayPauseButton == null) {
			mPlayPauseButton = (ImageView) getView().findViewById(
					R.id.radar_playpause);
		}
	}

	private void acquireLayersButton() {
		if (mLayersButton == null) {
			mLayersButton = (ImageButton) getView().findViewById(
					R.id.radar_layers_button);
		}
	}

	private void acquireSettingsButton() {
		if (mSettingsButton == null) {
			mSettingsButton = (ImageButton) getView().findViewById(
					R.id.radar_settings_button);
		}
	}

	private void populateRadarFramesList(Cursor c) {
		LogManager.d(3, TAG, "Populating frames list from cursor");
		// moveToFirst returns false on an empty cursor, so a null or empty cursor keeps the
		// previous frame list.
		if (c != null && c.moveToFirst()) {
			// clear out the existing frames and replace them
			if (mRadarFrames == null) {
				mRadarFrames = new ArrayList<RadarFrame>();
			} else {
				mRadarFrames.clear();
			}
			// step back so the loop below starts with the first row
			c.moveToPrevious();

			// Performance optimization: pre-map column int values to speed up
			// repetitive calls to getColumnIndex within loop below
			HashMap<String, Integer> columnIndices = new HashMap<String, Integer>();
			// Column indexes are looked up once before the loop. getColumnIndex gives -1 for a
			// missing column.
			columnIndices.put("timestamp",
					c.getColumnIndex("timestamp"));
			columnIndices
					.put("timestamp_string",
							c.getColumnIndex("timestamp_string"));
			columnIndices
					.put("radar_image_filename",
							c.getColumnIndex("radar_image_filename"));
			columnIndices
					.put("lightning_image_filename",
							c.getColumnIndex("lightning_image_filename"));
			columnIndices
					.put("obf_image_filename",
							c.getColumnIndex("obf_image_filename"));
			columnIndices
					.put("domain_x",
							c.getColumnIndex("domain_x"));
			columnIndices
					.put("domain_y",
							c.getColumnIndex("domain_y"));
			columnIndices
					.put("width",
							c.getColumnIndex("width"));
			columnIndices
					.put("height",
							c.getColumnIndex("height"));
			int f=0;
			while (c.moveToNext()) {
				RadarFrame rf = new RadarFrame();
				rf.setTimestamp(c.getLong(columnIndices
						.get("timestamp")));
				rf.setTimestampString(c
						.getString(columnIndices
								.get("timestamp_string")));
				rf.setRadarImageFilename(c
						.getString(columnIndices
								.get("radar_image_filename")));
				rf.setLightningImageFilename(c
						.getString(columnIndices
								.get("lightning_image_filename")));
				rf.setObfImageFilename(c
						.getString(columnIndices
								.get("obf_image_filename")));
				// Only the first row sets the domain; the domain columns of later rows are not
				// read.
				if (f==0) {
					setDomainParams(
						c.getFloat(columnIndices
								.get("domain_x")),
						c.getFloat(columnIndices
								.get("domain_y")),
						c.getFloat(columnIndices
								.get("width")),
						c.getFloat(columnIndices
								.get("height")));
				}
				f++;
				mRadarFrames.add(rf);
			}
		}
		// Runs even when the cursor was empty, so the seek bar range still matches whichever list
		// is kept.
		initializeSeekBar();
	}

	private void populateRadarFramesList(List frames) {
		LogManager.d(3, TAG, "Populating radar frames list from returned array");
		if (frames != null && frames.size() > 0) {
			// The caller's list object is kept, and the cast requires an ArrayList.
			// reinitializeRadar(mRadarFrames) therefore leaves the same list in place.
			mRadarFrames = (ArrayList) frames;
			
			// Domain params are the same for all frames
			RadarFrame snapshot = (RadarFrame) mRadarFrames.get(0); 
			setDomainParams(snapshot.getDomainX(),
						snapshot.getDomainY(),
						snapshot.getDomainWidth(),
						snapshot.getDomainHeight());
			
			initializeSeekBar();
		}
	}

	private void initializeSeekBar() {
		if (mRadarFrames != null) {
			acquireSeekBar();
			// The seek bar runs from 0 to size minus 1, so 10 frames give a maximum of 9 and an
			// empty list gives 0.
			int maxSeek = mRadarFrames.size() - 1;
			if (maxSeek < 0)
				maxSeek = 0;
			mSeekBar.setMax(maxSeek);
			mSeekBar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						// Records whether the loop was playing when the finger went down, so that
						// lifting it resumes playback only in that case.
						private boolean resumeAfterTracking = false;

						// User progress changes pass through this handler, so frame switching runs
						// in a later message rather than inside the seek bar callback.
						private final Handler imageDisplayHandler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								// A progress change made by the user pauses playback; changes made
								// by updateSeekBar during animation are not posted here.
								if (!animationPaused) {
									pauseAnimation(animationPaused);
								}
								setCurrentFrame(msg.arg1);
								updateSeekBar(msg.arg1);
								updateTimestamp(msg.arg1);
							}
						};

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							if (fromUser) {
								Message msg = imageDisplayHandler.obtainMessage();
								msg.arg1 = progress;
								imageDisplayHandler.sendMessage(msg);
							}
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
							// The playing state is read before pauseAnimation sets the flag,
							// otherwise it would always read as paused.
							resumeAfterTracking = !animationPaused;
							pauseAnimation(animationPaused);
						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							if (resumeAfterTracking) {
								startAnimation();
							}
						}
					});
		}
	}

	final void showProgressBar(boolean visible) {
		if (visible) {
			getView().findViewById(R.id.radar_progressbar).setVisibility(
					View.VISIBLE);
		} else {
			getView().findViewById(R.id.radar_progressbar).setVisibility(
					View.GONE);
		}
	}

	private void setZoomLevelLabel(String zoomLevel) {
		acquireZoomLevelButton();
		if (mZoomLevelButton != null) {
			// Maps each zoom string to its label, e.g. "radarzz" shows 64km. An unknown string
			// leaves the previous text.
			if ("radarzz".equals(zoomLevel)) {
				mZoomLevelButton.setText("64km");
			} else if ("radarz".equals(zoomLevel)) {
				mZoomLevelButton.setText("128km");
			} else if ("radar".equals(zoomLevel)) {
				mZoomLevelButton.setText("256km");
			} else if ("wzstate".equals(zoomLevel)) {
				mZoomLevelButton.setText("State");
			} else if ("wzcountry".equals(zoomLevel)) {
				mZoomLevelButton.setText("National");
			}
		}
	}

	@Override
	public Loader onCreateLoader(int loaderId, Bundle bundle) {
		if (loaderId == LOADER_RADAR_FRAMES) {
			String locationCode;
			// Needs mLoc with a state at state zoom or in state-only mode, and mRadarInfo
			// otherwise. The path is code/zoom/resolution, e.g. xyz/radarz/640x480, appended to
			// the radar frames URI.
			if ("wzstate".equals(mZoomLevel) || mStateOnly) {
				locationCode = mLoc.getState().toLowerCase();
			} else {
				locationCode = mRadarInfo.getRelatedLocationCode();
			}

			if (!TextUtils.isEmpty(locationCode)) {
				String docPath = new StringBuilder().append(
						locationCode).append("/").append(mZoomLevel)
						.append("/").append(mResolution).toString();
				Uri uri = Uri.withAppendedPath(Utils.getRadarFramesUri(requireActivity()),
						docPath);
				return new CursorLoader(getActivity(), uri, null, null, null,
						null);
			}
		}
		// An empty code gives no loader, so no cursor arrives and the display stays as it was.
		return null;
	}

	@Override
	public void onLoadFinished(Loader cLoader, Cursor c) {
		// Frames from the cursor replace the list, and the display restarts from frame 0.
		if (cLoader.getId() == LOADER_RADAR_FRAMES) {
			populateRadarFramesList(c);
			displayRadarFrames();
		}
	}

	@Override
	public void onLoaderReset(Loader arg0) {
	}

	private void loadBaseLayers() {
		// Old base bitmaps are recycled first, so a reload after a zoom or resolution change does
		// not hold both sets.
		freeBaseLayers();
		File cacheDir = requireActivity().getCacheDir();
		// The locations overlay is PNG at 960x720 and GIF otherwise; the terrain image is always
		// JPG.
		String resPart = "960x720".equals(mResolution) ? ".png" : ".gif";

		String locationCode = null;
		if (mZoomLevel.equals("wzstate") || mStateOnly) {
			if (mLoc != null) {
				String locState = mLoc.getState();
				if (locState != null)
					locationCode = locState.toLowerCase();
			}
		} else {
			if (mRadarInfo != null) {
				locationCode = mRadarInfo.getRelatedLocationCode();
			}
		}
		if (!TextUtils.isEmpty(locationCode)) {

			// Example: code xyz, zoom radarz and 640x480 give
			// wz_xyz_radarz_locations_null_640x480.gif in the cache directory.
			String layersFilename = new StringBuilder()
					.append(cacheDir.getAbsolutePath()).append("/")
					.append("wz_")
					.append(locationCode)
					.append("_")
					.append(mZoomLevel)
					.append("_")
					.append("locations")
					.append("_null_")
					.append(mResolution)
					.append(resPart)
					.toString();

			String terrainFilename = new StringBuilder()
					.append(cacheDir.getAbsolutePath()).append("/")
					.append("wz_")
					.append(locationCode)
					.append("_")
					.append(mZoomLevel)
					.append("_")
					.append("terrain")
					.append("_null_")
					.append(mResolution)
					.append(".jpg")
					.toString();
			
			// decodeFile returns null for a missing or unreadable file, and the compositors then
			// skip that layer.
			mTerrainBitmap = BitmapFactory.decodeFile(terrainFilename);
			mLocationsBitmap = BitmapFactory.decodeFile(layersFilename);

		}
	}

	final void setCompositedLayers(Bitmap compositeBitmap) {
		// Skips the swap when the fragment is not visible, the view is missing, or the bitmap is
		// null or recycled; the current image then stays.
		if (isVisible() && mRadarView != null && compositeBitmap != null
				&& !compositeBitmap.isRecycled()) {
			BitmapDrawable dr = (BitmapDrawable) mRadarView.getDrawable();
			// The old bitmap is captured before the swap and recycled only after the view holds
			// the new one, so the view never draws a recycled bitmap. Every composite is a new
			// bitmap, so this frees the previous frame.
			Bitmap toRecycle = (dr != null) ? dr.getBitmap() : null;
			if (!compositeBitmap.isRecycled()) {
				mRadarView.setImageDrawable(new BitmapDrawable(getResources(),
						compositeBitmap));
			} else {
				mRadarView.setImageResource(Color.BLACK);
			}
			mRadarView.redraw();
			mRadarView.invalidate();
			if (toRecycle != null && !toRecycle.isRecycled()) {
				toRecycle.recycle();
			}
		}
	}

	final Bitmap compositeLayers(int frameIndex, boolean includeRadar) {
		Bitmap outputMap = null;
		// false gives terrain and locations only. true also composites the overlays of the given
		// frame, and returns null when that frame is null.
		if (includeRadar) {
			outputMap = compositeAllLayers(frameIndex);
		} else {
			outputMap = compositeBaseLayers();
		}
		return outputMap;
	}

	// TODO: Add code to set composited frames as drawable on main thread as
	// bitmaps become avail

	private Bitmap compositeBaseLayers() {
		// Size follows the resolution string, with 640x480 for anything unknown. RGB_565 has no
		// alpha, so areas not covered by terrain stay black.
		int baseHeight = 480;
		int baseWidth = 640;
		if ("960x720".equals(mResolution)) {
			baseHeight = 720;
			baseWidth = 960;
		} else if ("640x480".equals(mResolution)) {
			baseHeight = 480;
			baseWidth = 640;
		}
		Bitmap baseLayers = Bitmap.createBitmap(baseWidth, baseHeight,
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(baseLayers);
		if (mTerrainBitmap != null && !mTerrainBitmap.isRecycled()) {
			canvas.drawBitmap(mTerrainBitmap, 0, 0, null);		
		}
		if (mLocationsLayerVisible) {
			if (mLocationsBitmap != null && !mLocationsBitmap.isRecycled()) {
				canvas.drawBitmap(mLocationsBitmap, 0, 0, null);
			}
		}

		return baseLayers;
	}

	private Bitmap compositeAllLayers(int frameIndex) {
		Bitmap compositeBitmap = null;
		if (mRadarFrames != null) {
			// frameIndex must lie within mRadarFrames, because get throws otherwise. Callers
			// either wrap the index or start at 0.
			RadarFrame frame = (RadarFrame) mRadarFrames.get(frameIndex);
			if (requireActivity() != null) {
				File cacheDir = requireActivity().getCacheDir();
				if (frame != null) {
					String radarFile = frame.getRadarImageFilename();
					String lightningFile = frame.getLightningImageFilename();
					String obfFile = frame.getObfImageFilename();

					Bitmap radarOverlay = null;
					// Each overlay is decoded from the cache directory only when its layer is on
					// and the frame names a file.
					if (mRadarLayerVisible && !TextUtils.isEmpty(radarFile)) {
						String radarPath = new StringBuilder()
								.append(cacheDir.getAbsolutePath()).append("/")
								.append(radarFile).toString();
						radarOverlay = BitmapFactory.decodeFile(radarPath);
					}
					Bitmap lightningOverlay = null;
					if (mLightningLayerVisible
							&& !TextUtils.isEmpty(lightningFile)) {
						String lightningPath = new StringBuilder()
								.append(cacheDir.getAbsolutePath()).append("/")
								.append(lightningFile).toString();

						lightningOverlay = BitmapFactory
								.decodeFile(lightningPath);
					}
					Bitmap obfOverlay = null;
					if (mObfLayerVisible && !TextUtils.isEmpty(obfFile)) {
						String obfPath = new StringBuilder()
								.append(cacheDir.getAbsolutePath()).append("/")
								.append(obfFile).toString();
						obfOverlay = BitmapFactory.decodeFile(obfPath);
					}

					int baseHeight = 480;
					int baseWidth = 640;
					if ("960x720".equals(mResolution)) {
						baseHeight = 720;
						baseWidth = 960;
					} else if ("640x480".equals(mResolution)) {
						baseHeight = 480;
						baseWidth = 640;
					}
					compositeBitmap = Bitmap.createBitmap(baseWidth,
							baseHeight, Bitmap.Config.RGB_565);

					Canvas canvas = new Canvas(compositeBitmap);
					// draw background layers first
					if (mTerrainBitmap != null && !mTerrainBitmap.isRecycled()) {
						canvas.drawBitmap(mTerrainBitmap, 0, 0, null);		
					}
					// draw rain map above background
					if (radarOverlay != null) {
						canvas.drawBitmap(radarOverlay, 0, 0, null);
						// Overlays are decoded fresh for each frame and recycled right after
						// drawing. The terrain and locations bitmaps are reused across frames and
						// freed only by freeBaseLayers.
						radarOverlay.recycle();
					}
					// draw locations layer above rain map
					if (mLocationsLayerVisible) {
						if (mLocationsBitmap != null && !mLocationsBitmap.isRecycled()) {
							canvas.drawBitmap(mLocationsBitmap, 0, 0, null);
						}
					}
					// draw obf layer above locations layer
					if (obfOverlay != null) {
						canvas.drawBitmap(obfOverlay, 0, 0, null);
						obfOverlay.recycle();
					}
					// draw lightning overlay above all other layers
					if (lightningOverlay != null) {
						canvas.drawBitmap(lightningOverlay, 0, 0, null);
						lightningOverlay.recycle();
					}
				}
			}
		}
		return compositeBitmap;
	}

	private void freeCompositedBitmap() {
		if (mRadarView != null) {
			// The view's image is cleared before the bitmap is recycled, so the view does not draw
			// a recycled bitmap during teardown.
			BitmapDrawable dr = (BitmapDrawable) mRadarView.getDrawable();
			if (dr != null) {
				Bitmap bmp = dr.getBitmap();
				if (bmp != null) {
					mRadarView.setImageResource(Color.BLACK);
					if (bmp != null) {
						bmp.recycle();
					}
				}
			}
		}
	}

	private void freeBaseLayers() {
		// Nulling the fields after recycling makes the compositors' null checks skip these layers
		// until loadBaseLayers runs again.
		if (mTerrainBitmap != null) {
			mTerrainBitmap.recycle();
			mTerrainBitmap = null;
		}
		if (mLocationsBitmap != null) {
			mLocationsBitmap.recycle();
			mLocationsBitmap = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		freeBaseLayers();
		freeCompositedBitmap();
	}
}

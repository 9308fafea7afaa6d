/*
 * Shows an animated national radar loop, frame by frame, with play, pause, seek, layer and
 * settings controls. fetchAnimatorData asks the repository for a country-wide animator and falls
 * back to a state-level request through fetchState when no radar comes back.
 * onLocalWeatherReceived stores the animator, queues background compositing of every frame and
 * starts playback. Playback is a loop: getCurrentFrame asks AnimatorCompositorService for one
 * frame, the result returns as a CompositedEvent, drawCurrentFile shows it and posts the next
 * tick. mCurrentFrame, mIsPlaying and mLoadingCount are shared by the UI callbacks, the EventBus
 * subscribers and the two Handlers, and the data reloads every two minutes while started.
 */
package au.com.garvilor.android.weatherzonefreeapp.fragments;

import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.lifecycle.Lifecycle;

import au.com.garvilor.android.weatherzonefreeapp.LocalWeatherActivity;
import au.com.garvilor.android.weatherzonefreeapp.LocalWeatherFragmentContainerActivity;
import au.com.garvilor.android.weatherzonefreeapp.NationalWeatherActivity;
import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.adapters.LocalWeatherScrollHelper;
import au.com.garvilor.android.weatherzonefreeapp.analytics.Analytics;
import au.com.garvilor.android.weatherzonefreeapp.interfaces.BottomNavigationViewPage;
import au.com.garvilor.android.weatherzonefreeapp.interfaces.NationalWeatherFragment;
import au.com.garvilor.android.weatherzonefreeapp.prefs.AnimatorPreferences;
import au.com.garvilor.android.weatherzonefreeapp.prefs.FirstRunPreferences;
import au.com.garvilor.android.weatherzonefreeapp.prefs.LocationPreferences;
import au.com.garvilor.android.weatherzonefreeapp.prefs.UnitPreferences;
import au.com.garvilor.android.weatherzonefreeapp.prefs.UserPreferences;
import au.com.garvilor.android.weatherzonefreeapp.utils.InterstitialAdEvent;
import au.com.garvilor.android.weatherzonefreeapp.utils.LoadInterstitialAdEvent;
import au.com.garvilor.android.weatherzonefreeapp.utils.ToastUtils;
import au.com.garvilor.android.weatherzonefreeapp.views.RadarImageView;
import au.com.garvilor.android.weatherzonefreeapp.views.RadarLayersView;
import au.com.garvilor.android.weatherzonefreeapp.views.RadarSettingsView;
import au.com.garvilor.android.weatherzonefreeapp.views.TouchImageView;
import au.com.garvilor.gisservice.utils.MapUtilsKt;
import au.com.garvilor.weatherzonewebservice.Injection;
import au.com.garvilor.weatherzonewebservice.GarvilorDataSource;
import au.com.garvilor.weatherzonewebservice.animator.AnimatorCompositorService;
import au.com.garvilor.weatherzonewebservice.animator.AnimatorNetworkRequestEvent;
import au.com.garvilor.weatherzonewebservice.animator.CompositedEvent;
import au.com.garvilor.weatherzonewebservice.model.LocalWeather;
import au.com.garvilor.weatherzonewebservice.model.Location;
import au.com.garvilor.weatherzonewebservice.model.animator.Animator;
import au.com.garvilor.weatherzonewebservice.model.animator.AnimatorOptions;
import au.com.garvilor.weatherzonewebservice.model.animator.LayerOptions;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

/**
 * Fragment that plays the radar animator and hosts its layer and settings panels, which slide into
 * mMenuContainer over a fading modal overlay.
 */
public class NationalRadarAnimatorFragment extends BaseLocalWeatherFragment
        implements RadarSettingsView.RadarSettingsChangedListener,
        RadarLayersView.RadarLayersChangedListener,
        SeekBar.OnSeekBarChangeListener,
        NationalWeatherFragment,
        TouchImageView.OnTouchImageViewListener, LocalWeatherScrollHelper.OnNavigationChangeHelper, BottomNavigationViewPage {

    /**
     * Optional callback to the host activity; onAttach sets it only when the activity implements
     * this interface.
     */
    public interface NationalRadarAnimatorFragmentListener {
        /**
         * Called from setLayerOptions whenever the applied layer options include the user's
         * location.
         */
        void onMyLocationRequested();

        void showDynamicRadar();
    }

    private static final String TAG = "NationalRadarAnimator";
    private static final String TAG_SETTINGS = "settings";
    private static final String TAG_LAYERS = "layers";
    private static final int MENU_NONE = 0;
    private static final int MENU_SETTINGS = 1;
    private static final int MENU_LAYERS = 2;
    /**
     * Delay in milliseconds before mRefreshDataRunnable reloads the animator; scheduleNextRefresh
     * re-arms it after each successful load.
     */
    private static final long DATA_REFRESH_DELAY = 120000L; // Two minutes
    /**
     * Static, so each call to newInstance overwrites it for every instance; it is passed to the
     * host when the close button shows an interstitial.
     */
    private static LocalWeather mLocalWeather;
    private ImageButton mPlayPauseButton;
    private TextView mTimestamp;
    private AppCompatButton reCentre;
    /**
     * Set together with mRadarDataErrorOccured: true only when the national request returned no
     * radar and the state fallback was tried.
     */
    private boolean mDetailedRadarIsNotAvailable = false;
    private boolean mRadarDataErrorOccured = false;
    private LinearLayout mControls;
    private LinearLayout mLegendLayout;
    private ImageView toolTip01;
    private ImageView toolTip02;
    private Animator mAnimator;

    private RadarImageView mAnimatorImageView;
    private ProgressBar interstitialProgress;
    /**
     * Index of the frame being shown or requested, in 0..frameCount-1; it wraps to 0 after the
     * last frame.
     */
    private int mCurrentFrame;
    private boolean mIsPlaying;
    private ImageButton mSettingsButton;
    private LinearLayout mRadarLoading;
    private GarvilorDataSource mGarvilorRepository;
    private ImageButton mLayersButton;
    private SeekBar mSeekBar;
    private FrameLayout mMenuContainer;
    private RelativeLayout mMainContainer;
    private LinearLayout mRadarOverlay;
    private View mModalOverlay;
    /**
     * Last composited image for the current frame; drawCurrentFile decodes it from disk each time.
     */
    private File mRadarImageFile;
    /**
     * Drives the frame loop; Handler() binds to the looper of the thread that constructs the
     * fragment.
     */
    private Handler mFrameScheduler = new Handler();
    private NationalRadarAnimatorFragmentListener mRadarAnimatorFragmentListener;
    private Handler mRefreshScheduler = new Handler();
    /**
     * Number of network requests in flight, counted from both repository callbacks and compositor
     * events; the loading view is shown while it is above zero.
     */
    private AtomicInteger mLoadingCount = new AtomicInteger();
    /**
     * Starts true so the first real image after an empty frame triggers a recenter in
     * drawCurrentFile.
     */
    private boolean lastAnimatorFrameWasBlank = true;
    private View mCloseButtonBackground;
    /**
     * While playing, advance to the next animator frame and request its composited image.
     */
    Runnable mAnimateNextFrameRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsPlaying) {
                // The tick only advances and requests; the next tick is posted by drawCurrentFile
                // once the requested frame arrives, so a frame that never arrives stops the loop.
                incrementFrameCounter();
                getCurrentFrame();
            }
        }
    };
    /**
     * Fires DATA_REFRESH_DELAY after a successful load to reload the animator.
     */
    Runnable mRefreshDataRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isAdded()) {
                // don't run if fragment has been detached
                return;
            }
            fetchAnimatorData();
        }
    };
    private UpgradeModelBottomSheetFragment modalBottomSheet = null;

    /**
     * Applies the location arguments through the base class, ensures an arguments Bundle exists,
     * and stores localWeather in the shared static field.
     */
    public static NationalRadarAnimatorFragment newInstance(Location location,boolean isPro, LocalWeather localWeather) {
        NationalRadarAnimatorFragment fm = (NationalRadarAnimatorFragment) BaseLocalWeatherFragment.applyLocationArguments(location, new NationalRadarAnimatorFragment());
        fm.setArguments(fm.getArguments() != null ? fm.getArguments() : new Bundle());
        mLocalWeather=localWeather;
        return fm;
    }

    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    public int getTitleResource() {
        return R.string.national_radar;
    }

    @Override
    public String getTitle() {
        return this.getString(R.string.national_radar);
    }

    /**
     * Only resets the loading counter and hides the spinner; compositor requests already sent are
     * not withdrawn.
     */
    private void cancelDownloads() {
        // reset the loading counter and hide the loading indicator
        clearLoadingCount();
    }

    /**
     * Stop scheduling any future runs that update the image
     */
    private void cancelFrameUpdates() {
        mFrameScheduler.removeCallbacks(mAnimateNextFrameRunnable);
    }

    /**
     * Stops the pending two-minute reload; onStop uses it so no reload runs while the fragment is
     * not visible.
     */
    private void cancelRefreshSchedule() {
        mRefreshScheduler.removeCallbacks(mRefreshDataRunnable);
    }

    /**
     * Sets the counter to zero regardless of requests still running, so their later finish events
     * are absorbed by the zero guard in decrementLoadingCount.
     */
    private void clearLoadingCount() {
        mLoadingCount.set(0);
        if (mRadarLoading != null) {
            mRadarLoading.setVisibility(View.GONE);
        }
    }

    /**
     * openMenu is MENU_NONE, MENU_SETTINGS or MENU_LAYERS; the requested panel opens only after
     * the current one has fully slid out, which lets the toggles switch panels. Does nothing when
     * no panel is shown.
     */
    private void closeDialog(final int openMenu) {
        final View menuView = mMenuContainer.getChildAt(0);
        if (menuView == null) {
            return;
        }

        // ViewPropertyAnimator keeps its listener for later animations, so each end handler clears
        // it; otherwise the next open animation would end by hiding the overlay or emptying the
        // container.
        mModalOverlay.animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                super.onAnimationEnd(animation);
                mModalOverlay.animate().setListener(null);
                mModalOverlay.setVisibility(View.GONE);
            }
        });

        // Slides the panel down by its own height while fading it out, the reverse of the open
        // animation.
        mMenuContainer.animate()
                .translationY(menuView.getHeight())
                .alpha(0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(android.animation.Animator animation) {
                        super.onAnimationEnd(animation);
                        mMenuContainer.animate().setListener(null);
                        // Removing the panel here keeps getChildCount at zero afterwards, which
                        // the toggle methods read as "no panel open".
                        mMenuContainer.removeAllViews();
                        mMenuContainer.setVisibility(View.GONE);
                        if (openMenu == MENU_SETTINGS) {
                            openSettingsDialog();
                        } else if (openMenu == MENU_LAYERS) {
                            openLayersDialog();
                        }
                    }
                });
    }

    /**
     * Ignores decrements at zero, so finish events for requests dropped by clearLoadingCount
     * cannot push the count negative. Example: two starts give 2, one finish leaves 1 with the
     * spinner shown, the second finish reaches 0 and hides it.
     */
    private void decrementLoadingCount() {
        if (mLoadingCount.get() > 0) {
            if (mLoadingCount.addAndGet(-1) <= 0) {
                mLoadingCount.set(0);
                mRadarLoading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows a toast only if the last load flagged an error: with no animator or no frames, the
     * general failure message; with frames and only the detailed request failed, the
     * detailed-radar message. Toast failures are caught and printed.
     */
    private void displayRadarDataErrors() {
        if (mRadarDataErrorOccured) {
            if (mAnimator == null || mAnimator.getFrameCount() == 0) {
                try {
                    ToastUtils.showString(getContext(), R.string.radar_data_failed, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (mDetailedRadarIsNotAvailable) {
                try {
                    ToastUtils.showString(getContext(), R.string.detailed_radar_data_failed, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Clears the image and marks the view blank so the next real frame is recentered.
     */
    private void drawBlankFrame() {
        mAnimatorImageView.setImageDrawable(null);
        lastAnimatorFrameWasBlank = true;
    }

    /**
     * Called only from onCompositedEvent after the file for mCurrentFrame has been stored. If
     * decoding fails nothing changes and no next frame is scheduled, so playback stops there.
     */
    private void drawCurrentFile() {
        if (mRadarImageFile == null) return;

        // update location indicator
        updateMyLocation();

        // Drawable.createFromPath returns null when the file can't be decoded.
        Drawable d = Drawable.createFromPath(mRadarImageFile.getAbsolutePath());
        if (d != null) {
            mAnimatorImageView.setImageDrawable(d);
            if (lastAnimatorFrameWasBlank) {
                mAnimatorImageView.recenter();
            }
            lastAnimatorFrameWasBlank = false;

            if (mSeekBar != null) {
                mSeekBar.setProgress(mCurrentFrame);
            }

            // update timestamp
            updateTimestamp();

            // Only here is the next tick posted, so while playing each frame is shown before the
            // following one is requested.
            if (mIsPlaying) {
                scheduleNextFrameUpdate();
            }
        }
    }

    /**
     * Read from preferences on each call, so saved settings take effect at the next fetch without
     * being cached here.
     */
    private int duration() {
        return AnimatorPreferences.getDuration(getContext().getApplicationContext());
    }

    /**
     * Multiplier applied to speed() for the pause on the last frame; read fresh on each schedule.
     */
    private int dwell() {
        return AnimatorPreferences.getDwell(getContext().getApplicationContext());
    }

    /**
     * Fallback request at state zoom with the same duration and no location; unlike the first
     * request, a missing radar here counts as a full failure.
     */
    private void fetchState() {
        AnimatorOptions animatorOptions = new AnimatorOptions();
        animatorOptions.scope = duration();
        animatorOptions.zoomLevel = "wzstate";
        mGarvilorRepository.getAnimator(new GarvilorDataSource.LocalWeatherCallback() {
                                               @Override
                                               public void onLocalWeatherReceived(LocalWeather localWeather, DateTime requestDate) {
                                                   // A null or radar-less response draws a blank frame
                                                   // and flags the general error.
                                                   if (localWeather == null || !localWeather.hasRadar()) {
                                                       onRadarDataFailed();
                                                   } else {
                                                       NationalRadarAnimatorFragment.this.onLocalWeatherReceived(localWeather);
                                                   }
                                               }

                                               @Override
                                               public void onLocalWeatherNotAvailable() {
                                                   onRadarDataFailed();
                                               }

                                               @Override
                                               public void onNetworkRequestFinished() {
                                                   decrementLoadingCount();
                                               }

                                               @Override
                                               public void onNetworkRequestStarted() {
                                                   incrementLoadingCount();
                                               }
                                           }, null, animatorOptions,
                UnitPreferences.getRollover(getActivity())
        );
    }

    /**
     * Requests one composited frame for mCurrentFrame tagged with the location tag; the image
     * arrives later as a non-passive CompositedEvent. With no animator yet it just draws a blank
     * frame.
     */
    private void getCurrentFrame() {
        if (mAnimator == null) {
            drawBlankFrame();
            return;
        }

        Log.d(TAG, "Requesting composited frame");
        Log.d(TAG, "Starting compositor service");
        AnimatorCompositorService.startActionGetCompositedFile(
                getActivity().getApplicationContext(),
                mAnimator,
                mCurrentFrame,
                getLocationTag()
        );
    }

    /**
     * Binds the views and wires their click handlers; any exception is caught and printed, which
     * can leave later fields null.
     */
    private void getViewReferences(View view) {
        try {
            mControls = (LinearLayout) view.findViewById(R.id.maps_control_panel);
            mLegendLayout = (LinearLayout) view.findViewById(R.id.legend_layout);
            mModalOverlay = view.findViewById(R.id.modal_overlay);
            interstitialProgress = (ProgressBar) view.findViewById(R.id.interstitial_progress);
            interstitialProgress.setVisibility(View.GONE);
            mModalOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeDialog(MENU_NONE);
                }
            });

            mAnimatorImageView = (RadarImageView) view.findViewById(R.id.animator_image);
            mAnimatorImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mAnimatorImageView.setOnTouchImageViewListener(this);
            mSeekBar = (SeekBar) view.findViewById(R.id.seekbar);
            mPlayPauseButton = (ImageButton) view.findViewById(R.id.button_play_pause);
            mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIsPlaying) {
                        pause();
                    } else {
                        play();
                    }
                }

            });
            mSettingsButton = (ImageButton) view.findViewById(R.id.button_settings);
            mSettingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSettingsDialog();
                }

            });
            mLayersButton = (ImageButton) view.findViewById(R.id.button_layers);
            reCentre = view.findViewById(R.id.recenter);
            // Recentering hides the button again; onMove shows it when the user pans the image.
            reCentre.setOnClickListener(view1 -> {
                mAnimatorImageView.recenter();
                reCentre.setVisibility(View.GONE);
            });
            mLayersButton.setOnClickListener(v -> toggleLayersDialog());

            mMenuContainer = (FrameLayout) view.findViewById(R.id.menu_container);
            mMainContainer = (RelativeLayout) view.findViewById(R.id.main_container);
            mRadarLoading = (LinearLayout) view.findViewById(R.id.radar_loading);
            mCloseButtonBackground = view.findViewById(R.id.btn_close);
            mTimestamp = view.findViewById(R.id.text_radar_timestamp);
            toolTip01 = view.findViewById(R.id.tooltip_one);
            toolTip02 = view.findViewById(R.id.tooltip_two);
            mRadarOverlay = view.findViewById(R.id.radar_overlay);
            mCloseButtonBackground.setVisibility(View.VISIBLE);
            // Closing hands off to the host: the two known activity types show an interstitial
            // with the stored weather, any other host gets an ad-load event and the back stack is
            // popped.
            mCloseButtonBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        if (getActivity() instanceof NationalWeatherActivity) {
                            ((NationalWeatherActivity) getActivity()).showInterstitialAd(mLocalWeather);
                        } else if (getActivity() instanceof LocalWeatherFragmentContainerActivity) {
                            ((LocalWeatherFragmentContainerActivity) getActivity()).showInterstitialAd(mLocalWeather);
                        } else {
                            EventBus.getDefault().post(new LoadInterstitialAdEvent("Interstitial"));
                            getFragmentManager().popBackStackImmediate();
                        }
                    }
                }
            });
            // Tapping the overlay hides the controls, legend, any open panel and the tooltips;
            // tapping the radar image brings them back through showExtras.
            mRadarOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRadarOverlay.setVisibility(View.GONE);
                    mControls.setVisibility(View.GONE);
                    mLegendLayout.setVisibility(View.GONE);
                    closeDialog(MENU_NONE);
                    closeDialog(MENU_NONE);
                    toolTip01.setVisibility(View.GONE);
                    toolTip02.setVisibility(View.GONE);
                }
            });

            mAnimatorImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showExtras();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps after the last frame. Example: with 10 frames, frame 9 goes to 0 and frame 4 goes to
     * 5.
     */
    private void incrementFrameCounter() {
        if (isLastFrame()) {
            mCurrentFrame = 0;
        } else {
            mCurrentFrame++;
        }
    }

    /**
     * Shows the loading view whenever the count is positive after the increment.
     */
    private void incrementLoadingCount() {
        // show the progress bar while anything is loading
        if (mLoadingCount.addAndGet(1) > 0) {
            mRadarLoading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * First-run tip sequence: tapping the first tip reveals the second, tapping the second hides
     * both.
     */
    private void initToolTips() {
        toolTip01.setVisibility(View.VISIBLE);
        toolTip01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolTip01.setVisibility(View.GONE);
                toolTip02.setVisibility(View.VISIBLE);
            }
        });

        toolTip02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolTip01.setVisibility(View.GONE);
                toolTip02.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Requires mAnimator to be non-null; every caller reaches it only while an animator is loaded.
     */
    private boolean isLastFrame() {
        return mCurrentFrame == mAnimator.getFrameCount() - 1;
    }

    /**
     * Detailed radar missing but a fallback is still possible: both flags set, and the toast later
     * depends on whether the fallback produced frames.
     */
    private void onDetailedRadarDataFailed() {
        mDetailedRadarIsNotAvailable = true;
        mRadarDataErrorOccured = true;
    }

    /**
     * General failure: blank frame, error flagged, detailed flag cleared so the general message is
     * the one shown.
     */
    private void onRadarDataFailed() {
        drawBlankFrame();
        mDetailedRadarIsNotAvailable = false;
        mRadarDataErrorOccured = true;
    }

    /**
     * Clears both flags so displayRadarDataErrors stays silent.
     */
    private void onRadarDataSuccess() {
        mDetailedRadarIsNotAvailable = false;
        mRadarDataErrorOccured = false;
    }

    /**
     * show layers dialog
     */
    private void openLayersDialog() {
        // Builds the layers panel with this fragment as listener and tags it so toggleLayersDialog
        // can tell which panel is open.
        RadarLayersView view = new RadarLayersView(getContext(), true, true);
        view.setRadarLayersChangedListener(this);
        view.setTag(TAG_LAYERS);
        mMenuContainer.addView(view);
        mMenuContainer.setVisibility(View.VISIBLE);
        mMenuContainer.setAlpha(0f);

        // Measures at the container's exact width and at most its height so the panel's height is
        // known before layout, letting it start exactly its own height below and slide up to 0.
        view.measure(View.MeasureSpec.makeMeasureSpec(mMainContainer.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(mMainContainer.getHeight(), View.MeasureSpec.AT_MOST));
        mMenuContainer.setTranslationY(view.getMeasuredHeight());
        mMenuContainer.animate().translationY(0).alpha(1);

        mModalOverlay.setVisibility(View.VISIBLE);
        mModalOverlay.setAlpha(0f);
        mModalOverlay.animate().alpha(1);
    }

    /**
     * show settings dialog
     */
    private void openSettingsDialog() {
        RadarSettingsView view = new RadarSettingsView(getContext(), true);
        view.setRadarSettingsChangedListener(this);
        view.setTag(TAG_SETTINGS);
        mMenuContainer.addView(view);
        mMenuContainer.setVisibility(View.VISIBLE);
        mMenuContainer.setAlpha(0f);

        view.measure(View.MeasureSpec.makeMeasureSpec(mMainContainer.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(mMainContainer.getHeight(), View.MeasureSpec.AT_MOST));
        mMenuContainer.setTranslationY(view.getMeasuredHeight());
        mMenuContainer.animate().translationY(0).alpha(1);

        mModalOverlay.setVisibility(View.VISIBLE);
        mModalOverlay.setAlpha(0f);
        mModalOverlay.animate().alpha(1);
    }

    /**
     * Stops the frame loop, resets the loading count and shows the play icon; mCurrentFrame is
     * kept so play resumes from the same frame.
     */
    private void pause() {
        mIsPlaying = false;
        cancelFrameUpdates();
        cancelDownloads();
        mPlayPauseButton.setImageResource(R.drawable.ic_action_av_play_button);
    }

    /**
     * Sets the flag before requesting, so the arriving frame schedules the next one and the loop
     * runs.
     */
    private void play() {
        mIsPlaying = true;
        getCurrentFrame();
        mPlayPauseButton.setImageResource(R.drawable.ic_action_av_pause_button);
    }

    /**
     * Delay is speed() on ordinary frames and speed() times dwell() on the last one. Example:
     * speed 500 and dwell 3 give 500 ms per frame and a 1500 ms hold before wrapping to frame 0.
     */
    private void scheduleNextFrameUpdate() {
        if (mAnimator == null) return;
        Log.d(TAG, "Scheduling next frame");
        mFrameScheduler.removeCallbacks(mAnimateNextFrameRunnable);
        // Removing any pending tick first keeps only one tick queued at a time.
        mFrameScheduler.postDelayed(mAnimateNextFrameRunnable,
                isLastFrame() ? speed() * dwell() : speed());
    }

    /**
     * Replaces any pending reload so each successful load starts a fresh two-minute wait.
     */
    private void scheduleNextRefresh() {
        mRefreshScheduler.removeCallbacks(mRefreshDataRunnable);
        mRefreshScheduler.postDelayed(mRefreshDataRunnable, DATA_REFRESH_DELAY);
    }

    /**
     * Mutates the given options: satellite forces terrain off and borders on. Ignored until an
     * animator exists, so the preference is reapplied from onLocalWeatherReceived.
     */
    private void setLayerOptions(LayerOptions options) {
        if (mAnimator == null) return;
        if (options.showSatellite) {
            options.showTerrain = false;
            options.showBorders = true;
        }
        mAnimator.setLayerOptions(options);

        // update location button state
        if (options.isShowMyLocation()) {
            if (mRadarAnimatorFragmentListener != null) {
                mRadarAnimatorFragmentListener.onMyLocationRequested();
            }
        }
        if (mAnimatorImageView != null) {
            mAnimatorImageView.setLocationIndicatorVisible(options.isShowMyLocation());
        }
    }

    /**
     * Seek range is 0..frameCount-1, so the thumb position equals the frame index. Example: 12
     * frames give a maximum of 11.
     */
    private void setupSeekBar() {
        int frameCount = mAnimator.getFrameCount();
        if (mSeekBar == null) {
            return;
        }
        mSeekBar.setMax(frameCount - 1);
        mSeekBar.setProgress(mCurrentFrame);
        mSeekBar.setOnSeekBarChangeListener(this);
    }

    private int speed() {
        return AnimatorPreferences.getSpeed(getContext().getApplicationContext());
    }

    /**
     * Open or close the layers dialog depending on the current state.
     */
    private void toggleLayersDialog() {
        // No panel open opens layers; layers open closes it; settings open closes settings and
        // then opens layers once the slide-out ends.
        if (mMenuContainer.getChildCount() > 0) {
            if (TAG_LAYERS.equals(mMenuContainer.getChildAt(0).getTag())) {
                closeDialog(MENU_NONE);
            } else {
                closeDialog(MENU_LAYERS);
            }
        } else {
            openLayersDialog();
        }
    }

    /**
     * Open or close the settings dialog depending on the current state.
     */
    private void toggleSettingsDialog() {
        if (mMenuContainer.getChildCount() > 0) {
            if (TAG_SETTINGS.equals(mMenuContainer.getChildAt(0).getTag())) {
                closeDialog(MENU_NONE);
            } else {
                closeDialog(MENU_SETTINGS);
            }
        } else {
            openSettingsDialog();
        }
    }

    /**
     * Follow-me uses the last saved fix; otherwise the selected location's coordinates. If neither
     * is available the indicator keeps its old position.
     */
    private void updateMyLocation() {
        if (LocationPreferences.isCurrentlySelectedLocationFollowMe(getContext())) {
            Location latLon = LocationPreferences.getLastLocationLatLon(getContext());
            if (latLon != null) {
                mAnimatorImageView.setLocationIndicatorPosition(latLon.getLatitude(), latLon.getLongitude());
            }
        } else {
            if (LocationPreferences.getCurrentlySelectedLatLong(getContext()) != null)
                mAnimatorImageView.setLocationIndicatorPosition(LocationPreferences.getCurrentlySelectedLatLong(getContext()).getLatitude(), LocationPreferences.getCurrentlySelectedLatLong(getContext()).getLongitude());
        }
    }


    /**
     * Shows the time of the current frame as formatted by the map utilities.
     */
    private void updateTimestamp() {
        if (mAnimator != null) {
            MapUtilsKt.formatTimeStamp(mTimestamp, mAnimator.getTimestampForIndex(mCurrentFrame).toDate());
        }
    }

    @Override
    public Analytics.Event eventForStickyBannerAdvertWasNotViewed() {
        return Analytics.StickyBanner.NotViewed.Radar;
    }

    @Override
    public Analytics.Event eventForStickyBannerAdvertWasViewed() {
        return Analytics.StickyBanner.Viewed.Radar;
    }

    /**
     * Queries the service for animator data.
     */
    public void fetchAnimatorData() {
        if (!isAdded()) {
            // don't run if fragment has been detached
            return;
        }
        // Resets playback state before the request, so a reload always restarts at frame 0 and
        // stale frames are not drawn.
        AnimatorOptions animatorOptions = new AnimatorOptions();
        // Country-level location for the national request; fetchState sends no location.
        Location location = new Location("ccode", "au");
        mMainContainer.setPadding(0, 0, 0, 0);
        cancelDownloads();
        cancelFrameUpdates();
        clearLoadingCount();
        mAnimator = null;
        mCurrentFrame = 0;
        animatorOptions.scope = duration();

        // Without a repository nothing is requested and the animator stays null, so playback shows
        // blank frames.
        if (mGarvilorRepository == null) return;

        mGarvilorRepository.getAnimator(new GarvilorDataSource.LocalWeatherCallback() {
                                               @Override
                                               public void onLocalWeatherReceived(LocalWeather localWeather, DateTime requestDate) {
                                                   // No radar from the national request marks the
                                                   // detailed radar as unavailable and, if still
                                                   // attached, falls back to the state-level request.
                                                   if (localWeather == null || !localWeather.hasRadar()) {
                                                       onDetailedRadarDataFailed();
                                                       if (isAdded()) {
                                                           fetchState();
                                                       }
                                                   } else {
                                                       NationalRadarAnimatorFragment.this.onLocalWeatherReceived(localWeather);
                                                   }
                                               }

                                               @Override
                                               public void onLocalWeatherNotAvailable() {
                                                   onRadarDataFailed();
                                               }

                                               @Override
                                               public void onNetworkRequestFinished() {
                                                   decrementLoadingCount();
                                               }

                                               @Override
                                               public void onNetworkRequestStarted() {
                                                   incrementLoadingCount();
                                               }
                                           }, location, animatorOptions,
                UnitPreferences.getRollover(getActivity())
        );
    }

    /**
     * Compositor network activity shares the same counter, so the spinner covers both data and
     * image downloads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAnimatorNetworkRequestEvent(AnimatorNetworkRequestEvent event) {
        if (event.started) {
            incrementLoadingCount();
        } else {
            decrementLoadingCount();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails for hosts that don't implement the listener; the field then stays
            // null and is null-checked before use.
            mRadarAnimatorFragmentListener = (NationalRadarAnimatorFragmentListener) activity;
        } catch (ClassCastException e) {
            Log.w(TAG, "Could not get radar fragment listener");
        }
    }

    /**
     * Passive events come from the background prefetch and are ignored. A frame is drawn only when
     * its tag matches this location and its index is still mCurrentFrame, so results for frames
     * left by a seek or tick are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCompositedEvent(CompositedEvent event) {
        if (event.passive) {
            return;
        }

        Log.d(TAG, "composited event: " + event.compositedFile.getAbsolutePath());

        if (getLocationTag().equals(event.tag) && mCurrentFrame == event.index) {
            mRadarImageFile = event.compositedFile;
            drawCurrentFile();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_radar_animator, container, false);

        return view;
    }

    /**
     * While an interstitial loads the view is dimmed to half opacity and the progress bar shown.
     */
    @Subscribe
    public void onEvent(InterstitialAdEvent event) {
        if (getView() != null) {
            getView().setAlpha(0.5f);
            interstitialProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles a successful response: stores the animator, applies the domain and saved layers,
     * prefetches every frame, sets up the seek bar, starts playing and schedules the next reload.
     * Null input or a null animator is treated as a general failure.
     */
    public void onLocalWeatherReceived(LocalWeather localWeather) {
        if (localWeather == null) {
            onRadarDataFailed();
            return;
        }

        // A response that comes after onStop is dropped: onResume fetches again.
        if (getActivity() == null || !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return;
        }

        // The fetch set mCurrentFrame to 0, so play starts from the first frame of the new
        // animator.
        mAnimator = localWeather.getAnimator();
        if (mAnimator == null) {
            onRadarDataFailed();
            return;
        }

        // configure imageview
        mAnimatorImageView.setAnimatorDomain(mAnimator.getDomainWorld());

        // set layer options
        setLayerOptions(AnimatorPreferences.getLayerOptions(getActivity().getApplicationContext()));

        // ensure composite service is ready
        Injection.provideAnimatorCompositor(getContext());

        // Zero frames still counts as a failure even though the seek bar and playback setup below
        // still run.
        if (mAnimator.getFrameCount() > 0) {
            onRadarDataSuccess();
        } else {
            onRadarDataFailed();
        }
        // request the composited file for each frame in the background
        for (int i = 0; i < mAnimator.getFrameCount(); i++) {
            AnimatorCompositorService.startActionPassivelyGetCompositedFile(
                    getActivity().getApplicationContext(),
                    mAnimator,
                    i,
                    getLocationTag()
            );
        }

        // setup seekbar
        setupSeekBar();

        // start animator
        play();
        // Only a successful response re-arms the reload, so after a failure no automatic reload is
        // scheduled.
        scheduleNextRefresh();
    }

    /**
     * The user has panned or zoomed, so the recenter button becomes available.
     */
    @Override
    public void onMove() {
        reCentre.setVisibility(View.VISIBLE);
    }

    /**
     * Relays a page request from the upgrade sheet: the sheet is dismissed, the radar screen is
     * flagged to open on launch, and the page goes to the home activity, started with CLEAR_TOP
     * when it is not the host.
     */
    @Override
    public void onNavigationItemClicked(int menuItem) {
        if (getActivity() != null) {
            modalBottomSheet.dismiss();
            UserPreferences.setLaunchRadarScreen(getContext(), true);
            // The pages the sheet asks for belong to the home; another host hands the request to it.
            if (getActivity() instanceof LocalWeatherActivity) {
                ((LocalWeatherActivity) getActivity()).onNavigattionChangeRequest(menuItem);
            } else {
                startActivity(new Intent(getActivity(), LocalWeatherActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra(LocalWeatherActivity.EXTRA_SHOW_PAGE, menuItem));
            }
        }
    }

    /**
     * Only user drags seek: playback pauses, the frame index jumps to the thumb position and that
     * frame is requested. Programmatic setProgress calls from drawCurrentFile are ignored here.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            pause();
            mCurrentFrame = progress;
            getCurrentFrame();
        }
    }

    /**
     * Saves the chosen layers, applies them and re-requests the current frame. mIsPlaying is left
     * as it was, so when the redrawn frame arrives, playback continues if it was running.
     */
    @Override
    public void onRadarLayersDoneButtonClicked(LayerOptions options) {
        cancelDownloads();
        cancelFrameUpdates();
        AnimatorPreferences.setLayerOptions(getActivity().getApplicationContext(), options);
        setLayerOptions(options);
        closeDialog(MENU_NONE);

        getCurrentFrame();
    }

    /**
     * Each argument is -1 when unchanged. Zoom and duration alter what the service returns, so
     * they trigger a reload; speed and dwell are only saved, since the frame scheduler reads them
     * on every tick.
     */
    @Override
    public void onRadarSettingsDoneButtonClicked(int zoom, int duration, int speed, int dwell) {
        boolean changedAnimatorValues = false;

        if (zoom != -1) {
            AnimatorPreferences.setZoom(getActivity().getApplicationContext(), zoom);
            changedAnimatorValues = true;
        }

        if (duration != -1) {
            AnimatorPreferences.setDuration(getActivity().getApplicationContext(), duration);
            changedAnimatorValues = true;
        }
        if (speed != -1) {
            AnimatorPreferences.setSpeed(getActivity().getApplicationContext(), speed);
        }

        if (dwell != -1) {
            AnimatorPreferences.setDwell(getActivity().getApplicationContext(), dwell);
        }

        closeDialog(MENU_NONE);

        if (changedAnimatorValues) {
            fetchAnimatorData();
        }
    }

    /**
     * Hides the action bar for full-screen radar, starts a fresh load, then reports any errors
     * flagged by the previous load.
     */
    @Override
    public void onResume() {
        super.onResume();
        Analytics.PageView.NationalRadar.log();
        if (getActivity() != null && getActivity() instanceof AppCompatActivity && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();

        }

        fetchAnimatorData();
        displayRadarDataErrors();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Stops playback and the reload timer and shows the action bar again, undoing onResume;
     * responses arriving later are dropped by the lifecycle check in onLocalWeatherReceived.
     */
    @Override
    public void onStop() {
        pause();
        cancelRefreshSchedule();
        super.onStop();
        if (getActivity() != null && getActivity() instanceof AppCompatActivity && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }


    /**
     * Shows the upgrade sheet when a layer needs a subscription, logging appear, dismiss and
     * upgrade events. The sheet routes page requests back through onNavigationItemClicked.
     */
    @Override
    public void onSubscriptionRequestEvent(boolean isSubscriptionRequired) {
        if (isSubscriptionRequired) {
            modalBottomSheet = new UpgradeModelBottomSheetFragment();
            Analytics.ProSubscriptionRequiredPopup.ProRadarLayers.PopupAppeared.log();
            modalBottomSheet.setListener(new UpgradeModelBottomSheetFragment.UpgradeModalListener() {
                @Override
                public void didDismissUpgradeModel() {
                    Analytics.ProSubscriptionRequiredPopup.ProRadarLayers.PopupDismissed.log();
                }

                @Override
                public void didGotoLoginFromUpgradeModel() {
                }

                @Override
                public void didGotoUpgradeFromUpgradeModel() {
                    Analytics.ProSubscriptionRequiredPopup.ProRadarLayers.UpgradeFromPopup.log();
                }
            });
            modalBottomSheet.show(getFragmentManager(), "ModalBottomSheet");
            // Only the home holds the store's inventory; the other hosts show the sheet without it.
            modalBottomSheet.setInventory(getActivity() instanceof LocalWeatherActivity
                    ? ((LocalWeatherActivity) getActivity()).getInventory() : null);
            modalBottomSheet.setOnNavigationChangeHelper(this);
        }
    }

    /**
     * Sets up the repository and views, starts playback with no animator yet (a blank frame with
     * mIsPlaying set), requests data and shows the tooltips on first run only.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mGarvilorRepository = au.com.garvilor.android.weatherzonefreeapp.Injection.provideGarvilorRepository(getContext().getApplicationContext());

        // Get references to UI elements
        getViewReferences(view);
        // Set the location indicator Icon
        mAnimatorImageView.setLocationIndicator(this.getResources().getDrawable(R.drawable.ic_radar_currentlocation));
        // Start the animation
        play();
        // get data from the web service
        fetchAnimatorData();

        if (!FirstRunPreferences.isTooltipShown(getContext())) {
            initToolTips();
            FirstRunPreferences.setToolTipShown(getContext(), true);
        }
    }

    @Override
    public void pageTabWasClickedWhenAlreadyOnPage() {

    }

    @Override
    public Analytics.Event pageViewAnalyticsEvent() {
        return null;
    }

    /**
     * Returns true only when it has just shown the overlay, controls and legend; false when they
     * were already visible or an exception was caught.
     */
    public boolean showExtras() {
        try {
            if (mRadarOverlay.getVisibility() == View.GONE) {
                mRadarOverlay.setVisibility(View.VISIBLE);
                mControls.setVisibility(View.VISIBLE);
                mLegendLayout.setVisibility(View.VISIBLE);
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }
}

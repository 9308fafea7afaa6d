/*
 * Shows a pager of synoptic chart images fetched from the repository, with previous/next stepping
 * and a play mode that cycles frames on a timer. onViewCreated gets the repository and starts the
 * fetch, whose callback passes the image list to the pager adapter and keeps a count of in-flight
 * network requests that drives the refresh spinner. mCurrentIndex is the shared position: the
 * buttons, the timer runnable and the pager's page listener each change it and then call
 * displayDataForCurrentIndex, which moves the pager and re-arms the timer. EventBus registration
 * and the animation both run only between onStart and onStop.
 */
package au.com.garvilor.android.weatherzonefreeapp.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import au.com.garvilor.android.weatherzonefreeapp.Injection;
import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.adapters.SynopticPagerAdapter;
import au.com.garvilor.android.weatherzonefreeapp.analytics.Analytics;
import au.com.garvilor.android.weatherzonefreeapp.interfaces.NationalWeatherFragment;
import au.com.garvilor.android.weatherzonefreeapp.prefs.UnitPreferences;
import au.com.garvilor.android.weatherzonefreeapp.utils.InterstitialAdEvent;
import au.com.garvilor.android.weatherzonefreeapp.utils.LoadInterstitialAdEvent;
import au.com.garvilor.android.weatherzonefreeapp.views.WZSwipeRefreshLayout;
import au.com.garvilor.weatherzonewebservice.GarvilorDataSource;
import au.com.garvilor.weatherzonewebservice.model.Images;
import au.com.garvilor.weatherzonewebservice.model.LocalWeather;
import au.com.garvilor.weatherzonewebservice.model.Location;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

public class SynopticChartsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, NationalWeatherFragment {
    private static final String TAG = "SynopticFragment";
    private GarvilorDataSource mGarvilorRepository;
    private List<Images> mImagesList;
    private WZSwipeRefreshLayout mSwipeRefreshLayout;
    private ImageButton mButtonPlayPause;
    private ImageButton mButtonNext;
    private ImageButton mButtonPrev;
    private DateTimeFormatter mDayNameFormatter;
    private DateTimeFormatter mValidTimeFormatter;
    private SynopticPagerAdapter mSynopticViewPagerAdapter;
    private ViewPager mSynopticViewPager;
    /**
     * Number of requests the repository has reported as started but not yet finished; it goes up
     * in onNetworkRequestStarted and down in onNetworkRequestFinished.
     */
    private AtomicInteger mNetworkRequests = new AtomicInteger(0);
    private boolean mIsRefreshing;
    private boolean mIsPlaying;
    private int mCurrentIndex;
    private static final int ANIMATION_DELAY = 2000;
    private Handler mAnimationHandler = new Handler();
    private ProgressBar interstitialProgress;
    private AppCompatImageButton closeView;
    private ViewPager synopticChartPager;

    /**
     * The spinner stays on while the count is positive. A zero or negative count (more finishes
     * than starts) is reset to 0, so a count of -1 goes back to 0 and the next start brings it to
     * 1 instead of leaving it at 0. Needs mSwipeRefreshLayout from onCreateView, since there is no
     * null check here.
     */
    private void checkRefreshing() {
        if (mNetworkRequests.get() > 0) {
            mSwipeRefreshLayout.setRefreshing(true);
        } else {
            mNetworkRequests.set(0);
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Called when play starts, so manual stepping cannot compete with the timer for mCurrentIndex.
     */
    private void disablePrevNextButtons() {
        mButtonNext.setEnabled(false);
        mButtonPrev.setEnabled(false);
    }

    /**
     * Timer step that wraps after the last frame: with 5 images, index 4 goes to 0, and any other
     * index moves up by one. With no images the size-1 bound is -1, so the index resets to 0,
     * displayDataForCurrentIndex returns early, nothing is rescheduled and the loop ends.
     */
    Runnable drawNextFrame = new Runnable() {
        @Override
        public void run() {
            if (mCurrentIndex >= sizeOfImagesList() - 1) {
                mCurrentIndex = 0;
            } else {
                mCurrentIndex++;
            }

            displayDataForCurrentIndex();
        }
    };

    /**
     * Returns without moving the pager or rescheduling when there is no list or the index is out
     * of range. Because every displayed frame calls scheduleNextFrame, each frame queues the next
     * one while playing. While paused that call does nothing and the button states are refreshed
     * instead.
     */
    private void displayDataForCurrentIndex() {
        if (mImagesList == null) {
            return;
        }

        if (mCurrentIndex >= mImagesList.size()) {
            return;
        }

        mSynopticViewPager.setCurrentItem(mCurrentIndex);

        scheduleNextFrame();
        if (!mIsPlaying) {
            updatePrevNextButtonState();
        }
    }

    /**
     * isRefresh is true for the swipe gesture, where the layout already shows its spinner; the
     * first load turns the spinner on itself, guarded because the layout may not exist yet.
     */
    private void fetchSynopticData(boolean isRefresh) {
        if (!isRefresh) {
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        }

        mIsRefreshing = true;

        Location location = new Location("ccode", "au");
        mGarvilorRepository.getLocalWeather(new GarvilorDataSource.LocalWeatherCallback() {
            @Override
            public void onLocalWeatherNotAvailable() {
                checkRefreshing();
            }

            @Override
            public void onLocalWeatherReceived(LocalWeather localWeather, DateTime rollover) {
                // A null result leaves the images already shown in place; the spinner state is
                // still recalculated.
                if (localWeather != null) {
                    setImagesData(localWeather.getImages());
                }
                checkRefreshing();
            }

            @Override
            public void onNetworkRequestFinished() {
                mNetworkRequests.decrementAndGet();
                checkRefreshing();
            }

            @Override
            public void onNetworkRequestStarted() {
                mNetworkRequests.incrementAndGet();
                checkRefreshing();
            }
        }, 13, location, UnitPreferences.getRollover(getActivity()));
    }

    public static SynopticChartsFragment newInstance() {
        return new SynopticChartsFragment();
    }

    /**
     * Manual stepping stops at the last frame and does not wrap, unlike drawNextFrame.
     */
    private void nextImage() {
        if (mCurrentIndex < sizeOfImagesList() - 1) {
            mCurrentIndex++;
            displayDataForCurrentIndex();
        }
    }

    /**
     * Stops at the first frame; index 0 leaves everything unchanged.
     */
    private void previousImage() {
        if (mCurrentIndex > 0) {
            --mCurrentIndex;
            displayDataForCurrentIndex();
        }
    }

    /**
     * Removing before posting keeps at most one drawNextFrame queued. Without it, calls from
     * displayDataForCurrentIndex, togglePlay and onStart would stack and frames would advance
     * faster than every 2000 ms.
     */
    private void scheduleNextFrame() {
        if (mIsPlaying) {
            mAnimationHandler.removeCallbacks(drawNextFrame);
            mAnimationHandler.postDelayed(drawNextFrame, ANIMATION_DELAY);
        }
    }

    /**
     * A null list is ignored and the old list kept. mCurrentIndex is not reset, so if the new list
     * is shorter than the index, display returns early and the pager stays where it is.
     */
    private void setImagesData(List<Images> imagesList) {

        if (imagesList != null) {
            mImagesList = imagesList;
            mSynopticViewPagerAdapter.setImagesList(mImagesList);
            displayDataForCurrentIndex();
        }
    }

    private int sizeOfImagesList() {
        return mImagesList != null ? mImagesList.size() : 0;
    }

    /**
     * Play needs at least two frames; with 0 or 1 images the button does nothing. Starting play
     * does not change the frame at once: the first change comes after ANIMATION_DELAY.
     */
    private void togglePlay() {
        if (sizeOfImagesList() <= 1) {
            return;
        }

        if (mIsPlaying) {
            mAnimationHandler.removeCallbacks(drawNextFrame);
            mButtonPlayPause.setImageResource(R.drawable.ic_synoptic_play);
            mIsPlaying = false;

            updatePrevNextButtonState();
        } else {
            mButtonPlayPause.setImageResource(R.drawable.ic_synoptic_pause);
            mIsPlaying = true;

            scheduleNextFrame();
            disablePrevNextButtons();
        }
    }

    /**
     * With 3 images at index 2, previous is enabled and next is disabled. With no images the index
     * is 0 and the bound is -1, so both are disabled.
     */
    private void updatePrevNextButtonState() {
        if (mCurrentIndex == 0) {
            mButtonPrev.setEnabled(false);
        } else {
            mButtonPrev.setEnabled(true);
        }

        if (mCurrentIndex >= sizeOfImagesList() - 1) {
            mButtonNext.setEnabled(false);
        } else {
            mButtonNext.setEnabled(true);
        }
    }

    @Override
    public Analytics.Event pageViewAnalyticsEvent() {
        return null;
    }

    @Override
    public String getTitle() {
        return getString(R.string.synoptic);
    }

    @Override
    public int getTitleResource() {
        return R.string.synoptic;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDayNameFormatter = new DateTimeFormatterBuilder()
                .appendDayOfWeekText()
                .toFormatter();

        // Day of month without padding, month name, 12-hour clock hour, two-digit minutes, then
        // the AM/PM text with no space before it.
        mValidTimeFormatter = new DateTimeFormatterBuilder()
                .appendDayOfMonth(1)
                .appendLiteral(' ')
                .appendMonthOfYearText()
                .appendLiteral(' ')
                .appendClockhourOfHalfday(1)
                .appendLiteral(':')
                .appendMinuteOfHour(2)
                .appendHalfdayOfDayText()
                .toFormatter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The swipe layout is disabled, so the gesture cannot fire onRefresh; the layout only
        // shows the spinner driven by checkRefreshing.
        View view = inflater.inflate(R.layout.fragment_synoptic_charts, container, false);
        interstitialProgress = (ProgressBar) view.findViewById(R.id.interstitial_progress);
        interstitialProgress.setVisibility(View.GONE);

        mSynopticViewPager = (ViewPager) view.findViewById(R.id.synoptic_pager);
        mSwipeRefreshLayout = (WZSwipeRefreshLayout) view.findViewById(R.id.synoptic_swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setEnabled(false);

        mButtonPlayPause = (ImageButton) view.findViewById(R.id.button_playpause);
        mButtonNext = (ImageButton) view.findViewById(R.id.button_next);
        mButtonPrev = (ImageButton) view.findViewById(R.id.button_prev);
        closeView = (AppCompatImageButton) view.findViewById(R.id.btn_close);

        mSynopticViewPagerAdapter = new SynopticPagerAdapter();
        // Hands any list already held in the field to the new adapter, so a recreated view shows
        // images from an earlier fetch.
        mSynopticViewPagerAdapter.setImagesList(mImagesList);
        mSynopticViewPagerAdapter.setViewPager(mSynopticViewPager);
        mSynopticViewPager.setAdapter(mSynopticViewPagerAdapter);
        mSynopticViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Keeps mCurrentIndex in step with pages the user swipes to, so the buttons and
                // the timer continue from that page.
                mCurrentIndex = position;
                displayDataForCurrentIndex();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is posted before the back stack is popped, while this fragment is
                // still attached.
                EventBus.getDefault().post(new LoadInterstitialAdEvent("Interstitial"));
                getFragmentManager().popBackStackImmediate();
            }
        });

        mButtonPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousImage();
            }
        });

        mButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextImage();
            }
        });

        mButtonPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });

        return view;
    }

    /**
     * Dims the view and shows the progress bar. Events arrive only while registered between
     * onStart and onStop, and the getView check skips them when there is no view.
     */
    @Subscribe
    public void onEvent(InterstitialAdEvent adEvent) {
        if (getView() != null) {
            getView().setAlpha(0.5f);
            interstitialProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        fetchSynopticData(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics.PageView.SynopticCharts.log();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        // Restarts the animation if play was still on when the fragment stopped; it does nothing
        // while paused.
        scheduleNextFrame();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Cancels the queued frame so the handler does not drive the pager while the fragment is
        // stopped.
        mAnimationHandler.removeCallbacks(drawNextFrame);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The repository must be set before fetchSynopticData runs; it is built from the
        // application context, not the activity.
        mGarvilorRepository = Injection.provideGarvilorRepository(getContext().getApplicationContext());
        fetchSynopticData(false);
    }
}

/*
 * Sets up a vertical list with swipe-to-refresh and an ad progress overlay, using an adapter that
 * holds NewsItem lists and inflates the news cell layout for each row. onViewCreated finds the
 * views, hides the progress bar, builds the layout manager and adapter, then calls
 * fetchVideosList, which turns the spinner on for the first load and does nothing for a swipe
 * refresh. EventBus registration is tied to onStart and onStop, so the interstitial event handler
 * runs only while the fragment is started.
 */
package au.com.garvilor.android.weatherzonefreeapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.analytics.Analytics;
import au.com.garvilor.android.weatherzonefreeapp.interfaces.NationalWeatherFragment;
import au.com.garvilor.android.weatherzonefreeapp.utils.InterstitialAdEvent;
import au.com.garvilor.weatherzonewebservice.model.NewsItem;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VideosFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, NationalWeatherFragment {
    private static final String TAG = "VideosFragment";
    private RecyclerView mRecyclerView;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private VideosAdapter mVideosAdapter;
    private AtomicInteger mNetworkRequests = new AtomicInteger(0);
    private ProgressBar interstitialProgress;

    /**
     * Spinner on while the request count is positive. A zero or negative count is reset to 0 and
     * the spinner turned off, so a count of -1 does not delay the next start's spinner.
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
     * isRefresh is true when called from the swipe gesture, where the layout already shows its
     * spinner; only the first load turns it on here.
     */
    private void fetchVideosList(boolean isRefresh) {
        if (!isRefresh) {
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        }
    }

    public static VideosFragment newInstance() {
        return new VideosFragment();
    }

    private void setupRecyclerAdapter() {
        mVideosAdapter = new VideosAdapter();
        mRecyclerView.setAdapter(mVideosAdapter);
    }

    /**
     * The layout manager is set before the adapter; the vertical LinearLayoutManager stacks rows
     * top to bottom.
     */
    private void setupRecyclerView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.news_recyclerview);
        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(lm);
        setupRecyclerAdapter();
    }

    @Override
    public Analytics.Event pageViewAnalyticsEvent() {
        return null;
    }

    @Override
    public String getTitle() {
        return getString(R.string.news);
    }

    @Override
    public int getTitleResource() {
        return R.string.news;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videos, container, false);

        return view;
    }

    @Subscribe
    public void onEvent(InterstitialAdEvent adEvent) {
        // interstitialProgress is assigned in onViewCreated, so it exists whenever getView is
        // non-null.
        if (getView() != null) {
            getView().setAlpha(0.5f);
            interstitialProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        fetchVideosList(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views are found here rather than in onCreateView, so onRefresh and the event handler
        // rely on onViewCreated having run.
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.videos_swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        interstitialProgress = (ProgressBar) view.findViewById(R.id.interstitial_progress);
        interstitialProgress.setVisibility(View.GONE);

        setupRecyclerView(view);

        fetchVideosList(false);
    }

    static class VideoHolder extends RecyclerView.ViewHolder {

        public VideoHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Adapter holding a NewsItem list; the count is 0 while the list is null.
     */
    static class VideosAdapter extends RecyclerView.Adapter<VideoHolder> {
        private List<NewsItem> mNewsItems;

        @Override
        public int getItemCount() {
            return mNewsItems == null ? 0 : mNewsItems.size();
        }

        @Override
        public void onBindViewHolder(VideoHolder holder, int position) {
        }

        @Override
        public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent for layout params but not attached, since RecyclerView
            // attaches the row itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_news, parent, false);

            return new VideoHolder(itemView);
        }

        /**
         * Replaces the list reference and tells the RecyclerView that the whole data set changed,
         * so every row is rebound.
         */
        public void setNewsItems(List<NewsItem> newsItems) {
            mNewsItems = newsItems;
            notifyDataSetChanged();
        }
    }
}

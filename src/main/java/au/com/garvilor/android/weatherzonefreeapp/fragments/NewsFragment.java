/*
 * Shows a pull-to-refresh list of news items that it loads from the repository supplied by
 * Injection. onViewCreated wires up the swipe layout, the repository and the list, then starts a
 * fetch. The fetch callback hands the items to the nested adapter, which expands a row when it is
 * tapped or when its item number matches the static selectedNewsItem, and then scrolls to that
 * item. A counter of in-flight network requests decides whether the refresh spinner shows. While
 * started, the fragment listens on the default EventBus for interstitial ad events, which dim the
 * view and show a progress bar.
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

import au.com.garvilor.android.weatherzonefreeapp.Injection;
import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.adapters.ExpandableAdapter;
import au.com.garvilor.android.weatherzonefreeapp.analytics.Analytics;
import au.com.garvilor.android.weatherzonefreeapp.analytics.LocalWeatherDimensions;
import au.com.garvilor.android.weatherzonefreeapp.interfaces.NationalWeatherFragment;
import au.com.garvilor.android.weatherzonefreeapp.prefs.UnitPreferences;
import au.com.garvilor.android.weatherzonefreeapp.utils.InterstitialAdEvent;
import au.com.garvilor.android.weatherzonefreeapp.views.holders.NewsViewHolder;
import au.com.garvilor.weatherzonewebservice.GarvilorDataSource;
import au.com.garvilor.weatherzonewebservice.model.NewsItem;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;

public class NewsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        NationalWeatherFragment {
    /**
     * Static, so every instance shares it. newInstance resets it to -1 and getSelectedPosition
     * overwrites it after each successful load; while it is -1 no scroll happens.
     */
    public static int positionToScrollTo = -1;
    /**
     * Item number of the entry to show expanded and scroll to, compared against
     * NewsItem.getItemNumber by the adapter and getSelectedPosition.
     */
    public static String selectedNewsItem = "";
    private static final String TAG = NewsFragment.class.getSimpleName();
    private static final String NEWS_CELL_TAG = "news_cell";
    private RecyclerView mRecyclerView;
    private NewsAdapter mNewsAdapter;
    private GarvilorDataSource mGarvilorRepository;
    private List<NewsItem> mNewsItems;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private boolean mIsRefreshing = false;
    /**
     * Requests the repository has reported as started but not yet finished; checkRefreshing keeps
     * the spinner on while this is above zero.
     */
    private AtomicInteger mNetworkRequests = new AtomicInteger(0);
    private ProgressBar interstitialProgress;

    @Override
    public String getTitle() {
        return getString(R.string.news);
    }

    @Override
    public int getTitleResource() {
        return R.string.news;
    }

    @Override
    public Analytics.Event pageViewAnalyticsEvent() {
        return null;
    }

    /**
     * Binds NewsItem rows to NewsViewHolder cells and uses the per-position expansion state kept
     * by ExpandableAdapter.
     */
    static class NewsAdapter extends ExpandableAdapter {

        private List<NewsItem> mNewsItems;
        private String mSelectedNewsItem = "";

        public NewsAdapter() {
            // Stable ids come from getItemId, which returns the position itself.
            setHasStableIds(true);
        }

        @Override
        public int getItemCount() {
            if(mNewsItems == null) {
                return 0;
            }
            return mNewsItems.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            NewsViewHolder newsViewHolder = (NewsViewHolder) holder;
            NewsItem item = mNewsItems.get(position);
            if (mNewsItems != null && position < mNewsItems.size()) {
                newsViewHolder.setData(mNewsItems.get(position));
            } else {
                newsViewHolder.setData(null);
            }
            // A null result means this position has no recorded state, so the row is collapsed and
            // the selected-item match is not checked. Otherwise the row expands if either the
            // recorded state is true or its item number equals mSelectedNewsItem.
            Boolean isExpanded = isCellExpanded(position);
            if (isExpanded == null) {
                newsViewHolder.setHolderExpanded(false);
            } else {
                if(isExpanded || item.getItemNumber().equals(mSelectedNewsItem)) {
                    newsViewHolder.setHolderExpanded(true);
                } else {
                    newsViewHolder.setHolderExpanded(false);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NewsViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.cell_news, parent, false),
                    new NewsViewHolder.OnNewsCellClickListener() {
                        @Override
                        public void onNewsCellClicked(View childView, int position) {
                            // Updates the expansion state for the tapped position, then rebinds
                            // only that row so onBindViewHolder applies the new state.
                            expandCell(childView, position, NEWS_CELL_TAG, 0);
                            notifyItemChanged(position);
                        }
                    });
        }

        /**
         * Replaces the whole list and the selected item together, then redraws every row.
         */
        public void setNewsItems(List<NewsItem> items, String selectedNewsItem) {
            mNewsItems = items;
            mSelectedNewsItem = selectedNewsItem;
            notifyDataSetChanged();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LocalWeatherDimensions localWeatherDimensions = new LocalWeatherDimensions(null);
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    /**
     * Clears the shared scroll target so a position left by an earlier instance is not reused.
     */
    public static NewsFragment newInstance() {
        NewsFragment newsFragment = new NewsFragment();
        positionToScrollTo = -1;
        return newsFragment;
    }

    @Override
    public void onRefresh() {
        // The swipe gesture already shows the spinner, so true skips turning it on again.
        fetchNewsData(true);
    }

    /**
     * Spinner stays on while any request is outstanding. Otherwise the counter is forced back to
     * 0, which also clears a negative count if finish reports outnumber start reports.
     */
    private void checkRefreshing() {
        if (mNetworkRequests.get() > 0) {
            mSwipeRefreshLayout.setRefreshing(true);
        } else {
            mNetworkRequests.set(0);
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void fetchNewsData(boolean fromUserRequest) {
        // A programmatic load, such as the first one from onViewCreated, has no swipe gesture
        // behind it, so the spinner is switched on here.
        if (!fromUserRequest) {
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        }
        mIsRefreshing = true;
        mGarvilorRepository.getNewsItems(new GarvilorDataSource.NewsCallback() {
            @Override
            public void onNewsItemsReceived(List<NewsItem> newsItems, DateTime lastUpdatedTime) {
                // Reads the static selectedNewsItem at the moment the items arrive, not when the
                // fetch began.
                mNewsAdapter.setNewsItems(newsItems, selectedNewsItem);
                checkRefreshing();
                // Recomputes positionToScrollTo from the new list, so after this call it is never
                // -1 and the scroll below runs.
                getSelectedPosition(newsItems);
                if(positionToScrollTo != -1 ) {
                    mRecyclerView.scrollToPosition(positionToScrollTo);
                }
            }

            @Override
            public void onNewsItemsNotAvailable() {
                checkRefreshing();
            }

            @Override
            public void onNetworkRequestStarted() {
                mNetworkRequests.incrementAndGet();
                checkRefreshing();
            }

            @Override
            public void onNetworkRequestFinished() {
                mNetworkRequests.decrementAndGet();
                checkRefreshing();
            }

        },UnitPreferences.getRollover(getActivity()));
    }

    /**
     * Counts items until the first whose item number equals selectedNewsItem. For item numbers A,
     * B, C and a selection of B the result is 1. If nothing matches, the loop runs out and the
     * index equals the list size.
     */
    private void getSelectedPosition(List<NewsItem> newsItems) {
        int index = 0;
        for(NewsItem item : newsItems) {
            if(item.getItemNumber().equals(selectedNewsItem)) {
                break;
            }
            index++;
        }
        positionToScrollTo = index;

    }

    private void setupRecyclerView(View view) {
        mRecyclerView = view.findViewById(R.id.news_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        setupRecyclerAdapter();
    }

    private void setupRecyclerAdapter() {
        mNewsAdapter = new NewsAdapter();
        mRecyclerView.setAdapter(mNewsAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here and unregistration in onStop limit event delivery to the started
        // state.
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
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.warnings_swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The listener, repository and list must all be set before fetchNewsData below, because
        // the fetch uses mGarvilorRepository and its callbacks use mSwipeRefreshLayout,
        // mNewsAdapter and mRecyclerView.
        mGarvilorRepository = Injection.provideGarvilorRepository(getContext().getApplicationContext());
        interstitialProgress = (ProgressBar) view.findViewById(R.id.interstitial_progress);
        // Hidden until an interstitial ad event arrives.
        interstitialProgress.setVisibility(View.GONE);
        setupRecyclerView(view);
        fetchNewsData(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.PageView.News.log();
    }

    @Subscribe
    public void onEvent(InterstitialAdEvent event) {
        // Acts only while the fragment has a view. It halves the view's opacity and shows the
        // progress bar.
        if (getView() != null) {
            getView().setAlpha(0.5f);
            interstitialProgress.setVisibility(View.VISIBLE);
        }
    }
}

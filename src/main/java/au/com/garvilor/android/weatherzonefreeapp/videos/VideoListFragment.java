/*
 * Passive view for the video list: a VideoListPresenter supplied through setPresenter drives it,
 * and the fragment forwards user events (swipe refresh, playlist change, video tap) back to that
 * presenter. The presenter's calls in turn fill the RecyclerView adapter, toggle the refresh
 * spinner and show errors. The presenter must be set before onViewCreated, because that is where
 * presenter.start() runs. The adapter exists only after initializeAdapter, so the adapter-backed
 * methods depend on it having run first.
 */
package au.com.garvilor.android.weatherzonefreeapp.videos;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.videos.api.Video;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class VideoListFragment extends Fragment implements VideoListView,
        VideoDetailsAdapter.OnVideoClickedListener,
        VideoDetailsAdapter.FiltersInteractionListener {

    private static final String TAG = "VideoList";

    private VideoDetailsAdapter adapter;

    @BindView(R.id.video_list_recycler)
    RecyclerView recyclerView;

    @BindView(R.id.video_swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    private VideoListPresenter presenter;

    private Unbinder unbinder;

    public static VideoListFragment newInstance() {
        return new VideoListFragment();
    }

    @Override
    public String getPlaylistId() {
        // The adapter holds the current playlist id, so this needs initializeAdapter to have run
        // first.
        return adapter.getCurrentPlaylistId();
    }

    @Override
    public String getResourceString(int resId) {
        if (getResources() != null) {
            return getResources().getString(resId);
        }

        return null;
    }

    @Override
    public void initializeAdapter(String playlistId) {
        // Passing this both to the constructor and to setListener registers the fragment for the
        // adapter's callbacks.
        adapter = new VideoDetailsAdapter(getContext(), this);
        adapter.setCurrentPlaylistId(playlistId);
        adapter.setListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        // recyclerView is injected by ButterKnife in onViewCreated, so this must be called after
        // binding.
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void initializeSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refresh();
            }
        });
    }

    @Override
    public void launchVideoActivity(Video video) {
        VideoActivity.launchVideoActivity(getContext(), video.getId());
    }

    @Override
    public void logE(String message) {
        Log.e(TAG, message);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_list, container, false);
    }

    @Override
    public void onDestroyView() {
        // Releases the ButterKnife bindings. This relies on onViewCreated having set unbinder.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onPlaylistChanged(String playlistId) {
        presenter.onPlaylistChanged(playlistId);
    }

    @Override
    public void onVideoClicked(Video video) {
        presenter.onVideoClicked(video);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before presenter.start(), since the presenter's callbacks into this
        // view touch recyclerView and swipeRefreshLayout, which are null until bound.
        unbinder = ButterKnife.bind(this, view);
        presenter.start();
    }

    @Override
    public void setNotRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void setPlaylistData(List<Video> videos) {
        adapter.setVideos(videos);
    }

    @Override
    public void setPlaylistId(String playlistId) {
        adapter.setCurrentPlaylistId(playlistId);
    }

    @Override
    public void setPresenter(VideoListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setRefreshing() {
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void showErrorNoPlaylist() {
        // getView() is non-null only between onCreateView and onDestroyView, so this must be
        // called while the view exists.
        Snackbar.make(getView(), R.string.error_no_playlist, Snackbar.LENGTH_LONG)
                .show();
    }
}

/*
 * Lists what the presenter calls on its screen: setup of the adapter and pull-to-refresh, the
 * refreshing indicator, the loaded videos or the no-playlist error, the current playlist ID,
 * logging and opening a video.
 */
package au.com.garvilor.android.weatherzonefreeapp.videos;

import au.com.garvilor.android.weatherzonefreeapp.videos.api.Video;

import java.util.List;

/**
 * The video list as its presenter drives it.
 */
public interface VideoListView {
    String getPlaylistId();

    String getResourceString(int resId);

    void initializeAdapter(String playlistId);

    void initializeSwipeRefresh();

    void launchVideoActivity(Video video);

    void logE(String message);

    void setNotRefreshing();

    void setPlaylistData(List<Video> videos);

    void setPlaylistId(String playlistId);

    void setPresenter(VideoListPresenter presenter);

    void setRefreshing();

    void showErrorNoPlaylist();
}

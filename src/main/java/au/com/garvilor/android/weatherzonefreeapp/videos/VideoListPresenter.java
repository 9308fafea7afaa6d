/*
 * Drives the video list. start sets up the adapter and pull-to-refresh and then loads the initial
 * playlist; refresh reloads the view's current playlist, and a playlist change stores the new ID
 * before loading it. Each load fetches playlists/<id> on a background thread, parses the "videos"
 * array into Video objects and posts the list or the error back to the main thread. destroy stops
 * the thread and sets a flag that makes any result posted later be dropped.
 */
package au.com.garvilor.android.weatherzonefreeapp.videos;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import au.com.garvilor.android.weatherzonefreeapp.videos.api.Video;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads a playlist from the video platform's playback API ({@code <base>playlists/<id>}) into the
 * video list, and opens a tapped video.
 */
public class VideoListPresenter implements VideoPlaybackController {
    private final VideoListView view;
    private final String baseUrl;
    private final String initialPlaylistId;
    private final OkHttpClient client;
    /**
     * A single thread runs loads one at a time, in the order they were asked for.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    public VideoListPresenter(VideoListView view, String baseUrl, String playlistId) {
        this.view = view;
        this.baseUrl = baseUrl;
        this.initialPlaylistId = playlistId;
        // Requests go through the platform host interceptor, which can send them to a base URL set
        // in preferences.
        this.client = new OkHttpClient.Builder().addInterceptor(VideoPlatformSettings.hostInterceptor()).build();
        view.setPresenter(this);
    }

    public void start() {
        view.initializeAdapter(initialPlaylistId);
        view.initializeSwipeRefresh();
        load(initialPlaylistId);
    }

    public void refresh() {
        load(view.getPlaylistId());
    }

    public void onPlaylistChanged(String playlistId) {
        view.setPlaylistId(playlistId);
        load(playlistId);
    }

    public void onVideoClicked(Video video) {
        view.launchVideoActivity(video);
    }

    @Override
    public void destroy() {
        // Set before shutdownNow so that a result already queued for the main thread is dropped by
        // the check in the posted callback.
        destroyed = true;
        executor.shutdownNow();
    }

    private void load(String playlistId) {
        // A null or empty ID shows the error at once, with no request.
        if (TextUtils.isEmpty(playlistId)) {
            view.setNotRefreshing();
            view.showErrorNoPlaylist();
            return;
        }
        view.setRefreshing();
        String url = baseUrl + "playlists/" + playlistId;
        executor.execute(() -> {
            List<Video> videos = null;
            String error = null;
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful()) {
                    // A status outside 200–299 becomes an exception, so it takes the same error
                    // path as a network or JSON failure.
                    throw new IOException("HTTP " + response.code() + " for " + url);
                }
                JSONArray items = new JSONObject(response.body().string()).getJSONArray("videos");
                videos = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    videos.add(new Video(items.getJSONObject(i)));
                }
            } catch (Exception e) {
                error = e.toString();
            }
            // Copied into locals that are never reassigned, because the lambda below cannot
            // capture the reassigned variables.
            List<Video> loaded = videos;
            String failure = error;
            handler.post(() -> {
                if (destroyed) {
                    return;
                }
                view.setNotRefreshing();
                if (loaded != null) {
                    view.setPlaylistData(loaded);
                } else {
                    view.logE(failure);
                    view.showErrorNoPlaylist();
                }
            });
        });
    }
}

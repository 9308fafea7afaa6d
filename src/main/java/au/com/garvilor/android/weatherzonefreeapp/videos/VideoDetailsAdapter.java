package au.com.garvilor.android.weatherzonefreeapp.videos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.videos.api.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * The video list: the playlist filter row, the first video large (hero), then one summary row
 * per further video.
 */
public class VideoDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    static final int TYPE_FILTERS = 0;
    static final int TYPE_HERO = 1;
    static final int TYPE_SUMMARY = 2;

    public interface OnVideoClickedListener {
        void onVideoClicked(Video video);
    }

    public interface FiltersInteractionListener {
        void onPlaylistChanged(String playlistId);
    }

    private final LayoutInflater inflater;
    private final OnVideoClickedListener videoClickedListener;
    private FiltersInteractionListener filtersListener;
    private final List<Video> videos = new ArrayList<>();
    private String currentPlaylistId;

    public VideoDetailsAdapter(Context context, OnVideoClickedListener listener) {
        inflater = LayoutInflater.from(context);
        videoClickedListener = listener;
    }

    public void setCurrentPlaylistId(String playlistId) {
        currentPlaylistId = playlistId;
    }

    public String getCurrentPlaylistId() {
        return currentPlaylistId;
    }

    public void setListener(FiltersInteractionListener listener) {
        filtersListener = listener;
    }

    public void setVideos(List<Video> list) {
        videos.clear();
        videos.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_FILTERS : position == 1 ? TYPE_HERO : TYPE_SUMMARY;
    }

    @Override
    public int getItemCount() {
        return videos.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_FILTERS:
                return new VideoFiltersViewHolder(inflater.inflate(R.layout.item_video_filters, parent, false),
                        playlistId -> {
                            if (filtersListener != null && !playlistId.equals(currentPlaylistId)) {
                                filtersListener.onPlaylistChanged(playlistId);
                            }
                        });
            case TYPE_HERO:
                return new VideoHeroViewHolder(inflater.inflate(R.layout.item_video_hero, parent, false), videoClickedListener);
            default:
                return new VideoSummaryViewHolder(inflater.inflate(R.layout.item_video_summary, parent, false), videoClickedListener);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VideoFiltersViewHolder) {
            ((VideoFiltersViewHolder) holder).bind(currentPlaylistId);
        } else if (holder instanceof VideoHeroViewHolder) {
            ((VideoHeroViewHolder) holder).bind(videos.get(position - 1));
        } else {
            ((VideoSummaryViewHolder) holder).bind(videos.get(position - 1));
        }
    }
}

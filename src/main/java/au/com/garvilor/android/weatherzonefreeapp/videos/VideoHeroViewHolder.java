/*
 * Binds the first, enlarged video of the list: it fills the title, running time, date and
 * description from a Video. Taps on the image or the play button go to the shared click listener
 * with the video last bound. The running time reuses the row holder's minutes:seconds formatting.
 */
package au.com.garvilor.android.weatherzonefreeapp.videos;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.garvilor.android.weatherzonefreeapp.videos.api.Video;

import butterknife.ButterKnife;

/**
 * The first video of the list, shown large with a play button.
 */
public class VideoHeroViewHolder extends RecyclerView.ViewHolder {
    ImageView thumbnail;
    TextView textTitle;
    TextView textTitleSummary;
    TextView publishedAt;
    TextView description;

    private final VideoDetailsAdapter.OnVideoClickedListener listener;
    /**
     * Replaced on each bind, so a recycled holder reports the video it currently shows.
     */
    private Video video;

    VideoHeroViewHolder(View itemView, VideoDetailsAdapter.OnVideoClickedListener listener) {
        super(itemView);
        this.listener = listener;
        ButterKnife.bind(this, itemView);
    }

    void bind(Video video) {
        this.video = video;
        textTitle.setText(video.getName());
        textTitleSummary.setText(VideoSummaryViewHolder.formatDuration(video.getDuration()));
        publishedAt.setText(video.getPublishedAt());
        description.setText(video.getDescription());
    }

    void onImageClicked() {
        listener.onVideoClicked(video);
    }

    void onPlayClicked() {
        listener.onVideoClicked(video);
    }
}

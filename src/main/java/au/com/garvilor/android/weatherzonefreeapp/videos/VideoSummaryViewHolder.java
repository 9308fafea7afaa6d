/*
 * Binds one video row and sends taps on its thumbnail or title to the shared click listener with
 * the video last bound. It also holds the minutes:seconds formatting that the hero holder uses for
 * running times.
 */
package au.com.garvilor.android.weatherzonefreeapp.videos;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.garvilor.android.weatherzonefreeapp.videos.api.Video;

import java.util.Locale;

import butterknife.ButterKnife;

/**
 * A video row of the list: thumbnail, running time, title, date and description.
 */
public class VideoSummaryViewHolder extends RecyclerView.ViewHolder {
    ImageView thumbnail;
    TextView textTime;
    TextView textTitle;
    TextView publishedAt;
    TextView description;

    private final VideoDetailsAdapter.OnVideoClickedListener listener;
    private Video video;

    VideoSummaryViewHolder(View itemView, VideoDetailsAdapter.OnVideoClickedListener listener) {
        super(itemView);
        this.listener = listener;
        ButterKnife.bind(this, itemView);
    }

    /**
     * Drops leftover milliseconds and never rolls over into hours: 3,725,000 ms gives 3725 s,
     * shown as 62:05. Locale.US keeps the digits ASCII.
     */
    static String formatDuration(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    void bind(Video video) {
        this.video = video;
        textTime.setText(formatDuration(video.getDuration()));
        textTitle.setText(video.getName());
        publishedAt.setText(video.getPublishedAt());
        description.setText(video.getDescription());
    }

    void onImageClicked() {
        listener.onVideoClicked(video);
    }

    void onTitleClicked() {
        listener.onVideoClicked(video);
    }
}

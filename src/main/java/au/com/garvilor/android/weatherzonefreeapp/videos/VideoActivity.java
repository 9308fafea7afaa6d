package au.com.garvilor.android.weatherzonefreeapp.videos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import au.com.garvilor.android.weatherzonefreeapp.R;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.brightcove.player.view.BrightcoveExoPlayerVideoView;

/**
 * Plays one video full screen.
 */
public class VideoActivity extends AppCompatActivity {
    static final String EXTRA_VIDEO_ID = "video_id";

    BrightcoveExoPlayerVideoView videoView;
    private Unbinder unbinder;

    public static void launchVideoActivity(Context context, String videoId) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra(EXTRA_VIDEO_ID, videoId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        unbinder = ButterKnife.bind(this);
        videoView.setVideo(getIntent().getStringExtra(EXTRA_VIDEO_ID));
        videoView.start();
    }

    @Override
    protected void onPause() {
        videoView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        videoView.stopPlayback();
        unbinder.unbind();
        super.onDestroy();
    }
}

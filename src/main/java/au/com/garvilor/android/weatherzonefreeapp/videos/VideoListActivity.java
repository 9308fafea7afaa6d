/*
 * Hosts a VideoListFragment under a toolbar with an up button and connects it to a
 * VideoListPresenter. The presenter is built from the Brightcove API base URL and the
 * "playlist_id" intent extra. It is held as a VideoPlaybackController and destroyed together with
 * the activity.
 */
package au.com.garvilor.android.weatherzonefreeapp.videos;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.UrlHelper;

import ui.FragmentUtils;

public class VideoListActivity extends AppCompatActivity {

    private VideoPlaybackController playbackController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        setContentView(R.layout.activity_video_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A fragment already restored by the fragment manager, for example after rotation, is
        // reused. A new one is added only when none is found, so duplicates are not stacked.
        VideoListFragment fragment = (VideoListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (fragment == null) {
            fragment = VideoListFragment.newInstance();
            FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.fragment);
        }
        // Errors from building the URL or the presenter are printed rather than thrown, so the
        // activity still opens.
        try {
            playbackController =
                    new VideoListPresenter(fragment,
                            UrlHelper.buildBaseUrl(getString(R.string.brightcove_api_base)),
                            getIntent().getStringExtra("playlist_id"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        playbackController.destroy();
        super.onDestroy();
    }
}

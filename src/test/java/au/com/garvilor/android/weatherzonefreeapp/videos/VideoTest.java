/*
 * Opens the video list against a local video platform and follows a tap through to the player.
 * openPlaylist starts the platform, launches the list for a playlist id and polls the main looper
 * until the adapter holds more than one item or about two seconds pass, then lays the list out so
 * its view holders are bound. An unknown playlist leaves only one item and shows a snackbar.
 */
package au.com.garvilor.android.weatherzonefreeapp.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.garvilor.android.weatherzonefreeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A playlist loads from the (local) video platform and a tapped video plays. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private VideoListActivity openPlaylist(String playlistId) throws InterruptedException {
        LocalVideoPlatform.start(app);
        Intent intent = new Intent(app, VideoListActivity.class).putExtra("playlist_id", playlistId);
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class, intent).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.video_list_recycler);
        // Up to 200 rounds of a 10 ms sleep and an idle: sleeping gives the load time to answer,
        // and idling delivers the answer.
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() <= 1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.measure(0, 0);
        // A tall explicit layout gives each item a bound view holder, which
        // findViewHolderForAdapterPosition needs.
        list.layout(0, 0, 480, 4000);
        return activity;
    }

    @Test
    public void playlistLoadsAndATappedVideoPlays() throws Exception {
        VideoListActivity activity = openPlaylist("latest-weather");
        RecyclerView list = activity.findViewById(R.id.video_list_recycler);
        // Four items, with position 1 expected to be the first video, shown with its title.
        assertEquals(4, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder hero = list.findViewHolderForAdapterPosition(1);
        assertEquals("National forecast", ((TextView) hero.itemView.findViewById(R.id.text_title)).getText().toString());

        hero.itemView.findViewById(R.id.image_play).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());

        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, started).setup().get();
        // The player gets the tapped video's id and starts playing it.
        assertEquals("6310001", player.videoView.getVideo());
        assertTrue(player.videoView.isPlaying());
    }

    @Test
    public void unknownPlaylistShowsTheError() throws Exception {
        VideoListActivity activity = openPlaylist("no-such-list");
        RecyclerView list = activity.findViewById(R.id.video_list_recycler);
        // openPlaylist's loop only ends by timeout here, so another second of idling gives the
        // error time to arrive.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The list keeps its single item and a snackbar is shown.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
    }
}

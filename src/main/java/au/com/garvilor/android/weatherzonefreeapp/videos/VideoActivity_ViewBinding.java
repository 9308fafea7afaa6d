/*
 * Binds the single Brightcove video view of a VideoActivity to its videoView field and clears it
 * in unbind.
 */
package au.com.garvilor.android.weatherzonefreeapp.videos;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import au.com.garvilor.android.weatherzonefreeapp.R;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.brightcove.player.view.BrightcoveExoPlayerVideoView;

/**
 * Class used to map view widgets using Butterknife
 *
 */
public class VideoActivity_ViewBinding implements Unbinder {
    private VideoActivity target;

    @UiThread
    public VideoActivity_ViewBinding(VideoActivity target, View source) {
        this.target = target;

        // Throws IllegalStateException at bind time if source has no view with this id or that
        // view is not a BrightcoveExoPlayerVideoView.
        target.videoView = Utils.findRequiredViewAsType(source, R.id.brightcove_video_view, "field 'videoView'", BrightcoveExoPlayerVideoView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // A second unbind sees null here and throws.
        VideoActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.videoView = null;
    }
}

// Stand-in for the video platform's player view (Brightcove ExoPlayer view; the SDK is not served
// and the video platform cannot be reached). It is given one video and keeps its play state; it
// shows a plain black area.
package com.brightcove.player.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BrightcoveExoPlayerVideoView extends FrameLayout {

    private String videoId;
    private boolean playing;

    public BrightcoveExoPlayerVideoView(Context context) {
        this(context, null);
    }

    public BrightcoveExoPlayerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /** Replaces the current video; playback stops. */
    public void setVideo(String videoId) {
        this.videoId = videoId;
        playing = false;
    }

    public String getVideo() {
        return videoId;
    }

    /** Starts playing the video that was set; without one nothing plays. */
    public void start() {
        playing = videoId != null;
    }

    public void pause() {
        playing = false;
    }

    public void stopPlayback() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }
}

/*
 * Wraps another DASH track selector and adds multi-audio support for one period at a time. If any
 * audio adaptation set in the period has more than one representation, every audio set is reported
 * to the output as an adaptive track. The same manifest, period and output then go to the wrapped
 * selector.
 */
package com.brightcove.player.render;

import androidx.annotation.NonNull;

import com.google.android.exoplayer.dash.DashTrackSelector;

import java.io.IOException;
import java.util.Iterator;

import util.Util;

import mpd.AdaptationSet;
import mpd.MediaPresentationDescription;
import mpd.Period;

/**
 * {@link DashTrackSelector} that manually supports multiple
 * audio tracks before handing off to the wrapped selector.
 */
public class DashAudioTrackSelector implements DashTrackSelector {

    /**
     * Wrapped selector, which receives every call after audio handling.
     */
    private DashTrackSelector delegate;

    public DashAudioTrackSelector(DashTrackSelector delegate) {
        this.delegate = delegate;
    }

    // Adaptation set type 1 is audio.
    private boolean isAudio(@NonNull AdaptationSet adaptationSet) {
        return adaptationSet.type == 1;
    }

    @Override
    public void selectTracks(MediaPresentationDescription manifest, int periodIndex, Output adaptiveEvaluatorOutput)
            throws IOException {
        Period period = manifest.getPeriod(periodIndex);

        boolean enableMultiAudioTracks = false;
        // One audio set with several representations is enough, so the scan stops at the first
        // match.
        for (AdaptationSet adaptationSet : period.adaptationSets) {
            if (isAudio(adaptationSet) && adaptationSet.representations.size() > 1) {
                enableMultiAudioTracks = true;
                break;
            }
        }

        if (enableMultiAudioTracks) {
            for (int i = 0; i < period.adaptationSets.size(); i++) {
                AdaptationSet adaptationSet = period.adaptationSets.get(i);
                if (isAudio(adaptationSet)) {
                    // Audio sets with a single representation are reported too. The index i is the
                    // set's position in the period's list.
                    adaptiveEvaluatorOutput.adaptiveTrack(manifest, periodIndex, i,
                            Util.firstIntegersArray(adaptationSet.representations.size()));
                }
            }

        }

        // This runs whether or not audio tracks were added, so the output can get tracks from both
        // selectors.
        delegate.selectTracks(manifest, periodIndex, adaptiveEvaluatorOutput);
    }

}

/*
 * Filters DASH track selection down to media that exists in local storage. selectTracks first
 * walks the adaptation sets of the requested period that match the configured track type and
 * records at most one representation per set whose file is on disk. It then lets the delegate
 * choose tracks through a wrapping Output that passes on a fixed-track choice only when its
 * representation is in that recorded set. The set is an instance field that is only ever added to,
 * so entries from earlier calls stay in it.
 */
package com.brightcove.player.offline;

import android.content.Context;

import com.google.android.exoplayer.dash.DashTrackSelector;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import t5.g_2;
import t5.i_2;
import t5.k_2;

/**
 * Track selector that only passes on representations whose media has been downloaded.
 */
public class OfflineDashTrackSelector implements DashTrackSelector {
    private Context context;
    private final DashTrackSelector delegate;
    /**
     * Compared with each adaptation set's b field to pick the sets to scan; it also decides how a
     * representation's file path is found and how a candidate is chosen.
     */
    private final int trackType;
    /**
     * Filled during the scan and read by the wrapping Output; lookups use the set's equality
     * rules, so the delegate's representation must compare equal to the recorded one.
     */
    private final Set<k_2> downloadedRepresentations;

    public OfflineDashTrackSelector(Context context, DashTrackSelector delegate, int trackType) {
        downloadedRepresentations = new HashSet<>();
        this.context = context;
        this.delegate = delegate;
        this.trackType = trackType;
    }

    /**
     * Returns the first entry in iteration order whose file exists, or null when the set is null,
     * empty, or has nothing on disk.
     */
    private k_2 findExistingRepresentation(t5.a_2 adaptationSet, int trackType) {
        if (adaptationSet != null) {
            Iterator<k_2> iterator = adaptationSet.d.iterator();

            while(iterator.hasNext()) {
                k_2 next = iterator.next();
                if (this.isRepresentationDownloaded(next, trackType)) {
                    return next;
                }
            }
        }
        return null;
    }

    private boolean isRepresentationDownloaded(k_2 rep, int trackType) {
        // Returning false for null lets callers pass a lookup result that found nothing without
        // checking it first.
        if (rep == null) {
            return false;
        } else {
            File f;
            // Track type 2 reads the path stored on the representation itself.
            if(trackType == 2) {
                f = new File(rep.e);
            } else {
                // Every other track type resolves the path through DashDownloadable.
                f = new File(DashDownloadable.getRepresentationAbsolutePath(rep));
            }
            // Only existence is checked; file size and completeness are not.
            return f.exists();
        }
    }

    @Override
    public void selectTracks(g_2 manifest, int periodIndex, final DashTrackSelector.Output callback) throws IOException {
        if (manifest != null) {
            // A null period skips the scan, so nothing is recorded and no fixed track can pass the
            // filter below.
            i_2 period = manifest.b(periodIndex);
            if (period != null) {
                Iterator<t5.a_2> adaptationSets = period.c.iterator();

                while(adaptationSets.hasNext()) {
                    t5.a_2 adapt = adaptationSets.next();
                    if (adapt.b == this.trackType) {
                        k_2 rep;
                        // Type 0 accepts any downloaded entry, but other types test only the
                        // highest one; if that file is missing, nothing is recorded for the set
                        // even when lower ones are on disk.
                        if (this.trackType == 0) {
                            rep = this.findExistingRepresentation(adapt, this.trackType);
                        } else {
                            rep = DashDownloadable.getHighestRepresentation(adapt);
                        }
                        // For type 0 the entry found already exists, so this check mainly screens
                        // a highest pick that is null or not on disk.
                        if (this.isRepresentationDownloaded(rep, this.trackType)) {
                            this.downloadedRepresentations.add(rep);
                        }
                    }
                }
            }
        }
        // Only fixed tracks that were found on disk are forwarded; adaptive tracks are ignored.
        this.delegate.selectTracks(manifest, periodIndex, new DashTrackSelector.Output() {
            @Override
            public void adaptiveTrack(g_2 manifest, int periodIndex, int adaptationSetIndex, int[] representationIndices) {
            }

            @Override
            public void fixedTrack(g_2 manifest, int periodIndex, int trackIndex, int representationIndex) {
                if (manifest != null) {
                    i_2 period = manifest.b(periodIndex);
                    if (period != null) {
                        // Indexes the same period.c and d lists that the scan used; indexes out of
                        // range throw IndexOutOfBoundsException.
                        k_2 representation = period.c.get(trackIndex).d.get(representationIndex);
                        if (OfflineDashTrackSelector.this.downloadedRepresentations.contains(representation)) {
                            callback.fixedTrack(manifest, periodIndex, trackIndex, representationIndex);
                        }
                    }
                }
            }
        });
    }
}

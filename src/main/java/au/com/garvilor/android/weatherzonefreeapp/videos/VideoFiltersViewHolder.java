/*
 * Fills the playlist spinner with names from one string array and maps each position to the ID at
 * the same index of a parallel array. bind moves the spinner to the current playlist without
 * reporting it. The selection callback reports an ID only when the position differs from the one
 * recorded as shown, so re-binding does not trigger a reload.
 */
package au.com.garvilor.android.weatherzonefreeapp.videos;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import au.com.garvilor.android.weatherzonefreeapp.R;

import java.util.Arrays;
import java.util.List;

/**
 * The playlist choice above the videos.
 */
public class VideoFiltersViewHolder extends RecyclerView.ViewHolder {
    interface PlaylistSelectedListener {
        void onPlaylistSelected(String playlistId);
    }

    private final Spinner playlists;
    /**
     * Must line up index by index with the names array: spinner position N stands for the ID at
     * index N here.
     */
    private final List<String> playlistIds;
    /** The choice on show; the spinner also reports its first layout, which is no choice. */
    private int shownPosition;

    VideoFiltersViewHolder(View itemView, PlaylistSelectedListener listener) {
        super(itemView);
        playlists = itemView.findViewById(R.id.playlist_spinner);
        playlistIds = Arrays.asList(itemView.getResources().getStringArray(R.array.video_playlist_ids));
        playlists.setAdapter(new ArrayAdapter<>(itemView.getContext(), android.R.layout.simple_spinner_dropdown_item,
                itemView.getResources().getStringArray(R.array.video_playlist_names)));
        playlists.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Skips a report of the position already on show, such as the spinner's first
                // selection of position 0 or the one bind just set.
                if (position != shownPosition) {
                    shownPosition = position;
                    listener.onPlaylistSelected(playlistIds.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    void bind(String currentPlaylistId) {
        // An ID that is not in the list makes indexOf give -1, which falls back to the first
        // playlist at position 0.
        shownPosition = Math.max(0, playlistIds.indexOf(currentPlaylistId));
        // shownPosition is set before this call, so any callback it causes sees an unchanged
        // position and stays silent.
        playlists.setSelection(shownPosition, false);
    }
}

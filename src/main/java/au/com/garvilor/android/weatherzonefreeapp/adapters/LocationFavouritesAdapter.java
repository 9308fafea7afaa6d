/*
 * Shows the saved locations read from a location cursor, with an optional first row for the
 * device's current location, and reports taps through LocationOperationListener together with any
 * weather fetched for that location. Row ids and Location objects sit in two parallel lists in
 * cursor order, and every position is shifted by headerCount(), which is 1 when the header is on.
 * Drags reorder both lists and rewrite each row's priority in the provider; left or right swipes
 * remove the row from both lists, the weather cache and the provider. Weather is fetched only by
 * loadWeatherData and cached by type and code.
 */
package au.com.garvilor.android.weatherzonefreeapp.adapters;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.garvilor.android.weatherzonefreeapp.Injection;
import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.interfaces.LocationOperationListener;
import au.com.garvilor.android.weatherzonefreeapp.locationsprovider.location.LocationContentValues;
import au.com.garvilor.android.weatherzonefreeapp.locationsprovider.location.LocationCursor;
import au.com.garvilor.android.weatherzonefreeapp.locationsprovider.location.LocationSelection;
import au.com.garvilor.android.weatherzonefreeapp.prefs.UnitPreferences;
import au.com.garvilor.weatherzonewebservice.GarvilorDataSource;
import au.com.garvilor.weatherzonewebservice.model.LocalWeather;
import au.com.garvilor.weatherzonewebservice.model.Location;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Saved locations, optionally below a "my location" header. Rows are dragged to reorder and
 * swiped away to delete; both changes are written to the saved-locations provider at once.
 */
public class LocationFavouritesAdapter extends RecyclerView.Adapter<LocationFavouritesAdapter.ViewHolder>
        implements DraggableItemAdapter<LocationFavouritesAdapter.ViewHolder>, SwipeableItemAdapter<LocationFavouritesAdapter.ViewHolder> {
    /**
     * Id reported for the header row in place of a provider row id.
     */
    private static final long HEADER_ID = -2;

    private final Activity mActivity;
    private final LocationOperationListener mListener;
    /**
     * Provider row ids; index i here and in mLocations is the same saved location, so every edit
     * changes both lists together.
     */
    private final List<Long> mIds = new ArrayList<>();
    private final List<Location> mLocations = new ArrayList<>();
    /**
     * Fetched weather keyed by key(location); filled only by loadWeatherData and trimmed when a
     * row is swiped away.
     */
    private final Map<String, LocalWeather> mWeather = new HashMap<>();
    /**
     * Shown as the header's second line; independent of mSelectedLocation.
     */
    private Location mCurrentLocation;
    private Location mSelectedLocation;
    private boolean mHeaderEnabled;

    public LocationFavouritesAdapter(Activity activity, LocationOperationListener listener, Cursor cursor) {
        mActivity = activity;
        mListener = listener;
        changeCursor(cursor == null ? null : new LocationCursor(cursor));
    }

    /**
     * Replaces the lists with the id and location of every cursor row, reading from the first row
     * and leaving the cursor past its last; a null or empty cursor leaves only the header, if
     * enabled.
     */
    public void changeCursor(LocationCursor cursor) {
        mIds.clear();
        mLocations.clear();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                mIds.add(cursor.getId());
                mLocations.add(cursor.getLocation());
            } while (cursor.moveToNext());
        }
        notifyDataSetChanged();
    }

    /**
     * Two locations with equal type and code give the same key, so they share cached weather and
     * highlight state.
     */
    private static String key(Location location) {
        return location.getType() + ":" + location.getCode();
    }

    /**
     * Fetches the weather of every saved location; a pick then returns it with the location.
     */
    public void loadWeatherData() {
        GarvilorDataSource repository = Injection.provideGarvilorRepository(mActivity.getApplicationContext());
        // Loops over a copy, so a change to mLocations while requests are being made does not
        // disturb the loop.
        for (final Location location : new ArrayList<>(mLocations)) {
            repository.getLocalWeather(new GarvilorDataSource.LocalWeatherCallback() {
                @Override
                public void onLocalWeatherReceived(LocalWeather localWeather, DateTime fetchedTime) {
                    // Kept only for later taps; nothing on screen shows it, so no refresh follows.
                    // A tap before the answer arrives, or after a failed request, passes null
                    // weather.
                    mWeather.put(key(location), localWeather);
                }

                @Override
                public void onLocalWeatherNotAvailable() {
                }

                @Override
                public void onNetworkRequestStarted() {
                }

                @Override
                public void onNetworkRequestFinished() {
                }
            }, GarvilorDataSource.REQUEST_TYPE_SEARCH_PAGE, location, UnitPreferences.getRollover(mActivity));
        }
    }

    public void updateCurrentLocation(Location location) {
        // Only the header shows the current location, so only position 0 is refreshed, and only
        // when the header exists.
        mCurrentLocation = location;
        if (mHeaderEnabled) notifyItemChanged(0);
    }

    public void setSelectedLocation(Location location) {
        mSelectedLocation = location;
        notifyDataSetChanged();
    }

    public void setHeaderEnabled(boolean enabled) {
        mHeaderEnabled = enabled;
        notifyDataSetChanged();
    }

    private int headerCount() {
        return mHeaderEnabled ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // 1 marks the header and 0 a saved location; onCreateViewHolder inflates the same layout
        // for both.
        return position < headerCount() ? 1 : 0;
    }

    @Override
    public long getItemId(int position) {
        // With the header on, position 3 maps to mIds index 2.
        return position < headerCount() ? HEADER_ID : mIds.get(position - headerCount());
    }

    @Override
    public int getItemCount() {
        return headerCount() + mIds.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_location_favourite, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Location location;
        if (position < headerCount()) {
            // The header reports a new Location marked follow-me, not mCurrentLocation itself.
            location = new Location();
            location.setFollowMe(true);
            holder.name.setText(R.string.my_location);
            holder.state.setText(mCurrentLocation == null ? null : mCurrentLocation.getName());
            // The header is highlighted when the selection is follow-me; a saved row is
            // highlighted only when the selection is not follow-me and has the same key.
            holder.itemView.setActivated(mSelectedLocation != null && mSelectedLocation.isFollowMe());
        } else {
            location = mLocations.get(position - headerCount());
            holder.name.setText(location.getName());
            holder.state.setText(location.getState());
            holder.itemView.setActivated(mSelectedLocation != null && !mSelectedLocation.isFollowMe()
                    && key(mSelectedLocation).equals(key(location)));
        }
        // Set on every bind so a recycled view reports the location it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onLocationSelected(location, mWeather.get(key(location)));
            }
        });
    }

    @Override
    public boolean onCheckCanStartDrag(ViewHolder holder, int position, int x, int y) {
        // The header cannot be dragged, and the draggable range and drop check keep moved rows
        // below it.
        return position >= headerCount();
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(ViewHolder holder, int position) {
        return new ItemDraggableRange(headerCount(), getItemCount() - 1);
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // Skips the provider writes when the row ends where it began.
        if (fromPosition == toPosition) return;
        int from = fromPosition - headerCount();
        int to = toPosition - headerCount();
        // Removing first and inserting at the target shifts the rows between: for [A, B, C], a
        // move from index 0 to 2 gives [B, C, A].
        mIds.add(to, mIds.remove(from));
        mLocations.add(to, mLocations.remove(from));
        ContentResolver resolver = mActivity.getContentResolver();
        // Rewrites the priority of every row, one provider update each, so priorities equal the
        // new list indexes from 0.
        for (int i = 0; i < mIds.size(); i++) {
            new LocationContentValues().putPriority(i).update(resolver, new LocationSelection().id(mIds.get(i)));
        }
        // Reports adapter positions, header included, not the list indexes.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return dropPosition >= headerCount();
    }

    @Override
    public void onItemDragStarted(int position) {
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
    }

    @Override
    public int onGetSwipeReactionType(ViewHolder holder, int position, int x, int y) {
        // The header never swipes; saved rows swipe either way horizontally.
        return position < headerCount() ? SwipeableItemConstants.REACTION_CAN_NOT_SWIPE_ANY
                : SwipeableItemConstants.REACTION_CAN_SWIPE_BOTH_H;
    }

    @Override
    public void onSwipeItemStarted(ViewHolder holder, int position) {
    }

    @Override
    public void onSetSwipeBackground(ViewHolder holder, int position, int type) {
    }

    @Override
    public SwipeResultAction onSwipeItem(ViewHolder holder, final int position, int result) {
        // The header, or any result other than a left or right swipe, returns the row to its place
        // with nothing deleted.
        if (position < headerCount() || (result != SwipeableItemConstants.RESULT_SWIPED_LEFT
                && result != SwipeableItemConstants.RESULT_SWIPED_RIGHT)) {
            return new SwipeResultActionDefault();
        }
        return new SwipeResultActionRemoveItem() {
            @Override
            protected void onPerformAction() {
                // Uses the position captured when the swipe ended, shifted past the header as
                // elsewhere.
                int index = position - headerCount();
                long id = mIds.remove(index);
                // Drops the cached weather of that key, then deletes the provider row by its id.
                mWeather.remove(key(mLocations.remove(index)));
                new LocationSelection().id(id).delete(mActivity.getContentResolver());
                notifyItemRemoved(position);
            }
        };
    }

    public static class ViewHolder extends AbstractDraggableSwipeableItemViewHolder {
        final TextView name;
        final TextView state;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.location_name);
            state = itemView.findViewById(R.id.location_state);
        }

        @Override
        public View getSwipeableContainerView() {
            // The item_container child is the part that slides during a swipe.
            return itemView.findViewById(R.id.item_container);
        }
    }
}

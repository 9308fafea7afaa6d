/*
 * Shows a list of locations in a caller-chosen row layout and hands a tapped location to
 * LocationOperationListener.
 */
package au.com.garvilor.android.weatherzonefreeapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.interfaces.LocationOperationListener;
import au.com.garvilor.weatherzonewebservice.model.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Search results of the location list; a tap selects the location.
 */
public class LocationSearchAdapter extends RecyclerView.Adapter<LocationSearchAdapter.ViewHolder> {
    private final LocationOperationListener mListener;
    /**
     * Layout resource for each row; it must contain location_name and location_state, since
     * binding calls setText on both.
     */
    private final int mItemLayout;
    private List<Location> mLocations = new ArrayList<>();

    public LocationSearchAdapter(LocationOperationListener listener, int itemLayout) {
        mListener = listener;
        mItemLayout = itemLayout;
    }

    public void setLocationsList(List<Location> locations) {
        // Null becomes an empty list; any other list is kept as given, not copied.
        mLocations = locations == null ? new ArrayList<Location>() : locations;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(mItemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Location location = mLocations.get(position);
        holder.name.setText(location.getName());
        holder.state.setText(location.getState());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search results carry no fetched weather, so null is passed with the location.
                mListener.onLocationSelected(location, null);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        Location location = mLocations.get(position);
        // The id is the hash of type and code joined by a colon, so the same place keeps its id
        // when the results change; it matches the key used by LocationFavouritesAdapter.
        return (location.getType() + ":" + location.getCode()).hashCode();
    }

    @Override
    public int getItemCount() {
        return mLocations.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView state;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.location_name);
            state = itemView.findViewById(R.id.location_state);
        }
    }
}

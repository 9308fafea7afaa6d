/*
 * Wraps the caller's list itself, so onDrop and onRemove change that same list. saveFavourites
 * then writes one LocationPreference per entry, with its type, code and its index as priority.
 * Nothing is stored until saveFavourites is called.
 */
package au.com.garvilor.android.weatherzonelib;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import au.com.garvilor.android.weatherzonelib.model.GarvilorLocation;
import au.com.garvilor.android.weatherzonelib.model.LocationPreference;
import au.com.garvilor.android.weatherzonelib.providers.PreferencesProvider;

import java.util.ArrayList;

/**
 * The favourite locations being edited: dragged into a new order or removed, then saved back as
 * the location preferences in their list order.
 */
public class FavouritesAdapter extends ArrayAdapter<GarvilorLocation> {
    private final ArrayList<GarvilorLocation> mFavourites;

    public FavouritesAdapter(Activity activity, ArrayList<GarvilorLocation> favourites) {
        super(activity, android.R.layout.simple_list_item_2, android.R.id.text1, favourites);
        mFavourites = favourites;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView sets text1 from the item's toString; both lines are then overwritten with
        // the name and state.
        View view = super.getView(position, convertView, parent);
        GarvilorLocation location = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(location.getName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(location.getState());
        return view;
    }

    public void onDrop(int from, int to) {
        // Remove, then insert at the target counted after the removal: moving 0 to 2 in [A,B,C]
        // gives [B,C], then [B,C,A]. Out-of-range indices throw.
        GarvilorLocation moved = mFavourites.remove(from);
        mFavourites.add(to, moved);
        notifyDataSetChanged();
    }

    public void onRemove(int which) {
        mFavourites.remove(which);
        notifyDataSetChanged();
    }

    public void saveFavourites(Context context) {
        ArrayList<LocationPreference> preferences = new ArrayList<LocationPreference>();
        for (int i = 0; i < mFavourites.size(); i++) {
            LocationPreference preference = new LocationPreference();
            preference.setType(mFavourites.get(i).getType());
            preference.setCode(mFavourites.get(i).getCode());
            // Priority is the list index, counting from 0; the third row gets 2.
            preference.setPriority(i);
            preferences.add(preference);
        }
        PreferencesProvider.getInstance().setLocationPreferences(context, preferences);
    }
}

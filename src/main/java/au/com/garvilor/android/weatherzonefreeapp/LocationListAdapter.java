package au.com.garvilor.android.weatherzonefreeapp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import au.com.garvilor.android.weatherzonefreeapp.model.GarvilorLocation;

import java.util.ArrayList;

/**
 * One section of LocationsActivityNew's list: favourites, search results or nearby locations.
 */
class LocationListAdapter extends BaseAdapter {
    private final LocationsActivityNew activity;
    private ArrayList<GarvilorLocation> locations = new ArrayList<GarvilorLocation>();

    LocationListAdapter(LocationsActivityNew activity) {
        this.activity = activity;
    }

    void setLocations(ArrayList<GarvilorLocation> locations) {
        this.locations = locations == null ? new ArrayList<GarvilorLocation>() : locations;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public GarvilorLocation getItem(int position) {
        return locations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.search_result, parent, false);
        GarvilorLocation location = getItem(position);
        ((TextView) view.findViewById(R.id.search_result_name)).setText(location.getName());
        ((TextView) view.findViewById(R.id.search_result_country)).setText(location.getCountryName());
        ((TextView) view.findViewById(R.id.search_result_region)).setText(location.getState());
        return view;
    }
}

package au.com.garvilor.android.weatherzonefreeapp;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class LocationItemClickListener implements AdapterView.OnItemClickListener {
    private final LocationsActivityNew activity;

    LocationItemClickListener(LocationsActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.onLocationItemClicked((ListView) parent, view, position, id);
    }
}

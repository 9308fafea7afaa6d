/*
 * Builds the radar layers panel in code as a vertical list of check boxes, each started from the
 * stored LayerOptions. The satellite and my-location boxes are added only when the caller offers
 * them. Checking lightning without a pro subscription unchecks it again and reports a subscription
 * request. Done copies each shown box back into that same LayerOptions object and hands it to the
 * listener.
 */
package au.com.garvilor.android.weatherzonefreeapp.views;

import android.content.Context;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.prefs.AnimatorPreferences;
import au.com.garvilor.android.weatherzonefreeapp.subscriptions.SubscriptionManager;
import au.com.garvilor.weatherzonewebservice.model.animator.LayerOptions;

/**
 * The radar loop's map layers panel, one switch per layer, starting from the saved layers.
 * Lightning is a pro layer: for anyone else switching it on asks for a subscription instead.
 * Done reports the chosen layers.
 */
public class RadarLayersView extends LinearLayout {

    /**
     * Done passes the options with each shown box's state; this class only ever calls the
     * subscription method with true.
     */
    public interface RadarLayersChangedListener {
        void onRadarLayersDoneButtonClicked(LayerOptions options);

        void onSubscriptionRequestEvent(boolean isSubscriptionRequired);
    }

    /**
     * May stay null; each call through it is guarded.
     */
    private RadarLayersChangedListener mListener;

    /**
     * @param showSatellite   whether the satellite layer is offered
     * @param showMyLocation  whether the my-location marker is offered
     */
    public RadarLayersView(Context context, boolean showSatellite, boolean showMyLocation) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.maps_settings_panel);
        int padding = getResources().getDimensionPixelSize(R.dimen.cell_padding);
        setPadding(padding, padding, padding, padding);

        // Done edits and passes on this same object, so the stored values of layers that are not
        // offered go through unchanged.
        final LayerOptions options = AnimatorPreferences.getLayerOptions(context.getApplicationContext());
        final CheckBox rainRadar = addSwitch(R.string.radar_layer_rain_radar, options.showRainRadar);
        final CheckBox rainObs = addSwitch(R.string.radar_layer_rain_obs, options.showRainObs);
        final CheckBox wind = addSwitch(R.string.radar_layer_wind_streamlines, options.showWindStreamlines);
        final CheckBox lightning = addSwitch(R.string.radar_layer_lightning, options.showLightning);
        // Null when not offered; Done checks for that before reading it.
        final CheckBox satellite = showSatellite ? addSwitch(R.string.radar_layer_satellite, options.showSatellite) : null;
        final CheckBox terrain = addSwitch(R.string.radar_layer_terrain, options.showTerrain);
        final CheckBox borders = addSwitch(R.string.radar_layer_borders, options.showBorders);
        final CheckBox locations = addSwitch(R.string.radar_layer_locations, options.showLocations);
        final CheckBox myLocation = showMyLocation ? addSwitch(R.string.radar_layer_my_location, options.showMyLocation) : null;

        lightning.setOnCheckedChangeListener((button, checked) -> {
            if (checked && !SubscriptionManager.getInstance(getContext()).isProUser()) {
                // Unchecking here runs this listener again with checked false, which does nothing,
                // so there is no loop.
                button.setChecked(false);
                if (mListener != null) {
                    mListener.onSubscriptionRequestEvent(true);
                }
            }
        });

        Button done = new Button(context);
        done.setId(R.id.confirm);
        done.setText(R.string.radar_settings_done);
        // Reads the boxes only when Done is tapped, so toggling back and forth before then has no
        // effect.
        done.setOnClickListener(v -> {
            options.showRainRadar = rainRadar.isChecked();
            options.showRainObs = rainObs.isChecked();
            options.showWindStreamlines = wind.isChecked();
            options.showLightning = lightning.isChecked();
            if (satellite != null) {
                options.showSatellite = satellite.isChecked();
            }
            options.showTerrain = terrain.isChecked();
            options.showBorders = borders.isChecked();
            options.showLocations = locations.isChecked();
            if (myLocation != null) {
                options.showMyLocation = myLocation.isChecked();
            }
            if (mListener != null) {
                mListener.onRadarLayersDoneButtonClicked(options);
            }
        });
        addView(done);
    }

    public void setRadarLayersChangedListener(RadarLayersChangedListener listener) {
        mListener = listener;
    }

    /**
     * Adds the box in call order, so the order of calls in the constructor is the order on screen.
     */
    private CheckBox addSwitch(int title, boolean checked) {
        CheckBox box = new CheckBox(getContext());
        box.setText(title);
        box.setChecked(checked);
        addView(box);
        return box;
    }
}

/*
 * Builds the radar settings panel in code: a label and a horizontal row of radio buttons for each
 * setting. Each button is tagged with its value and is checked if that value equals the stored
 * one. Zoom is shown only on request and takes its labels from resources; the other settings show
 * the bare number. Done reports, for each setting, the newly chosen value, or -1 when it is
 * unchanged, not chosen or not offered.
 */
package au.com.garvilor.android.weatherzonefreeapp.views;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.prefs.AnimatorPreferences;

/**
 * The radar loop's settings panel: zoom, loop duration (minutes), frame speed (milliseconds) and
 * dwell on the last frame (times the speed). Done reports each choice, or -1 for one left as it
 * was.
 */
public class RadarSettingsView extends LinearLayout {
    /**
     * Each value becomes one radio button's tag; a stored value missing from its array leaves that
     * row with nothing checked.
     */
    static final int[] ZOOMS = {0, 1, 2};
    static final int[] DURATIONS = {60, 120, 180, 360};
    static final int[] SPEEDS = {250, 500, 1000};
    static final int[] DWELLS = {1, 3, 5};

    public interface RadarSettingsChangedListener {
        void onRadarSettingsDoneButtonClicked(int zoom, int duration, int speed, int dwell);
    }

    private RadarSettingsChangedListener mListener;

    /**
     * @param showZoom whether the zoom choice is offered
     */
    public RadarSettingsView(Context context, boolean showZoom) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.maps_settings_panel);
        int padding = getResources().getDimensionPixelSize(R.dimen.cell_padding);
        setPadding(padding, padding, padding, padding);

        Context appContext = context.getApplicationContext();
        final int zoomLevel = AnimatorPreferences.getZoom(appContext);
        // The stored values are kept in finals, so Done compares against the values the panel
        // opened with.
        final RadioGroup zoom = showZoom ? addChoice(R.string.radar_settings_zoom, ZOOMS, zoomLevel, R.array.radar_settings_zoom_labels) : null;
        final int duration = AnimatorPreferences.getDuration(appContext);
        final RadioGroup durations = addChoice(R.string.radar_settings_duration, DURATIONS, duration, 0);
        final int speed = AnimatorPreferences.getSpeed(appContext);
        final RadioGroup speeds = addChoice(R.string.radar_settings_speed, SPEEDS, speed, 0);
        final int dwell = AnimatorPreferences.getDwell(appContext);
        final RadioGroup dwells = addChoice(R.string.radar_settings_dwell, DWELLS, dwell, 0);

        Button done = new Button(context);
        done.setId(R.id.confirm);
        done.setText(R.string.radar_settings_done);
        // The -1 for a hidden zoom keeps the four-argument call the same either way.
        done.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onRadarSettingsDoneButtonClicked(
                        zoom == null ? -1 : changed(zoom, zoomLevel),
                        changed(durations, duration),
                        changed(speeds, speed),
                        changed(dwells, dwell));
            }
        });
        addView(done);
    }

    public void setRadarSettingsChangedListener(RadarSettingsChangedListener listener) {
        mListener = listener;
    }

    /** The chosen value, or -1 when nothing is chosen or the choice is the current value. */
    private static int changed(RadioGroup group, int current) {
        // When no button is checked the ID is -1 and no view is found.
        RadioButton checked = group.findViewById(group.getCheckedRadioButtonId());
        if (checked == null) {
            return -1;
        }
        int value = (Integer) checked.getTag();
        // A stored speed of 500 with 1000 chosen gives 1000, while choosing 500 again gives -1.
        return value == current ? -1 : value;
    }

    private RadioGroup addChoice(int title, int[] values, int current, int labels) {
        TextView label = new TextView(getContext());
        label.setText(title);
        addView(label);
        RadioGroup group = new RadioGroup(getContext());
        group.setOrientation(HORIZONTAL);
        // 0 means there is no labels array; a labels array must have one name per value, in the
        // same order.
        String[] names = labels == 0 ? null : getResources().getStringArray(labels);
        for (int i = 0; i < values.length; i++) {
            RadioButton button = new RadioButton(getContext());
            // A generated ID lets the RadioGroup track the checked button and lets changed find it
            // again.
            button.setId(generateViewId());
            button.setTag(values[i]);
            button.setText(names != null ? names[i] : String.valueOf(values[i]));
            group.addView(button);
            if (values[i] == current) {
                group.check(button.getId());
            }
        }
        addView(group);
        return group;
    }
}

/*
 * Stores the radar layer status string under one key in its own private preferences file;
 * updateLayers only calls saveLayerStatus.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the radar layers' status from the remote config (key RadarMapLayersStatus_version_9).
 */
public class RadarLayersHelper {
    static final String PREFS = "radar_layers";
    static final String KEY_LAYER_STATUS = "layer_status";

    public static void saveLayerStatus(Context context, String layerStatus) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // apply() writes in the background, and each save replaces the previous string under the
        // same key.
        prefs.edit().putString(KEY_LAYER_STATUS, layerStatus).apply();
    }

    public static void updateLayers(Context context, String layerStatus) {
        saveLayerStatus(context, layerStatus);
    }
}

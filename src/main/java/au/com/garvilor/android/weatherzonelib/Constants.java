package au.com.garvilor.android.weatherzonelib;

import au.com.garvilor.android.weatherzonelib.model.RadarFrame;

/**
 * Constants of the interactive radar.
 */
public class Constants {
    /** The radar layers, as stored in the preferences (same numbers as RadarFrame's). */
    public static class Preferences {
        /**
         * Aliases of RadarFrame's values, so a layer number stored in the preferences means the
         * same layer on a frame.
         */
        public static final int RADAR_LAYER_TERRAIN = RadarFrame.RADAR_LAYER_TERRAIN;
        public static final int RADAR_LAYER_LOCATIONS = RadarFrame.RADAR_LAYER_LOCATIONS;
        public static final int RADAR_LAYER_RADAR = RadarFrame.RADAR_LAYER_RADAR;
        public static final int RADAR_LAYER_LIGHTNING = RadarFrame.RADAR_LAYER_LIGHTNING;
        public static final int RADAR_LAYER_OBF = RadarFrame.RADAR_LAYER_OBF;
        public static final int RADAR_LAYER_CURRENT_LOCATION = RadarFrame.RADAR_LAYER_CURRENTLOCATION;
    }
}

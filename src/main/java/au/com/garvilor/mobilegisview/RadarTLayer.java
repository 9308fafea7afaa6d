/*
 * Supplies the settings an AnimatedRadarVisWeatherLayer asks for: the layer name given to the
 * constructor, the "radar" service, the "default" style and a JPEG flag of true. The LAYER_NAME
 * constants are ready-made values for that constructor argument.
 */
package au.com.garvilor.mobilegisview;

public class RadarTLayer extends AnimatedRadarVisWeatherLayer {

    public static final String LAYER_NAME_USA = "RADAR_REFL_NEXRAD";
    public static final String LAYER_NAME_TAIWAN = "RADAR_REFL_CWB";
    public static final String LAYER_NAME_AFRICA = "RADAR_REFL_AW";
    private static final String STYLE = "default";
    private static final String SERVICE_NAME = "radar";
    /**
     * Kept alongside the value handed to super so that layerName() can return it.
     */
    private String mLayerName;
    /**
     * Stays 0 until setzIndex is called.
     */
    private int Z_INDEX = 0;

    public RadarTLayer(String layerName) {
        super(layerName);
        mLayerName = layerName;
    }

    @Override
    public int layerType() {
        return 11;
    }

    public void setzIndex(int zIndex) {
        Z_INDEX = zIndex;
    }

    @Override
    public String tag() {
        return "RadarTLayer";
    }

    @Override
    boolean isJpeg() {
        return true;
    }

    @Override
    String layerName() {
        return mLayerName;
    }

    @Override
    String serviceName() {
        return SERVICE_NAME;
    }

    @Override
    String style() {
        return STYLE;
    }

    @Override
    public int zIndex() {
        return Z_INDEX;
    }

    @Override
    public String animatorExtraParam() {
        return null;
    }
}

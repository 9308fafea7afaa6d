/*
 * Supplies AnimatedVisWeatherLayer with a satellite layer's settings: the "wms" service, the
 * "default" style and JPEG output. The layer name starts as "meteosat:msg_ir108" and can be
 * replaced with setLayerName.
 */
package au.com.garvilor.mobilegisview;

public class SatelliteAfricaLayer extends AnimatedVisWeatherLayer {

    private static String SERVICE_NAME = "wms";
    private static final String STYLE = "default";
    /**
     * Read on each layerName() call, so a later setLayerName affects every query made after that
     * point.
     */
    private String layerName = "meteosat:msg_ir108";

    private int Z_INDEX = 0;

    @Override
    public int layerType() {
        return 24;
    }

    public void setzIndex(int zIndex) {
        Z_INDEX = zIndex;
    }

    @Override
    public String tag() {
        return "SatIrLayer";
    }

    @Override
    boolean isJpeg() {
        return true;
    }

    @Override
    String layerName() {
        return layerName;
    }

    @Override
    String serviceName() {
        return SERVICE_NAME;
    }

    public void setLayerName(String layerName) {
        this.layerName = layerName;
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

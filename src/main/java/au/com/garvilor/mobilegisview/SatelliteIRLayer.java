/*
 * Supplies AnimatedVisWeatherLayer with a satellite layer's settings: the "satellite" service, the
 * "default" style and JPEG output. It also takes a caller-set layer name, which decides the
 * reported layer type as well.
 */
package au.com.garvilor.mobilegisview;

public class SatelliteIRLayer extends AnimatedVisWeatherLayer {

    private String layerName = "";
    private static final String STYLE = "default";
    private static final String SERVICE_NAME = "satellite";
    private int Z_INDEX = 0;

    @Override
    public int layerType() {
        // Exact match only. "IR" gives type 5, while any other name, including the initial empty
        // string or "ir", gives 6.
        if ("IR".equals(layerName)) {
            return 5;
        } else {
            return 6;
        }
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

/*
 * Flood overlay that passes fixed service, layer and style names into the inherited flood layer
 * behaviour through its accessor overrides. It also passes the caller-supplied credentials and the
 * location type and code. All values are fixed at construction, and isJpeg reports true.
 */
package au.com.garvilor.mobilegisview;

/**
 * Implementation of the {@link AnimatedFloodsVisWeatherLayer} - This is used for the flood layer
 */
public class FloodLayer extends AnimatedFloodsVisWeatherLayer {

    private static final String SERVICE_NAME = "flood";
    private static final String LAYER_NAME = "flood";
    private static final String STYLE = "default";
    private static final int Z_INDEX = 0;
    private final String locType;
    private final String locCode;

    private final String user;
    private final String pass;

    /**
     * Values are stored as given, including null; nothing is validated here.
     */
    public FloodLayer(String user, String pass, String locType, String locCode){
        this.user = user;
        this.pass = pass;
        this.locType = locType;
        this.locCode = locCode;
    }

    @Override
    public String animatorExtraParam() {
        return null;
    }

    @Override
    public String tag() {
        return "SatIrLayer";
    }

    @Override
    public int zIndex() {
        return Z_INDEX;
    }

    @Override
    String serviceName() {
        return SERVICE_NAME;
    }

    @Override
    String layerName() {
        return LAYER_NAME;
    }

    @Override
    String style() {
        return STYLE;
    }

    @Override
    boolean isJpeg() {
        return true;
    }

    @Override
    protected String user() {
        return user;
    }

    @Override
    protected String pass() {
        return pass;
    }

    @Override
    protected String locCode() {
        return locCode;
    }

    @Override
    protected String locType() {
        return locType;
    }

    @Override
    public int layerType() {
        return 12;
    }

}

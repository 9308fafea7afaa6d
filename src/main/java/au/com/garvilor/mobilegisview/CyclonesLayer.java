package au.com.garvilor.mobilegisview;

import au.com.garvilor.mobilegisview.model.GeoserverDomain;

/**
 * Implementation of the {@link StaticInfrastructureWMSAuthenticatedLayer} - this is to get the authenticated cyclones layer.
 */
public class CyclonesLayer extends StaticInfrastructureWMSAuthenticatedLayer {

    private static final String TAG = "CyclonesLayer";
    private final String user;
    private final String pass;

    /**
     * Credentials are held as given and returned from user() and pass() for the authenticated WMS
     * requests.
     */
    public CyclonesLayer(String user, String pass) {
        this.user = user;
        this.pass = pass;
    }

    private int Z_INDEX;

    /**
     * Returns the host of the GeoServer instance.
     *
     * @return the GeoServer host url
     */
    protected String baseUrl(){
        // https, unlike the unauthenticated borders layer, because this layer sends credentials.
        String host_base = "https://" + GeoserverDomain.geoserverDomain();
        return host_base;
    }

    @Override
    protected String namespace() {
        return "external";
    }

    @Override
    protected String wmsLayer() {
        return "wz:tropical_cyclones_bom";
    }

    @Override
    public int zIndex() {
        return Z_INDEX;
    }

    public void setzIndex(int z) {
        Z_INDEX = z;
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
    public int layerType() {
        // Type 3 identifies the cyclones layer among GISLayer types.
        return 3;
    }
}

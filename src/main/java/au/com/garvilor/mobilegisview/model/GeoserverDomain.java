package au.com.garvilor.mobilegisview.model;

/** Host (no scheme) of the map-layer server that the layers' tile and timestamp URLs point at. */
public class GeoserverDomain {
    /**
     * Host only: callers add the scheme and the path.
     */
    private static final String GEOSERVER_DOMAIN = "gis.wxservice.example";

    public static String geoserverDomain() {
        return GEOSERVER_DOMAIN;
    }
}

package au.com.melmeren.process.geo.json;

/**
 * GeoJSON processing of the location SDK.
 */
public final class a {

    private a() {
    }

    /** The GeoJSON geometry types. */
    public enum a_2 {
        Point,
        MultiPoint,
        LineString,
        MultiLineString,
        Polygon,
        MultiPolygon,
        GeometryCollection
    }
}

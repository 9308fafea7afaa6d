package au.com.melmeren.process.geo.json;

/**
 * GeoJSON processing of the location SDK.
 */
public final class GeoJSON {

    private GeoJSON() {
    }

    /** The GeoJSON geometry types. */
    public enum GeometryType {
        /**
         * The names are spelled exactly as the GeoJSON type strings, e.g. "MultiPolygon".
         */
        Point,
        MultiPoint,
        LineString,
        MultiLineString,
        Polygon,
        MultiPolygon,
        GeometryCollection
    }
}

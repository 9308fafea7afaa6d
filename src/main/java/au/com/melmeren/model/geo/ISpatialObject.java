package au.com.melmeren.model.geo;

/**
 * Anything with a place on the map.
 */
public interface ISpatialObject {
    /**
     * May return any Geometry, such as a Point or a Circle.
     */
    Geometry getGeometry();
}

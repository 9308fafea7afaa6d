package au.com.melmeren.model.geo.json;

/**
 * A GeoJSON feature; features with an id are kept once per id.
 */
public interface IGeoJSONFeature {
    /**
     * Decides which features are kept once, so it should not change for a given feature.
     */
    String getID();
}

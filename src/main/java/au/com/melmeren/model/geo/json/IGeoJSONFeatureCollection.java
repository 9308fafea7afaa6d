package au.com.melmeren.model.geo.json;

import java.util.Collection;

/**
 * A GeoJSON feature collection.
 */
public interface IGeoJSONFeatureCollection<TF extends IGeoJSONFeature> extends Collection<TF> {
}

package au.com.melmeren.model.geo.json;

import au.com.melmeren.process.geo.json.GeoJSON;
import au.com.melmeren.process.geo.json.GeoJSONExportOptions;

import java.util.List;
import java.util.Map;

/**
 * Geometry that can be written to and read back from GeoJSON coordinates and metadata.
 */
public interface IGeoJSONGeometry {

    GeoJSON.GeometryType getGeoJSONType();

    /**
     * The coordinates
     *
     * @param options the geojson export options
     */
    List<Object> getGeoJSONCoordinates(final GeoJSONExportOptions options);

    /**
     * Counterpart of getGeoJSONCoordinates, used when reading a geometry back in.
     */
    void setGeoJSONCoordinates(final List<Object> coordinates);

    /**
     * The metadata
     *
     * @param options the geojson export options
     */
    Map<String, Object> getGeoJSONMetadata(final GeoJSONExportOptions options);

    void setGeoJSONMetadata(Map<String, Object> jsonMap);

}

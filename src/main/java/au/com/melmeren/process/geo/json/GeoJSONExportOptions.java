package au.com.melmeren.process.geo.json;

/**
 * Options for exporting a geometry as GeoJSON.
 */
public class GeoJSONExportOptions {
}

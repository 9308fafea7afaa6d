/*
 * Projects a latitude and longitude onto world coordinates, and from there finds the map tile that
 * contains the point at a given zoom level.
 */
package au.com.garvilor.mobilegisview.gismath;

/** A latitude/longitude in degrees, projected with Web Mercator onto the 256-unit Google world. */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public GoogleWorldCoordinate projectLatLngToGoogleWorldCoordinate() {
        double size = GoogleWorldCoordinate.BASE_TILE_SIZE_IN_WORLD_COORDINATES;
        double sinY = Math.sin(Math.toRadians(latitude));
        // clipped so the poles stay on the map
        sinY = Math.min(Math.max(sinY, -0.9999), 0.9999);
        double x = size * (0.5 + longitude / 360);
        // The equator and prime meridian map to the centre: latitude 0 gives sinY 0 and log(1) =
        // 0, so y = size/2, and longitude 0 gives x = size/2. Further north gives a smaller y.
        double y = size * (0.5 - Math.log((1 + sinY) / (1 - sinY)) / (4 * Math.PI));
        return GoogleWorldCoordinate.withXY(x, y);
    }

    public GISTileCoordinate determineWhichTileThisLatLngIsInsideAtGivenZoomLevel(int zoom) {
        GoogleWorldCoordinate world = projectLatLngToGoogleWorldCoordinate();
        double scale = GoogleWorldCoordinate.tileSizeInGoogleWorldCoordinateDistanceForZoomLevel(zoom);
        double tileSize = GoogleWorldCoordinate.BASE_TILE_SIZE_IN_WORLD_COORDINATES;
        // The world point is scaled by the zoom's factor, divided by the base tile size, and
        // floored to give the tile column and row.
        return GISTileCoordinate.withXYZoom((int) Math.floor(world.x * scale / tileSize),
                (int) Math.floor(world.y * scale / tileSize), zoom);
    }
}

/*
 * Wraps another TileProvider so that tiles above a maximum zoom are cut from the lower-zoom tile
 * that covers them. getTile passes requests at or below the limit straight through. Above it, the
 * request's x, y and zoom are mapped to the covering tile and to the cell inside it. That tile is
 * then fetched, decoded, cropped to the cell and re-encoded as PNG.
 */
package au.com.garvilor.mobilegisview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;

public class MaxZoomRestrictedTileProvider implements TileProvider {

    private final int maxZoomLevel;
    private final TileProvider tileProviderToRestrictToMaxZoomLevel;

    private MaxZoomRestrictedTileProvider(int maxZoomLevel,
                                          TileProvider tileProviderToRestrictToMaxZoomLevel) {
        this.maxZoomLevel = maxZoomLevel;
        this.tileProviderToRestrictToMaxZoomLevel = tileProviderToRestrictToMaxZoomLevel;
    }

    private class TileImageFrame {
        public final int x;
        public final int y;
        public final int zoom;

        public TileImageFrame(int x, int y, int zoom) {
            this.x = x;
            this.y = y;
            this.zoom = zoom;
        }
    }

    /**
     * Names the tile to fetch and which cell of an imageSquaresWide × imageSquaresHigh grid laid
     * over it stands for the requested tile.
     */
    private class CroppedTileImageFrame {
        public final TileImageFrame croppedTileImage;
        public final int selectedImageSquareX;
        public final int selectedImageSquareY;
        public final int imageSquaresWide;
        public final int imageSquaresHigh;

        public CroppedTileImageFrame(
                TileImageFrame croppedTileImage,
                int selectedImageSquareX,
                int selectedImageSquareY,
                int imageSquaresWide,
                int imageSquaresHigh) {
            this.croppedTileImage = croppedTileImage;
            this.selectedImageSquareX = selectedImageSquareX;
            this.selectedImageSquareY = selectedImageSquareY;
            this.imageSquaresWide = imageSquaresWide;
            this.imageSquaresHigh = imageSquaresHigh;
        }
    }

    private CroppedTileImageFrame calculateCroppedImageFrameToMirrorTileImageFrameWhenLimitedToTileImagesWithZoom(
            TileImageFrame tileImageFrameToMirror,
            int limitingMaxZoomLevel) {

        // At or below the limit, the frame maps to itself as the only cell of a 1×1 grid.
        if (limitingMaxZoomLevel >= tileImageFrameToMirror.zoom) {
            return new CroppedTileImageFrame(tileImageFrameToMirror, 0, 0, 1, 1);
        }

        // Each zoom level above the limit halves a tile's extent per side, so the grid has
        // 2^difference cells per side; zoom 12 against a limit of 10 gives 4.
        int reductionInResolution = (int) Math.pow(
                2.0,
                tileImageFrameToMirror.zoom - limitingMaxZoomLevel);

        // Integer division already truncates, so for non-negative coordinates this is the floor;
        // e.g. x 1003 and y 2006 with factor 4 fetch tile (250, 501) at zoom 10.
        TileImageFrame tileImageFrameToFetch = new TileImageFrame(
                (int) Math.floor(tileImageFrameToMirror.x / reductionInResolution),
                (int) Math.floor(tileImageFrameToMirror.y / reductionInResolution),
                limitingMaxZoomLevel);

        // The cell index is the remainder, here 1003 − 1000 = 3 and 2006 − 2004 = 2.
        return new CroppedTileImageFrame(
                tileImageFrameToFetch,
                tileImageFrameToMirror.x - tileImageFrameToFetch.x * reductionInResolution,
                tileImageFrameToMirror.y - tileImageFrameToFetch.y * reductionInResolution,
                reductionInResolution,
                reductionInResolution);
    }

    private Tile fetchTileWithTileImageFrame(TileImageFrame tileImageFrame) {
        return tileProviderToRestrictToMaxZoomLevel.getTile(
                tileImageFrame.x,
                tileImageFrame.y,
                tileImageFrame.zoom);
    }

    private Tile tileByFetchingCroppedTileImageFrame(
            CroppedTileImageFrame tileImageFrameToUpscale) {

        Tile tile = fetchTileWithTileImageFrame(tileImageFrameToUpscale.croppedTileImage);
        // A null tile, or one without data such as NO_TILE, is returned unchanged.
        if (tile == null || tile.data == null) {
            return tile;
        }

        // For a 512-pixel tile and factor 4, each cell is 128 pixels, so cell (3, 2) starts at
        // pixel (384, 256).
        int segmentWidth = tile.width / tileImageFrameToUpscale.imageSquaresWide;
        int segmentHeight = tile.height / tileImageFrameToUpscale.imageSquaresHigh;

        int x = segmentWidth * tileImageFrameToUpscale.selectedImageSquareX;
        int y = segmentHeight * tileImageFrameToUpscale.selectedImageSquareY;

        // A missing tile is passed through above; undecodable bytes yield no tile here.
        Bitmap sourceBitmap = BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
        if (sourceBitmap == null) {
            return NO_TILE;
        }
        Bitmap croppedBitmap = Bitmap.createBitmap(
            sourceBitmap,
                x,
                y,
                segmentWidth,
                segmentHeight);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value, so the crop keeps its exact pixels.
        croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

        return new Tile(croppedBitmap.getWidth(), croppedBitmap.getHeight(), stream.toByteArray());
    }

    /**
     * The constructor is private, so this factory is the only way to make an instance.
     */
    public static MaxZoomRestrictedTileProvider tileProviderByRestrictingMaxZoomLevelOfTileProvider(
            int maxZoomLevel,
            TileProvider tileProviderToRestrictToMaxZoomLevel) {
        return new MaxZoomRestrictedTileProvider(maxZoomLevel, tileProviderToRestrictToMaxZoomLevel);
    }

    @Override
    public Tile getTile(int posX, int posY, int posZoom) {
        TileImageFrame tileImageFrame = new TileImageFrame(posX, posY, posZoom);
        int allowedZoomLevel = maxZoomLevel;
        if (posZoom > allowedZoomLevel) {
            CroppedTileImageFrame croppedTileImageFrame =
                calculateCroppedImageFrameToMirrorTileImageFrameWhenLimitedToTileImagesWithZoom(
                        tileImageFrame,
                        allowedZoomLevel);
            return tileByFetchingCroppedTileImageFrame(croppedTileImageFrame);
        } else {
            return fetchTileWithTileImageFrame(tileImageFrame);
        }
    }
}

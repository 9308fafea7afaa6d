/*
 * Holds the alpine snow map's data: locations with normalised positions and min/max values, a
 * lookup by location code, and a snow level that selects the background drawable. addMapLocation
 * keeps the location list, the code map and the code list in step. setMaxMinForLocationCode
 * updates entries in place, while brushes copy min and max when constructed, so updated values
 * appear only in brushes built later. setSnowLevel rounds and clamps the level onto the 100 m
 * steps from 500 to 2300 that are the keys of snowLevelMap.
 */
package au.com.garvilor.android.weatherzonefreeapp.snow;

import android.util.SparseIntArray;

import au.com.garvilor.android.weatherzonefreeapp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SnowRegionMapModel {
    public final ArrayList<LocationEntity> locations;
    public final Region region;
    private static final int MIN_SNOW_LEVEL = 500;
    private static final int MAX_SNOW_LEVEL = 2300;
    private int snowLevel;
    /**
     * A repeated code overwrites the map entry with the later entity, while the lists keep both.
     */
    private final HashMap<String, LocationEntity> locationsByCodeMap;
    private final ArrayList<String> locationCodes;

    public static class LocationEntity {
        /**
         * Coordinates are fractions of the view's width and height; the brush multiplies them by
         * the frame size.
         */
        public static class Point {
            public Point(double x, double y) {
                this.x = (float) x;
                this.y = (float) y;
            }
            public final float x;
            public final float y;

        }

        public static class Position {
            /**
             * Puts the label on the same row as the map point, with only its x given.
             */
            public Position(Point xyNormalised, double labelX) {
                this(xyNormalised, new Point(labelX, xyNormalised.y));
            }

            public Position(Point mapPos, Point labelPos) {
                // The elbow defaults to the midpoint; e.g. map (0.2,0.4) and label (0.6,0.4) give
                // an elbow at (0.4,0.4).
                this(mapPos, labelPos,  midpoint(mapPos, labelPos));
            }

            private static Point midpoint(Point p1, Point p2) {
                return new Point((p1.x + p2.x) / 2.0, (p1.y + p2.y) / 2.0);
            }

            public Position(Point xyNormalised, Point labelPos, Point elbowPos) {
                mapPos = xyNormalised;
                this.labelPos = labelPos;
                this.elbowPos = elbowPos;
            }

            public final Point mapPos;
            public final Point labelPos;
            public final Point elbowPos;
        }

        public LocationEntity(String name, String locationCode, int min, int max, Position pos, int logo) {
            this.name = name;
            this.max = max;
            this.min = min;
            this.pos = pos;
            this.locationCode = locationCode;
            this.locationLogo = logo;
        }
        public final String name;
        /**
         * Not final so setMaxMinForLocationCode can update values after creation.
         */
        public int max;
        public int min;
        public final Position pos;
        public final String locationCode;
        public final int locationLogo;
    }

    /**
     * Maps each snow level in metres (500 to 2300, step 100) to its background drawable.
     */
    public static final SparseIntArray snowLevelMap;

    static {
        // Keys are appended in ascending order, which SparseIntArray.append expects for its fast
        // path.
        SparseIntArray map = new SparseIntArray();
        map.append(500, R.drawable.wz_map_wzalpine_aunv_lev500_640x367);
        map.append(600, R.drawable.wz_map_wzalpine_aunv_lev600_640x367);
        map.append(700, R.drawable.wz_map_wzalpine_aunv_lev700_640x367);
        map.append(800, R.drawable.wz_map_wzalpine_aunv_lev800_640x367);
        map.append(900, R.drawable.wz_map_wzalpine_aunv_lev900_640x367);
        map.append(1000, R.drawable.wz_map_wzalpine_aunv_lev1000_640x367);
        map.append(1100, R.drawable.wz_map_wzalpine_aunv_lev1100_640x367);
        map.append(1200, R.drawable.wz_map_wzalpine_aunv_lev1200_640x367);
        map.append(1300, R.drawable.wz_map_wzalpine_aunv_lev1300_640x367);
        map.append(1400, R.drawable.wz_map_wzalpine_aunv_lev1400_640x367);
        map.append(1500, R.drawable.wz_map_wzalpine_aunv_lev1500_640x367);
        map.append(1600, R.drawable.wz_map_wzalpine_aunv_lev1600_640x367);
        map.append(1700, R.drawable.wz_map_wzalpine_aunv_lev1700_640x367);
        map.append(1800, R.drawable.wz_map_wzalpine_aunv_lev1800_640x367);
        map.append(1900, R.drawable.wz_map_wzalpine_aunv_lev1900_640x367);
        map.append(2000, R.drawable.wz_map_wzalpine_aunv_lev2000_640x367);
        map.append(2100, R.drawable.wz_map_wzalpine_aunv_lev2100_640x367);
        map.append(2200, R.drawable.wz_map_wzalpine_aunv_lev2200_640x367);
        map.append(2300, R.drawable.wz_map_wzalpine_aunv_lev2300_640x367);
        snowLevelMap = map;
    }

    public enum Region {
        ALPINE
    }

    public SnowRegionMapModel(Region region, int snowLevelIn) {
        locations = new ArrayList<>();
        locationsByCodeMap = new HashMap<>();
        locationCodes = new ArrayList<>();
        this.region = region;
        setSnowLevel(snowLevelIn);
    }

    public void addMapLocation(LocationEntity locationEntity) {
        locations.add(locationEntity);
        locationsByCodeMap.put(locationEntity.locationCode, locationEntity);
        locationCodes.add(locationEntity.locationCode);
    }

    public String[] getLocationCodes() {
        // Returns a new array in insertion order, duplicates included.
        return (String []) locationCodes.toArray(new String[] {});
    }

    public int getMapResourceId() {
        // Falls back to the 2300 map if the level has no entry; because setSnowLevel clamps to the
        // keyed steps, the lookup normally hits.
        return snowLevelMap.get(snowLevel, R.drawable.wz_map_wzalpine_aunv_lev2300_640x367);
    }

    public double getMapWHSizeRatio() {
        // Fixed width-to-height ratio; the view divides the screen width by it to set its height.
        return 1.7438692098092643;
    }

    public void setMaxMinForLocationCode(String locationCode, int min, int max) {
        // Unknown codes are ignored.
        if (locationsByCodeMap.containsKey(locationCode)) {
            LocationEntity locationMaxMin = locationsByCodeMap.get(locationCode);
            locationMaxMin.min = min;
            locationMaxMin.max = max;
        }
    }

    /** Rounds the snow level to the nearest 100 m and clamps it to the range covered by the maps. */
    public void setSnowLevel(Integer snowLevelInMetres) {
        int result;
        // A missing level shows the highest map.
        if (snowLevelInMetres == null) {
            result = MAX_SNOW_LEVEL;
        } else {
            // Adding 0.5 before flooring rounds to the nearest hundred; e.g. 1249 gives 12.99,
            // then 1200, and 1250 gives 13.0, then 1300.
            double resolutionIncrements = ((double) snowLevelInMetres / 100.0) + 0.5;
            try {
                int snowLevelHundreds = (int) (Math.floor(resolutionIncrements) * 100.0);
                // Clamping: 3000 becomes 2300; 120 rounds to 100, then rises to 500; -60 gives
                // -0.1, floored to -100, then 500.
                result = Math.max(Math.min(snowLevelHundreds, MAX_SNOW_LEVEL), MIN_SNOW_LEVEL);
            } catch (NumberFormatException e) {
                result = MAX_SNOW_LEVEL;
            }
        }
        snowLevel = result;
    }
}

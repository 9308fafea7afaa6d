/*
 * Holds one radar frame's data as plain fields, each with a getter and setter, and defines two
 * sets of layer constants: string names and integer ids. No setter checks or converts its value,
 * so a stored null string or zero number comes back unchanged. Fields left unset keep the Java
 * defaults of null, 0 or 0.0.
 */
package au.com.garvilor.android.weatherzonelib.model;

/*
 * Class: RadarFrame.java
 * Package: au.com.garvilor.android.weatherzonelib.model
 * Description: Holds a single radar frame
 *
 */


public class RadarFrame {

    /**
     * String layer names. This class holds no mapping between them and the integer ids that
     * follow.
     */
    public static final String LAYER_TYPE_TERRAIN = "terrain";
    public static final String LAYER_TYPE_LOCATIONS = "locations";
    public static final String LAYER_TYPE_RADAR = "radar";
    public static final String LAYER_TYPE_LIGHTNING = "lightning";
    public static final String LAYER_TYPE_OBS = "obs";
    /**
     * Integer layer ids numbered 1 to 6. The current-location id has no matching string name in
     * the set above.
     */
    public static final int RADAR_LAYER_TERRAIN = 1;
    public static final int RADAR_LAYER_LOCATIONS = 2;
    public static final int RADAR_LAYER_RADAR = 3;
    public static final int RADAR_LAYER_LIGHTNING = 4;
    public static final int RADAR_LAYER_OBF = 5;
    public static final int RADAR_LAYER_CURRENTLOCATION = 6;
    private String code;
    private String zoomLevel;
    private String imageURL;
    private String radarImageFilename;
    private String lightningImageFilename;
    private String obfImageFilename;
    /**
     * Kept apart from timestampString. Setting one does not update the other, so the two can
     * differ if only one is set.
     */
    private long timestamp;
    private String timestampString;
    /**
     * A plain int with no range check. This class does not tie it to the layer ids above.
     */
    private int frameType;
    /**
     * Position and size of the frame's domain, as doubles that stay 0.0 until set. An unset frame
     * therefore reports a zero-size domain at the origin.
     */
    private double domainX;
    private double domainY;
    private double domainWidth;
    private double domainHeight;
    /**
     * Stored as a string rather than a number, and returned exactly as given.
     */
    private String resolution;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(String zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getRadarImageFilename() {
        return radarImageFilename;
    }

    public void setRadarImageFilename(String radarImageFilename) {
        this.radarImageFilename = radarImageFilename;
    }

    public String getLightningImageFilename() {
        return lightningImageFilename;
    }

    public void setLightningImageFilename(String lightningImageFilename) {
        this.lightningImageFilename = lightningImageFilename;
    }

    public String getObfImageFilename() {
        return obfImageFilename;
    }

    public void setObfImageFilename(String obfImageFilename) {
        this.obfImageFilename = obfImageFilename;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        // Stores the value as given and leaves timestampString unchanged.
        this.timestamp = timestamp;
    }

    public String getTimestampString() {
        return timestampString;
    }

    public void setTimestampString(String timestampString) {
        this.timestampString = timestampString;
    }

    public int getFrameType() {
        return frameType;
    }

    public void setFrameType(int frameType) {
        this.frameType = frameType;
    }

    public double getDomainX() {
        return domainX;
    }

    public void setDomainX(double domainX) {
        this.domainX = domainX;
    }

    public double getDomainY() {
        return domainY;
    }

    public void setDomainY(double domainY) {
        this.domainY = domainY;
    }

    public double getDomainWidth() {
        return domainWidth;
    }

    public void setDomainWidth(double domainWidth) {
        this.domainWidth = domainWidth;
    }

    public double getDomainHeight() {
        return domainHeight;
    }

    public void setDomainHeight(double domainHeight) {
        this.domainHeight = domainHeight;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }
}

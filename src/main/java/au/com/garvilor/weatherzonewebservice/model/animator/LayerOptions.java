/*
 * Holds which animator layers the user wants drawn, with defaults for a fresh choice. The letters
 * from toString tag composited file names, so each drawn combination gets its own file.
 */
package au.com.garvilor.weatherzonewebservice.model.animator;

/** Which layers the radar animator draws; chosen by the user, not sent by the web service. */
public class LayerOptions {
    public boolean showSatellite;
    /**
     * Fields set to true here form the initial layer choice: terrain, rain radar, borders,
     * locations and my location.
     */
    public boolean showTerrain = true;
    public boolean showRainRadar = true;
    public boolean showWindStreamlines;
    public boolean showLightning;
    public boolean showBorders = true;
    public boolean showLocations = true;
    public boolean showRainObs;
    /**
     * This field has no letter in toString, so toggling it never changes a composited file name.
     */
    public boolean showMyLocation = true;

    public boolean isShowSatellite() {
        return showSatellite;
    }

    public boolean isShowTerrain() {
        return showTerrain;
    }

    public boolean isShowRainRadar() {
        return showRainRadar;
    }

    public boolean isShowWindStreamlines() {
        return showWindStreamlines;
    }

    public boolean isShowLightning() {
        return showLightning;
    }

    public void setShowLightning(boolean showLightning) {
        this.showLightning = showLightning;
    }

    public boolean isShowBorders() {
        return showBorders;
    }

    public boolean isShowLocations() {
        return showLocations;
    }

    public boolean isShowRainObs() {
        return showRainObs;
    }

    public boolean isShowMyLocation() {
        return showMyLocation;
    }

    /** The drawn layers as letters, so composited files of other layer choices get other names. */
    @Override
    public String toString() {
        // Letters appear in a fixed order: s, t, r, w, l, b, n, o. The defaults give trbn.
        // Satellite plus lightning on top of them give strlbn. With every layer off the result is
        // an empty string.
        return (showSatellite ? "s" : "") + (showTerrain ? "t" : "") + (showRainRadar ? "r" : "")
                + (showWindStreamlines ? "w" : "") + (showLightning ? "l" : "") + (showBorders ? "b" : "")
                + (showLocations ? "n" : "") + (showRainObs ? "o" : "");
    }
}

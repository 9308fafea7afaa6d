/*
 * Describes which radar animator to request. Its text form is built from every field, so equal
 * settings give equal cache keys.
 */
package au.com.garvilor.weatherzonewebservice.model.animator;

/** What radar animator a request asks for. toString() is the key of the cached animator. */
public class AnimatorOptions {
    public String zoomLevel;
    public String resolution;
    public int scope;
    /**
     * Defaults to 6 frames when the caller leaves it unset.
     */
    public int frames = 6;
    public boolean includeLightning;
    public boolean includeWindStreamlines;
    public boolean includeRainfall;
    public boolean includeWind;
    public boolean includeSatellite;

    @Override
    public String toString() {
        // Every field is included, so changing any one of them changes the cache key. A null zoom
        // level or resolution appears as the text null.
        return "AnimatorOptions{zoomLevel=" + zoomLevel + ",resolution=" + resolution + ",scope=" + scope
                + ",frames=" + frames + ",lightning=" + includeLightning + ",windStreamlines=" + includeWindStreamlines
                + ",rainfall=" + includeRainfall + ",wind=" + includeWind + ",satellite=" + includeSatellite + "}";
    }
}

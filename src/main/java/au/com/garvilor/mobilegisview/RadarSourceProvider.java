/*
 * Maps a radar source code to a synthetic radar namespace string. setRadarSourceCode stores the
 * code, and getSyntheticRadarNameSpace switches on it. Only the five regional SYN_ codes match;
 * anything else, including the two non-synthetic public codes, gives an empty string.
 */
package au.com.garvilor.mobilegisview;

public class RadarSourceProvider {

    public static final String AUSTRALIA_RADAR_SOURCE_CODE = "BOM_RADAR";
    public static final String TAIWAN_RADAR_SOURCE_PROVIDER = "RADAR_REFL_CWB";
    private static final String AFRICA_SYNTHETIC_SOURCE_PROVIDER = "SYN_SSA";
    private static final String AUSTRALIA_SYNTHETIC_SOURCE_PROVIDER = "SYN_AU";
    private static final String TAIWAN_SYNTHETIC_SOURCE_PROVIDER = "SYN_TW";
    private static final String NORTH_AMERICA_SYNTHETIC_SOURCE_PROVIDER = "SYN_NAM";
    private static final String SOUTH_AMERICA_SYNTHETIC_SOURCE_PROVIDER = "SYN_SAM";
    public static final String SYNTHETIC_RADAR_PREFIX = "SYN_";

    /**
     * Must be set with setRadarSourceCode before getSyntheticRadarNameSpace is called, because a
     * switch on a null String throws NullPointerException.
     */
    private String radarSourceCode;

    /**
     * Returns the synthetic radar namespace for the current source code
     * @return the namespace, or an empty string if the source code has none
     */
    public String getSyntheticRadarNameSpace(){
        // Matching is exact and case-sensitive. "SYN_AU" gives the Australia namespace, but
        // "syn_au" or "SYN_AUS" falls through to the default empty string.
        switch (radarSourceCode){
            case AFRICA_SYNTHETIC_SOURCE_PROVIDER:
                return "solcast-nowcast-sub-saharan-africa";
            case AUSTRALIA_SYNTHETIC_SOURCE_PROVIDER:
                return "solcast-nowcast-australia";
            case TAIWAN_SYNTHETIC_SOURCE_PROVIDER:
                return "solcast-nowcast-taiwan";
            case NORTH_AMERICA_SYNTHETIC_SOURCE_PROVIDER:
                return "solcast-nowcast-north-america";
            case SOUTH_AMERICA_SYNTHETIC_SOURCE_PROVIDER:
                return "solcast-nowcast-south-america";


            default:
                return "";
        }
    }

    public void setRadarSourceCode(String radarSourceCode){
        this.radarSourceCode = radarSourceCode;
    }
}

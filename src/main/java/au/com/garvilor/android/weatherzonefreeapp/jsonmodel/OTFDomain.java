package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

/** The area an on-the-fly radar animation covers. */
public class OTFDomain {
    /**
     * Primitive doubles, so a bound missing from the response reads as 0.
     */
    private double north;
    private double south;
    private double east;
    private double west;
}

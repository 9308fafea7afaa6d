package au.com.garvilor.android.weatherzonefreeapp.model;

/**
 * A favourite location of the older screens, by its type and code.
 */
public class SavedLocation {
    private final String type;
    private final String code;

    /**
     * Neither value is checked; either may be null.
     */
    public SavedLocation(String type, String code) {
        this.type = type;
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public String getCode() {
        return code;
    }
}

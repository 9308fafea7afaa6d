package au.com.garvilor.android.weatherzonefreeapp.models;

/**
 * A ski resort (or the whole alpine region, which has no code) of the ski and snow page.
 */
public class SnowLocation {
    private final String name;
    /**
     * Null for the whole alpine region; check for it before using the code in a request.
     */
    private final String code;
    private final String state;
    private final int logo;

    public SnowLocation(String name, String code, String state, int logo) {
        this.name = name;
        this.code = code;
        this.state = state;
        this.logo = logo;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getState() {
        return state;
    }

    public int getLogo() {
        return logo;
    }
}

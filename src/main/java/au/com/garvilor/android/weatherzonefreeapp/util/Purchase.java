package au.com.garvilor.android.weatherzonefreeapp.util;

/**
 * A purchase in the older in-app billing form, with the payload the app attached to it.
 */
public class Purchase {
    private final String developerPayload;

    public Purchase(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}

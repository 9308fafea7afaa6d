// Stand-in for the recommendations-widget SDK's ad-disclosure entity (renamed package, not served).
package com.fentario.OBSDK.Entities;

public class OBDisclosure {

    private final String iconUrl;
    private final String clickUrl;

    public OBDisclosure(String iconUrl, String clickUrl) {
        this.iconUrl = iconUrl;
        this.clickUrl = clickUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }
}

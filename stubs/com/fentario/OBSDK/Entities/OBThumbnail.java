// Stand-in for the recommendations-widget SDK's thumbnail entity (renamed package, not served).
package com.fentario.OBSDK.Entities;

public class OBThumbnail {

    private final String url;

    public OBThumbnail(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}

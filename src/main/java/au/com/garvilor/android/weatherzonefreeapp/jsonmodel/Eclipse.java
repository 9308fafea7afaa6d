/*
 * Holds an Eclipse entry from JSON: upper and lower background colours, clickurl and impurl
 * strings, and a set of typed images from which one Android image URL is picked.
 */
package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

import android.content.Context;

import au.com.garvilor.android.weatherzonefreeapp.model.AdTargeting;

public class Eclipse {

    /**
     * Colours are kept as the raw JSON strings; nothing here parses them.
     */
    private String  upper_background_color;
    private String  lower_background_color;
    private String  clickurl;
    private String  impurl;
    private EclipseImage[] images;

    public Eclipse() {
    }

    public String getClickurl() {
        return clickurl;
    }

    public void setClickurl(String clickurl) {
        this.clickurl = clickurl;
    }

    public String getImpurl() {
        return impurl;
    }

    public void setImpurl(String impurl) {
        this.impurl = impurl;
    }

    public String getLower_background_color() {
        return lower_background_color;
    }

    public void setLower_background_color(String lower_background_color) {
        this.lower_background_color = lower_background_color;
    }

    public String getUpper_background_color() {
        return upper_background_color;
    }

    public void setUpper_background_color(String upper_background_color) {
        this.upper_background_color = upper_background_color;
    }

    public EclipseImage[] getImages() {
        return images;
    }

    public void setImages(EclipseImage[] images) {
        this.images = images;
    }

    /**
     * Returns the URL of the first image whose type is exactly android_xxhdpi; no other density is
     * tried as a fallback, so no match or a null images array gives null.
     */
    public String getAndroidImage() {
        if (images != null) {
            for (EclipseImage image : images) {
                // The constant comes first in equals, so an image with a null type is skipped
                // rather than throwing.
                if ("android_xxhdpi".equals(image.getType())) {
                    return image.getUrl();
                }
            }
        }
        return null;
    }

    /**
     * Targeting of the banner shown with this eclipse: the eclipse carries no weather keys, so
     * the banner is sent without them.
     */
    public AdTargeting getAdTargeting(Context context) {
        return new AdTargeting();
    }
}

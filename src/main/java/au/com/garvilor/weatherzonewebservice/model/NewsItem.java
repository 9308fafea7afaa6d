/*
 * Holds one news story; every field is an object reference, null when absent, and published keeps
 * the offset it was sent in when parsed through provideGson.
 */
package au.com.garvilor.weatherzonewebservice.model;

import org.joda.time.DateTime;

/** A news story of the web service. */
public class NewsItem {
    private String itemNumber;
    private String headline;
    private String summary;
    private String body;
    private String imageUrl;
    private DateTime published;

    public String getItemNumber() {
        return itemNumber;
    }

    public String getHeadline() {
        return headline;
    }

    public String getSummary() {
        return summary;
    }

    public String getBody() {
        return body;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public DateTime getPublished() {
        return published;
    }
}

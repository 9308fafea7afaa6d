/*
 * Describes one warning as the response gives it; the issue time sits in its own nested object and
 * the images in a list of URL holders, either of which is null when absent.
 */
package au.com.garvilor.weatherzonewebservice.model;

import org.joda.time.DateTime;

import java.util.List;

/** A weather warning in force for the location. */
public class CurrentWarning {
    private String type;
    private String summary;
    private String fullText;
    /**
     * The timezone is kept as plain text, apart from Issued.localTime, which carries its own
     * parsed offset.
     */
    private String timezone;
    private Issued issued;
    private List<WarningImage> images;

    public String getType() {
        return type;
    }

    public String getSummary() {
        return summary;
    }

    public String getFullText() {
        return fullText;
    }

    public String getTimezone() {
        return timezone;
    }

    public Issued getIssued() {
        return issued;
    }

    public List<WarningImage> getImages() {
        return images;
    }

    public static class Issued {
        private DateTime localTime;

        public DateTime getLocalTime() {
            return localTime;
        }
    }

    public static class WarningImage {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}

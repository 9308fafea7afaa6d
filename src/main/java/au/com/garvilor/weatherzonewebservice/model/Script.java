/*
 * Holds one forecaster script: its type, code and text, plus a nested issue time. Issued can also
 * give that time as a date-only string.
 */
package au.com.garvilor.weatherzonewebservice.model;

import org.joda.time.DateTime;

/** A forecaster's written comment (e.g. type "raind", code "comment"). */
public class Script {
    private String type;
    private String code;
    private String text;
    private Issued issued;

    public String getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    public Issued getIssued() {
        return issued;
    }

    public static class Issued {
        private DateTime localTime;

        public DateTime getLocalTime() {
            return localTime;
        }

        /**
         * Drops the time of day and formats year-month-day in the time's own zone. Returns null
         * when there is no local time, so callers must handle a missing issue date.
         */
        public String getLocalIssueDateString() {
            return localTime == null ? null : localTime.toString("yyyy-MM-dd");
        }
    }
}

/*
 * Holds one district forecast entry, a date plus precis and icon text, filled in by
 * DistrictForecastDeserializer.
 */
package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

import java.util.Date;

public class DistrictForecast {

    /**
     * Stays null when the deserializer cannot match the period to a weekday;
     * DistrictForecasts.getForecastForDate then never returns this entry.
     */
    private Date date;
    private String precis;
    private String icon_phrase;
    private String icon_filename;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getPrecis() {
        return precis;
    }

    public void setPrecis(String precis) {
        this.precis = precis;
    }

    public String getIcon_phrase() {
        return icon_phrase;
    }

    public void setIcon_phrase(String icon_phrase) {
        this.icon_phrase = icon_phrase;
    }

    public String getIcon_filename() {
        return icon_filename;
    }

    public void setIcon_filename(String icon_filename) {
        this.icon_filename = icon_filename;
    }
}

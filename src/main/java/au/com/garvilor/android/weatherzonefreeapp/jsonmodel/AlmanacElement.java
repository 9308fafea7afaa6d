/*
 * Almanac record read only through getters; any field that is never assigned stays null.
 */
package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

import java.util.Date;

/** One almanac value (e.g. the coldest temperature this month) with its date. */
public class AlmanacElement {
    private String type;
    private String name;
    private String period;
    /**
     * Boxed Double, so a missing value is null rather than 0.
     */
    private Double value;
    private Date date;
    private Date year;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getPeriod() {
        return period;
    }

    public Double getValue() {
        return value;
    }

    public Date getDate() {
        return date;
    }

    public Date getYear() {
        return year;
    }
}

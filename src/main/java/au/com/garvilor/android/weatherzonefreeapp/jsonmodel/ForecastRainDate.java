/*
 * Holds one rain outlook day, made of a date, a numeric code and a description, with helpers that
 * map the code to a level word and read the weekday and day of month from the date.
 */
package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

import au.com.garvilor.android.weatherzonefreeapp.util.ApiConfig;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ForecastRainDate {

    private Date date;
    private String description;
    private int code = 0;

    public ForecastRainDate() {

    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * The description text itself is never returned; it only gates the lookup. Codes 1-2 give LOW,
     * 3-4 MOD, 5-6 HIGH, and 0, any other code or a null description give an empty string.
     */
    public String getDescription() {
        if (description != null) {
            switch (code) {
                case 0:
                    return "";
                case 1:
                case 2:
                    return "LOW";
                case 3:
                case 4:
                    return "MOD";
                case 5:
                case 6:
                    return "HIGH";
            }
        }
        return "";
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Reads the weekday in UTC on Calendar's scale, Sunday 1 to Saturday 7; a null date returns 1.
     */
    public int getDay() {
        if (date != null) {
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
            cal.setTime(date);
            return cal.get(Calendar.DAY_OF_WEEK);
        }
        return 1;
    }

    public String getDateOfMonth() {
        return date != null ? ApiConfig.formatDate(date, "d") : "";
    }
}

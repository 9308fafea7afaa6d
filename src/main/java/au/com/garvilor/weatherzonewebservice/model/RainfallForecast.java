package au.com.garvilor.weatherzonewebservice.model;

import org.joda.time.DateTime;

/** Chance and amount of rain for one day of the rainfall calendar. */
public class RainfallForecast {
    private DateTime date;
    /**
     * Boxed types, so a value that was never set stays null instead of reading as 0.
     */
    private Integer probability;
    private Double amountLow;
    private Double amountHigh;

    public DateTime getDate() {
        return date;
    }

    public Integer getProbability() {
        return probability;
    }

    public Double getAmountLow() {
        return amountLow;
    }

    public Double getAmountHigh() {
        return amountHigh;
    }
}

/*
 * Holds one day's observed minimum, maximum and rainfall, along with anomalies and a rainfall
 * period label. Plain getters return the stored values. getMax(int), getMin(int) and
 * getRainfall(int) pass them through NumberFormatter with a chosen number of decimals, and
 * getMonthName derives a month name from the date.
 */
package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

import au.com.garvilor.android.weatherzonefreeapp.util.ApiConfig;
import au.com.garvilor.android.weatherzonefreeapp.util.NumberFormatter;

import java.util.Date;

public class DailyObservation {

    private String day_name;
    private Date date;
    /**
     * Boxed so a missing minimum can be null; the anomalies and rainfall are primitives and are 0
     * when unset.
     */
    private Double min;
    private double min_anomaly;
    /**
     * Like min, this may be null.
     */
    private Double max;
    private double max_anomaly;
    private double rainfall;
    private String rainfall_period;

    public String getDay_name() {
        return day_name;
    }

    public void setDay_name(String day_name) {
        this.day_name = day_name;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Double getMin() {
        return min;
    }

    public void setMin(Double min) {
        this.min = min;
    }

    public double getMin_anomaly() {
        return min_anomaly;
    }

    public void setMin_anomaly(double min_anomaly) {
        this.min_anomaly = min_anomaly;
    }

    public Double getMax() {
        return max;
    }

    public void setMax(Double max) {
        this.max = max;
    }

    public double getMax_anomaly() {
        return max_anomaly;
    }

    public void setMax_anomaly(double max_anomaly) {
        this.max_anomaly = max_anomaly;
    }

    public double getRainfall() {
        return rainfall;
    }

    public void setRainfall(double rainfall) {
        this.rainfall = rainfall;
    }

    public String getRainfall_period() {
        return rainfall_period;
    }

    public void setRainfall_period(String rainfall_period) {
        this.rainfall_period = rainfall_period;
    }

    public String getMonthName() {

        // A null date yields null without calling ApiConfig.
        return  (date != null) ? ApiConfig.getMonthName(date) : null;

    }

    public Double getMax(int decimals) {

        // The max, which may be null, is passed to NumberFormatter.format as it is; the int sets
        // the decimals.
        return NumberFormatter.format(max, 1, decimals);
    }

    public Double getMin(int decimals) {

        return NumberFormatter.format(min, 1, decimals);
    }

    public double getRainfall(int decimals) {

        // Rain goes through formatValue with 6, like the rain values in Conditions and
        // AlmanacValues.
        return NumberFormatter.formatValue(rainfall, 6, decimals);
    }
}

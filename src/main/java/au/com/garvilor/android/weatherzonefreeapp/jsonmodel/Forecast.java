/*
 * Holds one day of a local forecast as parsed from JSON: temperatures, rain, UV, pollen, moon and
 * sun times, a fire danger rating and timed point forecasts. Beyond plain accessors it derives
 * display values: a readable icon phrase, a numeric moon phase, the 9am and 3pm point forecasts, a
 * UV alert time range and the rating string. These derived getters return null, -1 or an empty
 * string when their source field is missing.
 */
package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

import android.text.TextUtils;

import au.com.garvilor.android.weatherzonefreeapp.util.ApiConfig;

import java.util.Date;

public class Forecast {

    /**
     * Primitive ints such as day, min, max, rain_prob, uv_index and pollen_index read 0 when never
     * set, so a real 0 can't be told apart from an absent value.
     */
    private int day;
    private String day_name;
    private Date date;
    private int min;
    private int max;
    private String precis;
    private String icon_phrase;
    private String icon_filename;
    private int rain_prob;
    private String rain_range;
    private String frost_risk;
    private int uv_index;
    private String uv_text;
    /**
     * Kept as a string; getMoon_phase_num_int gives the numeric form.
     */
    private String moon_phase_num;
    private String moon_phase_text;
    private String moon_image_filename;
    private Date moonrise;
    private Date moonset;
    private Date sunrise;
    private Date sunset;
    private int pollen_index;
    private String pollen_text;
    /**
     * uv_from and uv_to have no accessors here and are read only by getUvAlert.
     */
    private Date uv_from;
    private Date uv_to;
    /**
     * Read only through getFireDangerRating, which returns just the rating string.
     */
    private FireDangerRating fire_danger_rating;
    /**
     * Searched by time string in get9amForecast and get3pmForecast.
     */
    private PointForecast point_forecasts[];

    public Forecast() {

    }

    public int getPollen_index() {
        return pollen_index;
    }

    public void setPollen_index(int pollen_index) {
        this.pollen_index = pollen_index;
    }

    public String getPollen_text() {
        return pollen_text;
    }

    public void setPollen_text(String pollen_text) {
        this.pollen_text = pollen_text;
    }

    public Date getMoonrise() {
        return moonrise;
    }

    public void setMoonrise(Date moonrise) {
        this.moonrise = moonrise;
    }

    public Date getSunrise() {
        return sunrise;
    }

    public void setSunrise(Date sunrise) {
        this.sunrise = sunrise;
    }

    public Date getSunset() {
        return sunset;
    }

    public void setSunset(Date sunset) {
        this.sunset = sunset;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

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

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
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

    /**
     * Underscores become spaces and .png and .gif are stripped before ApiConfig.formatText runs,
     * so mostly_sunny.png enters formatText as mostly sunny; a null or empty phrase gives an empty
     * string without calling it.
     */
    public String formatIconString() {
        if (!TextUtils.isEmpty(icon_phrase)) {
            return ApiConfig.formatText(icon_phrase.replaceAll("_", " ").replaceAll(".png", "").
                    replaceAll(".gif", ""));
        }
        return "";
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

    public int getRain_prob() {
        return rain_prob;
    }

    public void setRain_prob(int rain_prob) {
        this.rain_prob = rain_prob;
    }

    public String getRain_range() {
        return rain_range;
    }

    public void setRain_range(String rain_range) {
        this.rain_range = rain_range;
    }

    public String getFrost_risk() {
        return frost_risk;
    }

    public void setFrost_risk(String frost_risk) {
        this.frost_risk = frost_risk;
    }

    public int getUv_index() {
        return uv_index;
    }

    public void setUv_index(int uv_index) {
        this.uv_index = uv_index;
    }

    public String getUv_text() {
        return uv_text;
    }

    public void setUv_text(String uv_text) {
        this.uv_text = uv_text;
    }

    public String getMoon_phase_num() {
        return moon_phase_num;
    }

    //-1 for failure
    public int getMoon_phase_num_int() {
        int moonPhaseInt = -1;
        try {
            // Integer.parseInt throws NumberFormatException for null as well as for non-numeric
            // text, so "3" gives 3 while null, "" or "3.5" leave -1.
            moonPhaseInt = Integer.parseInt(moon_phase_num);
        } catch (NumberFormatException e) {
            //Ignore - fall through
        }
        return moonPhaseInt;
    }

    public void setMoon_phase_num(String moon_phase_num) {
        this.moon_phase_num = moon_phase_num;
    }

    public String getMoon_phase_text() {
        return moon_phase_text;
    }

    public void setMoon_phase_text(String moon_phase_text) {
        this.moon_phase_text = moon_phase_text;
    }

    public String getMoon_image_filename() {
        return moon_image_filename;
    }

    public void setMoon_image_filename(String moon_image_filename) {
        this.moon_image_filename = moon_image_filename;
    }

    public Date getMoonset() {
        return moonset;
    }

    public void setMoonset(Date moonset) {
        this.moonset = moonset;
    }

    public PointForecast[] getPoint_forecasts() {
        return point_forecasts;
    }

    public void setPoint_forecasts(PointForecast[] point_forecasts) {
        this.point_forecasts = point_forecasts;
    }

    /**
     * Picks the first point forecast whose time is exactly 09:00; a null array or no such entry
     * gives null, and 9:00 without the leading zero would not match.
     */
    public PointForecast get9amForecast() {
        if (point_forecasts != null) {
            for (PointForecast forecast : point_forecasts) {
                String time = forecast.getTime();
                if ("09:00".equals(time)) {
                    return forecast;
                }
            }
        }
        return null;
    }

    /**
     * Same search as get9amForecast, with the time 15:00.
     */
    public PointForecast get3pmForecast() {
        if (point_forecasts != null) {
            for (PointForecast forecast : point_forecasts) {
                String time = forecast.getTime();
                if ("15:00".equals(time)) {
                    return forecast;
                }
            }
        }
        return null;
    }

    /**
     * Both bounds must be present; each is formatted with h:mma and the two are joined with a
     * spaced dash, otherwise null.
     */
    public String getUvAlert() {
        if ((uv_from != null) && (uv_to != null)) {
            return ApiConfig.formatDate(uv_from, "h:mma", true) + " - " +
                    ApiConfig.formatDate(uv_to, "h:mma", true);
        }
        return null;
    }

    public String getFireDangerRating() {
        return fire_danger_rating != null ? fire_danger_rating.getRating() : null;
    }
}

/*
 * Carries one station observation; when read through provideGson, localTime and the sun times keep
 * the offset the service sent. Boxed number fields stay null when the response leaves them out, so
 * callers must check before unboxing, as getAdTargeting does for temperature.
 */
package au.com.garvilor.weatherzonewebservice.model;

import org.joda.time.DateTime;

/** An observation at a weather station near the location. */
public class Condition {
    private DateTime localTime;
    private String station;
    private Double temperature;
    private Double feelsLike;
    private Double dewPoint;
    private Integer relativeHumidity;
    private Double windSpeed;
    private Double windGust;
    private String windDirectionCompass;
    private Double rainfallSince9am;
    private Double pressure;
    /**
     * LocalWeather.getWidgetLargeIcon prefers this icon text over today's forecast icon.
     */
    private String icon;
    /**
     * Separate day and night codes; nothing in this class picks between them, so the caller
     * chooses by time, for example with LocalWeather.isNight.
     */
    private Integer dayIconCode;
    private Integer nightIconCode;
    private String dayDescription;
    private String nightDescription;
    private SunMoon sunMoon;

    public DateTime getLocalTime() {
        return localTime;
    }

    public String getStation() {
        return station;
    }

    public Double getTemperature() {
        return temperature;
    }

    public Double getFeelsLike() {
        return feelsLike;
    }

    public Double getDewPoint() {
        return dewPoint;
    }

    public Integer getRelativeHumidity() {
        return relativeHumidity;
    }

    public Double getWindSpeed() {
        return windSpeed;
    }

    public Double getWindGust() {
        return windGust;
    }

    public String getWindDirectionCompass() {
        return windDirectionCompass;
    }

    public Double getRainfallSince9am() {
        return rainfallSince9am;
    }

    public Double getPressure() {
        return pressure;
    }

    public String getIcon() {
        return icon;
    }

    public Integer getDayIconCode() {
        return dayIconCode;
    }

    public Integer getNightIconCode() {
        return nightIconCode;
    }

    /** Day and night wording of the conditions (the newer widgets' forecast line). */
    public String getDayDescription() {
        return dayDescription;
    }

    public String getNightDescription() {
        return nightDescription;
    }

    public SunMoon getSunMoon() {
        return sunMoon;
    }

    /** Today's sun times at the location. */
    public static class SunMoon {
        private DateTime sunrise;
        private DateTime sunset;

        public DateTime getSunrise() {
            return sunrise;
        }

        public DateTime getSunset() {
            return sunset;
        }
    }
}

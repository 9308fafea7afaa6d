/*
 * Holds one day's forecast; a value the response omits is null, including the boxed temperatures
 * and probabilities. The date and sun times keep the offset they were sent with, which
 * LocalWeather.isNight relies on when it reads the first forecast.
 */
package au.com.garvilor.weatherzonewebservice.model;

import org.joda.time.DateTime;

/** A daily forecast of the location. */
public class Forecast {
    private DateTime date;
    private Integer min;
    private Integer max;
    private String precis;
    private String iconPhrase;
    private String icon;
    private Integer rainProb;
    private String rainRange;
    private String fireDanger;
    private Integer uvIndex;
    private DateTime sunrise;
    private DateTime sunset;

    public DateTime getDate() {
        return date;
    }

    public Integer getMin() {
        return min;
    }

    public Integer getMax() {
        return max;
    }

    /** The min/max pair as the Kotlin widgets read it. */
    public Temperatures getTemperatures() {
        return new Temperatures(min, max);
    }

    public String getPrecis() {
        return precis;
    }

    public String getIconPhrase() {
        return iconPhrase;
    }

    public String getIcon() {
        return icon;
    }

    public Integer getRainProb() {
        return rainProb;
    }

    public String getRainRange() {
        return rainRange;
    }

    public String getFireDanger() {
        return fireDanger;
    }

    public Integer getUvIndex() {
        return uvIndex;
    }

    public DateTime getSunrise() {
        return sunrise;
    }

    public DateTime getSunset() {
        return sunset;
    }

    /**
     * Immutable pair; its constructor is package-private, so only this package makes one.
     */
    public static class Temperatures {
        private final Integer min;
        private final Integer max;

        Temperatures(Integer min, Integer max) {
            this.min = min;
            this.max = max;
        }

        public Integer getMin() {
            return min;
        }

        public Integer getMax() {
            return max;
        }
    }
}

/*
 * Holds one hour's forecast; localTime orders and selects it in
 * LocalWeather.getCurrentPointForecast, which treats a null time as already started.
 */
package au.com.garvilor.weatherzonewebservice.model;

import android.content.Context;

import org.joda.time.DateTime;

/** An hourly (part-day) forecast of the location. */
public class PointForecast {
    private DateTime localTime;
    private Double temperature;
    private Double feelsLike;
    private Integer rainProb;
    private Double windSpeed;
    private String windDirectionCompass;
    private String icon;

    public DateTime getLocalTime() {
        return localTime;
    }

    public Double getTemperature() {
        return temperature;
    }

    public Double getFeelsLike() {
        return feelsLike;
    }

    public Integer getRainProb() {
        return rainProb;
    }

    public Double getWindSpeed() {
        return windSpeed;
    }

    public String getWindDirectionCompass() {
        return windDirectionCompass;
    }

    public String getIcon() {
        return icon;
    }

    public Integer getLargeIconResource(Context context, boolean night) {
        // Maps this hour's icon text through the same WeatherIcons.largeIcon call that
        // LocalWeather uses, with night chosen by the caller, for example from isNight.
        return WeatherIcons.largeIcon(context, icon, night);
    }
}

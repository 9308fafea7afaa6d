/*
 * Extends Location with the weather blocks of one response entry, each possibly null. Its
 * accessors absorb the nesting and the nulls: index lookups return null past the end, getForecasts
 * never returns null, and the widget and ad helpers read the latest observation, the first daily
 * forecast and the current part-day forecast. Parcelling replaces Location's field-by-field format
 * with one JSON string made by provideGson, so its DateTime adapters apply.
 */
package au.com.garvilor.weatherzonewebservice.model;

import android.content.Context;
import android.os.Parcel;

import au.com.garvilor.weatherzonewebservice.Injection;

import au.com.garvilor.weatherzonewebservice.model.animator.Animator;

import org.joda.time.DateTime;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A location with the weather the request asked for: observations, daily, rainfall and part-day
 * forecasts, warnings, images, scripts and the radar animator. Travels in intents as a
 * Parcelable (its JSON inside the parcel).
 */
public class LocalWeather extends Location {
    private List<Condition> conditions;
    private ForecastList<Forecast> localForecasts;
    private ForecastList<RainfallForecast> rainfallForecasts;
    private ForecastList<PointForecast> partDayForecasts;
    private List<CurrentWarning> warnings;
    private List<Images> images;
    private List<Script> scripts;
    private Animator animator;

    public LocalWeather() {
    }

    public Location getLocation() {
        return this;
    }

    /**
     * Index 0 is the latest observation; a missing list or an index at or past the end gives null.
     */
    public Condition getConditions(int index) {
        return conditions != null && conditions.size() > index ? conditions.get(index) : null;
    }

    /** The latest observation, as the Kotlin widgets read it. */
    public Condition getCurrent() {
        return getConditions(0);
    }

    public ForecastList<Forecast> getLocalForecasts() {
        return localForecasts;
    }

    /**
     * A missing block reads as empty, so any index past the end gives null; index 0 is today.
     */
    public Forecast getLocalForecast(int index) {
        List<Forecast> list = getForecasts();
        return list.size() > index ? list.get(index) : null;
    }

    public List<Forecast> getForecasts() {
        return localForecasts == null || localForecasts.getForecasts() == null
                ? java.util.Collections.<Forecast>emptyList() : localForecasts.getForecasts();
    }

    public ForecastList<RainfallForecast> getRainfallForecasts() {
        return rainfallForecasts;
    }

    public ForecastList<PointForecast> getPartDayForecasts() {
        return partDayForecasts;
    }

    /** The part-day forecast of the current hour (the last one that has started). */
    public PointForecast getCurrentPointForecast() {
        if (partDayForecasts == null || partDayForecasts.getForecasts() == null) return null;
        PointForecast current = null;
        DateTime now = new DateTime();
        // Walks the list in order and stops at the first forecast that starts after now, so the
        // result is the last one already started; a forecast without a time counts as started.
        // E.g. 10:00, 11:00, 12:00 at 11:30 gives 11:00. This relies on the list being in time
        // order.
        for (PointForecast forecast : partDayForecasts.getForecasts()) {
            if (forecast.getLocalTime() != null && forecast.getLocalTime().isAfter(now)) break;
            current = forecast;
        }
        // If every forecast starts after now, the first one stands in; an empty list gives null.
        if (current == null && !partDayForecasts.getForecasts().isEmpty()) {
            current = partDayForecasts.getForecasts().get(0);
        }
        return current;
    }

    public List<CurrentWarning> getWarnings() {
        return warnings;
    }

    public List<Images> getImages() {
        return images;
    }

    public List<Script> getScripts() {
        return scripts;
    }

    public Animator getAnimator() {
        return animator;
    }

    public boolean hasRadar() {
        return animator != null && animator.getFrameCount() > 0;
    }

    /** Night is before today's sunrise or after today's sunset. */
    public boolean isNight(DateTime now) {
        Forecast today = getLocalForecast(0);
        if (today == null || today.getSunrise() == null || today.getSunset() == null) return false;
        // The current time is moved into the sunrise's zone so its minute of day is local time at
        // the place. E.g. sunrise 06:30 (390) and sunset 18:15 (1095): 19:00 local is 1140, past
        // 1095, so night; exactly 06:30 or 18:15 counts as day. A missing forecast or sun time
        // means day.
        long minuteOfDay = now.withZone(today.getSunrise().getZone()).getMinuteOfDay();
        return minuteOfDay < today.getSunrise().getMinuteOfDay() || minuteOfDay > today.getSunset().getMinuteOfDay();
    }

    public Integer getWidgetLargeIcon(Context context, boolean night) {
        Condition condition = getCurrent();
        // The observation's icon wins; otherwise today's forecast icon, otherwise null is passed
        // to WeatherIcons.largeIcon.
        String icon = condition != null && condition.getIcon() != null ? condition.getIcon()
                : getLocalForecast(0) != null ? getLocalForecast(0).getIcon() : null;
        return WeatherIcons.largeIcon(context, icon, night);
    }

    /** Key/value pairs describing the weather here, for ad targeting. */
    public Map<String, String> getAdTargeting(boolean withLocation, boolean withConditions, boolean withForecast, boolean withWarnings) {
        Map<String, String> map = new LinkedHashMap<>();
        if (withLocation) {
            map.put("state", getState());
            map.put("town", getName());
            map.put("postcode", getPostcode());
        }
        Condition condition = getCurrent();
        if (withConditions && condition != null && condition.getTemperature() != null) {
            // Math.round gives a whole number, e.g. 23.5 becomes 24 and -2.5 becomes -2.
            map.put("temp", String.valueOf(Math.round(condition.getTemperature())));
        }
        Forecast forecast = getLocalForecast(0);
        if (withForecast && forecast != null) {
            map.put("forecast", forecast.getIcon());
            if (forecast.getMin() != null) map.put("min", String.valueOf(forecast.getMin()));
            if (forecast.getMax() != null) map.put("max", String.valueOf(forecast.getMax()));
        }
        if (withWarnings) {
            map.put("warnings", String.valueOf(warnings == null ? 0 : warnings.size()));
        }
        return map;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // CREATOR reads back exactly one string, so nothing else may be written; Location's fields
        // travel inside the JSON.
        dest.writeString(Injection.provideGson().toJson(this));
    }

    public static final Creator<LocalWeather> CREATOR = new Creator<LocalWeather>() {
        @Override
        public LocalWeather createFromParcel(Parcel in) {
            return Injection.provideGson().fromJson(in.readString(), LocalWeather.class);
        }

        @Override
        public LocalWeather[] newArray(int size) {
            return new LocalWeather[size];
        }
    };
}

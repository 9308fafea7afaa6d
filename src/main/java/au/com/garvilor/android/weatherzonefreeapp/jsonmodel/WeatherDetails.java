/*
 * Per-location weather data extending Location: tides, observations, several forecast kinds,
 * warnings, almanac, images, scripts and snow, each held in a nullable field with a getter and
 * setter. Most convenience methods unwrap these containers and return null (or zero, for the
 * warning count) when a container is absent, so callers need no chain of null checks.
 * getLatestIconName chooses an icon by falling back from part-day to local to alpine forecasts.
 * getAdTargeting lazily builds and caches ad targeting from the first conditions entry and the
 * first local forecast.
 */
package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

import android.os.Parcel;
import android.text.TextUtils;

import au.com.garvilor.android.weatherzonefreeapp.model.AdTargeting;
import au.com.garvilor.android.weatherzonefreeapp.model.GarvilorLocation;
import au.com.garvilor.android.weatherzonefreeapp.util.ApiConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class WeatherDetails extends Location {
    private Tides tides;
    private DailyObservations daily_observations;
    private DailyExtremes daily_extremes;
    private Conditions[] historical_observation;
    private LocalForecasts local_forecasts;
    private PartDayForecasts part_day_forecasts;
    private MarineForecast marine_forecast;
    /**
     * Cache for getAdTargeting; it stays null until that method or setAdTargeting fills it.
     * Setting it back to null makes the next getAdTargeting call rebuild it from current data.
     */
    private AdTargeting adTargeting;
    private MoonTimes moon;
    private Conditions[] conditions;
    private Warnings warnings;
    private DistrictForecasts district_forecasts;
    private Almanac almanac;
    private Images[] images;
    private Script[] scripts;
    private ForecastRainDates forecast_rain_dates;
    private SnowForecastContainer snow;

    public Tides getTides() {
        return tides;
    }

    public void setTides(Tides tides) {
        this.tides = tides;
    }

    public Images[] getImages() {
        return images;
    }

    public void setImages(Images[] images) {
        this.images = images;
    }

    public MarineForecast getMarine_forecast() {
        return marine_forecast;
    }

    public void setMarine_forecast(MarineForecast marine_forecast) {
        this.marine_forecast = marine_forecast;
    }

    public PartDayForecasts getPart_day_forecasts() {
        return part_day_forecasts;
    }

    public void setPart_day_forecasts(PartDayForecasts part_day_forecasts) {
        this.part_day_forecasts = part_day_forecasts;
    }

    public LocalForecasts getLocal_forecasts() {
        return local_forecasts;
    }

    public void setLocal_forecasts(LocalForecasts local_forecasts) {
        this.local_forecasts = local_forecasts;
    }

    /**
     * Only the Location state is restored from the Parcel; every field declared in this class
     * stays null after this constructor.
     */
    public WeatherDetails(Parcel in) {
        super(in);
    }

    public Conditions[] getConditions() {
        return conditions;
    }

    public void setConditions(Conditions[] conditions) {
        this.conditions = conditions;
    }

    public Warnings getWarnings() {
        return warnings;
    }

    public void setWarnings(Warnings warnings) {
        this.warnings = warnings;
    }

    public MoonTimes getMoon() {
        return moon;
    }

    public void setMoon(MoonTimes moon) {
        this.moon = moon;
    }

    public DistrictForecasts getDistrict_forecasts() {
        return district_forecasts;
    }

    public void setDistrict_forecasts(DistrictForecasts district_forecasts) {
        this.district_forecasts = district_forecasts;
    }

    public Conditions[] getHistorical_observation() {
        return historical_observation;
    }

    public void setHistorical_observation(Conditions[] historical_observation) {
        this.historical_observation = historical_observation;
    }

    public DailyObservations getDaily_observations() {
        return daily_observations;
    }

    public void setDaily_observations(DailyObservations daily_observations) {
        this.daily_observations = daily_observations;
    }

    public DailyExtremes getDaily_extremes() {
        return daily_extremes;
    }

    public void setDaily_extremes(DailyExtremes daily_extremes) {
        this.daily_extremes = daily_extremes;
    }

    public Almanac getAlmanac() {
        return almanac;
    }

    public void setAlmanac(Almanac almanac) {
        this.almanac = almanac;
    }

    /**
     * The check guards only the upper bound, so index must be non-negative; an index past the end
     * returns null.
     */
    public String getConditionsName(int index) {
        String name = null;

        if ((conditions != null) && (conditions.length > index)) {
            Location location = conditions[index].getRelated_location();
            name = location.getName();
        }
        return name;
    }

    public String getPointForecastName() {
        String name = null;

        if (part_day_forecasts != null) {
            name = part_day_forecasts.getLocationName();
        }

        return name;
    }

    /**
     * Sunrise comes from the first local forecast (index 0); the result is null when there are no
     * local forecasts or the array is empty.
     */
    public Date getSunriseTime() {

        Date sunriseTime = null;
        Forecast forecast[];

        if (local_forecasts != null) {
            forecast = this.local_forecasts.getForecasts();

            if ((forecast != null) && (forecast.length > 0)) {
                sunriseTime = forecast[0].getSunrise();
            }
        }

        return sunriseTime;
    }

    /**
     * Mirrors getSunriseTime, reading the sunset of the first local forecast.
     */
    public Date getSunsetTime() {
        Date sunsetTime = null;
        Forecast forecast[];

        if (local_forecasts != null) {
            forecast = this.local_forecasts.getForecasts();

            if ((forecast != null) && (forecast.length > 0)) {
                sunsetTime = forecast[0].getSunset();
            }
        }

        return sunsetTime;
    }

    public PointForecast[] getPointForecastArray() {

        PointForecast[] pointForecasts = null;

        if (part_day_forecasts != null) {
            pointForecasts = part_day_forecasts.getForecasts();
        }
        return pointForecasts;
    }

    public Forecast[] getForecastArray() {
        Forecast[] forecasts = null;

        if (local_forecasts != null) {
            forecasts = local_forecasts.getForecasts();
        }

        return forecasts;
    }

    public DistrictForecast[] getDistrictForecastArray() {
        DistrictForecast[] districtForecasts = null;

        if (district_forecasts != null) {
            districtForecasts = district_forecasts.getForecasts();
        }

        return districtForecasts;
    }

    public SnowReport getSnowReport() {
        return snow == null ? null : snow.getReport();
    }

    /**
     * Each stage runs only while the result is still null, so an empty string from an earlier
     * source stops the chain. Example: with usePointForecastIcon true and no part-day forecasts,
     * the local icon is used; if that is also null and snow exists, the alpine icon is used.
     */
    public String getLatestIconName(boolean usePointForecastIcon) {
        String icon_filename = null;

        //If seeking a point forecast
        if (usePointForecastIcon) {
            //If there are point forecasts, take the icon of the latest one
            if (part_day_forecasts != null) {
                icon_filename = part_day_forecasts.getLatestIconString();
            }
        }

        //If the point forecast was sought and there is no point forecast
        //(or no point forecast was sought), take the icon of the local forecast
        if ((!usePointForecastIcon || icon_filename == null) && local_forecasts != null) {
            icon_filename = local_forecasts.getLatestIconString();
        }
        //Fall back to the alpine forecast icon
        if (icon_filename == null && snow != null) {
            icon_filename = snow.getLatestAlpineIconString();
        }

        return icon_filename;
    }

    /**
     * A null or empty name is returned unchanged. Otherwise underscores become spaces before
     * ApiConfig.formatName runs, so "partly_cloudy" reaches formatName as "partly cloudy".
     */
    public String getLatestIconName(boolean usePointForecastIcon, boolean forImageLoading) {
        String icon_filename = getLatestIconName(usePointForecastIcon);
        if (!TextUtils.isEmpty(icon_filename)) {
            icon_filename = ApiConfig.formatName(icon_filename.replace("_", " "));
        }
        return icon_filename;
    }

    /**
     * Night means the location's current time falls outside the sunrise to sunset span of the
     * first local forecast; a null location always counts as day.
     */
    public boolean isNight(GarvilorLocation location) {
        if (location != null) {
            return !location.isNowBetween(getSunriseTime(), getSunsetTime());
        } else {
            return false;
        }
    }

    /**
     * Copies the array into a new mutable list, so callers can change the list without touching
     * the array; the result is null when there is no history.
     */
    public ArrayList<Conditions> getHistoricalObservationsList() {
        ArrayList<Conditions> list = null;

        if (historical_observation != null) {
            list = new ArrayList<Conditions>(Arrays.asList(historical_observation));
        }
        return list;
    }

    /**
     * Null when either the part-day container or its array is missing; otherwise a mutable copy of
     * every point forecast.
     */
    public ArrayList<PointForecast> getPointForecastList() {
        ArrayList<PointForecast> list = null;
        PointForecast[] forecastArray = null;

        if (part_day_forecasts != null) {

            forecastArray = this.part_day_forecasts.getForecasts();

            if (forecastArray != null) {
                list = new ArrayList<PointForecast>(Arrays.asList(forecastArray));
            }
        }
        return list;
    }

    /**
     * Keeps point forecasts from the first one up to hours later, measured from the data's own
     * time rather than the clock. The result is null when part-day forecasts are absent, and an
     * empty list when the container holds no array.
     */
    public ArrayList<PointForecast> getPointForecastList(int hours) {
        ArrayList<PointForecast> list = null;
        PointForecast[] forecastArray = null;
        long endTime = 0L;

        if (part_day_forecasts != null) {

            list = new ArrayList<PointForecast>();
            forecastArray = this.part_day_forecasts.getForecasts();

            if (forecastArray != null) {
                //Add the forecasts that are inside the set time range
                for (int i = 0; i < forecastArray.length; i++) {

                    //Set the end time based on the weather data, not the current system time
                    if (i == 0) {
                        // The 60L makes the product long, so large hour counts do not overflow
                        // int. Example: hours = 3 gives 3 × 3,600,000 = 10,800,000 ms, so a first
                        // forecast at 09:00 sets the end time to 12:00.
                        endTime = forecastArray[i].getLocal_time().getTime() + (hours * 60L * 60 * 1000);
                    }
                    // The end time is inclusive, so a forecast exactly at 12:00 in that example is
                    // kept.
                    if (forecastArray[i].getLocal_time().getTime() <= endTime) {
                        list.add(forecastArray[i]);
                    } else {
                        // Stopping at the first forecast past the end time assumes the array is
                        // sorted by ascending local time; any later in-range entries would be
                        // skipped.
                        break;
                    }
                }

            }
        }
        return list;
    }

    /**
     * No warnings object counts as zero rather than null, so callers can compare the result
     * directly.
     */
    public int getWarningsCount() {
        return warnings != null ? warnings.getCount() : 0;
    }

    /**
     * The first conditions entry is treated as primary; the result is null when the array is null
     * or empty.
     */
    public Conditions getPrimaryConditions() {
        Conditions conditions = null;
        if (this.conditions != null && this.conditions.length > 0) {
            conditions = this.conditions[0];
        }
        return conditions;
    }

    /**
     * Bounds handling for index is left to LocalForecasts.getForecast; this method adds only the
     * null check on the container.
     */
    public Forecast getForecast(int index) {
        Forecast forecast = null;
        if (local_forecasts != null) {
            forecast = local_forecasts.getForecast(index);
        }
        return forecast;
    }

    /**
     * The start and end indexes are passed straight to PartDayForecasts; the result is null when
     * there are no part-day forecasts.
     */
    public Integer[] getPointForecastTemperatureRange(int startIndex, int endIndex) {
        return part_day_forecasts != null ? part_day_forecasts.getTemperatureRange(startIndex, endIndex) : null;
    }

    /**
     * Built once and cached; later changes to conditions or forecasts are not reflected until the
     * cache is cleared through setAdTargeting. Fields with no source data stay at whatever
     * AdTargeting defaults to.
     */
    public AdTargeting getAdTargeting() {
        if (adTargeting == null) {
            adTargeting = new AdTargeting();

            Conditions conditions = getPrimaryConditions();
            if (conditions != null) {
                // Rounds the current temperature to the nearest whole number, for example 21.5 to
                // 22.
                adTargeting.setTemperature(Math.round(conditions.getTemperature()));
            }

            Forecast todayForecast = getForecast(0);
            if (todayForecast != null) {
                adTargeting.setUvText(todayForecast.getUv_text());
                adTargeting.setPollenText(todayForecast.getPollen_text());
                if (todayForecast.getIcon_filename() != null) {
                    // Strips underscores, spaces and image extensions, so "partly_cloudy.png"
                    // becomes "partlycloudy".
                    adTargeting.setIconName(todayForecast.getIcon_filename()
                            .replace("_", "")
                            .replace(" ", "")
                            .replace(".gif", "")
                            .replace(".jpg", "")
                            .replace(".png", ""));
                }
                adTargeting.setMaxTemperature(todayForecast.getMax());
                adTargeting.setMinTemperature(todayForecast.getMin());
                adTargeting.setFireDangerRating(todayForecast.getFireDangerRating());
            }
        }
        return adTargeting;
    }

    public Script[] getScripts() {
        return scripts;
    }

    public void setScripts(Script[] scripts) {
        this.scripts = scripts;
    }

    public void setAdTargeting(AdTargeting adTargeting) {
        this.adTargeting = adTargeting;
    }

    public ForecastRainDates getForecast_rain_dates() {
        return forecast_rain_dates;
    }

    public void setForecast_rain_dates(ForecastRainDates forecast_rain_dates) {
        this.forecast_rain_dates = forecast_rain_dates;
    }

    /**
     * Always takes the first script without checking what it holds, and returns null when the
     * array is null or empty.
     */
    public Script getRainDatesScript() {
        Script rainDatesScript = null;
        if (scripts != null && scripts.length > 0) {
            rainDatesScript = scripts[0];
        }
        return rainDatesScript;
    }

    /**
     * Null when local forecasts are absent; otherwise the list comes from
     * LocalForecasts.getForecastList.
     */
    public ArrayList<Forecast> getLocalForecastList() {
        return local_forecasts != null ? local_forecasts.getForecastList() : null;
    }

    public SnowForecastContainer getSnow() {
        return snow;
    }

    public void setSnow(SnowForecastContainer snow) {
        this.snow = snow;
    }

    /**
     * Null when there is no snow container; otherwise returns the container's forecast array as
     * is.
     */
    public SnowForecast[] getAlpineForecasts() {
        return snow != null ? snow.getForecasts() : null;
    }
}

/*
 * Builds the ordered key/value query parameters for a weather web service, as lists of Pair
 * entries ready to be sent with a request. Most static methods start a
 * WebServiceParametersBuilder, which seeds a list with a rollover value and response format, then
 * chain add methods that each append one or more entries and return the builder, and finally call
 * build. A few methods skip the builder and fill a plain list directly, for location lookup,
 * authentication and gallery requests. Authentication keys come from getKey, which hashes a value
 * derived from the current UTC date together with a stored password.
 */
package au.com.garvilor.weatherzonewebservice;

import android.text.TextUtils;
import android.util.Pair;

import au.com.garvilor.weatherzonewebservice.model.Location;
import au.com.garvilor.weatherzonewebservice.model.animator.AnimatorOptions;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class WebServiceParameters {

    /**
     * Chooses which branch the getWZWeatherMarine* methods take; passing null to them throws
     * NullPointerException at the switch, before any case is chosen.
     */
    public enum ForecastOrObservations {
        FORECAST,
        OBSERVATIONS
    }

    /**
     * Uses the builder constructor with requestLogo true, so the list holds locdet=1(image=logo)
     * and snow=1, then appends a fixed state location and a snow summary script.
     */
    public static ArrayList<Pair<String, String>> getAlpineSnowForecast14Days(String rollover) {
        return new WebServiceParametersBuilder(rollover, true)
                .addAlpineSnowForecast14Days()
                .build();
    }

    /**
     * The key changes with the UTC day (see getKey), so a list built before UTC midnight carries
     * the previous day's key.
     */
    public static List<Pair<String, String>> getAuthenticationParameters() {

        List<Pair<String, String>> parameters = new ArrayList<>();

        String username = WebServiceAuthentication.getInstance().getUsername();
        String password = WebServiceAuthentication.getInstance().getPassword();

        // Both values must be non-empty; the check runs before either is used, so no partial list
        // is returned.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            throw new IllegalStateException("Web service authentication parameters have not been set up");
        }

        parameters.add(new Pair<>("u", username));
        // Only the derived key is sent under "k"; the password itself never enters the list.
        parameters.add(new Pair<>("k", getKey(password)));

        return parameters;
    }

    /**
     * Appends the same entries in the same order as getRainfallForecastParameters, so the two
     * produce identical lists for the same rollover.
     */
    public static ArrayList<Pair<String, String>> getCalendarParamenters(String rollover) {
        return new WebServiceParametersBuilder(rollover)
                .addRainDates(28, true)
                .addDailyForecasts(14)
                .addRainfallForecastParametersForNumberOfDays(28)
                .build();
    }

    /**
     * Appends observations with closest=1 and no language, plus 15 days of daily forecasts, 48
     * hours of part-day forecasts and 14 days of rain dates and rainfall forecast.
     */
    public static ArrayList<Pair<String, String>> getGraphParameters(Location location, String rollover) {
        return new WebServiceParametersBuilder(rollover)
                .addDailyForecasts(15)
                .addHistoricalObs(true)
                .addDistrictForecasts()
                .addPartDayForecasts(48)
                .addSunTimes()
                .addObservations(1, null)
                .addDailyObs(5)
                .addRainDates(14, false)
                .addRainfallForecastParametersForNumberOfDays(14)
                .addCloudCover()
                .addSource()
                .build();
    }

    public static ArrayList<Pair<String, String>> getHistoryParameters(String rollover) {
        return getHistoryParameters(null, rollover);
    }

    /**
     * A null startDate asks for the most recent 31 days of daily observations, while a non-null
     * one pins the range to that date's month and adds climate data for it.
     */
    public static ArrayList<Pair<String, String>> getHistoryParameters(LocalDate startDate, String rollover) {
        WebServiceParametersBuilder builder = new WebServiceParametersBuilder(rollover)
                .addHistoricalObs(true);

        // Given a start date in the middle of a month, addDailyObs moves it back to day 1, so the
        // request starts from the first of that month.
        if (startDate != null) {
            builder.addDailyObs(31, startDate);
            builder.addClimate(startDate);
        } else {
            builder.addDailyObs(31);
        }

        return builder.addExtremes()
                .addAggregatedObs()
                .build();
    }

    /**
     * Produces the "k" value: an MD5 digest over the date-derived number followed by the password
     * bytes, written as 32 uppercase hex digits. Both sides of a request must compute it on the
     * same UTC day to agree.
     */
    public static String getKey(String password) {
        // UTC rather than the device zone fixes which calendar day feeds the key, whatever the
        // phone's local time.
        DateTime now = new DateTime(DateTimeZone.UTC);

        // The sum is dayOfMonth*2 + month*300 + yearOfCentury*170000; for instance day 10 adds 20
        // and month 4 adds 1200 to the year term. The result is kept as decimal text.
        String key = String.valueOf(now.getDayOfMonth() * 2 + now.getMonthOfYear() * 100 * 3 + now.getYearOfCentury() * 10000 * 17);

        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("md5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // String.getBytes with no charset uses the platform default; the digits are ASCII, so the
        // bytes are the same on any common charset.
        byte[] d = key.getBytes();
        // Without a digest the plain date-derived value is returned
        if (md != null) {
            md.update(d, 0, d.length);

            String message = password;
            // digest(bytes) feeds the password bytes after the date bytes already passed to
            // update, then finishes the hash; the signum 1 makes the value non-negative.
            BigInteger bi = new BigInteger(1, md.digest(message.getBytes()));
            // Zero-pads to 32 uppercase hex digits, so a digest with leading zero bytes still
            // yields a full-length key.
            key = String.format("%1$032X", bi);
        }

        return key;
    }

    public static ArrayList<Pair<String, String>> getLatestConditionParameters(String language, String rollover) {
        return new WebServiceParametersBuilder(rollover)
                .addAqi()
                .addObservations(4, language)
                .addPartDayForecasts(48)
                .addSource()
                .build();
    }

    /**
     * Rejects a null location or one without type and code before building, because the feature id
     * is made from those two values.
     */
    public static List<Pair<String, String>> getLightningProximityAlertParameters(Location location, String rollover) {
        if (location == null) throw new IllegalArgumentException("Location for lightning alerts is null");
        if (!location.hasTypeAndCode()) throw new IllegalArgumentException("Location for lightning alerts has no type and code");

        String src = "li_en";
        String featureOwner = "100000";
        // The type is upper-cased with Locale.US so the result does not vary with device locale;
        // type "aploc" and code "123" give "APLOC_123".
        StringBuilder featureId = new StringBuilder(location.getType().toUpperCase(Locale.US)).append("_").append(location.getCode());
        String order = "distance";
        long timeOffset = 1600;

        return new WebServiceParametersBuilder(rollover)
                .addProximityAlerts(src, featureOwner, featureId.toString(), order, timeOffset)
                .build();
    }

    public static ArrayList<Pair<String, String>> getLocalForecastParameters(String rollover) {
        return new WebServiceParametersBuilder(rollover)
                .addDailyForecasts(7)
                .addDistrictForecasts()
                .addPartDayForecasts(48)
                .addPollen()
                .addSunTimes()
                .addUV()
                .build();
    }

    /**
     * With zoomedToCurrentState the animator zoom level is set to "wzstate"; otherwise
     * AnimatorOptions keeps its default zoomLevel.
     */
    public static ArrayList<Pair<String, String>> getLocalWeatherParameters(Location currentLocation, boolean zoomedToCurrentState, String language, String rollover) {
        AnimatorOptions animatorOptions = new AnimatorOptions();
        if (zoomedToCurrentState) {
            animatorOptions.zoomLevel = "wzstate";
        }

        // Each add appends to the same list, so the request carries every section below in this
        // order; addSource adds a single source=2 entry here.
        return new WebServiceParametersBuilder(rollover)
                .addDailyForecasts(15)
                .addHistoricalObs(true)
                .addObservations(4, language)
                .addDistrictForecasts()
                .addPartDayForecasts(48)
                .addPollen()
                .addSunTimes()
                .addUV()
                .addWarnings(true)
                .addExtremes()
                .addDailyObs(5)
                .addRainDates(14, false)
                .addRainfallForecastParametersForNumberOfDays(14)
                .addTides(4)
                .addForecastMoon()
                .addMoon()
                .addMarine()
                .addAnimator(animatorOptions, currentLocation)
                .addWaves()
                .addNews()
                .addAqi()
                .addCloudCover()
                .addSource()
                .build();
    }

    /**
     * Asks for a za-state lookup; when the location is null only the lt entry is added and no lc
     * follows.
     */
    public static ArrayList<Pair<String, String>> getLocalWeatherStateNameParameters(Location location, String rollover) {
        return new WebServiceParametersBuilder(rollover)
                .addProvinceCode(location)
                .build();
    }

    /**
     * Returns just the four seeded entries from the builder constructor; nothing else is appended.
     */
    public static ArrayList<Pair<String, String>> getLocationCheckParameters(Location location, String rollover) {
        return new WebServiceParametersBuilder(rollover)
                .build();
    }

    /**
     * String.valueOf on a double gives its shortest Java text, so -33.8 becomes "-33.8".
     */
    public static List<Pair<String, String>> getLocationParameters(double lat, double lon) {

        List<Pair<String, String>> parameters = new ArrayList<>();
        parameters.add(new Pair<>("lat", String.valueOf(lat)));
        parameters.add(new Pair<>("lon", String.valueOf(lon)));
        // Both values come from the WebServiceAuthentication singleton and are joined with a comma
        // into one lt value.
        parameters.add(new Pair<>("lt", WebServiceAuthentication.getInstance().getLocType() + "," + WebServiceAuthentication.getInstance().getTwcid()));

        return parameters;
    }

    /**
     * @param locType the location type
     * @param locCode the location code
     * @return a list of location parameters for the requested type and code
     */
    public static List<Pair<String, String>> getLocationParameters(String locType, String locCode) {

        List<Pair<String, String>> parameters = new ArrayList<>();
        parameters.add(new Pair<>("lt", locType));
        parameters.add(new Pair<>("lc", locCode));
        return parameters;
    }

    /**
     * A null array throws NullPointerException at locCodes.length; an empty array gives an empty
     * lc value.
     */
    public static List<Pair<String, String>> getLocationParameters(String locType, String[] locCodes) {

        List<Pair<String, String>> parameters = new ArrayList<>();
        parameters.add(new Pair<>("lt", locType));
        StringBuilder locCodeStringBuilder = new StringBuilder(locCodes.length * 4); // presume average 3 letter code + 1 comma

        // Every code, including the last, is followed by a comma: {"a","b"} becomes "a,b,".
        for (String locCode : locCodes) {
            locCodeStringBuilder.append(locCode).append(",");
        }

        parameters.add(new Pair<>("lc", locCodeStringBuilder.toString()));
        return parameters;
    }

    /**
     * Limits the result to one match for the name within the given state.
     */
    public static List<Pair<String, String>> getLocationParametersForStateNameSearch(String stateName, String searchString) {
        List<Pair<String, String>> parameters = new ArrayList<>();
        parameters.add(new Pair<>("lt", WebServiceAuthentication.getInstance().getLocType()));
        parameters.add(new Pair<>("ln", searchString));
        parameters.add(new Pair<>("state", stateName));
        parameters.add(new Pair<>("limit", "1"));
        return parameters;
    }

    public static List<Pair<String, String>> getLocationSearchParameters(String string) {
        List<Pair<String, String>> parameters = new ArrayList<>();
        parameters.add(new Pair<>("lt", WebServiceAuthentication.getInstance().getLocType() + "," + WebServiceAuthentication.getInstance().getTwcid()));
        parameters.add(new Pair<>("ln", string));
        return parameters;
    }

    /**
     * Searches by postcode with expand_pc=1; lt carries only the location type, without the twcid
     * used by getLocationSearchParameters.
     */
    public static List<Pair<String, String>> getLocationSearchPostcodeParameters(String string) {
        List<Pair<String, String>> parameters = new ArrayList<>();
        parameters.add(new Pair<>("lt", WebServiceAuthentication.getInstance().getLocType()));
        parameters.add(new Pair<>("pc", string));
        parameters.add(new Pair<>("expand_pc", "1"));
        return parameters;
    }

    /**
     * Whatever Injection.extraParam holds is placed as the language part of the obs value; a null
     * value leaves it out, as addObservations shows.
     */
    public static ArrayList<Pair<String, String>> getLocationSearchWeatherParameters(String rollover) {
        return new WebServiceParametersBuilder(rollover)
                .addDailyForecasts(1)
                .addObservations(1, Injection.extraParam)
                .addPartDayForecasts(1)
                .build();
    }

    /**
     * Covers a week: 168 hours of part-day forecasts and 7 days of daily forecasts, with 28 days
     * of tides.
     */
    public static ArrayList<Pair<String, String>> getMarineParameters(String rollover) {
        return new WebServiceParametersBuilder(rollover)
                .addMarine()
                .addTides(28)
                .addPartDayForecasts(168)
                .addDailyForecasts(7)
                .addForecastMoon()
                .addMoon()
                .addWaves()
                .build();
    }

    /**
     * addClosestWindObs appends a second locdet entry, so the list holds locdet twice.
     */
    public static ArrayList<Pair<String, String>> getMarineWindParameters(String rollover) {
        return new WebServiceParametersBuilder(rollover)
                .addClosestWindObs()
                .build();
    }

    /**
     * A reduced form of getLocalWeatherParameters: 8 days of forecasts, observations and the radar
     * animator only.
     */
    public static ArrayList<Pair<String, String>> getMinimumLocalWeatherParameters(Location location, boolean zoomedToCurrentState, String language, String rollover) {
        AnimatorOptions animatorOptions = new AnimatorOptions();
        if (zoomedToCurrentState) {
            animatorOptions.zoomLevel = "wzstate";
        }

        return new WebServiceParametersBuilder(rollover)
                .addDailyForecasts(8)
                .addObservations(4, language)
                .addAnimator(animatorOptions, location)
                .build();
    }

    public static List<Pair<String, String>> getNewsParameters(String rollover) {
        return new WebServiceParametersBuilder(rollover)
                .addNews()
                .build();
    }

    public static List<Pair<String, String>> getNotificationParameters(String rollover) {
        return new WebServiceParametersBuilder(rollover)
                .addDailyForecasts(2)
                .addObservations(1, null)
                .addPartDayForecasts(6)
                .build();
    }

    /**
     * Starts from the fixed rollover of 16, so callers need not supply one for a single news item.
     */
    public static List<Pair<String, String>> getParametersForNewsItemWithID(String newsItemId) {
        return WebServiceParametersBuilder.newParametersBuilderWithoutCaringAboutRolloverHour()
                .addNewsItemWithID(newsItemId)
                .build();
    }

    public static ArrayList<Pair<String, String>> getRadarAnimatorParameters(AnimatorOptions animatorOptions, Location currentLocation, String rollover) {
        return new WebServiceParametersBuilder(rollover)
                .addAnimator(animatorOptions, currentLocation)
                .build();
    }

    public static ArrayList<Pair<String, String>> getRainfallForecastParameters(String rollover) {
        return new WebServiceParametersBuilder(rollover)
                .addRainDates(28, true)
                .addDailyForecasts(14)
                .addRainfallForecastParametersForNumberOfDays(28)
                .build();
    }

    /**
     * The logo constructor also adds snow=1 to this request.
     */
    public static ArrayList<Pair<String, String>> getSnowRegionMapWeatherParameters(String rollover) {

        return new WebServiceParametersBuilder(rollover, true)
                .addDailyForecasts(1)
                .build();
    }

    /**
     * Uses the int constructor, which fixes lt=SNOW, rollover 16 and source=2, and puts
     * locationCode in lc.
     */
    public static ArrayList<Pair<String, String>> getSnowReport(String locationCode) {

        return new WebServiceParametersBuilder(16, locationCode)
                .addSnowReport(3)
                .addUV()
                .addSunTimes()
                .addDistrictForecasts()
                .addPartDayForecasts(48)
                .addPollen()
                .addDailyForecasts(8)
                .addObservations(3, null)
                .build();
    }

    /**
     * Requests synoptic images for days 0 to 6.
     */
    public static ArrayList<Pair<String, String>> getSynopticParameters(String rollover) {
        return new WebServiceParametersBuilder(rollover)
                .addSynoptic(0, 6)
                .build();
    }

    /**
     * Unlike getAuthenticationParameters no username is sent; only the key derived from the
     * separate UGC password.
     */
    public static List<Pair<String, String>> getUGCAuthenticationParameters() {

        List<Pair<String, String>> parameters = new ArrayList<>();

        String password = WebServiceAuthentication.getInstance().getUGCPassword();

        if (TextUtils.isEmpty(password)) {
            throw new IllegalStateException("Web service authentication parameters have not been set up");
        }
        parameters.add(new Pair<>("k", getKey(password)));

        return parameters;
    }

    /**
     * Null or empty input throws before the list is made, so the gallery value always has at least
     * one id.
     */
    public static List<Pair<String, String>> getUGCGalleryParameters(String[] ugcGalleryIds) {
        if (ugcGalleryIds == null || ugcGalleryIds.length < 1) {
            throw new IllegalArgumentException("No galleries requested");
        }

        List<Pair<String, String>> parameters = new ArrayList<>();
        // The first id seeds the builder so commas go only between ids: {"7","9"} becomes "7,9",
        // and a single id has no comma.
        StringBuilder galleryStringBuilder = new StringBuilder(ugcGalleryIds[0]);

        if (ugcGalleryIds.length > 1) {
            for (int i = 1; i < ugcGalleryIds.length; i++) {
                galleryStringBuilder.append(",").append(ugcGalleryIds[i]);
            }
        }

        parameters.add(new Pair<>("gallery", galleryStringBuilder.toString()));
        return parameters;
    }

    public static List<Pair<String, String>> getUGCParameters(int limit) {

        List<Pair<String, String>> parameters = new ArrayList<>();
        parameters.add(new Pair<>("limit", String.valueOf(limit)));
        return parameters;
    }

    /**
     * The FORECAST branch asks for currents, part-day forecasts and sun times over
     * baseNumberOfHours; OBSERVATIONS asks only for recent current observations.
     */
    public static ArrayList<Pair<String, String>> getWZWeatherMarineCurrentParameters(boolean useAverageTemperature,
                                                                                      int baseNumberOfHours,
                                                                                      ForecastOrObservations forecastOrObservations) {
        switch (forecastOrObservations) {
            case FORECAST:
                return WebServiceParametersBuilder.newParametersBuilderWithoutCaringAboutRolloverHour()
                        .addSeaCurrentForecastWithNumberOfHours(baseNumberOfHours)
                        .addPartDayForecasts(baseNumberOfHours)
                        .addWZWeatherMarineSunriseSunsetTimesForMaxHours(baseNumberOfHours)
                        .build();
            case OBSERVATIONS:
                return WebServiceParametersBuilder.newParametersBuilderWithoutCaringAboutRolloverHour()
                        .addSeaCurrentObservations()
                        .build();
            default:
                // Reached only for a constant other than the two handled; the caller then gets
                // null instead of a list.
                return null;
        }
    }

    /**
     * The forecast branch requests current forecasts plus sun times; observations request the last
     * 3 hours of wave observations.
     */
    public static ArrayList<Pair<String, String>> getWZWeatherMarineSeaSurfaceTemperatureParameters(boolean useAverageTemperature,
                                                                                                    int baseNumberOfHours,
                                                                                                    ForecastOrObservations forecastOrObservations) {
        switch (forecastOrObservations) {

            case FORECAST:
                return WebServiceParametersBuilder.newParametersBuilderWithoutCaringAboutRolloverHour()
                        .addSeaCurrentForecastWithNumberOfHours(baseNumberOfHours)
                        .addWZWeatherMarineSunriseSunsetTimesForMaxHours(baseNumberOfHours)
                        .build();
            case OBSERVATIONS:
                return WebServiceParametersBuilder.newParametersBuilderWithoutCaringAboutRolloverHour()
                        .addWaveObservationsWithNumberOfHours(3)
                        .build();
            default:
                return null;
        }
    }

    public static ArrayList<Pair<String, String>> getWZWeatherMarineTidesParameters(boolean useAverageTemperature,
                                                                                    int baseNumberOfHours,
                                                                                    ForecastOrObservations forecastOrObservations) {
        switch (forecastOrObservations) {

            case FORECAST:
                // Asks for 216 tide points starting 360 minutes before the current UTC time, so
                // the forecast includes the past six hours.
                return WebServiceParametersBuilder.newParametersBuilderWithoutCaringAboutRolloverHour()
                        .addTidesWithNumberOfMinutesIntoThePastForecast(216, 360)
                        .addWZWeatherMarineSunriseSunsetTimesForMaxHours(baseNumberOfHours)
                        .build();
            case OBSERVATIONS:
                // The observation value is a literal passed through unchanged via
                // addParameterWithKeyAndValue.
                return WebServiceParametersBuilder.newParametersBuilderWithoutCaringAboutRolloverHour()
                        .addParameterWithKeyAndValue("obs_tides", "1(period=6,interval=1min,order=asc)")
                        .build();
            default:
                return null;
        }
    }

    /**
     * Forecasts use the wave model at interval 1 and detail 2 for baseNumberOfHours; observations
     * use the last 3 hours.
     */
    public static ArrayList<Pair<String, String>> getWZWeatherMarineWaveParameters(boolean useAverageTemperature,
                                                                                   int baseNumberOfHours,
                                                                                   ForecastOrObservations forecastOrObservations) {
        switch (forecastOrObservations) {
            case FORECAST:
                return WebServiceParametersBuilder.newParametersBuilderWithoutCaringAboutRolloverHour()
                        .addWaveForecastsWithNumberOfHoursAndIntervalAndDetail(baseNumberOfHours, 1, 2)
                        .addWZWeatherMarineSunriseSunsetTimesForMaxHours(baseNumberOfHours)
                        .build();
            case OBSERVATIONS:
                return WebServiceParametersBuilder.newParametersBuilderWithoutCaringAboutRolloverHour()
                        .addWaveObservationsWithNumberOfHours(3)
                        .build();
            default:
                return null;
        }
    }

    public static ArrayList<Pair<String, String>> getWZWeatherMarineWindParameters(boolean useAverageTempAtObservation,
                                                                                   int baseNumberOfHours,
                                                                                   ForecastOrObservations forecastOrObservations) {
        switch (forecastOrObservations) {

            case FORECAST:
                return WebServiceParametersBuilder.newParametersBuilderWithoutCaringAboutRolloverHour()
                        .addPartDayForecasts(baseNumberOfHours)
                        .addWZWeatherMarineSunriseSunsetTimesForMaxHours(baseNumberOfHours)
                        .build();
            case OBSERVATIONS:
                // With the flag set, obs becomes "1(type=custom)"; otherwise it is the plain "1".
                String customTypePartString = (useAverageTempAtObservation ? "1(type=custom)" : "1");
                return WebServiceParametersBuilder.newParametersBuilderWithoutCaringAboutRolloverHour()
                        .addParameterWithKeyAndValue("histobs", "1(period=3h,interval=10min,order=asc)")
                        .addParameterWithKeyAndValue("obs", customTypePartString)
                        .build();
            default:
                return null;
        }
    }

    /**
     * addWarnings(true) sends warn=2.
     */
    public static ArrayList<Pair<String, String>> getWarningsParameters(String rollover) {
        return new WebServiceParametersBuilder(rollover)
                .addWarnings(true)
                .build();
    }

    /**
     * Observations use closest=1 with the given language, plus 7 days of daily forecasts and 48
     * hours of part-day forecasts.
     */
    public static List<Pair<String, String>> getWidgetParameters(String language, String rollover) {
        return new WebServiceParametersBuilder(rollover)
                .addDailyForecasts(7)
                .addObservations(1, language)
                .addSunTimes()
                .addPartDayForecasts(48)
                .addDistrictForecasts()
                .build();
    }

    /**
     * Each instance owns one list; add methods append to it in call order and allow repeated keys,
     * and build returns that same list rather than a copy. Calls after build therefore change a
     * list already handed out.
     */
    public static class WebServiceParametersBuilder {

        /**
         * Joda "YYYY" is year of era, which matches the calendar year for dates in the common era.
         */
        private final DateTimeFormatter mDayFormatter = DateTimeFormat.forPattern("YYYY-MM-dd");
        /**
         * "M" prints the month without padding, so March becomes "3".
         */
        private final DateTimeFormatter mMonthFormatter = DateTimeFormat.forPattern("M");

        /**
         * Fixed rollover used when a caller does not provide one, by
         * newParametersBuilderWithoutCaringAboutRolloverHour.
         */
        private final static int ROLLOVER_HOUR = 16;

        private final ArrayList<Pair<String, String>> mQueryParameters = new ArrayList<>();

        /**
         * Seeds the four entries nearly every request shares; the rollover string is stored as
         * given, including null.
         */
        public WebServiceParametersBuilder(String rollover) {
            mQueryParameters.add(new Pair<>("locdet", "1"));
            mQueryParameters.add(new Pair<>("latlon", "1"));
            mQueryParameters.add(new Pair<>("rollover", rollover));
            mQueryParameters.add(new Pair<>("format", "json"));
        }

        /**
         * Snow-report defaults: the int rollover is turned to text and stateCode goes into lc
         * unchanged.
         */
        public WebServiceParametersBuilder(int rollover, String stateCode) {
            mQueryParameters.add(new Pair<>("locdet", "1"));
            mQueryParameters.add(new Pair<>("lt", "SNOW"));
            mQueryParameters.add(new Pair<>("snow_fc", "1"));
            mQueryParameters.add(new Pair<>("lc", stateCode));
            mQueryParameters.add(new Pair<>("latlon", "1"));
            mQueryParameters.add(new Pair<>("fc_icon_ext", ".png"));
            mQueryParameters.add(new Pair<>("rollover", String.valueOf(rollover)));
            mQueryParameters.add(new Pair<>("format", "json"));
            mQueryParameters.add(new Pair<>("source", "2"));
        }

        public WebServiceParametersBuilder(String rollover, boolean requestLogo) {

            // The logo flag changes only the locdet value; the rest of the seed matches the
            // one-argument constructor plus snow=1.
            if (requestLogo) {
                mQueryParameters.add(new Pair<>("locdet", "1(image=logo)"));
            } else {
                mQueryParameters.add(new Pair<>("locdet", "1"));
            }
            mQueryParameters.add(new Pair<>("latlon", "1"));
            mQueryParameters.add(new Pair<>("rollover", rollover));
            mQueryParameters.add(new Pair<>("format", "json"));
            mQueryParameters.add(new Pair<>("snow", "1"));
        }

        /**
         * Turns the int constant into text so the one-argument constructor can take it.
         */
        public static WebServiceParametersBuilder newParametersBuilderWithoutCaringAboutRolloverHour() {
            return new WebServiceParametersBuilder(String.valueOf(ROLLOVER_HOUR));
        }

        /**
         * Adds source=2 along with month-to-date and year-to-date aggregates; calling addSource as
         * well would add a second source entry.
         */
        public WebServiceParametersBuilder addAggregatedObs() {
            mQueryParameters.add(new Pair<>("agobs", "1(periods=(mtd,ytd))"));
            mQueryParameters.add(new Pair<>("source", "2"));
            return this;
        }

        public WebServiceParametersBuilder addAlmanac() {
            mQueryParameters.add(new Pair<>("almanac", "1"));
            return this;
        }

        public WebServiceParametersBuilder addAlpineSnowForecast14Days() {
            mQueryParameters.add(new Pair<>("lt", "state"));
            mQueryParameters.add(new Pair<>("lc", "nsw"));
            mQueryParameters.add(new Pair<>("snow_fc", "1"));
            mQueryParameters.add(new Pair<>("scripts", "1(type=snow,code=summary)"));
            return this;
        }

        /**
         * Packs every animator option into one value of the form "1(key=value,...)"; a null
         * animatorOptions throws NullPointerException at the first field read.
         */
        public WebServiceParametersBuilder addAnimator(AnimatorOptions animatorOptions, Location currentLocation) {

            StringBuilder builder = new StringBuilder("type=radar,sl=1,xsync=1");

            // A positive scope replaces frames; with scope 0 and frames 6 the text gets
            // ",frames=6" and no scope.
            if (animatorOptions.scope > 0) {
                builder.append(",scope=").append(String.valueOf(animatorOptions.scope));
            } else {
                builder.append(",frames=").append(String.valueOf(animatorOptions.frames));
            }

            if (animatorOptions.includeLightning) {
                builder.append(",xli=1");
            }

            // Both this flag and includeWind append xobw=1, so with both set the key appears twice
            // inside the value.
            if (animatorOptions.includeWindStreamlines) {
                builder.append(",xobw=1");
            }

            if (animatorOptions.includeRainfall) {
                builder.append(",xobf=1");
            }

            if (animatorOptions.includeWind) {
                builder.append(",xobw=1,xobwop=75");
            }

            if (animatorOptions.includeSatellite) {
                builder.append(",xsat=1");
            }

            // Zoom level and resolution are appended in every case, through StringBuilder.append,
            // whatever values they hold.
            builder.append(",lt=").append(animatorOptions.zoomLevel)
                    .append(",md=").append(animatorOptions.resolution);

            // With scope 0, frames 6 and only lightning on, the value is
            // "1(type=radar,sl=1,xsync=1,frames=6,xli=1,lt=...,md=...)".
            mQueryParameters.add(new Pair<>("animator", "1(" + builder + ")"));
            return this;
        }

        public WebServiceParametersBuilder addAqi() {
            mQueryParameters.add(new Pair<>("aq_obs", "1"));
            return this;
        }

        public WebServiceParametersBuilder addClimate(LocalDate startDate) {
            // Asks for detailed climate data for the start date's month, printed unpadded.
            mQueryParameters.add(new Pair<>("climate", "1(detail=2,month=" + mMonthFormatter.print(startDate) + ")"));
            return this;
        }

        public WebServiceParametersBuilder addClosestWindObs() {
            mQueryParameters.add(new Pair<>("locdet", "1"));
            // Requests observations over 48 with the three closest wind stations, and adds a "u"
            // entry with value 1.
            mQueryParameters.add(new Pair<>("obs", "1(period=48,context=windobs,closest=3)"));
            mQueryParameters.add(new Pair<>("u", "1"));
            return this;
        }

        public WebServiceParametersBuilder addCloudCover() {
            mQueryParameters.add(new Pair<>("cloud", "1"));
            return this;
        }

        /**
         * Appends two entries; calling it twice, as
         * addWZWeatherMarineSunriseSunsetTimesForMaxHours may do, leaves two fc and two days
         * entries.
         */
        public WebServiceParametersBuilder addDailyForecasts(int days) {
            mQueryParameters.add(new Pair<>("fc", "3(fdr=1,aq=3)"));
            mQueryParameters.add(new Pair<>("days", String.valueOf(days)));
            return this;
        }

        public WebServiceParametersBuilder addDailyObs(int days) {
            mQueryParameters.add(new Pair<>("dailyobs", String.valueOf(days)));
            return this;
        }

        public WebServiceParametersBuilder addDailyObs(int days, LocalDate startDate) {
            // withField sets the day to 1, so any date in a month yields the same from value, for
            // example "from=...-03-01" for March.
            mQueryParameters.add(new Pair<>("dailyobs", "1(days=" + days + ",from=" + mDayFormatter.print(startDate.withField(DateTimeFieldType.dayOfMonth(), 1)) + ")"));
            return this;
        }

        public WebServiceParametersBuilder addDistrictForecasts() {
            mQueryParameters.add(new Pair<>("dist_fc", "2"));
            return this;
        }

        public WebServiceParametersBuilder addExtremes() {
            mQueryParameters.add(new Pair<>("extremes", "1"));
            return this;
        }

        public WebServiceParametersBuilder addForecastMoon() {
            mQueryParameters.add(new Pair<>("fc_moon", "1"));
            return this;
        }

        /**
         * ordered adds order=asc inside the value; otherwise plain "1".
         */
        public WebServiceParametersBuilder addHistoricalObs(boolean ordered) {
            String order = ordered ? "1(order=asc)" : "1";
            mQueryParameters.add(new Pair<>("histobs", order));
            return this;
        }

        public WebServiceParametersBuilder addLanguageParameter(String language) {
            mQueryParameters.add(new Pair<>("lang", language));
            return this;
        }

        public WebServiceParametersBuilder addMarine() {
            mQueryParameters.add(new Pair<>("marine", "2"));
            return this;
        }

        public WebServiceParametersBuilder addMoon() {
            mQueryParameters.add(new Pair<>("moon", "1"));
            return this;
        }

        public WebServiceParametersBuilder addNews() {
            mQueryParameters.add(new Pair<>("news", "2(limit=20,markup=1,images=1)"));
            return this;
        }

        public WebServiceParametersBuilder addNewsItemWithID(String newsItemId) {
            mQueryParameters.add(new Pair<>("news", "2(markup=1,images=1)"));
            mQueryParameters.add(new Pair<>("news_item", newsItemId));
            return this;
        }

        /**
         * With language "en" and closest 4 the value is "3(en,closest=4)"; a null language leaves
         * only the closest setting.
         */
        public WebServiceParametersBuilder addObservations(int closest, String language) {
            if (language != null) {
                mQueryParameters.add(new Pair<>("obs", "3(" + language + ",closest=" + closest + ")"));
            } else {
                mQueryParameters.add(new Pair<>("obs", "3(closest=" + closest + ")"));
            }
            // obs_custom is appended whether or not a language is given.
            mQueryParameters.add(new Pair<>("obs_custom", "obs_current_public_frequent"));
            return this;
        }

        public WebServiceParametersBuilder addParameterWithKeyAndValue(String key, String value) {
            mQueryParameters.add(new Pair<>(key, value));
            return this;
        }

        /**
         * The one-argument form starts at the default; the overload below adds a start hour before
         * period.
         */
        public WebServiceParametersBuilder addPartDayForecasts(int hours) {
            mQueryParameters.add(new Pair<>("pdf", "twc(period=" + hours + ",point_interval=1,detail=2,gusts=1)"));
            return this;
        }

        public WebServiceParametersBuilder addPartDayForecasts(int startHour, int hours) {
            mQueryParameters.add(new Pair<>("pdf", "twc(start=" + startHour + ",period=" + hours + ",point_interval=1,detail=2,gusts=1)"));
            return this;
        }

        public WebServiceParametersBuilder addPollen() {
            mQueryParameters.add(new Pair<>("pollen", "1"));
            return this;
        }

        /**
         * toLowerCase without a locale uses the device default; a location whose getState returns
         * null throws here.
         */
        public WebServiceParametersBuilder addProvinceCode(Location currentLocation) {
            mQueryParameters.add(new Pair<>("lt", "za-state"));
            if (currentLocation != null) {
                mQueryParameters.add(new Pair<>("lc", currentLocation.getState().toLowerCase()));
            }
            return this;
        }

        /**
         * Values are joined into the text without escaping, so they must not hold commas or
         * parentheses.
         */
        public WebServiceParametersBuilder addProximityAlerts(String src, String featureOwner, String featureId, String order, long timeOffset) {
            mQueryParameters.add(new Pair<>("proximity_alerts", "1(source=" + src + ",feature_owner=" + featureOwner + ",feature_id=" + featureId + ",order=" + order + ",time_offset=" + timeOffset + ")"));
            return this;
        }

        /**
         * The comment flag adds a script entry; another scripts entry, for example from
         * addAlpineSnowForecast14Days, would sit alongside it.
         */
        public WebServiceParametersBuilder addRainDates(int days, boolean comment) {
            mQueryParameters.add(new Pair<>("raindates", String.valueOf(days)));
            if (comment) {
                mQueryParameters.add(new Pair<>("scripts", "1(type=raind,code=comment)"));
            }
            return this;
        }

        public WebServiceParametersBuilder addRainfallForecastParametersForNumberOfDays(int days) {
            mQueryParameters.add(new Pair<>("rain_fc", "1(source=accesss,days=" + String.valueOf(days) + ",detail=2,temps=1)"));
            return this;
        }

        /**
         * Current forecasts are requested at interval 6 over the given number of hours.
         */
        public WebServiceParametersBuilder addSeaCurrentForecastWithNumberOfHours(int numberOfHours) {
            mQueryParameters.add(new Pair<>("fc_currents", "1(period=" + numberOfHours + ",interval=6)"));
            return this;
        }

        public WebServiceParametersBuilder addSeaCurrentObservations() {
            mQueryParameters.add(new Pair<>("obs_currents", "1(period=6,interval=1min,order=asc)"));
            return this;
        }

        /**
         * The int is turned to text by string concatenation, so 3 becomes "3".
         */
        public WebServiceParametersBuilder addSnowReport(int cammFlag) {
            mQueryParameters.add(new Pair<>("snow", "" + cammFlag));
            return this;
        }

        public WebServiceParametersBuilder addSource() {
            mQueryParameters.add(new Pair<>("source", "2"));
            return this;
        }

        public WebServiceParametersBuilder addSunTimes() {
            mQueryParameters.add(new Pair<>("fc_sun", "2"));
            return this;
        }

        public WebServiceParametersBuilder addSynoptic(int fromDay, int toDay) {
            // fromDay 0 and toDay 6 give "syn(days=0-6,size=640x480)".
            mQueryParameters.add(new Pair<>("images", "syn(days=" + fromDay + "-" + toDay + ",size=640x480)"));
            return this;
        }

        /**
         * Always pairs the tide days with tideh=1.
         */
        public WebServiceParametersBuilder addTides(int periodDays) {
            mQueryParameters.add(new Pair<>("tides", String.valueOf(periodDays)));
            mQueryParameters.add(new Pair<>("tideh", "1"));
            return this;
        }

        public WebServiceParametersBuilder addTidesWithNumberOfMinutesIntoThePastForecast(int forecastLength, int minutesIntoThePast) {
            // Subtracting from the current UTC time moves the start back; 360 minutes gives a
            // start six hours ago.
            DateTime now = DateTime.now(DateTimeZone.UTC).minusMinutes(minutesIntoThePast);

            // Both the pattern and the UTC time carry the literal Z, so the text matches the zone
            // of the value.
            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm'Z'");
            String nowTimeString = now.toString(formatter);

            // forecastLength 216 gives "216(previous=0,from=<time>)".
            mQueryParameters.add(new Pair<>("tides", String.format("%d(previous=0,from=%s)", forecastLength, nowTimeString)));
            mQueryParameters.add(new Pair<>("tideh", "1"));
            return this;
        }

        public WebServiceParametersBuilder addUV() {
            mQueryParameters.add(new Pair<>("uv", "1"));
            return this;
        }

        public WebServiceParametersBuilder addWZWeatherMarineSunriseSunsetTimesForMaxHours(int maxHours) {
            // Daily forecasts cover ceil(maxHours/24) days but never fewer than 3: 24 hours gives
            // 3, 100 hours gives 5, 168 hours gives 7.
            return addSunTimes().addDailyForecasts(Math.max(3, (int) Math.ceil((double) maxHours / 24)));
        }

        /**
         * extended sends warn=2; otherwise warn=1.
         */
        public WebServiceParametersBuilder addWarnings(boolean extended) {
            int warningsID = extended ? 2 : 1;
            mQueryParameters.add(new Pair<>("warn", String.valueOf(warningsID)));
            return this;
        }

        /**
         * All three numbers go into the value in the order period, interval, detail.
         */
        public WebServiceParametersBuilder addWaveForecastsWithNumberOfHoursAndIntervalAndDetail(int period, int interval, int detail) {
            mQueryParameters.add(new Pair<>("wavemodel", "1(period=" + period + ",interval=" + interval + ",detail=" + detail + ")"));
            return this;
        }

        /**
         * Observations are asked for in ascending order over the given hours.
         */
        public WebServiceParametersBuilder addWaveObservationsWithNumberOfHours(int numberOfHours) {
            mQueryParameters.add(new Pair<>("obs_waves", "1(period=" + numberOfHours + ",order=asc)"));
            return this;
        }

        /**
         * Fixed 168-hour wave model at interval 3, unlike the configurable form above.
         */
        public WebServiceParametersBuilder addWaves() {
            mQueryParameters.add(new Pair<>("wavemodel", "1(period=168,interval=3)"));
            return this;
        }

        /**
         * Returns the builder's own list, so later add calls on this builder also appear in the
         * returned list.
         */
        public ArrayList<Pair<String, String>> build() {
            return mQueryParameters;
        }
    }
}

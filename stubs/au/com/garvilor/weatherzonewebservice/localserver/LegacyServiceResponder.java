/*
 * handle answers map layers and the radar-frames path before it looks at the format query, and a
 * JSON request carrying locdet falls through to the caller. Locations must match type and code
 * exactly; an unknown pair gets a plain-text 404 in either format. Several values are computed
 * rather than read from the data: wind direction shifts by hour, hourly and past temperatures
 * follow cosine curves, and UV, pollen and fire danger are derived per forecast day.
 */
package au.com.garvilor.weatherzonewebservice.localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

/**
 * LOCAL REPLACEMENT of the older forms of the weather web service (part of LocalWeatherServer,
 * which hands it every request first): the XML web service of weatherzonelib (query
 * "format=xml": forecasts, point and district forecasts, conditions, warnings, radar image, ad
 * providers, historical observations of the location "lt"/"lc"), its radar-frames JSON
 * ("/radar_frames.json"), the radar map layers ("/maplayers/...") and the old JSON weather
 * service of the older screens (query "format=json": conditions "obs", "fc" days of forecasts
 * with UV, pollen and fire danger, "warn" warning count, for "lt"/"lc"). Everything is shaped
 * from LocalWeatherServer's data file, dated from now in the location's time zone.
 */
class LegacyServiceResponder {
    private static final DateTimeFormatter DATE = DateTimeFormat.forPattern("yyyy-MM-dd");
    private static final DateTimeFormatter DATETIME = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final String[] COMPASS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    /** Answers the request if it is one of the older service's; false leaves it to the caller. */
    static boolean handle(HttpExchange exchange, JsonObject data, String baseUrl) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = LocalWeatherServer.parseQuery(exchange.getRequestURI().getRawQuery());
        if (path.startsWith("/maplayers/")) {
            JsonObject radar = data.getAsJsonObject("radar");
            // Every map layer is one solid PNG of the radar's size, with one fixed colour for
            // terrain paths and another for all other layers.
            int rgba = path.contains("/terrain/") ? 0xC8B48CFF : 0x30303060;
            LocalWeatherServer.send(exchange, 200, "image/png", LocalWeatherServer.solidPng(radar.get("width").getAsInt(),
                    radar.get("height").getAsInt(), rgba));
        } else if (path.equals("/radar_frames.json")) {
            LocalWeatherServer.send(exchange, 200, "application/json", radarFrames(data, query, baseUrl).toString().getBytes(StandardCharsets.UTF_8));
        } else if ("json".equals(query.get("format")) && !query.containsKey("locdet")) {
            JsonObject location = find(data, query.get("lt"), query.get("lc"));
            if (location == null) {
                LocalWeatherServer.send(exchange, 404, "text/plain", "Unknown location".getBytes(StandardCharsets.UTF_8));
            } else {
                LocalWeatherServer.send(exchange, 200, "application/json", oldJson(data, location, query).toString().getBytes(StandardCharsets.UTF_8));
            }
        } else if ("xml".equals(query.get("format"))) {
            JsonObject location = find(data, query.get("lt"), query.get("lc"));
            if (location == null) {
                LocalWeatherServer.send(exchange, 404, "text/plain", "Unknown location".getBytes(StandardCharsets.UTF_8));
            } else {
                LocalWeatherServer.send(exchange, 200, "text/xml", xml(data, location, query).getBytes(StandardCharsets.UTF_8));
            }
        } else {
            return false;
        }
        return true;
    }

    private static JsonObject find(JsonObject data, String type, String code) {
        for (JsonElement e : data.getAsJsonArray("locations")) {
            JsonObject l = e.getAsJsonObject();
            if (l.get("type").getAsString().equals(type) && l.get("code").getAsString().equals(code)) {
                return l;
            }
        }
        return null;
    }

    private static String xml(JsonObject data, JsonObject l, Map<String, String> q) {
        DateTimeZone zone = DateTimeZone.forID(l.get("timeZone").getAsString());
        DateTime now = new DateTime(zone).withSecondOfMinute(0).withMillisOfSecond(0);
        JsonObject obs = l.getAsJsonObject("obs");
        JsonArray days = l.getAsJsonArray("days");
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<weather>");
        JsonObject country = data.getAsJsonObject("country");
        x.append("<countries><country code=\"").append(esc(country.get("code"))).append("\" name=\"")
                .append(esc(country.get("name"))).append("\">");
        x.append("<location type=\"").append(esc(l.get("type"))).append("\" code=\"").append(esc(l.get("code")))
                .append("\" name=\"").append(esc(l.get("name"))).append("\" state=\"").append(esc(l.get("state")))
                .append("\" postcode=\"").append(esc(l.get("postcode"))).append("\">");
        String related = relatedLocation(l, l.get("name").getAsString());
        if (q.containsKey("fc")) {
            int count = Math.min(days.size(), Integer.parseInt(q.get("fc")));
            x.append("<forecasts>").append(related);
            for (int i = 0; i < count; i++) {
                JsonObject d = days.get(i).getAsJsonObject();
                DateTime date = now.withTimeAtStartOfDay().plusDays(i);
                x.append("<forecast day=\"").append(i + 1).append("\">")
                        .append(el("day_name", date.dayOfWeek().getAsText(Locale.ENGLISH)))
                        .append(el("date", DATE.print(date)))
                        .append("<icon filename=\"").append(esc(d.get("icon"))).append(".png\"/>")
                        .append(el("temp_min_c", d.get("min").getAsString()))
                        .append(el("temp_max_c", d.get("max").getAsString()))
                        .append(el("precis", d.get("precis").getAsString()))
                        .append(el("prob_precip", d.get("rainProb").getAsString()))
                        .append(el("rain_range_text", d.get("rainRange").getAsString()))
                        .append("<sunrise time=\"").append(DATETIME.print(at(date, l.get("sunrise").getAsString()))).append("\"/>")
                        .append("<sunset time=\"").append(DATETIME.print(at(date, l.get("sunset").getAsString()))).append("\"/>");
                // Wind is not forecast here: each point takes the observed compass angle plus 5°
                // per hour of hour+i, so SE (135) on the second day at 15:00 gives 135+16*5=215,
                // and (215+22)/45%8=5 picks SW.
                for (int hour : new int[]{9, 15}) {
                    int deg = windDegrees(obs, hour + i);
                    x.append("<point_forecast time=\"").append(String.format(Locale.ENGLISH, "%02d:00", hour)).append("\">")
                            .append(el("wind_dir_degrees", String.valueOf(deg)))
                            .append(el("wind_dir_compass", COMPASS[(deg + 22) / 45 % 8]))
                            .append(el("wind_speed_kph", String.valueOf(obs.get("windSpeed").getAsInt())))
                            .append("</point_forecast>");
                }
                x.append("</forecast>");
            }
            x.append("</forecasts>");
        }
        if (q.containsKey("pf")) {
            x.append("<point_forecasts>").append(related);
            DateTime hour = now.withMinuteOfHour(0);
            for (int i = 0; i < 24; i += 3) {
                DateTime time = hour.plusHours(i);
                // Index of the forecast day a 3-hour step falls on, counted in whole days from
                // today's start and capped at the last day, so steps past midnight use the next
                // day's entry.
                int day = Math.min(days.size() - 1, (int) ((time.withTimeAtStartOfDay().getMillis()
                        - now.withTimeAtStartOfDay().getMillis()) / 86400000L));
                JsonObject d = days.get(day).getAsJsonObject();
                int deg = windDegrees(obs, time.getHourOfDay());
                x.append("<point_forecast time=\"").append(DATETIME.print(time.withZone(DateTimeZone.UTC))).append("\">")
                        .append("<icon filename=\"").append(esc(d.get("icon"))).append(".png\"/>")
                        .append(el("temp_c", String.valueOf(temperature(d, time.getHourOfDay()))))
                        .append(el("precis", d.get("precis").getAsString()))
                        .append(el("prob_precip", d.get("rainProb").getAsString()))
                        .append(el("rain_rate_mm", "0"))
                        .append(el("dp_c", String.valueOf(Math.round(obs.get("dewPoint").getAsDouble()))))
                        .append(el("rh", obs.get("relativeHumidity").getAsString()))
                        .append(el("wind_dir_degrees", String.valueOf(deg)))
                        .append(el("wind_dir_compass", COMPASS[(deg + 22) / 45 % 8]))
                        .append(el("wind_speed_kph", obs.get("windSpeed").getAsString()))
                        .append("</point_forecast>");
            }
            x.append("</point_forecasts>");
        }
        if (q.containsKey("dist_fc")) {
            x.append("<district_forecasts><related_location type=\"DIST\" code=\"").append(esc(l.get("district")))
                    .append("\" name=\"").append(esc(l.get("district"))).append("\" state=\"").append(esc(l.get("state")))
                    .append("\"></related_location>");
            for (int i = 0; i < days.size(); i++) {
                JsonObject d = days.get(i).getAsJsonObject();
                x.append("<district_forecast period=\"").append(i + 1).append("\">")
                        .append(el("period_name", now.plusDays(i).dayOfWeek().getAsText(Locale.ENGLISH)))
                        .append("<icon filename=\"").append(esc(d.get("icon"))).append(".png\"/>")
                        .append(el("precis", d.get("precis").getAsString()))
                        .append("</district_forecast>");
            }
            x.append("</district_forecasts>");
        }
        if (q.containsKey("obs")) {
            x.append("<conditions>").append(relatedLocation(l, obs.get("station").getAsString()));
            observation(x, obs, now.withMinuteOfHour(now.getMinuteOfHour() / 10 * 10), obs.get("temperature").getAsDouble());
            x.append("</conditions>");
        }
        if (q.containsKey("warn")) {
            x.append("<warnings>");
            int id = 1;
            for (JsonElement e : l.getAsJsonArray("warnings")) {
                JsonObject w = e.getAsJsonObject();
                x.append("<warning id=\"").append(l.get("code").getAsString()).append('-').append(id++)
                        .append("\" type=\"").append(esc(w.get("type"))).append("\">")
                        .append("<issue_time_local tz=\"").append(esc(l.get("timeZone"))).append("\">")
                        .append(DATETIME.print(now.withMinuteOfHour(0).minusHours(2))).append("</issue_time_local>")
                        .append(el("expire_time_local", DATETIME.print(now.withMinuteOfHour(0).plusHours(22))))
                        .append(el("short_text", w.get("summary").getAsString()))
                        .append(el("long_text", w.get("fullText").getAsString()))
                        .append("</warning>");
            }
            x.append("</warnings>");
        }
        if (q.containsKey("images")) {
            x.append("<images><image type=\"radar\">").append(relatedLocation(l, l.get("name").getAsString()))
                    .append("</image></images>");
        }
        if (q.containsKey("ad_providers")) {
            x.append("<ad_providers/>"); // the data file configures no ad providers
        }
        if (q.containsKey("histobs")) {
            x.append("<historical_observations>");
            DateTime latest = now.withMinuteOfHour(0);
            for (int i = 0; i < 24; i++) {
                DateTime time = latest.minusHours(i);
                x.append("<historical_observation>").append(relatedLocation(l, obs.get("station").getAsString()));
                // Past readings are synthesized: the temperature falls by 3*(1-cos(pi*i/12)), so
                // 20.0 now gives 17.0 six hours back and 14.0 twelve hours back, rounded to one
                // decimal.
                double drift = obs.get("temperature").getAsDouble() - 3 * (1 - Math.cos(Math.PI * i / 12));
                observation(x, obs, time, Math.round(drift * 10) / 10.0);
                x.append("</historical_observation>");
            }
            x.append("</historical_observations>");
        }
        return x.append("</location></country></countries></weather>").toString();
    }

    /** The old JSON weather service: countries[0].locations[0] with the sections asked for. */
    private static JsonObject oldJson(JsonObject data, JsonObject l, Map<String, String> q) {
        DateTimeZone zone = DateTimeZone.forID(l.get("timeZone").getAsString());
        DateTime now = new DateTime(zone).withSecondOfMinute(0).withMillisOfSecond(0);
        DateTimeFormatter stamp = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ");
        JsonObject related = new JsonObject();
        for (String key : new String[]{"type", "code", "name", "state", "postcode"}) {
            related.add(key, l.get(key));
        }
        JsonObject w = related.deepCopy();
        if (q.containsKey("obs")) {
            JsonObject obs = l.getAsJsonObject("obs");
            DateTime time = now.withMinuteOfHour(now.getMinuteOfHour() / 10 * 10);
            JsonObject c = new JsonObject();
            JsonObject station = related.deepCopy();
            station.add("name", obs.get("station"));
            c.add("related_location", station);
            c.addProperty("local_time", stamp.print(time));
            c.addProperty("utc_time", stamp.print(time.withZone(DateTimeZone.UTC)));
            c.addProperty("timestamp", time.getMillis());
            c.add("tz", l.get("timeZone"));
            c.add("time_zone", l.get("timeZone"));
            c.add("temperature", obs.get("temperature"));
            c.add("feels_like", obs.get("feelsLike"));
            c.add("dew_point", obs.get("dewPoint"));
            c.add("relative_humidity", obs.get("relativeHumidity"));
            c.addProperty("wind_direction", windDegrees(obs, 0));
            c.add("wind_direction_compass", obs.get("windDirectionCompass"));
            c.add("wind_speed", obs.get("windSpeed"));
            c.add("wind_gust", obs.get("windGust"));
            c.add("rainfall_since_9am", obs.get("rainfallSince9am"));
            c.add("pressure", obs.get("pressure"));
            JsonArray conditions = new JsonArray();
            conditions.add(c);
            w.add("conditions", conditions);
        }
        if (q.containsKey("fc")) {
            JsonArray days = l.getAsJsonArray("days");
            JsonArray forecasts = new JsonArray();
            for (int i = 0; i < Math.min(days.size(), Integer.parseInt(q.get("fc"))); i++) {
                JsonObject d = days.get(i).getAsJsonObject();
                DateTime date = now.withTimeAtStartOfDay().plusDays(i);
                JsonObject f = new JsonObject();
                f.addProperty("day", i + 1);
                f.addProperty("day_name", date.dayOfWeek().getAsText(Locale.ENGLISH));
                f.addProperty("date", stamp.print(date));
                f.add("min", d.get("min"));
                f.add("max", d.get("max"));
                f.add("precis", d.get("precis"));
                f.addProperty("icon_phrase", d.get("precis").getAsString());
                f.addProperty("icon_filename", d.get("icon").getAsString() + ".png");
                int uv = 6 + i % 5; // as the newer service's uvIndex
                // Days cycle through 6 to 10; with these limits 6 and 7 are High, and 8 to 10 are
                // Very High.
                f.addProperty("uv_index", uv);
                f.addProperty("uv_text", band(uv, new int[]{3, 6, 8, 11}, "Low", "Moderate", "High", "Very High", "Extreme"));
                int rain = d.get("rainProb").getAsInt(); // rain keeps the pollen down
                // Pollen follows the rain chance only: 50% or more gives 1 (Low), 20 to 49% gives
                // 2, below 20% gives 3 (High).
                int pollen = rain >= 50 ? 1 : rain >= 20 ? 2 : 3;
                f.addProperty("pollen_index", pollen);
                f.addProperty("pollen_text", new String[]{"Low", "Moderate", "High"}[pollen - 1]);
                JsonObject fire = new JsonObject();
                // The rating bands the maximum less a tenth of the rain chance (integer division):
                // max 35 with 30% gives 32, which reaches the 32 limit but not 38, so Very High.
                fire.addProperty("rating", band(d.get("max").getAsInt() - rain / 10, new int[]{25, 32, 38},
                        "Low-Moderate", "High", "Very High", "Severe"));
                f.add("fire_danger_rating", fire);
                f.add("rain_prob", d.get("rainProb"));
                f.add("rain_range", d.get("rainRange"));
                f.addProperty("sunrise", stamp.print(at(date, l.get("sunrise").getAsString())));
                f.addProperty("sunset", stamp.print(at(date, l.get("sunset").getAsString())));
                forecasts.add(f);
            }
            JsonObject local = new JsonObject();
            local.add("related_location", related);
            local.addProperty("type", "local");
            local.add("forecasts", forecasts);
            w.add("local_forecasts", local);
        }
        if (q.containsKey("warn")) {
            JsonObject warnings = new JsonObject();
            warnings.addProperty("count", l.getAsJsonArray("warnings").size());
            w.add("warnings", warnings);
        }
        JsonArray locations = new JsonArray();
        locations.add(w);
        JsonObject country = data.getAsJsonObject("country").deepCopy();
        country.add("locations", locations);
        JsonArray countries = new JsonArray();
        countries.add(country);
        JsonObject weather = new JsonObject();
        weather.addProperty("api_version", "1");
        weather.add("countries", countries);
        return weather;
    }

    /** The name of the value's band: names[0] below limits[0], names[1] below limits[1], and so on. */
    private static String band(int value, int[] limits, String... names) {
        int i = 0;
        while (i < limits.length && value >= limits[i]) {
            i++;
        }
        return names[i];
    }

    private static void observation(StringBuilder x, JsonObject obs, DateTime time, double temperature) {
        x.append(el("obs_time_local", DATETIME.print(time)))
                .append(el("obs_time_utc", DATETIME.print(time.withZone(DateTimeZone.UTC))))
                .append(el("temp_c", String.valueOf(temperature)))
                .append(el("dp_c", obs.get("dewPoint").getAsString()))
                .append(el("rh", obs.get("relativeHumidity").getAsString()))
                .append(el("wind_dir_compass", obs.get("windDirectionCompass").getAsString()))
                .append(el("wind_speed_kph", obs.get("windSpeed").getAsString()))
                .append(el("feels_like_c", obs.get("feelsLike").getAsString()))
                .append("<rainfall_mm period=\"since 9am\">").append(obs.get("rainfallSince9am").getAsString()).append("</rainfall_mm>")
                .append(el("pressure_qnh_hpa", obs.get("pressure").getAsString()));
    }

    private static String relatedLocation(JsonObject l, String name) {
        return "<related_location type=\"" + esc(l.get("type")) + "\" code=\"" + esc(l.get("code")) + "\" name=\""
                + esc(name) + "\" state=\"" + esc(l.get("state")) + "\">" + el("lat", l.get("latitude").getAsString())
                + el("long", l.get("longitude").getAsString()) + "</related_location>";
    }

    /** Temperature of a forecast day at an hour: the maximum at 15:00, the minimum at 03:00. */
    private static long temperature(JsonObject day, int hour) {
        double min = day.get("min").getAsDouble(), max = day.get("max").getAsDouble();
        // Between those two points the curve is a cosine: min 10 and max 20 give 15 at both 09:00
        // and 21:00.
        return Math.round(min + (max - min) * (1 + Math.cos(Math.PI * (hour - 15) / 12.0)) / 2);
    }

    private static int windDegrees(JsonObject obs, int hourOffset) {
        String compass = obs.get("windDirectionCompass").getAsString();
        int base = 0;
        for (int i = 0; i < COMPASS.length; i++) {
            if (COMPASS[i].equals(compass)) base = i * 45;
        }
        // An unrecognised compass text counts as N (0°), and the result wraps at 360.
        return (base + hourOffset * 5) % 360;
    }

    private static DateTime at(DateTime day, String hhmm) {
        String[] parts = hhmm.split(":");
        return day.withTime(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), 0, 0);
    }

    /** Frame list of one radar: the newest frames at the data file's interval, with lightning and obs layers. */
    private static JsonObject radarFrames(JsonObject data, Map<String, String> q, String baseUrl) {
        JsonObject radar = data.getAsJsonObject("radar");
        int minutes = radar.get("frameMinutes").getAsInt();
        String code = q.get("code");
        DateTime latest = new DateTime(DateTimeZone.UTC).withSecondOfMinute(0).withMillisOfSecond(0);
        // The latest frame time rounds down to the frame interval in UTC: with 10-minute frames,
        // 12:37 becomes 12:30.
        latest = latest.withMinuteOfHour(latest.getMinuteOfHour() / minutes * minutes);
        JsonObject response = new JsonObject();
        response.add("frames", frames(baseUrl + "/radar/rad/" + code, latest, minutes));
        if ("1".equals(q.get("extras"))) {
            JsonObject extras = new JsonObject();
            JsonObject lig = new JsonObject();
            lig.add("frames", frames(baseUrl + "/radar/lig/" + code, latest, minutes));
            extras.add("lig", lig);
            JsonObject obf = new JsonObject();
            obf.add("frames", frames(baseUrl + "/radar/obs/" + code, latest, minutes));
            extras.add("obf", obf);
            response.add("extras", extras);
        }
        JsonObject domain = radar.getAsJsonObject("domain");
        JsonObject world = new JsonObject();
        world.addProperty("x", domain.get("west").getAsDouble());
        world.addProperty("y", domain.get("north").getAsDouble());
        world.addProperty("w", domain.get("east").getAsDouble() - domain.get("west").getAsDouble());
        world.addProperty("h", domain.get("north").getAsDouble() - domain.get("south").getAsDouble());
        response.add("domain_world", world);
        return response;
    }

    private static JsonArray frames(String prefix, DateTime latest, int minutes) {
        JsonArray frames = new JsonArray();
        // Six frames, oldest first and one interval apart: 10-minute frames ending at 12:30 start
        // at 11:40.
        for (int i = 5; i >= 0; i--) {
            DateTime time = latest.minusMinutes(i * minutes);
            JsonObject frame = new JsonObject();
            frame.addProperty("image", prefix + "/" + time.getMillis() + ".png");
            frame.addProperty("timestamp", time.getMillis());
            frame.addProperty("timestamp_string", DateTimeFormat.forPattern("HH:mm").print(time));
            frames.add(frame);
        }
        return frames;
    }

    private static String el(String name, String value) {
        return "<" + name + ">" + esc(value) + "</" + name + ">";
    }

    private static String esc(JsonElement value) {
        return value == null || value.isJsonNull() ? "" : esc(value.getAsString());
    }

    private static String esc(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

package au.com.garvilor.weatherzonewebservice.localserver;

import android.content.Context;

import au.com.garvilor.weatherzonewebservice.WebServiceParameters;
import au.com.garvilor.weatherzonewebservice.WebServiceSettings;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * LOCAL REPLACEMENT of the weather web service (*.wxservice.example), which cannot be reached.
 * A loopback HTTP server that answers the requests GarvilorRemoteDataSource sends (location
 * check, local weather of every request type, widget, animator, history, search, news,
 * proximity alerts, snow, marine, synoptic) from its data file local-weather.json: it picks the
 * locations the request names (type/code, state, snow resort, lat/lon, state/name, name or
 * postcode search) and shapes the sections the query asks for (obs, fc+days, pdf period, rain_fc days, warn,
 * scripts, images, animator frames and layers, news limit or item) into the JSON the client
 * parses, dated from now in each location's time zone (days roll over at the "rollover"
 * hour). Requests must be signed (u, k) with the data file's account. Radar and chart images
 * are generated plain PNG tiles.
 *
 * Start it with {@code LocalWeatherServer.start(context)}: it listens on 127.0.0.1 (port from the
 * system property "local.weather.port", else an ephemeral one) and writes its address and account
 * into the app's web-service settings (WebServiceSettings).
 */
public class LocalWeatherServer {
    private static final String DATA = "/au/com/garvilor/weatherzonewebservice/localserver/local-weather.json";
    private static final String IMAGE_HOST = "https://radar.wxservice.example";
    private static LocalWeatherServer sRunning;

    private final HttpServer mServer;
    private final JsonObject mData;
    private final JsonObject mAccount;

    private LocalWeatherServer(int port) throws IOException {
        try (InputStream in = LocalWeatherServer.class.getResourceAsStream(DATA)) {
            mData = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        mAccount = mData.getAsJsonObject("account");
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** Starts the server once and points the app's web-service settings at it. */
    public static synchronized LocalWeatherServer start(Context context) {
        if (sRunning == null) {
            try {
                sRunning = new LocalWeatherServer(Integer.getInteger("local.weather.port", 0));
            } catch (IOException e) {
                throw new IllegalStateException("Local weather service could not start", e);
            }
        }
        context.getSharedPreferences(WebServiceSettings.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(WebServiceSettings.KEY_BASE_URL, sRunning.getBaseUrl())
                .putString(WebServiceSettings.KEY_USERNAME, sRunning.mAccount.get("username").getAsString())
                .putString(WebServiceSettings.KEY_PASSWORD, sRunning.mAccount.get("password").getAsString())
                .putString(WebServiceSettings.KEY_UGC_PASSWORD, sRunning.mAccount.get("ugcPassword").getAsString())
                .putString(WebServiceSettings.KEY_LOC_TYPE, sRunning.mAccount.get("locType").getAsString())
                .putString(WebServiceSettings.KEY_TWCID, sRunning.mAccount.get("twcid").getAsString())
                .commit();
        WebServiceSettings.apply(context);
        return sRunning;
    }

    public static synchronized void stop() {
        if (sRunning != null) {
            sRunning.mServer.stop(0);
            sRunning = null;
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (LegacyServiceResponder.handle(exchange, mData, getBaseUrl())) return;
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/radar/") || path.startsWith("/charts/")) {
                send(exchange, 200, "image/png", png(path));
                return;
            }
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            query.putIfAbsent("rollover", "");
            // the signature is the "u" right before "k"; an earlier "u" (closest wind obs) is a request option
            Matcher signature = Pattern.compile("(?:^|&)u=([^&]*)&k=([^&]*)").matcher(String.valueOf(exchange.getRequestURI().getRawQuery()));
            if (!signature.find() || !mAccount.get("username").getAsString().equals(URLDecoder.decode(signature.group(1), StandardCharsets.UTF_8))
                    || !WebServiceParameters.getKey(mAccount.get("password").getAsString()).equals(signature.group(2))) {
                send(exchange, 403, "text/plain", "Not authorised".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!query.get("rollover").matches("\\d{1,2}")) {
                send(exchange, 400, "text/plain", "rollover must be an hour".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, "application/json", respond(query).toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            // a repeated key (e.g. locdet) keeps its first value
            query.putIfAbsent(key, value);
        }
        return query;
    }

    /** The number after "name=" in an option list such as "twc(period=48,...)", else fallback. */
    private static int option(String value, String name, int fallback) {
        if (value == null) return fallback;
        Matcher m = Pattern.compile("\\b" + name + "=(\\d+)").matcher(value);
        return m.find() ? Integer.parseInt(m.group(1)) : fallback;
    }

    private JsonObject respond(Map<String, String> q) {
        JsonObject response = new JsonObject();
        List<JsonObject> locations = selectLocations(q);
        JsonArray weather = new JsonArray();
        for (JsonObject location : locations) {
            weather.add(localWeather(location, q));
        }
        JsonObject country = mData.getAsJsonObject("country").deepCopy();
        country.add("locations", weather);
        JsonArray countries = new JsonArray();
        countries.add(country);
        response.add("countries", countries);
        if (q.containsKey("news")) response.add("news", news(q));
        if (q.containsKey("proximity_alerts") && !locations.isEmpty()) {
            response.add("proximityAlerts", proximityAlerts(locations.get(0)));
        }
        return response;
    }

    private List<JsonObject> selectLocations(Map<String, String> q) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : mData.getAsJsonArray("locations")) all.add(e.getAsJsonObject());
        List<JsonObject> found = new ArrayList<>();
        String type = q.get("lt");
        String code = q.get("lc");
        if (q.containsKey("ln")) {
            String name = q.get("ln").toLowerCase(Locale.US);
            for (JsonObject l : all) {
                if (l.get("name").getAsString().toLowerCase(Locale.US).startsWith(name)
                        && (!q.containsKey("state") || l.get("state").getAsString().equalsIgnoreCase(q.get("state")))) {
                    found.add(l);
                }
            }
            int limit = option("limit=" + q.get("limit"), "limit", found.size());
            return found.subList(0, Math.min(limit, found.size()));
        }
        if (q.containsKey("pc")) {
            for (JsonObject l : all) {
                if (l.get("postcode").getAsString().equals(q.get("pc"))) found.add(l);
            }
            return found;
        }
        if (q.containsKey("lat") && q.containsKey("lon")) {
            double lat = Double.parseDouble(q.get("lat"));
            double lon = Double.parseDouble(q.get("lon"));
            JsonObject nearest = null;
            double best = Double.MAX_VALUE;
            for (JsonObject l : all) {
                double d = Math.hypot(l.get("latitude").getAsDouble() - lat, l.get("longitude").getAsDouble() - lon);
                if (d < best) {
                    best = d;
                    nearest = l;
                }
            }
            found.add(nearest);
            return found;
        }
        if (type == null) return found;
        if (type.equalsIgnoreCase("ccode")) {
            // the whole country: one entry standing for it
            JsonObject country = all.get(0).deepCopy();
            country.addProperty("type", type);
            country.addProperty("code", code);
            country.addProperty("name", mData.getAsJsonObject("country").get("name").getAsString());
            found.add(country);
            return found;
        }
        if (type.equalsIgnoreCase("SNOW")) {
            // a snow resort: the weather of the first location of its state, under the resort's name
            for (JsonElement e : mData.getAsJsonArray("snowResorts")) {
                JsonObject resort = e.getAsJsonObject();
                if (resort.get("code").getAsString().equalsIgnoreCase(code)) {
                    for (JsonObject l : all) {
                        if (l.get("state").getAsString().equals(resort.get("state").getAsString())) {
                            JsonObject match = l.deepCopy();
                            match.addProperty("type", type);
                            match.add("code", resort.get("code"));
                            match.add("name", resort.get("name"));
                            found.add(match);
                            break;
                        }
                    }
                }
            }
            return found;
        }
        for (String oneCode : code == null ? new String[0] : code.split(",")) {
            for (JsonObject l : all) {
                boolean byCode = l.get("type").getAsString().equalsIgnoreCase(type) && l.get("code").getAsString().equals(oneCode);
                boolean byState = !type.equalsIgnoreCase(l.get("type").getAsString()) && l.get("state").getAsString().equalsIgnoreCase(oneCode);
                if (byCode || byState) {
                    JsonObject match = l;
                    if (byState) {
                        // a state (or snow region of a state) stands for its first location
                        match = l.deepCopy();
                        match.addProperty("type", type);
                        match.addProperty("code", oneCode);
                        match.addProperty("name", stateName(l.get("state").getAsString()));
                    }
                    found.add(match);
                    break;
                }
            }
        }
        return found;
    }

    private String stateName(String code) {
        for (JsonElement e : mData.getAsJsonArray("states")) {
            if (e.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) {
                return e.getAsJsonObject().get("name").getAsString();
            }
        }
        return code;
    }

    private JsonObject localWeather(JsonObject l, Map<String, String> q) {
        DateTimeZone zone = DateTimeZone.forID(l.get("timeZone").getAsString());
        DateTime now = new DateTime(zone).withSecondOfMinute(0).withMillisOfSecond(0);
        JsonObject w = new JsonObject();
        for (String key : new String[]{"type", "code", "name", "state", "postcode", "district", "timeZone"}) {
            w.add(key, l.get(key));
        }
        w.add("countryCode", mData.getAsJsonObject("country").get("code"));
        w.add("countryName", mData.getAsJsonObject("country").get("name"));
        if (q.containsKey("latlon")) {
            w.add("latitude", l.get("latitude"));
            w.add("longitude", l.get("longitude"));
        }
        JsonArray days = l.getAsJsonArray("days");
        DateTime sunrise = at(now, l.get("sunrise").getAsString());
        DateTime sunset = at(now, l.get("sunset").getAsString());
        if (q.containsKey("obs")) {
            JsonObject obs = l.getAsJsonObject("obs").deepCopy();
            obs.addProperty("localTime", now.withMinuteOfHour(now.getMinuteOfHour() / 10 * 10).toString());
            obs.add("dayIconCode", obs.get("iconCode"));
            // codes above 100 are the night icons
            obs.addProperty("nightIconCode", obs.remove("iconCode").getAsInt() + 100);
            JsonObject sunMoon = new JsonObject();
            sunMoon.addProperty("sunrise", sunrise.toString());
            sunMoon.addProperty("sunset", sunset.toString());
            obs.add("sunMoon", sunMoon);
            JsonArray conditions = new JsonArray();
            conditions.add(obs);
            w.add("conditions", conditions);
        }
        if (q.containsKey("fc")) {
            JsonArray forecasts = new JsonArray();
            int count = option("days=" + q.get("days"), "days", 7);
            // from the rollover hour on, the forecasts start with tomorrow; midnight (0) starts with today
            int rollover = Integer.parseInt(q.get("rollover"));
            int first = rollover > 0 && now.getHourOfDay() >= rollover ? 1 : 0;
            for (int i = 0; i < count; i++) {
                JsonObject day = days.get((first + i) % days.size()).getAsJsonObject().deepCopy();
                DateTime date = now.withTimeAtStartOfDay().plusDays(first + i);
                day.addProperty("date", date.toString());
                day.add("iconPhrase", day.get("precis"));
                day.addProperty("uvIndex", 6 + i % 5);
                if (q.containsKey("fc_sun")) {
                    day.addProperty("sunrise", sunrise.plusDays(first + i).toString());
                    day.addProperty("sunset", sunset.plusDays(first + i).toString());
                }
                forecasts.add(day);
            }
            w.add("localForecasts", list(forecasts));
        }
        if (q.containsKey("rain_fc")) {
            JsonArray forecasts = new JsonArray();
            for (int i = 0; i < option(q.get("rain_fc"), "days", 14); i++) {
                JsonObject day = days.get(i % days.size()).getAsJsonObject();
                JsonObject rain = new JsonObject();
                rain.addProperty("date", now.withTimeAtStartOfDay().plusDays(i).toString());
                rain.add("probability", day.get("rainProb"));
                Matcher m = Pattern.compile("(\\d+)(?:-(\\d+))?mm").matcher(day.get("rainRange").getAsString());
                if (m.find()) {
                    rain.addProperty("amountLow", Double.parseDouble(m.group(1)));
                    rain.addProperty("amountHigh", Double.parseDouble(m.group(2) != null ? m.group(2) : m.group(1)));
                }
                forecasts.add(rain);
            }
            w.add("rainfallForecasts", list(forecasts));
        }
        if (q.containsKey("pdf")) {
            JsonArray forecasts = new JsonArray();
            DateTime hour = now.withMinuteOfHour(0);
            for (int i = 0; i < option(q.get("pdf"), "period", 48); i++) {
                DateTime time = hour.plusHours(i);
                JsonObject day = days.get(Math.min(i / 24, days.size() - 1)).getAsJsonObject();
                double min = day.get("min").getAsDouble();
                double max = day.get("max").getAsDouble();
                // coolest near 5 am, warmest near 3 pm
                double t = min + (max - min) * (1 - Math.cos((time.getHourOfDay() - 5) / 20.0 * Math.PI)) / 2;
                JsonObject point = new JsonObject();
                point.addProperty("localTime", time.toString());
                point.addProperty("temperature", Math.round(t * 10) / 10.0);
                point.addProperty("feelsLike", Math.round((t - 1.5) * 10) / 10.0);
                point.add("rainProb", day.get("rainProb"));
                point.add("windSpeed", l.getAsJsonObject("obs").get("windSpeed"));
                point.add("windDirectionCompass", l.getAsJsonObject("obs").get("windDirectionCompass"));
                point.add("icon", day.get("icon"));
                forecasts.add(point);
            }
            w.add("partDayForecasts", list(forecasts));
        }
        if (q.containsKey("warn")) {
            JsonArray warnings = new JsonArray();
            for (JsonElement e : l.getAsJsonArray("warnings")) {
                JsonObject warning = e.getAsJsonObject().deepCopy();
                JsonObject issued = new JsonObject();
                issued.addProperty("localTime", now.minusHours(2).toString());
                warning.add("issued", issued);
                warning.addProperty("timezone", now.toString("Z"));
                warnings.add(warning);
            }
            w.add("warnings", warnings);
        }
        if (q.containsKey("scripts")) {
            JsonArray scripts = new JsonArray();
            for (JsonElement e : mData.getAsJsonArray("scripts")) {
                JsonObject script = e.getAsJsonObject();
                // the request names the type in any case; the answer carries the service's own upper-case names
                if (q.get("scripts").toUpperCase(Locale.US).contains("TYPE=" + script.get("type").getAsString())) {
                    script = script.deepCopy();
                    JsonObject issued = new JsonObject();
                    issued.addProperty("localTime", now.withTimeAtStartOfDay().plusHours(6).toString());
                    script.add("issued", issued);
                    scripts.add(script);
                }
            }
            w.add("scripts", scripts);
        }
        String images = q.get("images");
        if (images != null) {
            Matcher m = Pattern.compile("days=(\\d+)-(\\d+),size=(\\d+)x(\\d+)").matcher(images);
            JsonArray charts = new JsonArray();
            if (m.find()) {
                for (int day = Integer.parseInt(m.group(1)); day <= Integer.parseInt(m.group(2)); day++) {
                    JsonObject chart = new JsonObject();
                    chart.addProperty("type", "syn");
                    chart.addProperty("url", IMAGE_HOST + "/charts/syn/" + day + ".png");
                    chart.addProperty("width", Integer.parseInt(m.group(3)));
                    chart.addProperty("height", Integer.parseInt(m.group(4)));
                    chart.addProperty("validTime", now.withTimeAtStartOfDay().plusDays(day).toString());
                    charts.add(chart);
                }
            }
            w.add("images", charts);
        }
        if (q.containsKey("animator")) w.add("animator", animator(w, zone, q.get("animator")));
        return w;
    }

    private static DateTime at(DateTime day, String hhmm) {
        return day.withTime(LocalTime.parse(hhmm));
    }

    private static JsonObject list(JsonArray forecasts) {
        JsonObject holder = new JsonObject();
        holder.add("forecasts", forecasts);
        return holder;
    }

    private JsonObject animator(JsonObject location, DateTimeZone zone, String options) {
        JsonObject radar = mData.getAsJsonObject("radar");
        int minutes = radar.get("frameMinutes").getAsInt();
        int count = option(options, "frames", 0);
        if (count <= 0) count = Math.max(1, option(options, "scope", 60) / minutes);
        DateTime latest = new DateTime(zone).withSecondOfMinute(0).withMillisOfSecond(0);
        latest = latest.withMinuteOfHour(latest.getMinuteOfHour() / minutes * minutes);
        String area = location.get("type").getAsString() + "-" + location.get("code").getAsString();
        JsonObject animator = new JsonObject();
        animator.addProperty("name", area);
        animator.add("frames", frames("rad", area, latest, minutes, count));
        JsonObject statics = new JsonObject();
        for (String layer : new String[]{"terrain", "borders", "locations"}) {
            statics.addProperty(layer, IMAGE_HOST + "/radar/" + layer + "/" + area + ".png");
        }
        animator.add("staticFrames", statics);
        JsonObject extras = new JsonObject();
        String[][] layers = {{"xsat=1", "sat"}, {"xobw=1", "obw"}, {"xli=1", "lig"}, {"xobf=1", "obf"}};
        for (String[] layer : layers) {
            if (options.contains(layer[0])) {
                JsonObject frames = new JsonObject();
                frames.add("frames", frames(layer[1], area, latest, minutes, count));
                extras.add(layer[1], frames);
            }
        }
        animator.add("extras", extras);
        animator.add("domainWorld", radar.get("domain"));
        return animator;
    }

    private static JsonArray frames(String layer, String area, DateTime latest, int minutes, int count) {
        JsonArray frames = new JsonArray();
        for (int i = count - 1; i >= 0; i--) {
            DateTime time = latest.minusMinutes(i * minutes);
            JsonObject frame = new JsonObject();
            frame.addProperty("timestamp", time.toString());
            frame.addProperty("image", IMAGE_HOST + "/radar/" + layer + "/" + area + "/" + time.getMillis() + ".png");
            frames.add(frame);
        }
        return frames;
    }

    private JsonArray news(Map<String, String> q) {
        JsonArray news = new JsonArray();
        int limit = option(q.get("news"), "limit", Integer.MAX_VALUE);
        DateTime published = new DateTime().withTimeAtStartOfDay();
        for (JsonElement e : mData.getAsJsonArray("news")) {
            JsonObject item = e.getAsJsonObject();
            if (news.size() >= limit) break;
            if (q.containsKey("news_item") && !item.get("itemNumber").getAsString().equals(q.get("news_item"))) continue;
            item = item.deepCopy();
            item.addProperty("published", published.minusHours(news.size() * 5).toString());
            news.add(item);
        }
        return news;
    }

    /** Lightning strikes come with storms: a location under a storm warning has strikes nearby. */
    private JsonArray proximityAlerts(JsonObject location) {
        JsonArray alerts = new JsonArray();
        JsonArray warnings = location.getAsJsonArray("warnings");
        for (int i = 0; warnings != null && i < warnings.size(); i++) {
            if ("storm".equals(warnings.get(i).getAsJsonObject().get("type").getAsString())) {
                JsonObject alert = new JsonObject();
                alert.addProperty("distance", 12.5);
                alert.addProperty("direction", "SW");
                alert.addProperty("time", new DateTime().minusMinutes(7).toString());
                alerts.add(alert);
            }
        }
        return alerts;
    }

    /** A plain tile: opaque for base layers (terrain, satellite, charts), see-through otherwise. */
    private byte[] png(String path) {
        JsonObject radar = mData.getAsJsonObject("radar");
        int width = radar.get("width").getAsInt();
        int height = radar.get("height").getAsInt();
        int rgba;
        if (path.contains("/terrain/")) rgba = 0xC8B48CFF;
        else if (path.contains("/sat/")) rgba = 0x2A3B4CFF;
        else if (path.startsWith("/charts/")) rgba = 0xF0F0F0FF;
        else if (path.contains("/rad/")) rgba = 0x2E8B5780;
        else if (path.contains("/lig/")) rgba = 0xFFD70060;
        else if (path.contains("/borders/")) rgba = 0x40404030;
        else rgba = 0x4682B440;
        return solidPng(width, height, rgba);
    }

    static byte[] solidPng(int width, int height, int rgba) {
        byte[] raw = new byte[height * (1 + width * 4)];
        for (int y = 0; y < height; y++) {
            int row = y * (1 + width * 4);
            for (int x = 0; x < width; x++) {
                ByteBuffer.wrap(raw, row + 1 + x * 4, 4).putInt(rgba);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) idat.write(buffer, 0, deflater.deflate(buffer));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 6)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }
}

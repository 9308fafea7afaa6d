/*
 * One server per process is reused: the first start call reads the class-path JSON resource and
 * binds the loopback socket, and every start call commits the base URL to the preferences
 * synchronously before applying those settings. Paths are matched alone, whatever the method or
 * query; playlist answers hold copies of their videos with ids added and skip ids absent from the
 * data, and any JSON error turns into the 404 body.
 */
package au.com.garvilor.android.weatherzonefreeapp.videos;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * LOCAL REPLACEMENT of the video platform's playback API (edge.api.brightcove.example), which
 * cannot be reached. A loopback HTTP server that answers {@code .../playlists/<id>} with that
 * playlist and its videos, and {@code .../videos/<id>} with one video, from its data file
 * local-videos.json; unknown ids get 404.
 *
 * Start it with {@code LocalVideoPlatform.start(context)}: it listens on 127.0.0.1 (an ephemeral
 * port) and writes its address into the app's video platform settings (VideoPlatformSettings).
 */
public class LocalVideoPlatform {
    private static final String DATA = "/au/com/garvilor/android/weatherzonefreeapp/videos/local-videos.json";
    private static final Pattern PLAYLIST = Pattern.compile(".*/playlists/([^/?]+)");
    private static final Pattern VIDEO = Pattern.compile(".*/videos/([^/?]+)");
    private static LocalVideoPlatform running;

    private final HttpServer server;
    private final JSONObject data;

    private LocalVideoPlatform() throws IOException, JSONException {
        try (InputStream in = LocalVideoPlatform.class.getResourceAsStream(DATA)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            data = new JSONObject(bytes.toString("UTF-8"));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static synchronized LocalVideoPlatform start(Context context) {
        if (running == null) {
            try {
                running = new LocalVideoPlatform();
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("Local video platform could not start", e);
            }
        }
        context.getSharedPreferences(VideoPlatformSettings.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(VideoPlatformSettings.KEY_BASE_URL, running.baseUrl()).commit();
        VideoPlatformSettings.apply(context);
        return running;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private JSONObject video(String id) {
        return data.optJSONObject("videos") == null ? null : data.optJSONObject("videos").optJSONObject(id);
    }

    private JSONObject playlist(String id) throws JSONException {
        JSONObject playlist = data.getJSONObject("playlists").optJSONObject(id);
        if (playlist == null) {
            return null;
        }
        JSONArray videos = new JSONArray();
        JSONArray ids = playlist.getJSONArray("video_ids");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject video = video(ids.getString(i));
            if (video != null) {
                videos.put(new JSONObject(video.toString()).put("id", ids.getString(i)));
            }
        }
        return new JSONObject().put("id", id).put("name", playlist.getString("name")).put("videos", videos);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject answer = null;
        try {
            Matcher m = PLAYLIST.matcher(path);
            if (m.matches()) {
                answer = playlist(m.group(1));
            } else if ((m = VIDEO.matcher(path)).matches() && video(m.group(1)) != null) {
                answer = new JSONObject(video(m.group(1)).toString()).put("id", m.group(1));
            }
        } catch (JSONException e) {
            answer = null;
        }
        byte[] body = (answer != null ? answer.toString() : "{\"error_code\":\"RESOURCE_NOT_FOUND\"}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer != null ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

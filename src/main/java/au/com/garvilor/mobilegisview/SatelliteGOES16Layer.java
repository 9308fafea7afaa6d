/*
 * Provides an animated satellite layer whose frame times come from a metadata endpoint rather than
 * from the animator. customTimestampsURL names that endpoint, and
 * parseTimestampsFromCustomTimestampsResponse turns its response body into Dates. For each chosen
 * Date, getTileProvider returns a 512-pixel URL provider that builds a cog-server tile path, with
 * the Date as a query parameter. Parsing and request formatting use the same pattern, so a parsed
 * timestamp is written back as the string the metadata listed.
 */
package au.com.garvilor.mobilegisview;

import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SatelliteGOES16Layer extends AnimatedCustomTimestampsLayer {
    private int Z_INDEX = 0;
    /**
     * SimpleDateFormat is not thread safe; parsing and formatting each use their own instance, and
     * the formatting instance is only used while holding its own lock.
     */
    private DateFormat timestampDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    /**
     * Used only through formatShared, when building tile URLs.
     */
    private DateFormat cogServerRequestTimestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

    /**
     * Host prefix joined to the path from getCOGServerTileUrl. It has no trailing slash because
     * that path starts with one.
     */
    private String gsGeoHostURLString = "https://gs.mapdata.example";

    @Override
    public int layerType() {
        return 22;
    }

    public void setzIndex(int zIndex) {
        Z_INDEX = zIndex;
    }

    @Override
    public String tag() {
        return "SatGoes16Layer";
    }

    @Override
    protected String customTimestampsURL() {
        return "https://gs.mapdata.example/cog-server/api/goes16/infrared/metadata";
    }

    @Override
    protected List<Date> parseTimestampsFromCustomTimestampsResponse(String responseString) {

        List<Date> parsedTimestamps = new ArrayList<>();

        try {
            parsedTimestamps = attemptToParseTimestampsFromCustomTimestampsResponse(responseString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return parsedTimestamps;
    }

    /**
     * Expects a top-level object whose parameterValues object holds a timestamp array of strings.
     * Entries are kept in array order. An entry that does not match the pattern is skipped, so an
     * array of three strings with one bad value yields two Dates.
     */
    private List<Date> attemptToParseTimestampsFromCustomTimestampsResponse(String responseString) throws Exception {

        List<Date> parsedTimestamps = new ArrayList<>();

        JSONObject topLevelObject = new JSONObject(responseString);
        JSONObject parameterValues = topLevelObject.getJSONObject("parameterValues");
        JSONArray parameterArray = parameterValues.getJSONArray("timestamp");
        for(int i = 0; i < parameterArray.length(); i++){
            String timestampDateString = parameterArray.getString(i);
            try {
                Date timestamp = timestampDateFormat.parse(timestampDateString);
                parsedTimestamps.add(timestamp);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return parsedTimestamps;
    }

    @Override
    protected TileProvider getTileProvider(Date selectedTimestamp) {
        // A null URL tells UrlTileProvider there is no image for this tile, so a malformed URL
        // blanks only that tile.
        return new UrlTileProvider(512, 512) {
            @Override
            public URL getTileUrl(int x, int y, int zoom) {

                String urlString = getCOGServerTileUrl(x, y, zoom, "infrared", "satellite-infrared", "png8", selectedTimestamp);
                URL url = null;
                try {
                    url = new URL(urlString);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                return url;
            }
        };
    }

    /**
     * The path takes zoom, then y, then x, unlike the x/y/z order of the radar and rainfall
     * layers. For example, band "infrared" with zoom 3, x 5 and y 2 gives
     * /cog-server/api/goes16/infrared/tile/web-mercator-512/3/2/5/satellite-infrared/png8?timestamp=
     * followed by the formatted time.
     */
    private String getCOGServerTileUrl(int x, int y, int zoom, String band, String normalisationLevel, String dataFormat, Date selectedTimestamp) {
        String urlPathFormatString = "/cog-server/api/goes16/%s/tile/web-mercator-512/%d/%d/%d/%s/%s?timestamp=%s";

        String timestampString = formatShared(cogServerRequestTimestampFormat, selectedTimestamp);

        String urlPath = String.format(Locale.US, urlPathFormatString, band, zoom, y, x, normalisationLevel, dataFormat, timestampString);
        String urlHost = gsGeoHostURLString;
        String urlString = urlHost + urlPath;

        return urlString;
    }

    @Override
    public String animatorExtraParam() {
        return null;
    }

    @Override
    public int zIndex() {
        return Z_INDEX;
    }
}

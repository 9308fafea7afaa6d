/*
 * Animated radar layer that first reads a server's metadata listing of precipitation time steps
 * and then requests one tile set per listed time. Parsing the listing fills
 * mapOfBasetimeAndTimeStamp with each time step's base time, and building a tile URL reads that
 * map back. So tile URLs are only complete for timestamps that came out of the latest parse. The
 * radar source set through setRadarSource chooses the namespace used in both the metadata URL and
 * the tile URLs. The z-index starts at 0 and can be changed with setzIndex.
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyntheticRadarLayer extends AnimatedCustomTimestampsLayer {

    private int Z_INDEX = 0;

    /**
     * Holds the radar source code; its namespace is read each time a metadata or tile URL is
     * built.
     */
    private RadarSourceProvider radarSourceProvider = new RadarSourceProvider();
    /**
     * Has no zone set, so it formats in the device zone, the same zone used for the map keys
     * below.
     */
    private DateFormat cogServerRequestTimestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    private DateFormat timestampDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    /**
     * Maps a timestamp, written in the device zone with the pattern above, to the baseTime text
     * the server sent with it.
     */
    HashMap<String, String> mapOfBasetimeAndTimeStamp = new HashMap<>();
    private String gsGeoHostURLString = "https://tiles.forecast-maps.example";
    private String radarSource;


    /**
     * Reads the parameterSets array and returns one Date per distinct timestamp string, in listing
     * order. If a timestamp repeats, only its first entry is kept, along with that entry's
     * baseTime. A string that fails to parse is skipped but still counted as seen. A JSON error in
     * any entry, such as a missing baseTime, aborts the whole parse by throwing.
     */
    private List<Date> attemptToParseTimestampsFromCustomTimestampsResponse(String response) throws Exception {

        List<Date> timestampsList = new ArrayList<>();
        JSONArray paramsetsJsonArray = new JSONObject(response).getJSONArray("parameterSets");

        List<String> previousParsedDates = new ArrayList<>();

        // The map is rebuilt from scratch, so times dropped from a newer listing no longer resolve
        // to a base time.
        mapOfBasetimeAndTimeStamp.clear();
        previousParsedDates.clear();

        for (int i = 0; i < paramsetsJsonArray.length(); i++) {



            String dateString = paramsetsJsonArray.getJSONObject(i).getString("timestamp");

            String baseTimeString = paramsetsJsonArray.getJSONObject(i).getString("baseTime");
            try {

                /*Ensure unique timestamps */
                if (!previousParsedDates.contains(dateString)){

                    // The server text is read as UTC, because the pattern's Z is a literal
                    // character and gives no zone.
                    timestampDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date parsedDate = timestampDateFormat.parse(dateString);
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                    dateFormat.setTimeZone(TimeZone.getDefault());

                    // Stored under a device-zone key. For example, 2024 01 01 at 00:00 UTC in a
                    // UTC+10 zone becomes the key 2024-01-01T10:00:00Z.
                    String localizedParsedDateString = dateFormat.format(parsedDate);
                    timestampsList.add(parsedDate);
                    mapOfBasetimeAndTimeStamp.put(localizedParsedDateString, baseTimeString);
                }

                previousParsedDates.add(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return timestampsList;
    }

    @Override
    protected List<Date> parseTimestampsFromCustomTimestampsResponse(String response) {
        // Stays empty if the parse throws, so a bad response yields no frames instead of an
        // exception.
        List<Date> timestamps = new ArrayList<>();
        try {
            timestamps = attemptToParseTimestampsFromCustomTimestampsResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timestamps;
    }

    @Override
    protected String customTimestampsURL() {
        // The namespace comes from the current radar source, so setRadarSource should run before
        // the listing is fetched.
        return String.format(Locale.US, "https://tiles.forecast-maps.example/cog-server/api/%s/precipitation/metadata", radarSourceProvider.getSyntheticRadarNameSpace());
    }

    /**
     * Builds the path as zoom, row, column, layer and format, and then adds the UTC timestamp and
     * the base time. For example, zoom 6, row 20 and column 40 give
     * /6/20/40/solcast-nowcast-precipitation/png?timestamp=...&baseTime=....
     */
    private String getCOGServerTileUrl(int col, int row, int zoom, String namespace, String ds, String layer, String format, Date timestamp){

        SimpleDateFormat cogServerTimestampDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        cogServerTimestampDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        String requestString = "/cog-server/api/%s/%s/tile/web-mercator-512" +
                "/%d" +
                "/%d" +
                "/%d" +
                "/%s" +
                "/%s?timestamp=%s&baseTime=%s";


        String cogserverRequestString = String.format(Locale.US, requestString,
                namespace,
                ds,
                zoom,
                row,
                col,
                layer,
                format,
                cogServerTimestampDateFormat.format(timestamp),
                mapOfBasetimeAndTimeStamp.get(formatShared(cogServerRequestTimestampFormat, timestamp)));

        return gsGeoHostURLString + cogserverRequestString;
    }

    @Override
    protected TileProvider getTileProvider(final Date timestamp){
        return new UrlTileProvider(512, 512) {
            @Override
            public URL getTileUrl(int col, int row, int zoom) {
                String url = getCOGServerTileUrl(col, row, zoom,
                        radarSourceProvider.getSyntheticRadarNameSpace(),
                        "precipitation",
                        "solcast-nowcast-precipitation",
                        "png", timestamp);
                try {
                    return new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                // A URL that fails to build is logged and returned as null for that tile.
                return null;
            }
        };
    }

    @Override
    public String animatorExtraParam() {return null;}

    public void setRadarSource(String radarSource) {
        this.radarSource = radarSource;
        radarSourceProvider.setRadarSourceCode(radarSource);
    }

    public String getRadarSource() {
        return radarSource;
    }

    /**
     * Takes effect for overlays built after the call, since zIndex is only read at that point.
     */
    public void setzIndex(int z_index) { Z_INDEX = z_index;}

    @Override
    public int zIndex() {
        return Z_INDEX;
    }

    @Override
    public String tag() {
        return "SyntheticRadarLayer";
    }

    @Override
    public int layerType() {
        return 26;
    }
}

/*
 * Extracts the time steps one map-server layer offers, either by walking a granules JSON tree or
 * by scanning a WMS capabilities document for that layer's Dimension elements. Both XML methods
 * share readDimensions, which maps each dimension name to its listed values and default. One turns
 * the TIME values into dates, expanding start/end/period ranges; the other turns each dimension's
 * default into query parameters. The string given at construction is a substring filter for
 * granule names and an exact Name match in the XML.
 */
package au.com.garvilor.mobilegisview;

import android.util.Log;
import android.util.Xml;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.format.ISODateTimeFormat;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the times (and other dimensions) a layer of the visual-weather map server has: from its
 * granules JSON, or from the Dimension elements of the layer in a WMS 1.3.0 GetCapabilities
 * document.
 */
public class VisWeatherDimensionsParser {
    private static final String TAG = "VisWeatherDimensions";
    private final String mLayer;

    public VisWeatherDimensionsParser(String layerOrFilter) {
        mLayer = layerOrFilter;
    }

    /** Every "time" of the granules whose name contains the filter (or that have no name), oldest first. */
    public List<Date> getTimestamps(String granulesJson, DateFormat format) {
        List<Date> timestamps = new ArrayList<>();
        try {
            // Unreadable JSON is logged, and any times collected before the failure are kept.
            collectTimes(JsonParser.parseString(granulesJson), format, timestamps);
        } catch (RuntimeException e) {
            Log.e(TAG, "Unreadable granules: " + e.getMessage());
        }
        // The list is sorted here because the walk adds times in document order.
        java.util.Collections.sort(timestamps);
        return timestamps;
    }

    private void collectTimes(JsonElement element, DateFormat format, List<Date> out) {
        if (element.isJsonArray()) {
            // Arrays and objects are walked recursively; a bare primitive at the top level adds
            // nothing.
            for (JsonElement child : element.getAsJsonArray()) collectTimes(child, format, out);
        } else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            JsonElement name = object.get("name");
            JsonElement time = object.get("time");
            if (time != null && time.isJsonPrimitive()
                    && (name == null || !name.isJsonPrimitive() || name.getAsString().contains(mLayer))) {
                try {
                    out.add(format.parse(time.getAsString()));
                } catch (ParseException e) {
                    Log.e(TAG, "Unreadable time " + time);
                }
            }
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                // An object that yielded a time is still searched, so nested granules are
                // collected too.
                if (!entry.getValue().isJsonPrimitive()) collectTimes(entry.getValue(), format, out);
            }
        }
    }

    /** The times of the layer's TIME dimension (a list, or start/end/period), oldest first. */
    public List<Date> getTimestamps(InputStream capabilitiesXml) {
        List<Date> timestamps = new ArrayList<>();
        Map<String, String[]> dimensions = readDimensions(capabilitiesXml);
        String[] time = dimensions.get("time");
        if (time == null) return timestamps;
        // Only the value text is used here; the default is ignored.
        // "2020-01-01T00:00Z/2020-01-01T01:00Z/PT30M" expands to 00:00, 00:30 and 01:00, with the
        // end included.
        for (String value : time[0].split(",")) {
            String[] range = value.trim().split("/");
            if (range.length == 3) {
                DateTime end = parse(range[1]);
                Period step = Period.parse(range[2]);
                for (DateTime t = parse(range[0]); !t.isAfter(end); t = t.plus(step)) timestamps.add(t.toDate());
            } else if (!range[0].isEmpty()) {
                timestamps.add(parse(range[0]).toDate());
            }
        }
        return timestamps;
    }

    /** The layer's dimensions at their default values, as query parameters ("&NAME=value..."). */
    public String getAccessSDimValue(InputStream capabilitiesXml) {
        StringBuilder params = new StringBuilder();
        for (Map.Entry<String, String[]> dimension : readDimensions(capabilitiesXml).entrySet()) {
            // The default attribute is used when present; otherwise the last comma-separated value
            // is used, so a "time" dimension listing "a,b,c" gives "&TIME=c".
            String value = dimension.getValue()[1];
            if (value == null) {
                String[] values = dimension.getValue()[0].split(",");
                value = values[values.length - 1].trim();
            }
            params.append('&').append(dimension.getKey().toUpperCase()).append('=').append(value);
        }
        return params.toString();
    }

    private static DateTime parse(String time) {
        // withOffsetParsed keeps the offset written in the string instead of converting to the
        // default zone.
        return ISODateTimeFormat.dateTimeParser().withOffsetParsed().parseDateTime(time.trim());
    }

    /** name (lower case) → {values, default} of the Dimension elements of the layer named mLayer. */
    private Map<String, String[]> readDimensions(InputStream xml) {
        // Insertion order is kept, so the parameters follow the document's order.
        Map<String, String[]> dimensions = new LinkedHashMap<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(xml, null);
            boolean inLayer = false;
            String lastTag = null;
            int layerDepth = -1;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    lastTag = parser.getName();
                    // Only Dimension elements directly under the matched layer count; those of
                    // nested child layers are ignored.
                    if (inLayer && "Dimension".equals(lastTag) && parser.getDepth() == layerDepth + 1) {
                        String name = parser.getAttributeValue(null, "name");
                        String def = parser.getAttributeValue(null, "default");
                        // nextText consumes the element's text and leaves the parser on its end
                        // tag.
                        dimensions.put(name.toLowerCase(), new String[]{parser.nextText().trim(), def});
                    }
                } else if (event == XmlPullParser.TEXT && "Name".equals(lastTag) && !inLayer) {
                    if (mLayer.equals(parser.getText().trim())) {
                        inLayer = true;
                        // A text event's depth is that of its enclosing Name element, so one less
                        // is the depth of the layer that holds it.
                        layerDepth = parser.getDepth() - 1;
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    // Cleared so that text after a closed Name is not mistaken for a layer name.
                    lastTag = null;
                    // Stops at the end tag of the matched layer. A layer name that never matches
                    // leaves the map empty.
                    if (inLayer && "Layer".equals(parser.getName()) && parser.getDepth() == layerDepth) break;
                }
            }
        } catch (Exception e) {
            // Any parse failure is logged, and the dimensions found so far are returned.
            Log.e(TAG, "Unreadable capabilities: " + e.getMessage());
        }
        return dimensions;
    }
}

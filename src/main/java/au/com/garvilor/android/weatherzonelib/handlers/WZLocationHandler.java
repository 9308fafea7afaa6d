/*
 * SAX callbacks that build a list of GarvilorLocation objects from a location XML response. A
 * countries start tag creates the list. Each country tag sets the code and name that are copied
 * into the locations after it, and each location tag creates a location whose lat and long child
 * text is parsed when those elements close. Text is gathered in a buffer that is cleared at every
 * start tag, and the retrieve methods read the list after parsing ends.
 */
package au.com.garvilor.android.weatherzonelib.handlers;

import au.com.garvilor.android.weatherzonelib.model.GarvilorLocation;
import au.com.garvilor.android.weatherzonelib.providers.WebserviceException;
import au.com.garvilor.android.weatherzonelib.util.LogManager;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class WZLocationHandler extends DefaultHandler {
    public final static String COUNTRIES = "countries";
    public final static String COUNTRY = "country";
    public final static String LOCATION = "location";
    public final static String RELATED_LOCATION = "related_location";
    public final static String LAT = "lat";
    public final static String LON = "long";
    public final static String WEATHER = "weather";
    private static final String TAG = "GarvilorLocationHandler";
    /**
     * Holds the character data of the current element. Characters may arrive in several chunks, so
     * they are appended here and read only at the end tag.
     */
    private StringBuffer buffer = new StringBuffer();
    private ArrayList wzLocationList;
    private GarvilorLocation wzLocation;
    /**
     * Country code and name carry over until the next country tag, so a location before any
     * country gets empty strings and later ones get the most recent country's values.
     */
    private String currentCountryCode = "";
    private String currentCountryName = "";

    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        buffer.setLength(0);

        if (localName.equals(COUNTRIES)) {
            wzLocationList = new ArrayList<GarvilorLocation>();
        } else if (localName.equals(COUNTRY)) {
            currentCountryCode = attributes.getValue("code");
            currentCountryName = attributes.getValue("name");

        } else if (localName.equals(LOCATION)) {
            wzLocation = new GarvilorLocation(
                    attributes.getValue("type"), attributes.getValue("code"), attributes.getValue("name"),
                    attributes.getValue("state"), attributes.getValue("postcode"), currentCountryCode, currentCountryName);
        }

    }

    public void endElement(String uri, String localName, String qName) {
        if (localName.equals(LOCATION)) {
            wzLocationList.add(wzLocation);
        } else if (localName.equals(LAT)) {
            try {
                // Text that is not a number is only logged, and the latitude stays unset; the
                // location is still added when its element closes.
                wzLocation.setLat(Float.parseFloat(buffer.toString()));
            } catch (NumberFormatException e) {
                LogManager.d(3, TAG, "Cannot parse Latitude");
            }
        } else if (localName.equals(LON)) {
            try {
                wzLocation.setLon(Float.parseFloat(buffer.toString()));
            } catch (NumberFormatException e) {
                LogManager.d(3, TAG, "Cannot parse Longitude");
            }
        }
    }

    public void characters(char ch[], int start, int length) {
        buffer.append(ch, start, length);
    }

    /**
     * Returns the GarvilorLocation list if successful. Throws an exception if the list is null.
     */
    public ArrayList retrieveLocationList() throws WebserviceException {
        if (wzLocationList == null) throw new WebserviceException("Location list is null");
        return wzLocationList;
    }

    /**
     * Returns the first GarvilorLocation if successful. Throws an exception if the list is null or empty.
     */
    public GarvilorLocation retrieveLocation() throws WebserviceException {
        // Missing and empty lists are reported as separate exceptions; on success, only the first
        // location parsed is returned.
        if (wzLocationList == null) throw new WebserviceException("Location list is null");
        if (wzLocationList.size() <= 0)
            throw new WebserviceException("Location list is empty");
        return (GarvilorLocation) wzLocationList.get(0);
    }
}

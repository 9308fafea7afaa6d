/*
 * SAX callbacks that pick radar images out of an images XML block and return the first one. An
 * images start tag turns processing on. An image tag whose type begins with radar, in any case,
 * creates a Radar, and a related_location tag after that records a location. Closing images copies
 * that location's name and code onto the listed radars. retrieveFirstRadar is read after parsing.
 */
package au.com.garvilor.android.weatherzonelib.handlers;

import au.com.garvilor.android.weatherzonelib.model.Radar;
import au.com.garvilor.android.weatherzonelib.model.GarvilorLocation;
import au.com.garvilor.android.weatherzonelib.providers.WebserviceException;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class WZRadarHandler extends DefaultHandler {

    public static final String IMAGES = "images";
    public static final String IMAGE = "image";
    public static final String RELATED_LOCATION = "related_location";
    public static final String TYPE = "type";
    public static final String NAME = "name";
    public static final String CODE = "code";

    private StringBuffer buffer = new StringBuffer();
    private ArrayList wzRadarList;
    private Radar mRadar;
    private GarvilorLocation loc;
    private boolean processingImages = false;

    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        buffer.setLength(0);

        if ((processingImages) && (localName.equals(IMAGE)) && (attributes.getValue(TYPE)
            .toLowerCase()
            .startsWith("radar"))) {
                // Each radar image start replaces the list with a new one, so the list holds at
                // most the radar from the latest radar image.
                wzRadarList = new ArrayList();
                mRadar = new Radar();
        } else if (localName.equals(IMAGES)) {
            processingImages = true;
        } else if (
            (processingImages) &&
                (localName.equals(RELATED_LOCATION)) &&
                (mRadar != null)) {
            // Needs a radar to have been seen first: a related_location before any radar image is
            // ignored, and a later one replaces the earlier one.
            loc = new GarvilorLocation();
            loc.setType(attributes.getValue(TYPE));
            loc.setCode(attributes.getValue(CODE));
            loc.setName(attributes.getValue(NAME));
        }
    }

    public void endElement(String uri, String localName, String qName) {

        // An image end tag adds mRadar only if a radar was seen and is not already in the list.
        if ((processingImages) && (localName.equals(IMAGE))) {
            if ((mRadar != null) && (!wzRadarList.contains(mRadar))) wzRadarList.add(mRadar);
        } else if ((processingImages) && (localName.equals(IMAGES))) {
            processingImages = false;
            // With no related_location recorded, the radars keep their location fields unset.
            if (loc != null) {
                for (Radar item : (ArrayList<Radar>) wzRadarList) {
                    item.setRelatedLocationName(loc.getName());
                    item.setRelatedLocationCode(loc.getCode());
                }
            }
        }
    }

    public void characters(char ch[], int start, int length) {
        buffer.append(ch, start, length);
    }

    /**
     * Returns a radar if successful. Throws an exception if not.
     */
    public Radar retrieveFirstRadar() throws WebserviceException {
        // A missing list and an empty list both end in the same exception.
        Radar r = null;

        if ((wzRadarList != null) && (!wzRadarList.isEmpty()))
            r = (Radar) wzRadarList.get(0);

        if (r == null) throw new WebserviceException("No radars reported in webservice");

        return r;
    }
}

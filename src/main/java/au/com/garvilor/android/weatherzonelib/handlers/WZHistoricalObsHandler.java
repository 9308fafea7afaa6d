package au.com.garvilor.android.weatherzonelib.handlers;

import au.com.garvilor.android.weatherzonelib.model.Conditions;
import au.com.garvilor.android.weatherzonelib.model.GarvilorLocation;
import au.com.garvilor.android.weatherzonelib.util.LogManager;

import java.text.ParseException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for historical observations XML
 */
public class WZHistoricalObsHandler extends DefaultHandler {
    private static final String TAG = "HistoricalObsHandler";
    /**
     * Selector values for rainfall_mm; the period attribute of the start tag decides which field
     * the end tag fills.
     */
    private static final int RAINFALL_9AM = 1;
    private static final int RAINFALL_LASTHOUR = 2;
    // buffer for storing element values
    private StringBuffer buffer = new StringBuffer();
    private Conditions ob;
    private GarvilorLocation loc;
    private ArrayList obs;
    private Boolean processingWeather = false;
    /**
     * Observation fields and related_location are read only between the historical_observations
     * start and end tags.
     */
    private Boolean processingHistoricalObs = false;
    /**
     * Never reset, so a rainfall_mm whose period matches neither value reuses the previous choice,
     * and the first one defaults to since 9am.
     */
    private int processingRainfall = RAINFALL_9AM;
    private Boolean processingLocation = false;

    /**
     * This is called when the parser encounters the start of an element tag;
     * we'll add the item initially with any attributes from the element.
     *
     * @param namespaceURI The namespace of the element
     * @param localName    The name of the element
     * @param qName        The qualified name of the element
     * @param atts         The attributes of the element
     */
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
        // re-initialise the buffer
        buffer.setLength(0);
        // check if processing weather
        if (localName.equals("weather")) {
            processingWeather = true;
            // The list is created again at historical_observations, so only observations inside
            // that element are kept.
            obs = new ArrayList();
        }

        if (processingWeather) {
            // check if processing historical obs
            if (localName.equals("historical_observations")) {
                processingHistoricalObs = true;
                obs = new ArrayList();
            }

            if (processingHistoricalObs) {
                if (localName.equals("historical_observation")) {
                    // Created with no null guard; observation child tags seen before this
                    // dereference a null ob in endElement.
                    ob = new Conditions();
                } else if (localName.equals(WZForecastHandler.RELATED_LOCATION)) {
                    loc = new GarvilorLocation();
                    loc.setType(atts.getValue("type"));
                    loc.setCode(atts.getValue("code"));
                    loc.setName(atts.getValue("name"));
                    loc.setState(atts.getValue("state"));
                    processingLocation = true;
                } else if (localName.equals("rainfall_mm")) {
                    // getValue returns null if the attribute is missing, and calling equals on
                    // null throws.
                    if (atts.getValue("period").equals("since 9am")) {
                        processingRainfall = RAINFALL_9AM;
                    } else if (atts.getValue("period").equals("last hour")) {
                        processingRainfall = RAINFALL_LASTHOUR;
                    }
                }
            }
        }
    }

    /**
     * Process an end element
     *
     * @param uri       String containing the namespace of this element
     * @param localName String containing the name of this element
     * @param qName     String containing the qualified name of this element
     * @exception SAXException
     */
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // The DefaultHandler method does nothing, so this call has no effect on parsing.
        super.endElement(uri, localName, qName);

        if (processingWeather) {
            if (localName.equals("historical_observations")) {
                if (obs == null) {
                    obs = new ArrayList();
                }
                // This is checked before the branch below, so the end tag of
                // historical_observations is not processed as an observation field.
                processingHistoricalObs = false;
            }

            if (processingHistoricalObs) {

                //          end historical ob
                if (localName.equals("historical_observation")) {
                    // Each observation gets the name of the most recent related_location seen up
                    // to this point.
                    if (ob != null) {
                        ob.setUpdateTime(Long.valueOf(System.currentTimeMillis()));
                        if (loc != null) {
                            ob.setRelatedLocationName(loc.getName());
                        }
                        if (obs != null) {
                            obs.add(ob);
                        }
                    }
                }

                //          obs time local added
                else if (localName.equals("obs_time_local")) {

                    try {
                        ob.setObsTimeLocal(buffer.toString());
                    } catch (ParseException e) {
                        LogManager.d(3, TAG, "obs has no local time");
                    }
                }

                //          obs time utc added
                else if (localName.equals("obs_time_utc")) {
                    try {
                        ob.setObsTimeUtc(buffer.toString());
                    } catch (ParseException e) {
                        LogManager.d(3, TAG, "obs has no utc time");
                    }
                }
//					  temperature added
                else if (localName.equals("temp_c")) {
                    // An empty element is skipped silently instead of being logged as a parse
                    // failure.
                    if (buffer.length() > 0) {
                        try {
                            ob.setTempC(Float.parseFloat(buffer.toString()));
                        } catch (NumberFormatException e) {
                            LogManager.d(3, TAG, "No Temp reported");
                        }
                    }
                }
//					  DP added
                else if (localName.equals("dp_c")) {
                    if (buffer.length() > 0) {
                        try {
                            ob.setDpC(Float.parseFloat(buffer.toString()));
                        } catch (NumberFormatException e) {
                            LogManager.d(3, TAG, "No DP reported");
                        }
                    }
                }
//					  RH added
                else if (localName.equals("rh")) {
                    if (buffer.length() > 0) {
                        try {
                            ob.setRh(Integer.parseInt(buffer.toString()));
                        } catch (NumberFormatException e) {
                            LogManager.d(3, TAG, "No RH reported");
                        }
                    }
                }
//					  wind dir compass added
                else if (localName.equals("wind_dir_compass")) {

                    ob.setWindDirCompass(buffer.toString());
                }
//					 wind speed KPH added
                else if (localName.equals("wind_speed_kph")) {
                    if (buffer.length() > 0) {
                        try {
                            ob.setWindSpeedKph(Integer.parseInt(buffer.toString()));
                        } catch (NumberFormatException e) {
                            LogManager.d(3, TAG, "Wind speed KPH not reported");
                        }
                    }
                }
//					  feels like added
                else if (localName.equals("feels_like_c")) {
                    if (buffer.length() > 0) {
                        try {
                            ob.setFeelsLikeC(Float.parseFloat(buffer.toString()));
                        } catch (NumberFormatException e) {
                            LogManager.d(3, TAG, "Feels like temp not reported");
                        }
                    }
                } else if (localName.equals("rainfall_mm")) {
                    // Unlike the other numeric fields, an empty value is not skipped here; it
                    // reaches parseFloat and is logged.
                    if (processingRainfall == RAINFALL_9AM) {
                        try {
                            ob.setRainfallSince9am(Float.parseFloat(buffer.toString()));
                        } catch (NumberFormatException e) {
                            LogManager.d(3, TAG, "Rainfall since 9am not reported");
                        }
                    } else if (processingRainfall == RAINFALL_LASTHOUR) {
                        try {
                            ob.setRainfallLastHour(Float.parseFloat(buffer.toString()));
                        } catch (NumberFormatException e) {
                            LogManager.d(3, TAG, "Rainfall last hour not reported");
                        }
                    }
                }
//					 pressure_qnh_hpa added
                else if (localName.equals("pressure_qnh_hpa")) {
                    if (buffer.length() > 0) {
                        try {
                            ob.setPressureQnhHpa(Float.parseFloat(buffer.toString()));
                        } catch (NumberFormatException e) {
                            LogManager.d(3, TAG, "Pressure not reported");
                        }
                    }
                }
            }

            // Location fields are read even after historical_observations ends, as long as
            // processingWeather is still set.
            if (processingLocation) {
                if (loc != null) {
                    if (localName.equals(WZForecastHandler.LAT)) {
                        try {
                            loc.setLat(Float.parseFloat(buffer.toString()));
                        } catch (NumberFormatException e) {
                            LogManager.d(3, TAG, "Location has no latitude");

                        }
                    } else if (localName.equals(WZForecastHandler.LON)) {
                        try {
                            loc.setLon(Float.parseFloat(buffer.toString()));
                        } catch (NumberFormatException e) {
                            LogManager.d(3, TAG, "Location has no longitude");

                        }
                    } else if (localName.equals("elevation")) {
                        try {
                            loc.setElevation(Integer.parseInt(buffer.toString()));
                        } catch (NumberFormatException e) {
                            LogManager.d(3, TAG, "Location has no elevation");
                        }
                    }
                }
                if (localName.equals(WZForecastHandler.RELATED_LOCATION)) {
                    processingLocation = false;
                }
            }
            if (localName.equals("weather")) {
                processingWeather = false;
            }
        }
    }

    /**
     * This tells us there is one or more characters found in an element in the XML document
     *
     * @param ch     The characters
     * @param start  Position to start reading from
     * @param length How many characters there are
     */
    @Override
    public void characters(char[] ch, int start, int length) {
        buffer.append(ch, start, length);
    }

    /**
     * This returns an ArrayList that holds the historical observations parsed from the XML
     *
     * @return ArrayList of historical observations (using the Conditions model)
     */
    public ArrayList retrieveHistoricalObsList() {
        // Returns null if no weather element was parsed; unlike the forecast handler, it never
        // throws.
        return obs;
    }
}

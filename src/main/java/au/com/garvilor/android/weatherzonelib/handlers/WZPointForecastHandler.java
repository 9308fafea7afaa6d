/*
 * SAX callbacks that turn a point_forecasts XML block into a list of PointForecast objects. Flags
 * track the position in the document: inside a forecasts element, point_forecasts tags are
 * ignored. Inside point_forecasts, each point_forecast start creates a forecast whose time, icon
 * and UV come from attributes, while its other fields come from child element text at the end
 * tags. When point_forecasts closes, the last related location name recorded is copied onto every
 * collected forecast. retrievePointForecastList is called after parsing and sorts the list by time
 * with ByTimeComparator.
 */
package au.com.garvilor.android.weatherzonelib.handlers;

import au.com.garvilor.android.weatherzonelib.model.PointForecast;
import au.com.garvilor.android.weatherzonelib.providers.WebserviceException;
import au.com.garvilor.android.weatherzonelib.util.LogManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class WZPointForecastHandler extends DefaultHandler {

    private static final String TAG = "GarvilorPointForecastHandler";
    /**
     * Text of the current element, cleared at every start tag and read in endElement. Numeric
     * fields parsed from it are left unset when it is empty or not a number.
     */
    private StringBuffer buffer = new StringBuffer();
    private ArrayList pointForecastList;
    private PointForecast pointForecast;
    private Boolean processingPointForecast = false;
    private Boolean processingLocation = false;
    private Boolean processingForecasts = false;
    private String locName;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        buffer.setLength(0);

        if (localName.equals(WebserviceTags.FORECASTS)) {
            processingForecasts = true;
        }

        // A point_forecasts tag nested inside forecasts does not start collection. Outside
        // forecasts, each such tag replaces the list with a new empty one.
        if (localName.equals(WebserviceTags.POINT_FORECASTS)
                && !processingForecasts) {
            processingPointForecast = true;
            pointForecastList = new ArrayList<PointForecast>();
        }

        if (processingPointForecast) {
            if (localName.equals(WebserviceTags.POINT_FORECAST)) {
                pointForecast = new PointForecast();
                try {
                    // A time that cannot be parsed is only logged; the forecast is still created
                    // and is added at its end tag.
                    pointForecast.setTime(attributes
                            .getValue(WebserviceTags.TIME));
                } catch (ParseException pe) {
                    LogManager.e(TAG, "Time not reported correctly", pe);
                }
            } else if (localName.equals(WebserviceTags.ICON)) {
                pointForecast.setIcon(attributes
                        .getValue(WebserviceTags.FILENAME));
            } else if (localName.equals(WebserviceTags.UV)) {
                try {
                    // A missing index attribute passes null to Integer.parseInt, which throws
                    // NumberFormatException, so an absent UV value is logged instead of ending the
                    // parse.
                    pointForecast.setUvIndex(Integer.parseInt(attributes
                            .getValue(WebserviceTags.INDEX)));
                } catch (NumberFormatException e) {
                    LogManager.d(3, TAG, "No UV index reported");
                }
            } else if (localName.equals(WebserviceTags.RELATED_LOCATION)) {
                // if necessary set up the related location
                locName = attributes.getValue(WebserviceTags.NAME);
                // locName is never cleared, so the last related_location name seen by this handler
                // is the one applied when the block closes.
                processingLocation = true;
            }
        }

    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // The forecasts branch is checked first. While its flag is set, no other end tag is
        // handled, so children of forecasts that share names with point forecast fields are
        // skipped.
        if (processingForecasts) {
            if (localName.equals(WebserviceTags.FORECASTS)) {
                processingForecasts = false;
            }
        } else if (processingPointForecast) {
            if (localName.equals(WebserviceTags.POINT_FORECAST)) {
                // Stamps each forecast with the wall-clock time it was parsed, in milliseconds
                // since the epoch.
                pointForecast.setUpdateTime(Long.valueOf(System.currentTimeMillis()));
                pointForecastList.add(pointForecast);
            } else if (localName.equals(WebserviceTags.TEMP_C)) {
                try {
                    pointForecast.setTempC(Integer.parseInt(buffer.toString()));
                } catch (NumberFormatException e) {
                    LogManager.d(3, TAG, "Point forecast has no temp");
                }
            } else if (localName.equals(WebserviceTags.PRECIS)) {
                pointForecast.setPrecis(buffer.toString());
            } else if (localName.equals(WebserviceTags.PROB_PRECIP)) {
                try {
                    pointForecast.setProbPrecip(Integer.parseInt(buffer
                            .toString()));
                } catch (NumberFormatException e) {
                    LogManager.d(3, TAG,
                            "Point forecast has no precip probability");
                }
            } else if (localName.equals(WebserviceTags.RAIN_RATE_MM)) {
                try {
                    pointForecast.setRainRateMm(Float.parseFloat(buffer
                            .toString()));
                } catch (NumberFormatException e) {
                    LogManager.d(3, TAG,
                            "Point forecast has no rain rate");
                }
            } else if (localName.equals(WebserviceTags.DP_C)) {
                try {
                    pointForecast.setDpC(Integer.parseInt(buffer.toString()));
                } catch (NumberFormatException e) {
                    LogManager.d(3, TAG,
                            "Point forecast has no dew point");
                }
            } else if (localName.equals(WebserviceTags.RH)) {
                try {
                    pointForecast.setRh(Integer.parseInt(buffer.toString()));
                } catch (NumberFormatException e) {
                    LogManager.d(3, TAG,
                            "Point forecast has no relative humidity");
                }
            } else if (localName.equals(WebserviceTags.WIND_DIR_DEGREES)) {
                try {
                    pointForecast.setWindDirDegrees(Integer.parseInt(buffer
                            .toString()));
                } catch (NumberFormatException e) {
                    LogManager
                            .d(3, TAG,
                                    "Point forecast has no wind direction (degrees)");
                }
            } else if (localName.equals(WebserviceTags.WIND_DIR_COMPASS)) {
                pointForecast.setWindDirCompass(buffer.toString());
            } else if (localName.equals(WebserviceTags.WIND_SPEED_KPH)) {
                try {
                    pointForecast.setWindSpeed(Integer.parseInt(buffer
                            .toString()));
                } catch (NumberFormatException e) {
                    LogManager.d(3, TAG,
                            "Point forecast has no wind speed");
                }
            } else if (localName.equals(WebserviceTags.POINT_FORECASTS)) {
                // Closing the block stops collection. The name is applied here because it is only
                // final once the whole block has been read, wherever related_location appears in
                // it.
                processingPointForecast = false;
                if (locName != null) {
                    for (PointForecast item : (ArrayList<PointForecast>) pointForecastList) {
                        item.setRelatedLocationName(locName);
                    }
                }
            }

            if (processingLocation && localName.equals(
                    WebserviceTags.RELATED_LOCATION)) {
                processingLocation = false;
            }
        }
    }

    @Override
    public void characters(char ch[], int start, int length) {
        buffer.append(ch, start, length);
    }

    /**
     * Returns a point forecast list sorted by time if successful. Throws exception if unsuccessful.
     */
    public ArrayList retrievePointForecastList() throws WebserviceException {
        // A null list means no point_forecasts block was seen outside forecasts; an empty list
        // means the block held no point_forecast entries.
        if (pointForecastList == null) throw new WebserviceException("Point forecast list is null");
        if (pointForecastList.size() <= 0)
            throw new WebserviceException("Point forecast list is empty");

        // Sorts in place, so the returned list is the handler's own list, now in time order; a
        // repeat call sorts the same list again.
        Collections.sort(pointForecastList, new ByTimeComparator(this));

        return pointForecastList;
    }
}

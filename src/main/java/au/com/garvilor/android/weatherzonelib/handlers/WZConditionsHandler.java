/*
 * Turns a weather XML response into a list of Conditions objects, each tied to a related location,
 * by tracking which element block the SAX parser is inside. startElement clears the text buffer
 * and raises flags for weather, conditions, related_location and trend blocks. characters gathers
 * text, and endElement copies it into the current Conditions or location and lowers the flags. A
 * conditions block is kept only if it has a local or UTC observation time. The retrieve methods
 * then return the results or throw WebserviceException when nothing was found.
 */
package au.com.garvilor.android.weatherzonelib.handlers;

import au.com.garvilor.android.weatherzonelib.model.Conditions;
import au.com.garvilor.android.weatherzonelib.model.GarvilorLocation;
import au.com.garvilor.android.weatherzonelib.providers.WebserviceException;
import au.com.garvilor.android.weatherzonelib.util.LogManager;

import java.text.ParseException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WZConditionsHandler extends DefaultHandler {

  /**
   * Text of the current element. characters may be called several times for one text run, so
   * pieces are appended, and the buffer is cleared at each start tag, so at an end tag it holds
   * only that leaf element's text.
   */
  private StringBuffer buffer = new StringBuffer();
  private Conditions conditions;
  /**
   * Location from the most recent related_location. It is not cleared between conditions blocks,
   * so a block without one reuses the previous block's location.
   */
  private GarvilorLocation loc;
  private ArrayList wzConditionsList;
  private ArrayList locationList;
  private Boolean processingWeather = false;
  private Boolean processingConditions = false;
  /**
   * Which rainfall_mm value is open, taken from its period attribute. It starts at the 9am value
   * and keeps its last value when the period matches neither known text.
   */
  private int processingRainfall = 1;
  private Boolean processingLocation = false;
  private static final int RAINFALL_LASTHOUR = 2;
  private static final int RAINFALL_9AM = 1;
  /**
   * True inside a trend element, where temp_c, dp_c and pressure_qnh_hpa go to the trend setters
   * and wind_speed_kph is skipped.
   */
  private Boolean processingTrend = false;
  /**
   * Index given to conditions blocks in document order. It starts at -1 and rises at each
   * conditions start, so the first block gets 0 and the second 1. It is not reset when a new
   * weather element begins.
   */
  private int priority = -1;

  private static final String TAG = "GarvilorConditionsHandler";

  // XML element names
  public static final String WEATHER = "weather";
  public static final String COUNTRIES = "countries";
  public static final String COUNTRY = "country";
  public static final String CONDITIONS = "conditions";
  public static final String LOCATION = "location";
  public static final String LAT = "lat";
  public static final String LON = "long";

  public WZConditionsHandler() {

  }

  public void endElement(String uri, String localName, String qName) throws SAXException {
    super.endElement(uri, localName, qName);

    if (processingWeather) {
      // The closing conditions tag is handled first and lowers processingConditions, so the field
      // checks below never see that tag.
      if (localName.equals(CONDITIONS)) {
        if (wzConditionsList == null)
          wzConditionsList = new ArrayList();

        if (conditions != null) {
          // Stamped with the device clock at parse time, not with the observation time.
          conditions.setUpdateTime(System.currentTimeMillis());
          if (locationList == null)
            locationList = new ArrayList();
          // The current location is added for every finished block, even when the conditions are
          // dropped below, so the two lists can differ in length.
          if (loc != null)
            locationList.add(loc);
          if (loc != null)
            conditions.setRelatedLocationName(loc.getName());
          conditions.setRelatedPriority(priority);
          // A block with neither time is discarded, for example one whose obs_time_local failed to
          // parse and which has no obs_time_utc.
          if (conditions.getObsTimeLocal() != null || conditions.getObsTimeUtc() != null) {

            wzConditionsList.add(conditions); // add the conditions
          }
        }
        processingConditions = false;
      }

      if (processingConditions) {
        if (localName.equals("obs_time_local")) {
          try {
            // The setter parses the time text; its ParseException is logged and the block goes on.
            conditions.setObsTimeLocal(buffer.toString());
          } catch (ParseException e) {
            LogManager.d(3, TAG, "Conditions has no local time");
          }
        } else if (localName.equals("obs_time_utc")) {
          try {
            conditions.setObsTimeUtc(buffer.toString());
          } catch (ParseException e) {
            LogManager.d(3, TAG, "Conditions has no utc time");
          }
        } else if (localName.equals("temp_c")) {
          // Empty text is skipped, and non-numeric text is logged and leaves the field as it was.
          if (buffer.length() > 0) {
            if (processingTrend) {
              try {
                conditions.setTrendTempC(Float.parseFloat(buffer.toString()));
              } catch (NumberFormatException e) {
                LogManager.d(3, TAG, "No Temp Trend reported");
              }
            } else {
              try {
                conditions.setTempC(Float.parseFloat(buffer.toString()));
              } catch (NumberFormatException e) {
                LogManager.d(3, TAG, "No Temp reported");
              }
            }
          }
        } else if (localName.equals("dp_c")) {

          if (buffer.length() > 0) {
            if (processingTrend) {
              try {
                conditions.setTrendDpC(Float.parseFloat(buffer.toString()));
              } catch (NumberFormatException e) {
                LogManager.d(3, TAG, "No DP Trend reported");
              }
            } else {
              try {
                conditions.setDpC(Float.parseFloat(buffer.toString()));
              } catch (NumberFormatException e) {
                LogManager.d(3, TAG, "No DP reported");
              }
            }
          }
        } else if (localName.equals("rh")) {
          if (buffer.length() > 0) {
            try {
              conditions.setRh(Integer.parseInt(buffer.toString()));
            } catch (NumberFormatException e) {
              LogManager.d(3, TAG, "No RH reported");
            }
          }
        } else if (localName.equals("wind_dir_compass")) {
          conditions.setWindDirCompass(buffer.toString());
        } else if (localName.equals("wind_speed_kph")) {
          if ((buffer.length() > 0) && !processingTrend) {
            try {
              conditions.setWindSpeedKph(Integer.parseInt(buffer.toString()));
            } catch (NumberFormatException e) {
              LogManager.d(3, TAG, "Wind speed KPH not reported");
            }
          }
        } else if (localName.equals("feels_like_c")) {

          if (buffer.length() > 0) {
            try {
              conditions.setFeelsLikeC(Float.parseFloat(buffer.toString()));
            } catch (NumberFormatException e) {
              LogManager.d(3, TAG, "Feels like temp not reported");
            }
          }

        } else if (localName.equals("rainfall_mm")) {
          // Here empty text is not checked first. Float.parseFloat throws NumberFormatException on
          // it, which is caught and logged.
          if (this.processingRainfall == RAINFALL_9AM) {
            try {
              conditions.setRainfallSince9am(Float.parseFloat(buffer.toString()));
            } catch (NumberFormatException e) {
              LogManager.d(3, TAG, "Rainfall since 9am not reported");
            }
          } else if (processingRainfall == 2) {
            try {
              conditions.setRainfallLastHour(Float.parseFloat(buffer.toString()));
            } catch (NumberFormatException e) {
              LogManager.d(3, TAG, "Rainfall last hour not reported");
            }
          }
        } else if (localName.equals("pressure_qnh_hpa")) {
          if (buffer.length() > 0) {
            if (processingTrend) {
              try {
                conditions.setTrendPressureQnhHpa(Float.parseFloat(buffer.toString()));
              } catch (NumberFormatException e) {
                LogManager.d(3, TAG, "Pressure trend not reported");
              }
            } else {
              try {
                conditions.setPressureQnhHpa(Float.parseFloat(buffer.toString()));
              } catch (NumberFormatException e) {
                LogManager.d(3, TAG, "Pressure not reported");
              }
            }
          }
        } else if (localName.equals("trend")) {
          // Leaving trend sends later temp_c, dp_c and pressure values back to the main setters.
          this.processingTrend = false;
        }
      }

      // Location fields are set only between related_location's start and end tags, and only once
      // a location object exists.
      if (processingLocation) {

        if (loc != null) {
          if (localName.equals("lat")) {
            try {
              loc.setLat(Float.parseFloat(buffer.toString()));
            } catch (NumberFormatException e) {
              LogManager.d(3, TAG, "Location has no latitude");
            }
          } else if (localName.equals("long")) {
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
          } else if (localName.equals("distance")) {
            try {
              loc.setDistance(Float.parseFloat(buffer.toString()));
            } catch (NumberFormatException e) {
              LogManager.d(3, TAG, "Location has no distance");
            }
          } else if (localName.equals("bearing")) {
            try {
              loc.setBearing(Float.parseFloat(buffer.toString()));
            } catch (NumberFormatException e) {
              LogManager.d(3, TAG, "Location has no bearing");
            }
          } else if (localName.equals("relative_position")) {
            loc.setRelativePosition(buffer.toString());
          }
        }
        // Lowered at the end of related_location so that lat or long tags outside it are not
        // applied to loc.
        if (localName.equals("related_location")) {
          this.processingLocation = false;
        }
      }

      // Checked last, so the closing weather tag still passes the weather check above.
      if (localName.equals(WEATHER)) {
        this.processingWeather = false;
      }
    }

  }

  public void startElement(String uri, String localName, String qName, Attributes atts) {

    // Cleared at every start tag so that text before a nested child does not mix into the child's
    // text.
    buffer.setLength(0);

    // A new weather element replaces both result lists, discarding results from any earlier
    // weather element.
    if (localName.equals(WEATHER)) {
      this.processingWeather = true;
      wzConditionsList = new ArrayList();
      locationList = new ArrayList();
    }

    if (processingWeather) {

      if (localName.equals(CONDITIONS)) {
        this.processingConditions = true;
        conditions = new Conditions();
        priority++;

      }

      if (processingConditions) {

        // Attributes are copied straight onto a fresh location, and absent ones come through as
        // null.
        if (localName.equals("related_location")) {
          loc = new GarvilorLocation();
          loc.setType(atts.getValue("type"));
          loc.setCode(atts.getValue("code"));
          loc.setName(atts.getValue("name"));
          loc.setState(atts.getValue("state"));
          processingLocation = true;

        } else if (localName.equals("rainfall_mm")) {
          // The period text must match exactly, case included: "since 9am" selects the 9am setter
          // and "last hour" the last-hour setter.
          if (atts.getValue("period").equals("since 9am")) {
            this.processingRainfall = RAINFALL_9AM;
          } else if (atts.getValue("period").equals("last hour")) {
            this.processingRainfall = RAINFALL_LASTHOUR;
          }
        } else if (localName.equals("trend")) {
          this.processingTrend = true;
        }

      }

    }

  }

  public void characters(char ch[], int start, int length) {
    buffer.append(ch, start, length);
  }

  /**
   * Returns the kept conditions in document order, or throws WebserviceException when none were
   * kept, so callers never get null or an empty list.
   */
  public ArrayList retrieveConditionsList() throws WebserviceException {
    ArrayList conditionsList = null;
    if (wzConditionsList != null && wzConditionsList.size() > 0) {
      conditionsList = wzConditionsList;
    }

    if (conditionsList == null) {
      throw new WebserviceException("No conditions returned in list");
    }
    return conditionsList;
  }

  /**
   * Returns the first kept block, which has the lowest relatedPriority, or throws when none was
   * kept.
   */
  public Conditions retrieveConditions() throws WebserviceException {
    Conditions conditions = null;
    if (wzConditionsList != null && wzConditionsList.size() > 0) {
      conditions = (Conditions) wzConditionsList.get(0);
    }

    if (conditions == null) {
      throw new WebserviceException("No conditions returned");
    }
    return conditions;
  }

  /**
   * Returns the first location recorded. Locations are recorded even for dropped blocks, so it
   * need not belong to the conditions returned by retrieveConditions.
   */
  public GarvilorLocation retrieveConditionsLocation() throws WebserviceException {
    GarvilorLocation location = null;
    if (locationList != null && locationList.size() > 0) {
      location = (GarvilorLocation) locationList.get(0);
    }

    if (location == null) {
      throw new WebserviceException("No conditions location returned");
    }
    return location;
  }
}

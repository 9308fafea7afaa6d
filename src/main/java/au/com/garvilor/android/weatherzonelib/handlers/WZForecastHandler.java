package au.com.garvilor.android.weatherzonelib.handlers;

import au.com.garvilor.android.weatherzonelib.model.DistrictForecast;
import au.com.garvilor.android.weatherzonelib.model.Forecast;
import au.com.garvilor.android.weatherzonelib.model.PointForecast;
import au.com.garvilor.android.weatherzonelib.model.GarvilorLocation;
import au.com.garvilor.android.weatherzonelib.providers.WebserviceException;
import au.com.garvilor.android.weatherzonelib.util.LogManager;
import au.com.garvilor.android.weatherzonelib.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for forecast XML
 */
public class WZForecastHandler extends DefaultHandler{
	/**
	 * Log tag passed to LogManager for every parse message from this handler.
	 */
	private static final String TAG = "ForecastHandler";
	// buffer for storing element values
    private StringBuffer buffer = new StringBuffer();
    /**
     * Forecast currently being filled; replaced at each forecast start tag and added to the list
     * at its end tag.
     */
    private Forecast forecast;
    private PointForecast pointForecast;
    private GarvilorLocation loc;
    /**
     * Created fresh at each forecasts start tag, so a second forecasts block discards forecasts
     * collected from the first.
     */
    private ArrayList wzForecastList;
    /**
     * Set between the forecasts start and end tags; it gates every forecast branch in startElement
     * and endElement.
     */
    private Boolean processingForecast = false;
    private Boolean processingLocation = false;
    /**
     * Checked before processingForecast in endElement, so while it is set, end tags such as precis
     * or uv are not applied to the forecast.
     */
    private Boolean processingPointForecast = false;
    /**
     * Raw time attribute of the current point_forecast; only "09:00" and "15:00" are ever attached
     * to the forecast.
     */
    private String pointForecastTime;

    private DistrictForecast districtForecast;
    /**
     * Created fresh at each district_forecasts start tag, the same way as wzForecastList.
     */
    private ArrayList districtForecastList;
    private GarvilorLocation districtLocation;
    /**
     * Only consulted in startElement when processingForecast is false, so district tags nested
     * inside a forecasts block are read as forecast tags.
     */
    private Boolean processingDistrictForecast = false;
    private Boolean processingDistrictLocation = false;
    
    //XML nodes
    public static final String FORECASTS = "forecasts";
    public static final String FORECAST = "forecast";
    public static final String RELATED_LOCATION = "related_location";
    public static final String LOCATION = "location";
    public static final String LAT = "lat";
    /**
     * The longitude element is named "long", not "lon".
     */
    public static final String LON = "long";
    
    public static final String DISTRICT_FORECASTS = "district_forecasts";
    public static final String DISTRICT_PERIOD = "period";
    public static final String COUNTRIES = "countries";
    public static final String COUNTRY = "country";
    public static final String WEATHER = "weather";
    public static final String NAME = "name";
    public static final String DISTRICT_FORECAST = "district_forecast";
    public static final String DISTRICT_PRECIS = "precis";
    public static final String DISTRICT_PERIOD_NAME = "period_name";
    public static final String DISTRICT_NAME = "district_name";
    
    /**
     * This is called when the parser encounters the start of an element tag;
     * we'll add the item initially with any attributes from the element.
     * @param namespaceURI The namespace of the element
     * @param localName The name of the element
     * @param qName The qualified name of the element
     * @param atts The attributes of the element
     */
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
        // re-initialise the buffer
        buffer.setLength(0);
        // check if processing forecast
        if(localName.equals(FORECASTS)) {
            // Set here, before the branch below runs, so the forecasts tag itself is also checked
            // against the forecast element names.
            processingForecast = true;
            wzForecastList = new ArrayList();
        }
        else if (localName.equals(DISTRICT_FORECASTS)) {
        	processingDistrictForecast = true;
        	districtForecastList = new ArrayList();
        }
        // point/region forecast
        if(processingForecast) {
            // Each forecast start tag replaces the previous forecast; child tags that come before
            // any forecast tag dereference a null forecast.
            if(localName.equals(FORECAST)) {
                forecast = new Forecast();
                
                try {
                    // A missing day attribute passes null to parseInt, which throws
                    // NumberFormatException, so the day is left unset and the forecast is still
                    // kept.
                    forecast.setDay(Integer.parseInt(atts.getValue("day")));
                } catch (NumberFormatException e) {
                    LogManager.d(3, TAG, "No day number reported");
                }
            }
            else if(localName.equals("icon")){
                // icon is handled on its start tag because its data is in attributes; any text
                // content inside it is ignored.
                forecast.setIcon(atts.getValue("filename"));
            }
            else if(localName.equals("uv")){
                try {
                    // A missing or non-numeric index is only logged, and the from and to times are
                    // still tried.
                    forecast.setUvIndex(Integer.parseInt(atts.getValue("index")));
                } catch (NumberFormatException e) {
                    LogManager.d(3, TAG, "No UV index reported");
                }
                
                try {
                    // ParseException comes from the setter, which parses the raw attribute string;
                    // a bad value is logged and skipped.
                    forecast.setUvFrom(atts.getValue("from"));
                } catch (ParseException e) {
                    LogManager.d(3, TAG, "No UV alert from time reported");
                }
                
                try {
                    forecast.setUvTo(atts.getValue("to"));
                } catch (ParseException e) {
                    LogManager.d(3, TAG, "No UV alert to time reported");
                }
                
            }
            else if(localName.equals("sunrise")){
                
                try {
                    forecast.setSunriseTime(atts.getValue("time"));
                } catch (ParseException e) {
                    LogManager.d(3, TAG, "No sunrise time reported");
                }
            }
            else if(localName.equals("sunset")){
                try {
                    forecast.setSunsetTime(atts.getValue("time"));
                } catch (ParseException e) {
                    LogManager.d(3, TAG, "No sunset time reported");
                }
            }
            else if(localName.equals(RELATED_LOCATION)) {
                // Only the last related_location in the forecasts block is kept, and only its name
                // is copied onto the forecasts when the block ends.
                loc = new GarvilorLocation();
                loc.setType(atts.getValue("type"));
                loc.setCode(atts.getValue("code"));
                loc.setName(atts.getValue("name"));
                loc.setState(atts.getValue("state"));
                // Stays set until the related_location end tag, so lat, long and the other fields
                // are read only inside that element.
                processingLocation = true;
            }
            else if(localName.equals("point_forecast")) {
                // set flag to indicate we are processing a point forecast
                processingPointForecast = true;
                // set up the point forecast
                pointForecast = new PointForecast();
                // extract the time of the point forecast
                pointForecastTime = atts.getValue("time");
            }
        } else if (processingDistrictForecast){
        	// Same pattern as the forecast branch: a new object per district_forecast, with the
        	// period taken from an attribute.
        	if(localName.equals(DISTRICT_FORECAST)) {
                districtForecast = new DistrictForecast();
                try {
                    // Period is used later in processDistrictForecastDates as the expected day
                    // index; if it is missing, the setter is never called.
                    districtForecast.setPeriod(Integer.parseInt(atts.getValue("period")));
                } catch (NumberFormatException e) {
                    LogManager.d(3, TAG, "No period number reported");
                }
            }
            else if(localName.equals("icon")){
                districtForecast.setIcon(atts.getValue("filename"));
            }
//          district location
            else if(localName.equals(RELATED_LOCATION)) {
                // Keeps only the last district related_location, and only its name is copied onto
                // the district forecasts.
                districtLocation = new GarvilorLocation();
                districtLocation.setType(atts.getValue("type"));
                districtLocation.setCode(atts.getValue("code"));
                districtLocation.setName(atts.getValue("name"));
                districtLocation.setState(atts.getValue("state"));
                processingDistrictLocation = true;
            }
        }
    }
    
    /**
     * This method is called to store the element values onto the current forecast, location or list.
     * @param namespaceURI The namespace of the element
     * @param localName The name of the element
     * @param qName The qualified name of the element
     */
    @Override
    public void endElement(String namespaceURI, String localName, String qName) {
        
    	// Point-forecast elements are checked first so their wind fields are stored on the point
    	// forecast and not on the forecast itself.
    	if(processingPointForecast){
 // ends point forecast
            if(localName.equals("point_forecast")) {
                // Cleared before the time check, so an unknown time still ends point-forecast mode
                // and its data is dropped.
                processingPointForecast = false;
                // check we have both a forecast and point forecast
                if (pointForecast != null && forecast != null) {
                    // check point forecast time, set on appropriate forecast
                    if ("09:00".equals(pointForecastTime)) {
                        forecast.setForecast9am(pointForecast);
                    } else if ("15:00".equals(pointForecastTime)) {
                        forecast.setForecast3pm(pointForecast);
                    }
                }
            }
            
// wind data
            else if(localName.equals("wind_dir_degrees")){
                if(pointForecast != null){
                    try {
                        // buffer holds only text seen since the last start tag, so this is the
                        // text of wind_dir_degrees alone unless child elements are nested inside
                        // it.
                        pointForecast.setWindDirDegrees(Integer.parseInt(buffer.toString()));
                    } catch (NumberFormatException e) {
                        LogManager.d(3, TAG, "No wind dir degrees");
                    }
                }
            }
            else if(localName.equals("wind_dir_compass")){
                if(pointForecast != null){
                    pointForecast.setWindDirCompass(buffer.toString());
                }
            }
            else if(localName.equals("wind_speed_kph")){
                if(pointForecast != null){
                    try {
                        pointForecast.setWindSpeed(Integer.parseInt(buffer.toString()));
                    } catch (NumberFormatException e) {
                        LogManager.d(3, TAG, "No wind speed");
                    }
                }
                
            }
        }
        else if(processingForecast){
            
//          end forecast
            if(localName.equals(FORECAST)) {
                // Stamps the time of parsing, not a time from the feed.
                forecast.setUpdateTime(Long.valueOf(System.currentTimeMillis()));
                // Added by reference; later setters such as setRelatedLocationName still change
                // the listed object.
                wzForecastList.add(forecast);
            }
//          day name added
            else if(localName.equals("day_name")){
                forecast.setDayName(buffer.toString());
            }
//          raw date added
            else if(localName.equals("date")){
                try {
                    // The setter parses the date text; if it fails, the date stays unset and
                    // byDateFor then treats that forecast as equal to every other.
                    forecast.setDate(buffer.toString());
                } catch (ParseException e) {
                    LogManager.d(3, TAG, "Forecast has no date");
                }
            }
//          min temp added
            else if(localName.equals("temp_min_c")){
                try {
                    forecast.setTempMinC(Integer.parseInt(buffer.toString()));
                } catch (NumberFormatException e) {
                    LogManager.d(3, TAG, "Forecast has no min temp");
                }
            }
//          max temp added
            else if(localName.equals("temp_max_c")){
                
                try {
                    forecast.setTempMaxC(Integer.parseInt(buffer.toString()));
                } catch (NumberFormatException e) {
                    LogManager.d(3, TAG, "Forecast has no max temp");
                }
            }
//          precis added
            else if(localName.equals("precis")){
                
                forecast.setPrecis(buffer.toString());
            }
//          prob precip added
            else if(localName.equals("prob_precip")){
                try {
                    forecast.setProbPrecip(Integer.parseInt(buffer.toString()));
                } catch (NumberFormatException e) {
                    LogManager.d(3, TAG, "Forecast has no precip probability");
                }
            }
//          rain range text
            else if(localName.equals("rain_range_text")){
                
                forecast.setRainRangeText(buffer.toString());
            }
//          frost risk text
            else if(localName.equals("frost_risk_text")){
                
                forecast.setFrostRiskText(buffer.toString());
            }
//          uv description
            else if(localName.equals("uv")){
                forecast.setUvDescription(buffer.toString());
            }
//          pollen
            else if(localName.equals("pollen")){
                forecast.setPollenString(buffer.toString());
            }
//          end point/region forecasts
            else if(localName.equals(FORECASTS)) {
                // The location name is copied onto the forecasts only here, so a related_location
                // appearing after this end tag is never applied.
                processingForecast = false;
                if(loc != null){
                    Iterator<Forecast> it = wzForecastList.iterator();
                    while (it.hasNext()) {
                        Forecast nextForecast = it.next();
                        nextForecast.setRelatedLocationName(loc.getName());
                    }
                }
            }
            
            // Runs after the chain above and not as part of it, so location fields are read on
            // every end tag while inside related_location.
            if(processingLocation){
                if(loc != null){
                    if(localName.equals(LAT)){
                        try {
                            loc.setLat(Float.parseFloat(buffer.toString()));
                        } catch (NumberFormatException e) {
                            LogManager.d(3, TAG, "Location has no latitude");
                            
                        }
                    }
                    else if(localName.equals(LON)){
                        try {
                            loc.setLon(Float.parseFloat(buffer.toString()));
                        } catch (NumberFormatException e) {
                            LogManager.d(3, TAG, "Location has no longitude");
                            
                        }
                    }
                    else if(localName.equals("elevation")){
                        try {
                            loc.setElevation(Integer.parseInt(buffer.toString()));
                        } catch (NumberFormatException e) {
                            LogManager.d(3, TAG, "Location has no elevation");
                        }
                    }
                    else if(localName.equals("distance")){
                        try {
                            loc.setDistance(Float.parseFloat(buffer.toString()));
                        } catch (NumberFormatException e) {
                            LogManager.d(3, TAG, "Location has no distance");
                            
                        }
                    }
                    else if(localName.equals("bearing")){
                        try {
                            loc.setBearing(Float.parseFloat(buffer.toString()));
                        } catch (NumberFormatException e) {
                            LogManager.d(3, TAG, "Location has no bearing");
                            
                        }
                    }
                    else if(localName.equals("relative_position")){
                        loc.setRelativePosition(buffer.toString());
                    }
                    	
                }
                // Cleared after the fields are handled; the related_location end tag itself
                // carries no field value.
                if(localName.equals(RELATED_LOCATION)){
                    processingLocation = false;
                }
            }
        } else if (processingDistrictForecast){
        	if(localName.equals(DISTRICT_FORECAST)) {
        		// District forecasts get no date here; processDistrictForecastDates sets it later
        		// from the period name.
        		districtForecast.setUpdateTime(Long.valueOf(System.currentTimeMillis()));
        		districtForecastList.add(districtForecast);
            }
        	else if(localName.equals(DISTRICT_PERIOD_NAME)){
        		districtForecast.setPeriodName(buffer.toString());
        	}
        	else if(localName.equals(DISTRICT_PRECIS)){
        		districtForecast.setPrecis(buffer.toString());
        	}
            else if(localName.equals(DISTRICT_FORECASTS)) {
                // The district location name is applied to every district forecast collected in
                // this block.
                processingDistrictForecast = false;
                if(districtLocation != null){
                    Iterator<DistrictForecast> it = districtForecastList.iterator();
                    while (it.hasNext()) {
                    	DistrictForecast nextForecast = it.next();
                        nextForecast.setRelatedLocationName(districtLocation.getName());
                    }
                }
            }

            // processingDistrictLocation is never read when storing fields, so district location
            // fields such as lat are not parsed.
            if(processingDistrictLocation && localName.equals(RELATED_LOCATION)){
                processingDistrictLocation = false;
            }
		}
    }

    /**
     * This tells us there is one or more characters found in an element in the XML document
     * @param ch The characters
     * @param start Position to start reading from
     * @param length How many characters there are
     */
    @Override
    public void characters(char[] ch, int start, int length) {
        
		// SAX may deliver an element's text in several calls, so the pieces are appended;
		// startElement clears the buffer.
		buffer.append(ch, start, length);
 
    }
    
    /**
     * Sort and return the list of forecasts that were parsed from the XML
     * @return ArrayList The sorted ArrayList of forecasts
     * @exception WebserviceException if the list is null or empty
     */
    public ArrayList retrieveForecastList() throws WebserviceException {
    	// Null means no forecasts start tag was ever seen; an empty list means the block held no
    	// forecast elements.
    	if (wzForecastList == null) {
    		throw new WebserviceException("Forecast list is null");
    	} else {
    		if (wzForecastList.size() <= 0) {
    			throw new WebserviceException("Forecast list is empty");
    		} else {
    			// Sorts the stored list in place, so the list returned is the same list the
    			// handler keeps.
    			Collections.sort(wzForecastList, new byDateFor());
    			return wzForecastList;
    		}
        }
    }
    
    /**
     * Sort and return the list of district forecasts that were parsed from the XML
     * @param loc The location that the forecast relates to
     * @return ArrayList The sorted ArrayList of district forecasts
     * @exception WebserviceException if the list is null or empty
     */
    public ArrayList retrieveDistrictForecastList(GarvilorLocation loc) throws WebserviceException {
    	if (districtForecastList == null) {
    		throw new WebserviceException("District forecast list is null");
    	} else {
    		if (districtForecastList.size() <= 0) {
    			throw new WebserviceException("District forecast list is empty");
    		} else {
    			// Dates must be filled in before sorting, because byDateForDistrict compares by
    			// date.
    			districtForecastList = processDistrictForecastDates(districtForecastList, loc);
    			Collections.sort(districtForecastList, new byDateForDistrict());
    			return districtForecastList;
    		}
        }
    }
    
    /**
     * Process the list of district forecasts and generate the forecast date (district forecasts don't have the forecast date
     * directly in the XML, so it is determined from the local current date of the location and the periodName of the districtForecast)
     * @param districtForecastList The list of district forecasts that were parsed from the XML
     * @param loc The location that the forecast relates to
     * @return ArrayList The processed ArrayList of district forecasts
     */
    private ArrayList processDistrictForecastDates(ArrayList districtForecastList, GarvilorLocation loc){
    	
    	if (districtForecastList != null) {
    		// Not used in the loop below.
    		final String format = "yyyy-MM-dd HH:mm:ss";
    		SimpleDateFormat sdf = new SimpleDateFormat(format);
    		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    		
    		// A ListIterator is used so the current index is known for set(i, tmp); set only puts
    		// the same object back, so the list's size does not change during the loop.
    		ListIterator<DistrictForecast> iter = districtForecastList.listIterator();
    		while (iter.hasNext()) {
 
    		    // index of the element, used to replace it in the list
    		    int i = iter.nextIndex();
    		    
    		    // get the next element
    		    DistrictForecast tmp = iter.next();
    		    
    		    // if the next element is valid
    		    if (tmp != null && loc != null) {
        		    
        		    // set up a calendar to find the local date of the location
        		    Calendar cd = loc.getLocalCurrentDate();
        		    // The calendar is switched to UTC after the local date is taken, so the later
        		    // day-of-week arithmetic does not move with DST changes.
        		    cd.setTimeZone(TimeZone.getTimeZone("UTC"));
        		    
        		    // get the current day of week
        		    int currentDay = cd.get(Calendar.DAY_OF_WEEK);
        		    
        		    // set the first day of week to the local current day of week
        		    cd.setFirstDayOfWeek(currentDay);
        		    
        		    // get the district forecast period name
        		    String periodName = tmp.getPeriodName();
        		    // Forecasts without a period name keep a null date.
        		    if (periodName != null) {
        		    	// get the district forecast period name as an int
            			int periodNameInt = Utils.getDayValue(periodName);
            			// get the district forecast period as an int
            			int forecastPeriod = tmp.getPeriod();
            			// work out an offset
            			int forecastOffset = currentDay - periodNameInt;
            			// Non-positive offsets mean the named day is today or later this week, so
            			// adding -offset moves forward. A positive offset would be a past day, so
            			// 7 is subtracted to move forward to next week. For example, today Friday
            			// (6) and "Monday" (2) give 4, which becomes -3, so the calendar moves 3
            			// days ahead.
            			if(forecastOffset > 0){
            				forecastOffset = forecastOffset - 7;
            			}
            			
            			// add the offset
            			cd.add(Calendar.DAY_OF_WEEK, -forecastOffset);
        	    		
            			// force the calendar to recompute its fields
            			cd.getTime();
            			
        	            // Counts days from today starting at 1 (today is 1, tomorrow is 2).
        	            // Example: first day Friday (6), result Monday (2) gives ((2+7-6)%7)+1 =
        	            // 4.
        	            int adjustedDayOfWeek = ((cd.get(Calendar.DAY_OF_WEEK) + 7 - cd.getFirstDayOfWeek()) % 7) + 1;
        	            // The date is set only if it is within one day of the period number, so a
        	            // period name that disagrees with the period leaves the date null.
        	            if (adjustedDayOfWeek >= forecastPeriod - 1 && adjustedDayOfWeek <= forecastPeriod + 1){
        	            	// The calendar is a new one for each element, since
        	            	// getLocalCurrentDate is called again on every pass.
        	            	tmp.setDate(cd);
        	            	districtForecastList.set(i, tmp);
        	            }
        			}
    		    }
    		}
    		return districtForecastList;
    	} else {
    		return districtForecastList;
    	}
    }
    
    /**
     * This returns the related location of the forecasts
     * @return GarvilorLocation The related location
     * @exception WebserviceException if the location is null or has no type or code
     */
    public GarvilorLocation retrieveForecastLocation() throws WebserviceException{
    	// The location must have both a type and a code; an empty string counts as missing.
    	if (loc == null) {
    		throw new WebserviceException("Related location is null");
    	} else {
    		if (loc.getType() == null || loc.getCode() == null) {
    			throw new WebserviceException("Related location type or code is null");
    		} else {
    			if (loc.getType().length() <= 0 || loc.getCode().length() <= 0) {
    				throw new WebserviceException("Related location type or code is empty");
    			} else {
    				return loc;
    			}
    		}
    	}
    }
    
    /**
     * This returns the related location of the district forecasts
     * @return GarvilorLocation The related district location
     * @exception WebserviceException if the location is null or has no type or code
     */
    public GarvilorLocation retrieveDistrictForecastLocation() throws WebserviceException{
    	// Uses the same checks as retrieveForecastLocation, applied to the district block's
    	// location.
    	if (districtLocation == null) {
    		throw new WebserviceException("Related location is null");
    	} else {
    		if (districtLocation.getType() == null || districtLocation.getCode() == null) {
    			throw new WebserviceException("Related location type or code is null");
    		} else {
    			if (districtLocation.getType().length() <= 0 || districtLocation.getCode().length() <= 0) {
    				throw new WebserviceException("Related location type or code is empty");
    			} else {
    				return districtLocation;
    			}
    		}
    	}
    }
}

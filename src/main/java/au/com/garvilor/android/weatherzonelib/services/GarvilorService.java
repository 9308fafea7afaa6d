/*
 * Background worker that fetches weather data or historical observations for a location from a web
 * service, parses the XML into model objects and writes them to the cache, one intent at a time on
 * the IntentService worker thread. onHandleIntent reads an action code and dispatches to
 * doGetWeatherData or doGetHistoricalObs. Each of those first asks checkIfCanUpdate whether the
 * newest cached update is at least three minutes old, then fetches through HttpFetcher using the
 * shared mClient, which is created in onCreate and shut down in onDestroy. Results go out three
 * ways: a Message to the caller's Messenger, content-change notifications on the cache URIs, and a
 * completion broadcast that is sent even when the fetch was throttled.
 */
package au.com.garvilor.android.weatherzonelib.services;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import au.com.garvilor.android.weatherzonelib.handlers.WZAdProviderHandler;
import au.com.garvilor.android.weatherzonelib.handlers.WZConditionsHandler;
import au.com.garvilor.android.weatherzonelib.handlers.WZForecastHandler;
import au.com.garvilor.android.weatherzonelib.handlers.WZHistoricalObsHandler;
import au.com.garvilor.android.weatherzonelib.handlers.WZPointForecastHandler;
import au.com.garvilor.android.weatherzonelib.handlers.WZRadarHandler;
import au.com.garvilor.android.weatherzonelib.handlers.WZWarningHandler;
import au.com.garvilor.android.weatherzonelib.model.Conditions;
import au.com.garvilor.android.weatherzonelib.model.Radar;
import au.com.garvilor.android.weatherzonelib.model.GarvilorLocation;
import au.com.garvilor.android.weatherzonelib.providers.CacheProvider;
import au.com.garvilor.android.weatherzonelib.providers.PreferencesProvider;
import au.com.garvilor.android.weatherzonelib.providers.WebserviceException;
import au.com.garvilor.android.weatherzonelib.util.LogManager;
import au.com.garvilor.android.weatherzonelib.util.Utils;
import au.com.garvilor.android.weatherzonelib.util.GarvilorKeys;
import au.com.garvilor.android.weatherzonelib.webservice.WebserviceURLGenerator;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class GarvilorService extends IntentService {
    /**
     * Extras key under which callers pass a Messenger. The service replies to it with a Message
     * whose arg1 is one of the MESSAGE_ codes below and whose arg2 is 1 on success or 0 on
     * failure.
     */
    public static final String EXTRA_MESSENGER = "au.com.garvilor.android.extras.EXTRA_MESSENGER";

    /**
     * Values placed in Message.arg1; this class only sends MESSAGE_GOT_DATA and
     * MESSAGE_GOT_HISTORICAL_OBS.
     */
    public static final int MESSAGE_GOT_DATA = 1;
    public static final int MESSAGE_FETCH_LOCATION = 2;
    public static final int MESSAGE_GOT_LOCATION = 3;
    public static final int MESSAGE_GOT_HISTORICAL_OBS = 4;

    /**
     * Action codes read from the intent extras and also passed to checkIfCanUpdate. Only
     * ACTION_GET_WEATHER_DATA and ACTION_GET_HISTORICAL_OBS are handled; the rest fall through
     * onHandleIntent with no effect.
     */
    public static final int ACTION_GET_RECENT_LOCATION_LIST = 1;
    public static final int ACTION_PERFORM_LOCATION_SEARCH = 2;
    public static final int ACTION_GET_WEATHER_DATA = 3;
    public static final int ACTION_GET_LOCATION = 4;
    public static final int ACTION_GET_HISTORICAL_OBS = 5;
	
	private static final String TAG = "GarvilorService";
    private String mForecast = null;

    /**
     * Shared HTTP client, package-visible so HttpFetcher can execute requests on it. It exists
     * only between onCreate and onDestroy.
     */
    HttpClient mClient = null;

    /**
     * A constructor is required, and must call the super IntentService(String)
     * constructor with a name for the worker thread.
     */
    public GarvilorService() {
        super("GarvilorService");
    }

    @Override
	public void onCreate () {
    	super.onCreate();
		
		BasicHttpParams httpParams = new BasicHttpParams();
		// Both the connect timeout and the socket read timeout are 10 seconds, so a stalled server
		// surfaces as an IOException, which the fetch methods log as an error.
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);
		
        mClient = new DefaultHttpClient(httpParams);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        // Releases the client's pooled connections; no request may be issued through mClient after
        // this.
        mClient.getConnectionManager().shutdown();
	}


    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    	Bundle extras = intent.getExtras();
    	// An intent with no extras is ignored entirely: there is no reply message and no
    	// broadcast.
    	if(extras != null) {
	    	//get the action from the intent.
	    	int action = extras.getInt("au.com.garvilor.android.weatherzonelib.KEY_ACTION");
	    	// May be null; the handlers then skip the reply but still update the cache and send
	    	// the broadcast.
	    	Messenger messenger = (Messenger) extras.get(EXTRA_MESSENGER);
	    	
	    	switch(action)
	    	{
	    		case ACTION_GET_WEATHER_DATA:
                    doGetWeatherData(messenger, extras);
                    break;
	    		case ACTION_GET_HISTORICAL_OBS:
                    doGetHistoricalObs(messenger, extras);
                    break;
	    		default:
                    break;
	    	
	    	}
    	}
    	
    }
    
    
    /**
     * Fetches historical observations for the KEY_LOCATION parcelable in the bundle, unless
     * throttled. When the bundle or the location is null nothing happens at all, not even the
     * completion broadcast.
     */
    public void doGetHistoricalObs(Messenger messenger, Bundle bundle)
	{
    	
    	
    	Exception ex = null;
    	// Webservice exceptions stay warnings; network, parser-setup and XML errors switch this to
    	// 0 so that they are logged as errors.
    	int suppress = 1; //1 == log as warning, 0 == log as error
    	GarvilorLocation location = null;
    	if(bundle != null)
    	{
	    	location = (GarvilorLocation) bundle.getParcelable("au.com.garvilor.android.weatherzonelib.KEY_LOCATION");
    	}
    	
    	if(location != null)
		{
    		// A throttled request skips the fetch, the reply message and the change notification,
    		// but still sends the completion broadcast below.
    		if(checkIfCanUpdate(location, ACTION_GET_HISTORICAL_OBS))
    		{
		        String locationType = location.getType();
		        String locationCode = location.getCode();
		        
		        URI requestUrl = WebserviceURLGenerator.getURLForHistoricalObsForLocation(this.getApplicationContext(), 
		        		locationType, locationCode);
		        LogManager.d(2, TAG, requestUrl.toString());
		        
		        //request webserviceUrl and receive string response
                HttpFetcher  httpFetcher = new HttpFetcher(this, requestUrl);
                try {
                    // Parsing and the cache write happen inside updateHistoricalObs. A cache
                    // failure there is logged and not rethrown, so only fetch and parse errors
                    // reach these catch blocks.
                    updateHistoricalObs(httpFetcher.execute(), locationType, locationCode);
		        }
		        catch(WebserviceException ex2)
		        {
		        	ex = ex2;
                }
		        catch(IOException e)
		        {
		        	suppress = 0;
		        	ex = e;
		        }
		        catch (ParserConfigurationException e) {
		        	suppress = 0;
		        	ex = e;
				} catch (SAXException e) {
					suppress = 0;
					ex = e;
				}
	        	
	        	Message msg = Message.obtain();
		        // The caller's original bundle is echoed back, so the receiver can tell which
		        // location the reply concerns.
		        msg.setData(bundle);
		        msg.arg1 = MESSAGE_GOT_HISTORICAL_OBS;
		        
		        if(ex == null)
		        {
		        	msg.arg2 = 1; //data fetched successfully
		        }
		        else
		        {
		            //if suppress == 0, log as error. Otherwise, log as warning.
		        	if(suppress == 0) {
		        		LogManager.e(TAG, ex.getMessage(), ex);
		        	}
                    else if(suppress == 1)
                    {
                        LogManager.w(TAG, ex.getMessage(), ex);
                    }

		        	msg.arg2 = 0;
		        }
		        
		        if(messenger != null)
		        {
		            try {
	                    LogManager.d(2, TAG, "Sending message to indicate historical obs data has been returned from webservice");
		                messenger.send(msg);
		            } catch (RemoteException mex) {  
		            	LogManager.w(TAG, "Exception sending message", mex);
		            }
		        }
                
                //Notify observers that the historical obs data has changed
                Uri notificationUri = Utils.getHistoricalObsUri(this.getApplicationContext());
                // Observers are notified even after a failed fetch; they then re-read whatever
                // data is already cached.
                getContentResolver().notifyChange(notificationUri, null);
    		}
            else
            {
            	LogManager.d(3, TAG, "We did not fetch any new historical data. Need to send a broadcast.");
            }
            // Sent whether or not a fetch took place, so listeners waiting for completion hear
            // back in both cases.
            Intent intent = new Intent();
            intent.setAction(GarvilorKeys.getActionUpdateHistoricalComplete(getApplicationContext()));
            intent.putExtra("au.com.garvilor.android.weatherzonelib.KEY_LOCATION", location);
            LogManager.d(3, TAG, "Sending broadcast: update historical complete: " + location.getType() + ", " + location.getCode());
            this.sendBroadcast(intent);
		}
	}
    
    /**
     * Returns true when the given action may call the web service for this location. For both
     * handled actions it reads the newest cached row for the location's type and code, and refuses
     * when that row's update_time is less than 3 * 60 * 1000 = 180000 ms before now. Any other
     * action code returns false.
     */
    private boolean checkIfCanUpdate(GarvilorLocation location, int action)
    {
    	boolean bCanUpdate = true;
    	if(action == ACTION_GET_WEATHER_DATA)
    	{
    		//check the update time
    		Uri uri;
			uri = Uri.withAppendedPath(Utils.getForecastUpdateTimesUri(this.getApplicationContext()), location.getType() 
	        		+ "/" + location.getCode());
		    	   
	        LogManager.d(3, TAG, "update times check uri: " + uri.toString());
	        
	        // Sorting newest first makes moveToFirst land on the most recent forecast row, whose
	        // update time decides the throttle.
	        Cursor cursor = getContentResolver().query(uri, null, null, null, "forecast_date DESC");

    		// A null cursor leaves bCanUpdate true, so a failed query never blocks a fetch.
    		if(cursor != null)
    		{
	        	if(cursor.moveToFirst())
	        	{
	        		Long forecastUpdateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
	        		if(forecastUpdateTime != null)
	        		{
	        			Long currentTime = System.currentTimeMillis();
	        			LogManager.d(3, TAG, "current time is: " + currentTime.toString()
	        					+ ", update time is: " + forecastUpdateTime.toString());
	        			// Example: with update_time 1,000,000 and now 1,100,000, the test
	        			// 1,100,000 < 1,180,000 holds and the update is refused. From now =
	        			// 1,180,000 onward it proceeds.
	        			if(currentTime < (forecastUpdateTime + (3 * 60 * 1000)) ) //Check if we should throttle the update
	        			{
	        				LogManager.d(3, TAG, "It has not been long enough since last web service update to request a new forecast update.");
	        				bCanUpdate = false;
	        			}
	        			else
	        			{
	        				LogManager.d(3, TAG, "We can safely request new forecast data from web service.");
	        				bCanUpdate = true;
	        				//proceed with update
	        			}
	        		}
	        		else //Update time was null, no throttling needed
	        		{
	        			bCanUpdate = true;
	        		}
	        	}
	        	else //There is no forecast record, so fetch a new forecast right now
	        	{
	        		bCanUpdate = true;
	        	}
	        	// Closed on every branch that obtained a cursor, including the empty one.
	        	cursor.close();
    		}
    	}
    	else if(action == ACTION_GET_HISTORICAL_OBS)
    	{
			// Uses the same key scheme as the forecast check: the location's type and code are
			// appended to the base URI as "type/code".
			Uri uri = Uri.withAppendedPath(Utils.getHistoricalObsUpdateTimesUri(this.getApplicationContext()), location.getType() 
	        		+ "/" + location.getCode());
	        
	        // Newest observation first, so the throttle uses the latest row's update_time. With no
	        // rows, bCanUpdate keeps its initial true.
	        Cursor cursor = getContentResolver().query(uri, null, null, null, "obs_time_utc DESC");

    		if(cursor != null)
    		{
	        	if(cursor.moveToFirst())
	        	{
	        		Long obsUpdateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
	        		if(obsUpdateTime != null)
	        		{
	        			Long currentTime = System.currentTimeMillis();
	        			LogManager.d(3, TAG, "current time is: " + currentTime.toString()
	        					+ ", update time is: " + obsUpdateTime.toString());
	        			if(currentTime < (obsUpdateTime + (3 * 60 * 1000)) ) //Check if we should throttle the update
	        			{
	        				LogManager.d(3, TAG, "It has not been long enough since last web service update to request a new historical update.");
	        				bCanUpdate = false;
	        			}
	        			else
	        			{
	        				LogManager.d(3, TAG, "We can safely request new historical data from web service.");
	        				bCanUpdate = true;
	        				//proceed with update
	        			}
	        		}
	        	}
	        	cursor.close();
    		}    		
    	}
    	else
    	{
    		bCanUpdate = false;
    	}
    	return bCanUpdate;
    }
    
    /**
     * Fetches forecasts, conditions and related data for the bundle's location unless throttled,
     * then replies to the Messenger, notifies the cache URIs and refreshes the app widget. The
     * bundle may also carry appWidgetId and a retry count. Both default to 0, and a widget id of 0
     * means no retry broadcast is sent on failure.
     */
    public void doGetWeatherData(Messenger messenger, Bundle bundle)
	{
    	
    	
    	Exception ex = null;
    	int suppress = 1; // Default to warning. Only error if we encounter a fetching or parsing exception.
    	GarvilorLocation location = null;
    	int widgetId = 0;
    	int retryCount = 0;
    	if(bundle != null)
    	{
	    	location = (GarvilorLocation) bundle.getParcelable("au.com.garvilor.android.weatherzonelib.KEY_LOCATION");
	    	widgetId = bundle.getInt("appWidgetId", 0);
	    	// Only passed through to the failure broadcast; this method never changes it.
	    	retryCount = bundle.getInt("au.com.garvilor.android.weatherzonelib.KEY_WIDGET_RETRY_COUNT", 0);
	    	LogManager.d(3, TAG, "Retry count is " + retryCount);
    	}
    	
    	if(location != null)
		{
    		if(checkIfCanUpdate(location, ACTION_GET_WEATHER_DATA))
    		{
		        String locationType = location.getType();
		        String locationCode = location.getCode();
		        
		        URI requestUrl = WebserviceURLGenerator.getURLForForecastsAndObsForLocation(this.getApplicationContext(), 
		        		locationType, locationCode);
		        LogManager.d(2, TAG, requestUrl.toString());
		        
		        //request webserviceUrl and receive string response
                HttpFetcher  httpFetcher = new HttpFetcher(this, requestUrl);
                try {
                    // updateData throws WebserviceException when neither forecasts nor conditions
                    // were stored. A response lacking both is therefore reported as a failure,
                    // even though other sections may already have been cached.
                    updateData(httpFetcher.execute(), location);
		        }
		        catch(WebserviceException ex2)
		        {
		        	ex = ex2;
                }
		        catch(IOException e)
		        {
		        	suppress = 0;
		        	ex = e;
		        }
		        catch (ParserConfigurationException e) {
		        	suppress = 0;
		        	ex = e;
				} catch (SAXException e) {
					suppress = 0;
					ex = e;
				}
	        	
	        	Message msg = Message.obtain();
		        msg.setData(bundle);
		        msg.arg1 = MESSAGE_GOT_DATA;
		        if(ex == null)
		        {
		        	msg.arg2 = 1; //data fetched successfully
		        }
		        else
		        {
		            // if suppress == 0, log as error. Otherwise, log as warning.
		        	if(suppress == 0)
		        	{
		        		LogManager.e(TAG, ex.getMessage(), ex);
		        	}
                    else if(suppress == 1)
                    {
                        LogManager.w(TAG, ex.getMessage(), ex);
                    }
                    
		        	msg.arg2 = 0;
		        	
		        	// The retry count is sent unchanged, so the receiver decides how many quick
		        	// retries to allow.
		        	if(widgetId != 0)
		        	{
		        		//Notify the application widget to schedule a quick retry
		        		sendWidgetDataFailed(retryCount, widgetId);
		        	}
		        	
		        }
		        
		        if(messenger != null)
		        {
		            try {
		            	LogManager.d(2, TAG, "Sending message to indicate data has been returned from webservice");
		                messenger.send(msg);
		            } catch (RemoteException mex) {  
		            	LogManager.w(TAG, "Exception sending message", mex);
		            }
		        }
	        
		        // Listeners on each of these cache URIs are told to reload, on both the success
		        // and the failure path.
		        getContentResolver().notifyChange(Utils.getForecastUri(this.getApplicationContext()), null);
		        getContentResolver().notifyChange(Utils.getConditionsUri(this.getApplicationContext()), null);
		        getContentResolver().notifyChange(Utils.getPointForecastUri(this.getApplicationContext()), null);
				getContentResolver().notifyChange(Utils.getWarningUri(this.getApplicationContext()), null);
				getContentResolver().notifyChange(Utils.getBackgroundInfoUri(this.getApplicationContext()), null);
		        getContentResolver().notifyChange(Utils.getAdProviderUri(this.getApplicationContext()), null);
			    
	    		// The widget is refreshed from the cached data after every non-throttled attempt,
	    		// successful or not.
	    		Utils.updateAppWidget(this.getApplicationContext(), widgetId, false, false);
    		}
            else
            {
            	LogManager.d(3, TAG, "We did not fetch any new data. Need to send a broadcast.");
            }
            // Mirrors the historical path: the broadcast goes out for throttled requests too,
            // carrying the same location.
            Intent intent = new Intent();
            intent.setAction(GarvilorKeys.getActionUpdateComplete(getApplicationContext()));
            intent.putExtra("au.com.garvilor.android.weatherzonelib.KEY_LOCATION", location);
            LogManager.d(3, TAG, "Sending broadcast: update complete: " + location.getType() + ", " + location.getCode());
            this.sendBroadcast(intent);
		}
	}

    /**
     * Broadcasts the update-failed action with the widget id and the retry count it was given, for
     * the receiver that schedules the quick retry.
     */
    private void sendWidgetDataFailed(int retryCount, int widgetId) {
        Intent intent = new Intent();
        intent.setAction(GarvilorKeys.getActionUpdateFailed(getApplicationContext()));
        LogManager.d(3, TAG, "Sending action to indicate failed update");
        intent.putExtra("au.com.garvilor.android.weatherzonelib.KEY_WIDGET_RETRY_COUNT", retryCount);
        intent.putExtra("appWidgetId", widgetId);
        LogManager.d(4, TAG, "Sending broadcast to schedule retry: " + widgetId);
        this.sendBroadcast(intent);
    }
	
	/**
	 * Parses the historical observation XML, derives per-hour rainfall, then stores the list in
	 * the cache for the location. Parse errors propagate to doGetHistoricalObs. A cache write
	 * failure is only logged and leaves the logged count at 0.
	 */
	private void updateHistoricalObs(String historicalObsXML, String locationType, String locationCode) throws IOException, ParserConfigurationException, SAXException
	{
		XMLReader reader = initializeReader();
		
		WZHistoricalObsHandler historicalObsHandler = new WZHistoricalObsHandler();
		
		ArrayList<Conditions> historicalObsList = new ArrayList<Conditions>();
		
		int historicalObsListUpdated = 0;
		
		reader.setContentHandler(historicalObsHandler);
		reader.parse(new InputSource(new StringReader(historicalObsXML)));
		historicalObsList = historicalObsHandler.retrieveHistoricalObsList();
		
		if(historicalObsList != null)
		{
			// Must run before the cache write, because it fills the rainfall-last-hour field on
			// each Conditions object in place.
			addRainfallLastHourToHistoricalObs(historicalObsList);
            try
            {
                historicalObsListUpdated = CacheProvider.getInstance().updateHistoricalObsList(this.getApplicationContext(), historicalObsList,
                    locationType, locationCode);
            }
            catch(Exception ex)
            {
                LogManager.e(TAG, "historical obs list could not be updated", ex);
            }
		}
		
		LogManager.d(3, TAG, "Added " + historicalObsListUpdated + " obs entries to Garvilor Cache");


	}

    /**
     * Sorts the list in place by UTC observation time. It then sets each observation's
     * rainfall-last-hour to the rise in its since-9am total over the previous reading that had a
     * total. Readings with a null total are skipped and do not change previousRainfall.
     */
    private void addRainfallLastHourToHistoricalObs(ArrayList<Conditions> list) {
        if(list != null)
        {
            //Sort list
            Collections.sort(list, new Conditions.OrderByObsTimeUtc());

            boolean adjustToNoon = false;
            float previousRainfall = 0;

            for(int i = 0; i < list.size(); i++)
            {
                Conditions conditions = list.get(i);

                Float rainfallSince9am = conditions.getRainfallSince9am();
                if(rainfallSince9am != null)
                {
                    if(adjustToNoon == false)
                    {
                        Calendar obsTimeLocal = conditions.getObsTimeLocal();
                        if(obsTimeLocal != null && obsTimeLocal.get(Calendar.HOUR_OF_DAY) > 9)
                        {
                            //First reading taken after 9 am
                            adjustToNoon = true;
                        }
                    }

                    // Example: totals 1.0, 1.4, 0.2 give 1.0 (compared with the initial 0), then
                    // 0.4, then 0.2. The last one is negative against 1.4, so the total itself is
                    // taken as the new day's rainfall.
                    float difference = rainfallSince9am - previousRainfall;
                    if(difference < 0)
                    {
                        //Total was reset at 9 am
                        difference = rainfallSince9am;
                    }
                    previousRainfall = rainfallSince9am;

                    conditions.setRainfallLastHour(difference);
                }

            }
        }

    }

	/**
	 * Parses the same response string once per section, writing each section to the cache for the
	 * location: forecasts and district forecasts from one handler, then conditions, radar,
	 * warnings, point forecasts and ad providers. Sections are independent. A WebserviceException
	 * from most handlers' retrieve calls just means that section is absent, and every cache write
	 * failure is logged and skipped. Ends by throwing WebserviceException when neither forecasts
	 * nor conditions were stored.
	 */
	private void updateData(String forecastXML, GarvilorLocation location)
	throws WebserviceException, IOException, ParserConfigurationException, SAXException
	{
		XMLReader reader = initializeReader();
		
		WZForecastHandler forecastHandler;
		WZConditionsHandler conditionsHandler;
		WZRadarHandler radarHandler;
		WZWarningHandler warningHandler;
		WZPointForecastHandler pointForecastHandler;
		WZAdProviderHandler adProviderHandler;
		
		forecastHandler = new WZForecastHandler();
		conditionsHandler = new WZConditionsHandler();
		radarHandler = new WZRadarHandler();
		warningHandler = new WZWarningHandler();
		pointForecastHandler = new WZPointForecastHandler();
		adProviderHandler = new WZAdProviderHandler();

		ArrayList forecastList = new ArrayList();
		ArrayList conditionsList = null;
		
		String code = null;
		String type = null;
		
		int forecastListUpdated = 0;
		int districtForecastListUpdated = 0;
		int conditionsListUpdated = 0;
		boolean bRadarUpdated = false;
		int warningListUpdated = 0;
		int pointForecastListUpdated = 0;
		int adProviderListUpdated = 0;
		
		//Location code and type are passed on to every cache update
		if(location != null)
		{
			// When location is null, code and type stay null and are passed to the cache calls as
			// they are.
			code = location.getCode();
			type = location.getType();
		}
		
				// This first parse is outside any catch, so malformed XML aborts the whole update
				// with SAXException before anything is cached.
				reader.setContentHandler(forecastHandler);
				reader.parse(new InputSource(new StringReader(forecastXML)));
				
				try
				{
					// On WebserviceException, forecastList keeps its empty initial list, which is
					// still handed to the cache.
					forecastList = forecastHandler.retrieveForecastList();
				}
				catch(WebserviceException ex)
				{
					//This means that there were no forecasts returned from web service
					LogManager.w(TAG, "No forecasts returned from webservice");
				}
				
				if(forecastList != null)
				{
                    try
                    {
                        forecastListUpdated = CacheProvider.getInstance().updateForecastList(this.getApplicationContext(),
                                forecastList, type, code);
                    }
                    catch(Exception ex)
                    {
                        LogManager.e(TAG, "Forecast list could not be updated", ex);
                    }
				}
				
				LogManager.d(3, TAG, "Added " + forecastListUpdated + " forecast entries to Garvilor Cache");
				
				LogManager.d(3, TAG, "Did not update forecast location in Garvilor Cache");
		
		ArrayList districtForecastList = new ArrayList();
		
		try
		{
			// Taken from the same handler as the main forecasts, after its single parse above, so
			// no extra parse is needed.
			districtForecastList = forecastHandler.retrieveDistrictForecastList(location);
		}
		catch(WebserviceException ex)
		{
			LogManager.w(TAG, "Could not get district forecasts from web service");
		}
		
		if(districtForecastList != null)
		{
            try
            {
			districtForecastListUpdated = CacheProvider.getInstance().updateDistrictForecastList(this.getApplicationContext(), districtForecastList, type, code);                                                    
            }
            catch(Exception ex)
            {
                LogManager.e(TAG, "District forecast list could not be updated", ex);
            }

		}
		
		LogManager.d(3, TAG, "Added " + districtForecastListUpdated + " district forecast entries to Garvilor Cache");
		
		LogManager.d(3, TAG, "Did not update district forecast location in Garvilor Cache");
		
			// From here on, each section re-parses the full XML with the same reader, after
			// swapping in that section's handler.
			try
			{
				reader.setContentHandler(conditionsHandler);
				reader.parse(new InputSource(new StringReader(forecastXML)));
				// If the handler throws, conditionsList stays null and nothing is written for
				// conditions.
				conditionsList = conditionsHandler.retrieveConditionsList();
			}
			catch(WebserviceException ex)
			{
				LogManager.w(TAG, "No conditions reported in webservice");
			}
			
			if(conditionsList != null)
			{
                try
                {
                    conditionsListUpdated = CacheProvider.getInstance().updateConditionsList(getApplicationContext(), conditionsList, type, code);
			    }
                catch(Exception ex)
                {
                    LogManager.e(TAG, "Conditions could not be updated", ex);
                }
			}
			
			if(conditionsListUpdated > 0)
			{
				LogManager.d(3, TAG, "Updated conditions in Garvilor Cache"); 
			}
			else
			{
				LogManager.d(3, TAG, "Did not update conditions in Garvilor Cache");
			}
		
			// If retrieveFirstRadar throws, this freshly built Radar remains and is still passed
			// to updateRadarEntry.
			Radar radar = new Radar();

            try
            {
			    reader.setContentHandler(radarHandler);
			    reader.parse(new InputSource(new StringReader(forecastXML)));
			    radar = radarHandler.retrieveFirstRadar();
            }
            catch(WebserviceException ex)
            {
				LogManager.w(TAG, "No radar returned from webservice");
            }
			
			if(radar != null)
			{
                try
                {
                    bRadarUpdated = CacheProvider.getInstance().updateRadarEntry(getApplicationContext(), radar, type, code);
			    }
                catch(Exception ex)
                {
                    LogManager.e(TAG, "Radar could not be updated", ex);
                }
			}
			
			if(bRadarUpdated)
			{
				LogManager.d(3, TAG, "Updated radar in Garvilor Cache"); 
			}
			else
			{
				LogManager.d(3, TAG, "Did not update radar in Garvilor Cache");
			}
			
			LogManager.d(3, TAG, "Did not update radar location in Garvilor Cache");

				// Same pattern as the forecasts: on WebserviceException the empty initial list
				// still goes to updateWarningList.
				ArrayList warningList = new ArrayList();
				
				try
				{
					reader.setContentHandler(warningHandler);
					reader.parse(new InputSource(new StringReader(forecastXML)));
					warningList = warningHandler.retrieveWarningList();
				}
				catch(WebserviceException ex)
				{
					LogManager.d(3, TAG, "No warnings for this location in webservice");
				}
				
				if(warningList != null)
				{
                    try
                    {
                        warningListUpdated = CacheProvider.getInstance().updateWarningList(this.getApplicationContext(), warningList, type, code);
				    }
                    catch(Exception ex)
                    {
                        LogManager.e(TAG, "Warnings could not be updated", ex);
                    }
				}
				
				if(warningListUpdated > 0)
				{
					LogManager.d(3, TAG, "Updated " + warningListUpdated + " warning entries in Garvilor Cache");
				}
				else
				{
					LogManager.d(3, TAG, "Did not update any warnings in Garvilor Cache");
				}
				
        //---------------------------------------
        //Point forecast
        //---------------------------------------
				
				ArrayList pointForecastList = new ArrayList();
				
				try
				{
					reader.setContentHandler(pointForecastHandler);
					reader.parse(new InputSource(new StringReader(forecastXML)));
					pointForecastList = pointForecastHandler.retrievePointForecastList();
				}
				catch(WebserviceException ex)
				{
					LogManager.w(TAG, "No point forecasts returned from webservice");
				}
				
				// Unlike the earlier sections, an empty point-forecast list skips the cache write
				// entirely.
				if(pointForecastList != null && pointForecastList.size() > 0)
				{
                    try
                    {
                        pointForecastListUpdated = CacheProvider.getInstance().updatePointForecastList(this.getApplicationContext(), pointForecastList,
                            type, code);
                    }
                    catch(Exception ex)
                    {
                        LogManager.e(TAG, "Point forecasts could not be updated", ex);
                    }
				}
				
				if(pointForecastListUpdated > 0)
				{
					LogManager.d(3, TAG, "Updated " + pointForecastListUpdated + " point forecast entries in Garvilor Cache");
				}
				else
				{
					LogManager.d(3, TAG, "Did not update any point forecasts in Garvilor Cache");
				}
				
        //---------------------------------------
        //Ad providers
        //---------------------------------------
				
				ArrayList adProviderList;
				
				// Not wrapped like the other sections, so a parse error here propagates out of
				// updateData after the earlier sections are already cached.
				reader.setContentHandler(adProviderHandler);
				reader.parse(new InputSource(new StringReader(forecastXML)));
				adProviderList = adProviderHandler.retrieveAdPriorities();
				
				boolean success = false;
				
				if(adProviderList != null && adProviderList.size() > 0)
				{
					try
					{
                        // Providers go to both preferences and the cache. success reflects only
                        // the preferences write, and an exception there skips the cache write too.
                        success = PreferencesProvider.getInstance().setAdProviders(this.getApplicationContext(), adProviderList);
                        adProviderListUpdated = CacheProvider.getInstance().updateAdProviderList(getApplicationContext(), adProviderList);
					}
                    catch(Exception ex)
                    {
                        LogManager.e(TAG, "Ad providers could not be updated", ex);
                    }
				}
				
				if(success)
				{
					LogManager.d(3, TAG, "Updated ad provider entries in prefs");
				}
				else
				{
					LogManager.d(3, TAG, "Did not update any ad providers in prefs");
				}
				
				LogManager.d(3, TAG, "Updated " + adProviderListUpdated + " ad provider entries in garvilor cache");
		
		
		// Success requires at least one stored forecast or conditions entry; warnings, radar and
		// the other sections do not count. The exception makes doGetWeatherData report failure
		// and, for a widget, request a retry.
		if(conditionsListUpdated > 0 || forecastListUpdated > 0 )
		{
			//do nothing
		}
		else
		{
			throw new WebserviceException("Could not fetch conditions or forecasts");
		}
		
	}
	
	/**
	 * Builds a new namespace-aware SAX reader on each call. Within updateData the one reader
	 * serves every parse, with its content handler swapped between parses.
	 */
	private XMLReader initializeReader() throws ParserConfigurationException, SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true); // the handlers match on localName
		SAXParser parser = factory.newSAXParser();
		
		return parser.getXMLReader();
	}
}

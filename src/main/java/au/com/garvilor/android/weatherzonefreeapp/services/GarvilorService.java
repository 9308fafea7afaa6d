package au.com.garvilor.android.weatherzonefreeapp.services;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import au.com.garvilor.android.weatherzonefreeapp.parsers.AdProviderHandler;
import au.com.garvilor.android.weatherzonefreeapp.parsers.AlmanacHandler;
import au.com.garvilor.android.weatherzonefreeapp.parsers.ConditionsHandler;
import au.com.garvilor.android.weatherzonefreeapp.parsers.ForecastHandler;
import au.com.garvilor.android.weatherzonefreeapp.parsers.MarineOutlookHandler;
import au.com.garvilor.android.weatherzonefreeapp.parsers.NewsHandler;
import au.com.garvilor.android.weatherzonefreeapp.parsers.ObservationHandler;
import au.com.garvilor.android.weatherzonefreeapp.parsers.PointForecastHandler;
import au.com.garvilor.android.weatherzonefreeapp.parsers.RadarHandler;
import au.com.garvilor.android.weatherzonefreeapp.parsers.TideHandler;
import au.com.garvilor.android.weatherzonefreeapp.parsers.WarningHandler;
import au.com.garvilor.android.weatherzonefreeapp.model.AdProvider;
import au.com.garvilor.android.weatherzonefreeapp.model.Almanac;
import au.com.garvilor.android.weatherzonefreeapp.model.Conditions;
import au.com.garvilor.android.weatherzonefreeapp.model.DailyObs;
import au.com.garvilor.android.weatherzonefreeapp.model.DistrictForecast;
import au.com.garvilor.android.weatherzonefreeapp.model.Extremes;
import au.com.garvilor.android.weatherzonefreeapp.model.Forecast;
import au.com.garvilor.android.weatherzonefreeapp.model.MarineOutlook;
import au.com.garvilor.android.weatherzonefreeapp.model.News;
import au.com.garvilor.android.weatherzonefreeapp.model.PointForecast;
import au.com.garvilor.android.weatherzonefreeapp.model.Radar;
import au.com.garvilor.android.weatherzonefreeapp.model.Tide2;
import au.com.garvilor.android.weatherzonefreeapp.model.Warning;
import au.com.garvilor.android.weatherzonefreeapp.model.GarvilorLocation;
import au.com.garvilor.android.weatherzonefreeapp.network.UrlBuilder;
import au.com.garvilor.android.weatherzonefreeapp.providers.AdProviderPrefs;
import au.com.garvilor.android.weatherzonefreeapp.providers.DataProvider;
import au.com.garvilor.android.weatherzonefreeapp.providers.FetchException;
import au.com.garvilor.android.weatherzonefreeapp.util.ApiConfig;
import au.com.garvilor.android.weatherzonefreeapp.util.BroadcastActions;
import au.com.garvilor.android.weatherzonefreeapp.util.Logger;

import b.ag;
import b.al;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * This class fetches data from the Garvilor web service in a background
 * thread. When the data has been fetched and parsed successfully it is added to
 * the Garvilor provider.
 * 
 */
public class GarvilorService extends IntentService {

	/**
	 * The HTTP client used to fetch data from the web service.
	 */
	private ag httpClient;

    private String lastUrl =null;

	public GarvilorService() {
		super("GarvilorService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
        // Both timeouts are set to 10 seconds through the builder. The client is created once per
        // service instance and shared by every intent handled on the worker thread.
        this.httpClient = new ag.a_2().a(10000L, TimeUnit.MILLISECONDS).b(10000L, TimeUnit.MILLISECONDS).a();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The client is released when the service is destroyed, which happens after the intent
		// queue has drained.
		this.httpClient.s().b();
	}

	/**
	 * Fetches data from the Garvilor web service in a background thread. The
	 * Bundle in the intent contains the action to perform (forecast or
	 * historical update), the location and an optional messenger (the return
	 * channel for returning data when the fetch has completed).
	 * 
	 * @param intent
	 *            the intent containing the Bundle with extra parameters
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// Only actions 3 (forecast) and 5 (historical) are handled. Any other value, or a null
			// extras bundle, is ignored without any reply or broadcast.
			int type = extras.getInt("au.com.garvilor.android.weatherzonelib.KEY_ACTION");
			Messenger messenger = (Messenger) extras
					.get("au.com.garvilor.android.extras.EXTRA_MESSENGER");

			switch (type) {
			case 3:
                    updateForecasts(messenger, extras);
				break;
			case 5:
				updateHistorical(messenger, extras);
				break;
			}
		}
	}

	/**
	 * Gets historical data for a location as specified in the bundle. If this
	 * is successful then conditions and extremes are added to the Garvilor
	 * provider. Finally, the UI is updated.
	 * 
	 * @param messenger
	 *            the callback messenger that can be used to send a message
	 *            indicating whether the request was successful or not.
	 * @param bundleIn
	 *            the bundle with extra data needed in order to build the
	 *            correct URL
	 */
	public void updateHistorical(Messenger messenger, Bundle bundleIn) {

		URI url;
		GarvilorLocation location = null;

		if (bundleIn != null) {
			location = bundleIn
					.getParcelable("au.com.garvilor.android.weatherzonelib.KEY_LOCATION");
		}

		if (location != null) {
            
			// Should we update the historical data for this location?
			if (shouldUpdate(location, 5)) {
                
                String suburb = location.getSuburb();
                String postcode = location.getPostcode();
                String logTag = "GarvilorService";

                        // The URL is built only from the suburb and postcode of the location.
                        url = UrlBuilder.buildHistoricalUrl(getApplicationContext(), suburb, postcode);
                
                Logger.log(Log.VERBOSE, logTag, url.toString());


                HttpFetcher fetcher = new HttpFetcher(url);


                String xml = null;
                boolean parserError = false;
                Exception ex = null;
                try {
                    xml = fetcher.fetch();
                    processHistoricalXml(xml, suburb, postcode);
                } catch (FetchException e) {
                    // Logged as a warning
                    ex = e;
                } catch (IOException | ParserConfigurationException | SAXException e) {
                    // Logged as an error
                    parserError = true;
                    ex = e;
                }

                
                
                // Create a message to send to the caller.
                Message message = Message.obtain();
                message.setData(bundleIn);
                message.arg1 = 4;

                
                if (ex == null) {
                	// We received the data OK
                	message.arg2 = 1;
                  
                } else {
                    message.arg2 = 0;
                    // A FetchException counts as an expected fetch failure and is only a warning.
                    // I/O and XML errors are logged as errors.
                    if (!parserError) {
                        Logger.warn(logTag, ex.getMessage(), ex);
                    } else {
                        Logger.error(logTag, ex.getMessage(), ex);
                    }
                }

                
                // Send the message to the callback messenger
                if (messenger != null) {
                    try {
                            Logger.log(Log.VERBOSE, logTag, "Sending message to indicate historical obs data has been returned from webservice");
                            messenger.send(message);
                    } catch (RemoteException e) {
                        Logger.warn(logTag, "Exception sending message", e);
                    }
                }

				// Now notify the UI that data has arrived (if the fragment is
				// open then it will refresh itself)
				getContentResolver().notifyChange(
						ApiConfig.getDailyObsUri(getApplicationContext()),
						null);
				getContentResolver().notifyChange(
                        ApiConfig.getAlmanacUri(getApplicationContext()),
                        null);
				getContentResolver().notifyChange(
                        ApiConfig.getExtremesUri(getApplicationContext()),
                        null);
				getContentResolver().notifyChange(
						ApiConfig.getHistoricalObsUri(getApplicationContext()),
						null);
			} else {
				// We did not update the contents of the provider, but we still
				// need to trigger the process to update the UI, since this is
				// used to keep track of update progress as well.
				Logger.log(Log.DEBUG, "GarvilorService",
						"We did not fetch any new historical data. Need to send a broadcast.");
			}

			// Now send a broadcast to notify other parts of the app that
			// data has been received.
			Intent intent = new Intent();
			intent.setAction(BroadcastActions.getHistoricalCompleteAction(getApplicationContext()));
			intent.putExtra(
					"au.com.garvilor.android.weatherzonelib.KEY_LOCATION",
					location);
			Logger.log(Log.DEBUG, "GarvilorService",
					"Sending broadcast: update historical complete: "
							+ location.getSuburb() + ", "
							+ location.getPostcode());
			sendBroadcast(intent);
		}
	}

	/**
	 * Check a location to see whether we should use the web service to update
	 * the forecast and conditions (optional) data for the location.
	 * 
	 * @param location
	 *            the location to check
	 * @return true if data should be fetched for this location, otherwise false
	 */
	private boolean shouldUpdate(GarvilorLocation location, int type) {

		boolean should = false;

		// Different logic for results depending on whether we are checking for
		// forecast (& current obs updates), or historical (& daily obs updates)
		if (type == 3) {

			// Fetch data from the content provider for the given location.
			Uri forecastUri = Uri.withAppendedPath(
					ApiConfig.getForecastUri(getApplicationContext()),
					location.getSuburb() + "/" + location.getPostcode());
			Logger.log(Log.DEBUG, "GarvilorService",
					"update times check uri: " + forecastUri.toString());
			Cursor cursor = getContentResolver().query(forecastUri, null, null,
					null, "forecast_date DESC");

			if (cursor != null) {

				Long lastUpdateTime = null;

				if (cursor.moveToFirst()) {
					int lastUpdateColumn = cursor
							.getColumnIndex("update_time");
					// getColumnIndex returns -1 when update_time is missing, and getLong returns a
					// primitive long, so lastUpdateTime is never null once a row exists. The null
					// check below therefore only covers an empty cursor.
					lastUpdateTime = cursor.getLong(lastUpdateColumn);
				}

				if (lastUpdateTime != null) {
					// Get the current time
					Long currentTime = System.currentTimeMillis();

					Logger.log(Log.DEBUG, "GarvilorService",
							"current time is: " + currentTime.toString()
									+ ", update time is: "
									+ lastUpdateTime.toString());

					// Do not update if less then 3 minutes has elapsed since
					// the last update. NOTE: this will also prevent new updates
					// if the current time as set on the device is before the
					// last update time.
					should = currentTime >= (lastUpdateTime + (3 * 60 * 1000l));
					if (should) {
						Logger.log(
								Log.DEBUG,
								"GarvilorService",
								"We can safely request new forecast data from web service.");
					} else {
						Logger.log(
								Log.DEBUG,
								"GarvilorService",
								"It has not been long enough since last web service update to request a new forecast update.");
					}
				} else {
					// we have no last update time for this location, the we
					// should fetch from web service
					should = true;
				}
				
				cursor.close();
			} else {
				// we have no records for this location in the provider, so we
				// should fetch data from web service
				should = true;
			}

		} else if (type == 5) {
			
			Uri uri = Uri.withAppendedPath(
					ApiConfig.getObservationsUri(getApplicationContext()),
					location.getSuburb() + "/" + location.getPostcode());

			Cursor cursor = getContentResolver().query(uri, null, null, null,
					"obs_time_utc DESC");

			if (cursor != null) {
				Long lastUpdateTime = null;

				if (cursor.moveToFirst()) {
					int lastUpdateColumn = cursor
							.getColumnIndex("update_time");
					// If the cursor has a first row, lastUpdateTime is boxed from a primitive and
					// is never null, so the else branch below cannot be reached once a row exists.
					lastUpdateTime = cursor.getLong(lastUpdateColumn);

					if (lastUpdateTime != null) {
						// Get the current time
						Long currentTime = System.currentTimeMillis();
						Logger.log(Log.DEBUG, "GarvilorService",
								"current time is: " + currentTime.toString()
										+ ", update time is: "
										+ lastUpdateTime.toString());

						// Do not update if less then 3 minutes has elapsed
						// since the last update. NOTE: this will also prevent
						// new updates if the current time as set on the device
						// is before the last update time.
						should = currentTime >= (lastUpdateTime + (3 * 60 * 1000));
						if (!should) {
							Logger.log(
									Log.DEBUG,
									"GarvilorService",
									"It has not been long enough since last web service update to request a new historical update.");
						} else {
							Logger.log(
									Log.DEBUG,
									"GarvilorService",
									"We can safely request new historical data from web service.");
						}
					} else {
						// we have no last update time for this location, the we
						// should fetch from web service
						should = true;
					}
				} else {
					// we have no records for this location in the provider, so
					// we should fetch data from web service
					should = true;
				}

				cursor.close();
			} else {
				// no cursor available, so we should fetch data from web service
				should = true;
			}
		}
		return should;
	}

	/**
	 * Gets forecast data for a location as specified by the location in the
	 * bundleIn. If this is successful then conditions, forecasts and radar data
	 * is inserted into Garvilor provider (replacing any existing data). If
	 * the fetch is unsuccessful then the retry action is broadcast (but only if
	 * the request was from a widget). Finally an update complete broadcast is
	 * sent.
	 * 
	 * @param messenger
	 *            handles callback (from a Handler in the caller's thread) to
	 *            indicate whether a fetch was successful or not.
	 * @param bundleIn
	 *            bundle containing extras, we are concerned with extras
	 *            including LOCATION, appWidgetId, and
	 *            KEY_WIDGET_RETRY_COUNT.
	 */
	public void updateForecasts(Messenger messenger, Bundle bundleIn) {
		final String logTag = "GarvilorService";
		int appWidgetId = 0;

		// Extract input parameters
		GarvilorLocation location = null;
		int widgetRetryCount = 0;

		if (bundleIn != null) {
			location = bundleIn
					.getParcelable("au.com.garvilor.android.weatherzonelib.KEY_LOCATION");
			// appWidgetId starts at 0 and only becomes INVALID_APPWIDGET_ID when a bundle is
			// present without the key. With a null bundle, location is also null, so this method
			// does nothing.
			appWidgetId = bundleIn.getInt("appWidgetId",
					AppWidgetManager.INVALID_APPWIDGET_ID);
			widgetRetryCount = bundleIn.getInt(
					"au.com.garvilor.android.weatherzonelib.KEY_WIDGET_RETRY_COUNT",
					0);
            int retryCount = bundleIn.getInt("au.com.garvilor.android.weatherzonelib.KEY_BACKGROUND_RETRY_COUNT");
            String type = bundleIn.getString("au.com.garvilor.android.weatherzonefreeapp.BACKGROUND_DATA_TYPE");

            // notificationId and appWidgetIdTmp are read here but not used afterwards. Only
            // appWidgetId above drives the retry and the widget update.
            int notificationId = -1;
            int appWidgetIdTmp = 0;
            if ("notification".equals(type)) {
                notificationId = bundleIn.getInt("au.com.garvilor.android.weatherzonelib.notification_id", -1);
            }
            else if ("widget".equals(type)) {
                appWidgetIdTmp = bundleIn.getInt("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
            }
            Logger.log(Log.DEBUG, logTag, "Widget retry count is: " + widgetRetryCount);
            Logger.log(Log.DEBUG, logTag, "Background retry count is: " + retryCount);

		}

		if (location != null) {
			// should we retrieve data from the web service
			if (shouldUpdate(location, 3)) {

                
                String suburb = location.getSuburb();
                String postcode = location.getPostcode();
                URI url = null;

                    url = UrlBuilder.buildForecastUrl(getApplicationContext(), suburb, postcode);
                
				Logger.log(Log.VERBOSE, logTag, url.toString());

				// Attempt to retrieve the data
				HttpFetcher fetcher = new HttpFetcher(url);

				boolean parserError = false;
				Exception ex = null;
				try {
					String xml = fetcher.fetch();
					processForecastXml(xml, location);
				} catch (FetchException e) {
					// Logged as a warning
					ex = e;
				} catch (IOException | ParserConfigurationException
						| SAXException e) {
					// Log as Exception
					parserError = true;
					ex = e;
				}

				// Create a message to send to the caller.
				Message message = Message.obtain();
				message.setData(bundleIn);
				// arg1 = 1 tags the reply as a forecast reply, which lets it be told apart from
				// the historical reply, where arg1 = 4.
				message.arg1 = 1;

				// Send an intent to indicate whether we were successful
				if (ex == null) {
					// We received the data OK
					message.arg2 = 1;

				} else {
					message.arg2 = 0;
					if (!parserError) {
						Logger.warn(logTag, ex.getMessage(), ex);
					} else {
						Logger.error(logTag, ex.getMessage(), ex);
					}

					// We did not get data OK, we need to schedule an update
					if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
						scheduleRetry(widgetRetryCount, appWidgetId);
					}
				}

				// Send the message to the callback messenger
				if (messenger != null) {
					try {
						Logger.log(
								Log.VERBOSE,
								logTag,
								"Sending message to indicate data has been returned from webservice");
						messenger.send(message);
					} catch (RemoteException e) {
						Logger.warn(logTag, "Exception sending message", e);
					}
				}

				// Even though the call to get forecast data failed, there may
				// be some forecast and conditions data that needs to be
				// updated. Therefore we DO need to notify the UI.

				// Now notify the UI that data has arrived (if the fragment is
				// open then it will refresh itself)
				getContentResolver().notifyChange(
						ApiConfig.getPointForecastUri(getApplicationContext()),
						null);
				getContentResolver().notifyChange(
						ApiConfig.getConditionsUri(getApplicationContext()),
						null);
				getContentResolver().notifyChange(
						ApiConfig.getWarningsUri(getApplicationContext()), null);
				getContentResolver().notifyChange(
						ApiConfig.getNewsUri(getApplicationContext()), null);
				getContentResolver().notifyChange(
						ApiConfig.getRadarUri(getApplicationContext()), null);
				getContentResolver().notifyChange(
						ApiConfig.getDistrictForecastUri(getApplicationContext()), null);
				getContentResolver().notifyChange(
						ApiConfig.getMarineOutlookUri(getApplicationContext()), null);
				getContentResolver().notifyChange(
						ApiConfig.getTidesUri(getApplicationContext()), null);

				// Now update the widget.
				ApiConfig.updateWidget(getApplicationContext(), appWidgetId,
						false, false);

			} else {

				// We did not update the contents of the provider, but we still
				// need to trigger the process to update the UI, since this is
				// used to keep track of update progress as well.
				Logger.log(Log.DEBUG, logTag,
						"We did not fetch any new data. Need to send a broadcast.");
			}

			// Now send a broadcast to notify other parts of the app that
			// data has been received.
			Intent intent = new Intent();
			intent.setAction(BroadcastActions.getUpdateCompleteAction(getApplicationContext()));
			intent.putExtra(
					"au.com.garvilor.android.weatherzonelib.KEY_LOCATION",
					location);
			Logger.log(Log.DEBUG, logTag,
					"Sending broadcast: update complete: "
							+ location.getSuburb() + ", "
							+ location.getPostcode());
			sendBroadcast(intent);

		}
	}

	/**
	 * Schedule a widget update by broadcasting the retry action.
	 * 
	 * @param widgetRetryCount
	 *            the number of retries (this is used to determine whether to do
	 *            another retry or not.
	 * @param appWidgetId
	 *            the widget for which to trigger an update
	 */
	private void scheduleRetry(final int widgetRetryCount, final int appWidgetId) {

		// Send a signal to the widget provider that the update
		// failed and should be retried.
		Intent intent = new Intent();
		intent.setAction(BroadcastActions.getScheduleRetryAction(getApplicationContext()));

		Logger.log(Log.DEBUG, "GarvilorService",
				"Sending action to indicate failed update");

		intent.putExtra(
				"au.com.garvilor.android.weatherzonelib.KEY_WIDGET_RETRY_COUNT",
				widgetRetryCount);
		intent.putExtra("appWidgetId", appWidgetId);

		Logger.log(Log.INFO, "GarvilorService",
				"Sending broadcast to schedule retry: " + appWidgetId);
		sendBroadcast(intent);
	}

	/**
	 * Processes historical XML fetched from the web service
	 * 
	 * @param xml
	 *            the XML to process
	 * @param suburb
	 *            the suburb that the XML relates to
	 * @param postcode
	 *            the postcode that the XML relates to
	 * @throws FetchException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	private void processHistoricalXml(String xml, String suburb, String postcode)
            throws FetchException, IOException, ParserConfigurationException,
            SAXException {
		// Declare local variables
		ArrayList<Conditions> conditions = new ArrayList<Conditions>();
		ArrayList<DailyObs> dailyObsList = new ArrayList<DailyObs>();
		// extremes stays null when the handler reports none, and in that case the extremes update
		// is skipped.
		Extremes extremes = null;
        ArrayList<Almanac> almanacList = new ArrayList<Almanac>();

		// Create an XML reader, set handlers and parse
		XMLReader xmlReader = createXmlReader();
		ObservationHandler observationHandler = new ObservationHandler();
        AlmanacHandler almanacHandler = new AlmanacHandler();

        // Observations
        xmlReader.setContentHandler(observationHandler);
        // The observation pass and the almanac pass read the same XML string. Each pass needs its
        // own StringReader because a reader is used up by a single parse.
        xmlReader.parse(new InputSource(new StringReader(xml)));

        conditions = observationHandler.getConditions();
        extremes = observationHandler.getExtremes();
		dailyObsList = observationHandler.getDailyObs();

        // Almanac
        xmlReader.setContentHandler(almanacHandler);
        xmlReader.parse(new InputSource(new StringReader(xml)));
        almanacList = almanacHandler.getAlmanac();

        // Update conditions database
		int obsRecordsUpdated = 0;
		// Each database section catches its own exception, so a failed observations write does not
		// stop the almanac, extremes or daily obs writes. Only a parse or reader-creation failure
		// reaches the caller.
		if (conditions != null) {
			
			// make sure we sort conditions by ascending observation time
			sortConditions(conditions);
			
			try {
				obsRecordsUpdated = DataProvider.getInstance()
						.updateObservations(getApplicationContext(),
								conditions, suburb, postcode);
			} catch (Exception e) {
				Logger.error("GarvilorService",
						"historical obs list could not be updated: "
								+ e.getMessage(), e);
			}
		}

		Logger.log(Log.DEBUG, "GarvilorService", "Added "
				+ obsRecordsUpdated + " obs entries" + " to "
				+ "Garvilor Cache");

        // Update almanac database
            int almanacRecordsUpdated = 0;
            if (almanacList != null) {

                try {
                    almanacRecordsUpdated = DataProvider.getInstance()
                            .updateAlmanac(getApplicationContext(),
                                    almanacList, suburb, postcode);
                } catch (Exception e) {
                    Logger.error("GarvilorService",
                            "almanac list could not be updated: "
                                    + e.getMessage(), e);
                }
            }

            Logger.log(Log.DEBUG, "GarvilorService", "Added "
                    + almanacRecordsUpdated + " almanac entries" + " to "
                    + "Garvilor Cache");

		// Update extremes database
		int extrRecordsUpdated = 0;
		if (extremes != null) {
			try {
				extrRecordsUpdated = DataProvider.getInstance()
						.updateExtremes(getApplicationContext(), extremes,
								suburb, postcode);
			} catch (Exception e) {
				Logger.error("GarvilorService",
						"extremes could not be updated", e);

				Logger.log(Log.DEBUG, "GarvilorService",
						"extremes error: " + e.getMessage());
			}
		}

		Logger.log(Log.DEBUG, "GarvilorService", "Added "
				+ extrRecordsUpdated + " extremes entries" + " to "
				+ "Garvilor Cache");

		// Update daily obs database
		int dailyObsUpdated = 0;
		if (dailyObsList != null) {
			
			try {
				dailyObsUpdated = DataProvider.getInstance().updateDailyObs(
						getApplicationContext(), dailyObsList, suburb,
						postcode);
			} catch (Exception e) {
				Logger.error("GarvilorService",
						"daily obs list could not be updated: "
								+ e.getMessage(), e);
			}
		}
		
		Logger.log(Log.DEBUG, "GarvilorService", "Added "
				+ dailyObsUpdated + " daily obs entries" + " to "
				+ "Garvilor Cache");
	}
	
	/**
	 * Sorts a list of Conditions into an ascending order of time and sets the
	 * wind gust of each condition that has a dew point to that dew point.
	 * 
	 * @param conditions the conditions list to sort
	 */
	private void sortConditions(ArrayList<Conditions> conditions) {
		if (conditions != null) {
			// The list is sorted in place and must be sorted before updateObservations is called,
			// because the caller relies on ascending observation time.
			Collections.sort(conditions, new Conditions.StartTimeComparator());
			
                Calendar endTime = null;
                boolean found = false;
				for (int i = 0; i < conditions.size(); i++) {
					Conditions condition = conditions.get(i);
					Float dewPoint = condition.getDewPoint();
					if (dewPoint != null) {
                        // endTime and found record the end time of the first dew-point condition
                        // whose end hour is after 9 in the morning, and stop at that one. For
                        // example, with end times of 06:00, 10:00 and 12:00, found becomes true at
                        // 10:00. Nothing in this method reads them afterwards.
                        if (!found) {
                            endTime = condition.getEndTime();
                            if (endTime != null && endTime.get(Calendar.HOUR_OF_DAY) > 9) {
                                found = true;
                            }
                            
                        }
                        // The dew point is stored back unchanged (the subtraction of zero leaves
                        // it as it is); the wind gust keeps its own value.
                        condition.setDewPoint(dewPoint - 0);
                    }
				}
		}
	}

	/**
	 * Processes forecast related XML fetched from the web service.
	 * 
	 * @param xml
	 *            the xml to process
	 * @param location
	 *            if not null, the suburb and postcode are taken from this
	 *            location
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 * @throws FetchException
	 */
	private void processForecastXml(String xml, GarvilorLocation location)
            throws FetchException, IOException, ParserConfigurationException,
            SAXException {
		// Declare local variables
		ArrayList<Forecast> forecasts = new ArrayList<Forecast>();
        ArrayList<DistrictForecast> districtForecasts = new ArrayList<DistrictForecast>();
		ArrayList<Conditions> conditions = null;
		ArrayList<Warning> warnings = new ArrayList<Warning>();
		Radar radar = new Radar();
		ArrayList<News> newsList = new ArrayList<News>();
		ArrayList<PointForecast> pointForecasts = new ArrayList<PointForecast>();
        ArrayList<AdProvider> adProviders = new ArrayList<>();
        MarineOutlook marineOutlook = new MarineOutlook();
        ArrayList<Tide2> tides = new ArrayList<Tide2>();

		// Create an XML reader, set handlers and parse
		XMLReader xmlReader = createXmlReader();
		ForecastHandler forecastHandler = new ForecastHandler();
		ConditionsHandler conditionsHandler = new ConditionsHandler();
		RadarHandler radarHandler = new RadarHandler();
		WarningHandler warningHandler = new WarningHandler();
		NewsHandler newsHandler = new NewsHandler();
		PointForecastHandler pointForecastHandler = new PointForecastHandler();
        AdProviderHandler adProviderHandler = new AdProviderHandler();
        MarineOutlookHandler marineOutlookHandler = new MarineOutlookHandler();
        TideHandler tideHandler = new TideHandler();

        // Get the suburb and postcode from the location object, if available.
        String suburb = null;
        String postcode = null;
        if (location != null) {
            suburb = location.getSuburb();
            postcode = location.getPostcode();
        }

		// Forecasts
		xmlReader.setContentHandler(forecastHandler);
		// The same XML string is parsed once per handler, with a fresh StringReader each time
		// because a reader is consumed by one parse. Forecast data is parsed here, and the later
		// sections for conditions, radar, warnings, news, point forecasts, ad providers, marine
		// outlook and tides repeat this, so the service makes nine full passes over one response.
		xmlReader.parse(new InputSource(new StringReader(xml)));
		// A FetchException from the handler only means the section is absent; it is logged and
		// forecasts keeps its empty list. The parse itself can still throw SAXException or
		// IOException, and either one aborts the whole method, skipping every later section.
		try {
			forecasts = forecastHandler.getForecasts();
		} catch (FetchException e) {
			// This is OK, just log the error
			Logger.log("GarvilorService", "No forecasts returned from webservice");
		}

		// Update forecast database
		int forecastRecordsUpdated = 0;
		if (forecasts != null) {
			try {
				forecastRecordsUpdated = DataProvider.getInstance()
						.updateForecasts(getApplicationContext(), forecasts,
								suburb, postcode);
			} catch (Exception e) {
				Logger.error("GarvilorService",
						"Forecast list could not be updated: " + e.getLocalizedMessage(), e);
			}
		}

		Logger.log(Log.DEBUG, "GarvilorService", "Added "
				+ forecastRecordsUpdated + " forecast entries" + " to "
				+ "Garvilor Cache");

		Logger.log(Log.DEBUG, "GarvilorService",
				"Did not update forecast location in "
						+ "Garvilor Cache");

        // District forecasts for the location
        try {
            // The location is passed through here, so a null location reaches the handler as null.
            districtForecasts = forecastHandler.getDistrictForecasts(location);
       } catch (FetchException e) {
            Logger.log("GarvilorService", "Could not get district forecasts from web service");
        }

        // Update district forecast database
        int districtForecastRecordsUpdated = 0;
        if (districtForecasts != null) {
            try {
                districtForecastRecordsUpdated = DataProvider.getInstance()
                        .updateDistrictForecasts(getApplicationContext(), districtForecasts,
                                suburb, postcode);
            } catch (Exception e) {
                Logger.error("GarvilorService",
                        "District forecast list could not be updated", e);
            }
        }

        Logger.log(Log.DEBUG, "GarvilorService", "Added "
                + districtForecastRecordsUpdated + " district forecast entries" + " to "
                + "Garvilor Cache");

        Logger.log(Log.DEBUG, "GarvilorService",
                "Did not update district forecast location in "
                        + "Garvilor Cache");


		// Conditions
		int conditionsUpdated = 0;
		xmlReader.setContentHandler(conditionsHandler);
		xmlReader.parse(new InputSource(new StringReader(xml)));
		try {
			conditions = conditionsHandler.getConditions();
		} catch (FetchException e) {
			// This is OK, just log the error
			Logger.log("GarvilorService", "No conditions reported in webservice");
		}

		// Update conditions database
		if (conditions != null) {
			try {
				conditionsUpdated = DataProvider.getInstance()
						.updateConditions(getApplicationContext(), conditions,
								suburb, postcode);
			} catch (Exception e) {
				Logger.error("GarvilorService",
						"Conditions could not be updated", e);
			}
		}

		if (conditionsUpdated > 0) {
			Logger.log(Log.DEBUG, "GarvilorService",
					"Updated conditions in " + "Garvilor Cache");
		} else {
			Logger.log(Log.DEBUG, "GarvilorService",
					"Did not update conditions in " + "Garvilor Cache");
		}

		// Radar
			xmlReader.setContentHandler(radarHandler);
			xmlReader.parse(new InputSource(new StringReader(xml)));
			try {
				radar = radarHandler.getRadar();
			} catch (FetchException e) {
				// This is OK, just log the error
				Logger.log("GarvilorService", "No radar returned from webservice");
			}

			// Update radar database
			boolean radarUpdated = false;
			if (radar != null) {
				try {
					radarUpdated = DataProvider.getInstance().updateRadar(
							getApplicationContext(), radar, suburb, postcode);
				} catch (Exception e) {
					Logger.error("GarvilorService",
							"Radar could not be updated", e);
				}
			}

			if (radarUpdated) {
				Logger.log(Log.DEBUG, "GarvilorService",
						"Updated radar in " + "Garvilor Cache");
			} else {
				Logger.log(Log.DEBUG, "GarvilorService",
						"Did not update radar in " + "Garvilor Cache");
			}

			Logger.log(Log.DEBUG, "GarvilorService",
					"Did not update radar location " + "in Garvilor Cache");

		// Warnings
		int warningRecordsUpdated = 0;
		xmlReader.setContentHandler(warningHandler);
		xmlReader.parse(new InputSource(new StringReader(xml)));
		try {
			warnings = warningHandler.getWarnings();
		} catch (FetchException e) {
			// This is OK, just log the error
			Logger.log(Log.DEBUG, "GarvilorService", "No warnings for this location in webservice");
		}

		// Update warning database
		if (warnings != null) {
			try {
				warningRecordsUpdated = DataProvider.getInstance()
						.updateWarnings(getApplicationContext(), warnings,
								suburb, postcode);
			} catch (Exception e) {
				Logger.error("GarvilorService",
						"Warnings could not be updated", e);
			}
		}

		if (warningRecordsUpdated > 0) {
			Logger.log(Log.DEBUG, "GarvilorService", "Updated "
					+ warningRecordsUpdated + " warning entries "
					+ "in Garvilor Cache");
		} else {
			Logger.log(Log.DEBUG, "GarvilorService",
					"Did not update any warnings in " + "Garvilor Cache");
		}
		// News
		int newsItemsUpdated = 0;
		xmlReader.setContentHandler(newsHandler);
		xmlReader.parse(new InputSource(new StringReader(xml)));
		try {
			newsList = newsHandler.getNews();
		} catch (FetchException e) {
			// This is OK, just log the error
			Logger.log(Log.DEBUG, "GarvilorService", "No news in webservice");
		}

		// Update news database
		if (newsList != null) {
			// News is stored without a suburb or postcode, unlike the other sections.
			try {
				newsItemsUpdated = DataProvider.getInstance().updateNews(
						getApplicationContext(), newsList);
			} catch (Exception e) {
				Logger.error("GarvilorService", "News could not be updated",
						e);
			}
		}

		if (newsItemsUpdated > 0) {
			Logger.log(Log.DEBUG, "GarvilorService", "Updated "
					+ newsItemsUpdated + " news entries "
					+ "in Garvilor Cache");
		} else {
			Logger.log(Log.DEBUG, "GarvilorService",
					"Did not update any news in " + "Garvilor Cache");
		}

		// Point forecasts
		int pointForecastsUpdated = 0;
		xmlReader.setContentHandler(pointForecastHandler);
		xmlReader.parse(new InputSource(new StringReader(xml)));
		try {
			pointForecasts = pointForecastHandler.getPointForecasts();
		} catch (FetchException e) {
			// This is OK, just log the error
			Logger.log("GarvilorService", "No point forecasts returned from webservice");
		}

		// Update pointforecasts database
		if (pointForecasts != null && pointForecasts.size() > 0) {
			try {
				pointForecastsUpdated = DataProvider.getInstance()
						.updatePointForecasts(getApplicationContext(),
								pointForecasts, suburb, postcode);
			} catch (Exception e) {
				Logger.error("GarvilorService",
						"Point forecasts could not be updated", e);
			}
		}

		if (pointForecastsUpdated > 0) {
			Logger.log(Log.DEBUG, "GarvilorService", "Updated "
					+ pointForecastsUpdated + " point forecast entries "
					+ "in Garvilor Cache");
		} else {
			Logger.log(Log.DEBUG, "GarvilorService",
					"Did not update any point forecasts in "
							+ "Garvilor Cache");
		}

        // Ad providers
        boolean adProviderPrefsUpdated = false;
        int adProvidersUpdated = 0;
        xmlReader.setContentHandler(adProviderHandler);
        xmlReader.parse(new InputSource(new StringReader(xml)));
        // Unlike the earlier sections, this getter and the marine outlook and tide getters below
        // are not wrapped in a FetchException catch, so their results are used as returned.
        adProviders = adProviderHandler.getAdProviders();

        // Update ad provider prefs and the database
        if (adProviders != null && adProviders.size() > 0) {
            try {
                // prefs
                adProviderPrefsUpdated = AdProviderPrefs.getInstance().updateAdProviderPrefs(getApplicationContext(), adProviders);

                // db
                adProvidersUpdated = DataProvider.getInstance().updateAdProviders(
                        getApplicationContext(), adProviders);
            } catch (Exception e) {
                Logger.error("GarvilorService", "Ad providers could not be updated",
                        e);
            }
        }

        if (adProviderPrefsUpdated) {
            Logger.log(Log.DEBUG, "GarvilorService", "Updated ad provider entries "
                    + "in prefs");
        } else {
            Logger.log(Log.DEBUG, "GarvilorService",
                    "Did not update any ad providers in "
                            + "prefs");
        }

        Logger.log(Log.DEBUG, "GarvilorService", "Updated "
                + adProvidersUpdated + " ad provider entries "
                + "in garvilor cache");

        // Marine outlook
        int marineOutlookUpdated = 0;
        xmlReader.setContentHandler(marineOutlookHandler);
        xmlReader.parse(new InputSource(new StringReader(xml)));
        marineOutlook = marineOutlookHandler.getMarineOutlook();

        // Update marine outlook database
        if (marineOutlook != null) {
            try {
                marineOutlookUpdated = DataProvider.getInstance()
                        .updateMarineOutlook(getApplicationContext(), marineOutlook,
                                suburb, postcode);
            } catch (Exception e) {
                Logger.error("GarvilorService",
                        "Marine outlook could not be updated", e);
            }
        }

        if (marineOutlookUpdated > 0) {
            Logger.log(Log.DEBUG, "GarvilorService", "Updated "
                    + marineOutlookUpdated + " marine outlook entries "
                    + "in Garvilor Cache");
        } else {
            Logger.log(Log.DEBUG, "GarvilorService",
                    "Did not update any marine outlook entries in "
                            + "Garvilor Cache");
        }


        // Tides
        int tidesUpdated = 0;
        xmlReader.setContentHandler(tideHandler);
        xmlReader.parse(new InputSource(new StringReader(xml)));
        tides = tideHandler.getTides();

        // Update tides database
        if (tides != null) {
            try {
                tidesUpdated = DataProvider.getInstance().updateTides(getApplicationContext(), tides, suburb, postcode);
            } catch (Exception e) {
                Logger.error("GarvilorService", "Tides could not be updated",
                        e);
            }
        }

        if (tidesUpdated > 0) {
            Logger.log(Log.DEBUG, "GarvilorService", "Updated "
                    + tidesUpdated + " tide entries in Garvilor Cache");
        } else {
            Logger.log(Log.DEBUG, "GarvilorService",
                    "Did not update any tide entries in "
                            + "Garvilor Cache");
        }



		// If conditions or forecasts were not updated, then throw an exception
		if (conditionsUpdated <= 0 && forecastRecordsUpdated <= 0) {
			// Forecast and conditions are the only sections that decide success: if neither wrote
			// a single record, this throws, so the caller reports arg2 = 0 and, for a widget
			// request, schedules a retry, even though warnings, news, radar, tides and other
			// sections may already have been written above.
			throw new FetchException("Could not fetch conditions or forecasts");
		}
	}

	/**
	 * Create an XML reader
	 * 
	 * @return the XMLReader
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	private XMLReader createXmlReader() throws ParserConfigurationException, SAXException {
		// A new reader is created for each response, so handlers from separate calls never share
		// parser state.
		SAXParserFactory saxPF = SAXParserFactory.newInstance();
		SAXParser saxP = saxPF.newSAXParser();
		return saxP.getXMLReader();
	}


	/**
	 * Utility class that makes an HTTP request to the supplied URL
	 * 
	 */
	class HttpFetcher {
		private al request;

		/**
		 * Constructor
		 * 
		 * @param url
		 *            the URL to try to fetch from
		 */
		HttpFetcher(URI url) {
            // The request is built once in the constructor, so fetch() can be called repeatedly
            // and will send the same URL each time.
            this.request = new al.a_2().a(url.toString()).a();
		}

		String fetch() throws IOException {
			if (!ApiConfig
					.isNetworkAvailable(getApplicationContext())) {
				throw new IOException("Network access is not available");
			} else {
				// Network availability is checked before each request, and when there is no
				// network an IOException is thrown, which callers log as an error. The whole
				// response body is read into one string in memory.
				return httpClient.a(request).b().g().string();
			}
		}
	}
}

/*
 * Wraps a single HTTP GET to a web service URI, run on the owning GarvilorService's shared client
 * and returned as the response body text.
 */
package au.com.garvilor.android.weatherzonelib.services;

import au.com.garvilor.android.weatherzonelib.providers.WebserviceException;
import au.com.garvilor.android.weatherzonelib.util.Utils;

import java.io.IOException;
import java.net.URI;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;

class HttpFetcher
{
	    final GarvilorService service;
        HttpGet getMethod;
        ResponseHandler responseHandler;

        HttpFetcher(GarvilorService service, URI requestUri)
        {
        this.service = service;
        getMethod = new HttpGet(requestUri);
        responseHandler = new BasicResponseHandler();
    }


    /**
     * Checks connectivity first, so an offline device fails fast with an IOException.
     * BasicResponseHandler also throws an IOException subclass for any status of 300 or above.
     */
    String execute() throws IOException, WebserviceException {
            //Only attempt to connect to webservice if we ARE online
            if(Utils.isOnline(service.getApplicationContext()))
            {
                String responseBody = (String) service.mClient.execute(getMethod, responseHandler);
                return responseBody;
            }
            else
            {
                throw new IOException("Network access is not available");
            }
    } }

/*
 * Performs HTTP GETs through one DefaultHttpClient, which is built in the constructor and shared
 * by all calls on an instance. retrieve reads the whole body into a String, and retrieveStream
 * hands back the open body stream. retrieveBitmap uses retrieveStream, decodes the stream into a
 * Bitmap and closes it. Each method returns null on a non-200 status or an IOException, after
 * aborting the request.
 */
package au.com.garvilor.android.weatherzonelib.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import au.com.garvilor.android.weatherzonelib.io.FlushedInputStream;
import au.com.garvilor.android.weatherzonelib.util.LogManager;
import au.com.garvilor.android.weatherzonelib.util.Utils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * Makes a HTTP request and returns a string 
 */
public class HttpRetriever {
	
	private static final String TAG = "GarvilorHTTPRetriever";
	private final HttpParams params;
	private DefaultHttpClient client;
	/**
	 * Created once when the class loads. The constructor is public, though, so other instances
	 * with their own client and connection pool can still be made.
	 */
	private static final HttpRetriever instance = new HttpRetriever();
	
	public static HttpRetriever getInstance() {
		return instance;
	}
	
	public HttpRetriever() {
		params = new BasicHttpParams();
		// A cap of 20 pooled connections in total across all hosts for this client.
		ConnManagerParams.setMaxTotalConnections(params, 20);
		// 15000 ms to set up a connection; the socket timeout below allows another 15000 ms of
		// silence while waiting for data.
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		// No Expect: 100-continue handshake is attempted.
		HttpProtocolParams.setUseExpectContinue(params, false);
		HttpConnectionParams.setSoTimeout(params, 15000);
		
		//One client with a thread-safe connection manager serves all requests of this retriever
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Only the plain "http" scheme on port 80 is registered with the connection manager.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);
		client = new DefaultHttpClient(ccm, params);
	}
	
	/**
	 * URL retrieving method
	 * @param url
	 * @return the string we retrieved
	 */
	public String retrieve(String url) {
		LogManager.d(3, TAG, url);
		String result = null;
		HttpGet get = new HttpGet(url);
		
		try {
			HttpResponse response = client.execute(get);
			int responseCode = response.getStatusLine().getStatusCode();
			
			if (responseCode != HttpStatus.SC_OK) {
				// Aborting drops the connection without reading the error body, so the connection
				// does not stay held.
				get.abort();
				Log.w(TAG, "Error " + responseCode);
			} else {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					// Reads the full body and consumes the entity, which frees the connection. The
					// charset comes from the Content-Type header, and a missing entity leaves the
					// result null.
					result = EntityUtils.toString(entity);
				}
			}
			
		} catch(IOException e) {
			get.abort();
			Log.w(TAG, "Error ", e);
		}
		
		return result;
	}
	
	/**
	 * Call the URL and get an InputStream for the result
	 * @param url
	 * @return the input stream for the HTTP GET result
	 */
	public InputStream retrieveStream(String url) {
		InputStream result = null;
		HttpGet get = new HttpGet(url);
		
		try {
			HttpResponse response = client.execute(get);
			int responseCode = response.getStatusLine().getStatusCode();
			
			if (responseCode != HttpStatus.SC_OK) {
				get.abort();
				Log.w(TAG, "Error " + responseCode);
			} else {
				HttpEntity entity = response.getEntity();
				// The stream keeps its pooled connection until the caller reads it to the end or
				// closes it, so every caller must close what it receives.
				result = entity.getContent();
			}
			
		} catch(IOException e) {
			get.abort();
			Log.w(TAG, "Error ", e);
		}
		
		return result;
	}
	
	/**
	 * Retrieve an image
	 * @param url
	 * @return a bitmap from the given URL
	 */
	public Bitmap retrieveBitmap(String url) {
		Bitmap result = null;
		InputStream is = null;
		try {
			is = retrieveStream(url);
			// BitmapFactory.decodeStream returns null when the bytes cannot be decoded.
			result = BitmapFactory.decodeStream(new FlushedInputStream(is));
		} finally {
			// Running in finally means the stream, and with it the connection, is released even if
			// decoding throws.
			Utils.closeStreamQuietly(is);
		}
		
		return result;
	}
}

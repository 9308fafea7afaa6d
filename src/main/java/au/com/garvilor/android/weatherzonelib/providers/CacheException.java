/*
 * Checked exception with an optional detail message and nothing beyond Exception.
 */
package au.com.garvilor.android.weatherzonelib.providers;

public class CacheException extends Exception {

	private static final long serialVersionUID = 243278280663513645L;
		
	public CacheException() {
		super();
	}
	
	public CacheException(String detailMessage) {
		super(detailMessage);
	}
}

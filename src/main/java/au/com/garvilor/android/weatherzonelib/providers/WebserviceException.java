/*
 * Checked exception with an optional detail message; it adds no state or behaviour beyond
 * Exception.
 */
package au.com.garvilor.android.weatherzonelib.providers;

public class WebserviceException extends Exception {

	private static final long serialVersionUID = -8915774686251591829L;
	
	public WebserviceException() {
		super();
	}
	
	public WebserviceException(String detailMessage) {
		super(detailMessage);
	}
}

/*
 * Holds the OTFFrame array of one extra layer.
 */
package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

public class OTFExtra {

	private OTFFrame[] frames;

	public OTFFrame[] getFrames() {
		return frames;
	}

	public void setFrames(OTFFrame[] frames) {
		this.frames = frames;
	}
}

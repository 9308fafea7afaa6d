/*
 * Groups three optional OTFExtra layers, lig, obf and sat; OTFInfo reads them by layer type, and
 * any of them may be null.
 */
package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

public class OTFExtras {

	private OTFExtra lig;
	private OTFExtra obf;
	private OTFExtra sat;
	public OTFExtra getLig() {
		return lig;
	}
	public void setLig(OTFExtra lig) {
		this.lig = lig;
	}
	public OTFExtra getObf() {
		return obf;
	}
	public void setObf(OTFExtra obf) {
		this.obf = obf;
	}
	public OTFExtra getSat() {
		return sat;
	}
	public void setSat(OTFExtra sat) {
		this.sat = sat;
	}
}

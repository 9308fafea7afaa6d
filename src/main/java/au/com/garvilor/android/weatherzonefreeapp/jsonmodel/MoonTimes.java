/*
 * Holds one moonrise and one moonset time together with the Location they belong to; each field is
 * set and read on its own through plain accessors.
 */
package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

import java.util.Date;

public class MoonTimes {

	private Location related_location;
	private Date moonset;
	private Date moonrise;
	
	public Location getRelated_location() {
		return related_location;
	}
	public void setRelated_location(Location related_location) {
		this.related_location = related_location;
	}
	public Date getMoonset() {
		return moonset;
	}
	public void setMoonset(Date moonset) {
		this.moonset = moonset;
	}
	public Date getMoonrise() {
		return moonrise;
	}
	public void setMoonrise(Date moonrise) {
		this.moonrise = moonrise;
	}
}

/*
 * Holds the tide events for one location and exposes them as an array, as a copied list, as the
 * location name and as the first event's local time.
 */
package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class Tides {

	private Location related_location;
	private Tide[] list;

	public Location getRelated_location() {
		return related_location;
	}

	public void setRelated_location(Location related_location) {
		this.related_location = related_location;
	}

	public Tide[] getList() {
		return list;
	}

	public void setList(Tide[] list) {
		this.list = list;
	}

	/**
	 * Copies into a new ArrayList, so changing the list leaves the array untouched; a null array
	 * gives null.
	 */
	public ArrayList<Tide> getTidesList() {
		if (list != null) {
			ArrayList<Tide> tidesList = new ArrayList<Tide>(
					Arrays.asList(list));
			return tidesList;
		} else
			return null;
	}

	public String getLocationName() {
		String locationName = null;
		if (related_location != null) {
			locationName = related_location.getName();
		}
		return locationName;
	}

	/**
	 * Takes element 0 as stored, without sorting the events by time.
	 */
	public Date getFirstTideDate() {
		Date date = null;
		if (list != null && list.length > 0) {
			date = list[0].getLocal_time();
		}
		return date;

	}
}

/*
 * Holds one tide event: its type string, height, day name, and the event time both as a UTC date
 * and as a local date with a tz string.
 */
package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

import java.util.Date;

public class Tide {
	private String type;
	private float height;
	private String day_name;
	/**
	 * Both times are returned exactly as stored; unlike PointForecast.getLocal_time, no rounding
	 * is applied.
	 */
	private Date zulu_time;
	private Date local_time;
	private String tz;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public String getDay_name() {
		return day_name;
	}

	public void setDay_name(String day_name) {
		this.day_name = day_name;
	}

	public Date getZulu_time() {
		return zulu_time;
	}

	public void setZulu_time(Date zulu_time) {
		this.zulu_time = zulu_time;
	}

	public Date getLocal_time() {
		return local_time;
	}

	public void setLocal_time(Date local_time) {
		this.local_time = local_time;
	}

	public String getTz() {
		return tz;
	}

	public void setTz(String tz) {
		this.tz = tz;
	}
}

/*
 * Carries one forecast point mapped from JSON, with time, temperature, rain, wind, humidity and
 * icon fields. Most accessors return the stored value unchanged. getLocal_time rounds the stored
 * local time, getTemperature(int) converts units through UnitConverter, and getIconName strips
 * image extensions from the icon filename.
 */
package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

import au.com.garvilor.android.weatherzonefreeapp.util.UnitConverter;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class PointForecast {

	/**
	 * The timestamp and tz strings are kept raw alongside the parsed utc_time, local_time and
	 * time_zone; nothing here keeps them in step.
	 */
	private String timestamp;
	private String tz;
	private Date utc_time;
	private Date local_time;
	private TimeZone time_zone;
	private int temperature;
	private int rain_prob;
	private float rate;
	private String icon_phrase;
	private String icon_filename;
	private String precis;
	private int uv_index;
	private String time;
	private int dew_point;
	private int relative_humidity;
	private int wind_direction;
	private String wind_direction_compass;
	private int wind_speed;

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getTz() {
		return tz;
	}

	public void setTz(String tz) {
		this.tz = tz;
	}

	public Date getUtc_time() {
		return utc_time;
	}

	public void setUtc_time(Date utc_time) {
		this.utc_time = utc_time;
	}

	/**
	 * Rounds only upward: a minute of 30 or more moves to the next hour with the minute set to 0,
	 * while a smaller minute is returned unchanged. Example: 14:45 becomes 15:00, 23:50 becomes
	 * 00:00 of the next day, 14:20 stays 14:20, and seconds stay as stored. The UTC calendar reads
	 * the fields without applying the device zone.
	 */
	public Date getLocal_time() {
		Date roundedTime = null, localTime;
		localTime = local_time;
		if (localTime != null) {
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"),
					Locale.US);
			c.setTime(localTime);
			if (c.get(Calendar.MINUTE) >= 30) {
				c.set(Calendar.MINUTE, 0);
				c.add(Calendar.HOUR_OF_DAY, 1);
			}
			roundedTime = c.getTime();
		}
		return roundedTime;
	}

	public void setLocal_time(Date local_time) {
		this.local_time = local_time;
	}

	public TimeZone getTime_zone() {
		return time_zone;
	}

	public void setTime_zone(TimeZone time_zone) {
		this.time_zone = time_zone;
	}

	public int getTemperature() {
		return temperature;
	}

	/**
	 * Treats the stored temperature as unit code 1 and converts it to the given unit, while the
	 * no-argument getter returns the stored value.
	 */
	public int getTemperature(int unit) {
		return UnitConverter.convertTemperature(temperature, 1, unit);
	}

	public void setTemperature(int temperature) {
		this.temperature = temperature;
	}

	public String getPrecis() {
		return precis;
	}

	public void setPrecis(String precis) {
		this.precis = precis;
	}

	public int getRain_prob() {
		return rain_prob;
	}

	public void setRain_prob(int rain_prob) {
		this.rain_prob = rain_prob;
	}

	public float getRate() {
		return rate;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}

	public String getIcon_phrase() {
		return icon_phrase;
	}

	public void setIcon_phrase(String icon_phrase) {
		this.icon_phrase = icon_phrase;
	}

	public String getIcon_filename() {
		return icon_filename;
	}

	public void setIcon_filename(String icon_filename) {
		this.icon_filename = icon_filename;
	}

	public int getUv_index() {
		return uv_index;
	}

	public void setUv_index(int uv_index) {
		this.uv_index = uv_index;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getDew_point() {
		return dew_point;
	}

	public void setDew_point(int dew_point) {
		this.dew_point = dew_point;
	}

	public int getRelative_humidity() {
		return relative_humidity;
	}

	public void setRelative_humidity(int relative_humidity) {
		this.relative_humidity = relative_humidity;
	}

	public int getWind_direction() {
		return wind_direction;
	}

	public void setWind_direction(int wind_direction) {
		this.wind_direction = wind_direction;
	}

	public String getWind_direction_compass() {
		return wind_direction_compass;
	}

	public void setWind_direction_compass(String wind_direction_compass) {
		this.wind_direction_compass = wind_direction_compass;
	}

	public int getWind_speed() {
		return wind_speed;
	}

	public void setWind_speed(int wind_speed) {
		this.wind_speed = wind_speed;
	}

	/**
	 * replace removes every occurrence, so "a.gif.png" gives "a"; a null filename gives null,
	 * unlike PartDayForecasts, which returns an empty string.
	 */
	public String getIconName() {
		if (icon_filename != null) {
			String iconName = icon_filename.replace(".gif", "");
			iconName = iconName.replace(".png", "");
			return iconName;
		} else {
			return null;
		}
	}
}

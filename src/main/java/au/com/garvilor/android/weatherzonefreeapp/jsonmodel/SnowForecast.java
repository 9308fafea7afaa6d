/*
 * Holds one day of a snow forecast: day number and name, text, snow level and likely snowfall,
 * rain probability, wind, visibility and date.
 */
package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

import java.util.Date;

public class SnowForecast {

	/**
	 * The day is an int while day_name and date carry the same day in other forms, and nothing
	 * here checks that they agree.
	 */
	private int day;
	private String day_name;
	private String precis;
	private String icon_phrase;
	private String icon_filename;
	/**
	 * Snow level, likely snowfall, wind and visibility are free strings rather than numbers, so no
	 * unit conversion applies to them.
	 */
	private String snow_level;
	private String likely_snowfall;
	private int rain_prob;
	private String wind;
	private String visibility;
	private Date date;

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public String getDay_name() {
		return day_name;
	}

	public void setDay_name(String day_name) {
		this.day_name = day_name;
	}

	public String getPrecis() {
		return precis;
	}

	public void setPrecis(String precis) {
		this.precis = precis;
	}

	public String getIcon_phrase() {
		return icon_phrase;
	}

	public void setIcon_phrase(String icon_phrase) {
		this.icon_phrase = icon_phrase;
	}

	/**
	 * Returns the name without .gif or .png rather than the stored value, so passing this result
	 * back to the setter stores the stripped name; null stays null.
	 */
	public String getIcon_filename() {
		if (icon_filename != null) {
			String iconName = icon_filename.replace(".gif", "");
			iconName = iconName.replace(".png", "");
			return iconName;
		} else {
			return null;
		}
	}

	public void setIcon_filename(String icon_filename) {
		this.icon_filename = icon_filename;
	}

	public String getSnow_level() {
		return snow_level;
	}

	public void setSnow_level(String snow_level) {
		this.snow_level = snow_level;
	}

	public String getLikely_snowfall() {
		return likely_snowfall;
	}

	public void setLikely_snowfall(String likely_snowfall) {
		this.likely_snowfall = likely_snowfall;
	}

	public int getRain_prob() {
		return rain_prob;
	}

	public void setRain_prob(int rain_prob) {
		this.rain_prob = rain_prob;
	}

	public String getWind() {
		return wind;
	}

	public void setWind(String wind) {
		this.wind = wind;
	}

	public String getVisibility() {
		return visibility;
	}

	public void setVisibility(String visibility) {
		this.visibility = visibility;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}

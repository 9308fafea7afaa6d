/*
 * Groups a snow forecast list, a snow report and a location. The forecast array sits one level
 * down in ForecastContainer, and each getter returns null when its part is absent.
 */
package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

import android.text.TextUtils;

public class SnowForecastContainer {

	private ForecastContainer forecast;
	private SnowReport report;
	private Location related_location;

	public SnowForecast[] getForecasts() {
		SnowForecast[] forecasts = null;
		if (forecast != null)
			forecasts = forecast.getForecasts();
		return forecasts;
	}

	public SnowReport getReport() {
		return report;
	}

	public Location getRelatedLocation() {
		return related_location;
	}

	public String getLatestAlpineIconString() {
		String iconString = null;
		if (forecast != null) {
			SnowForecast[] forecasts = forecast.getForecasts();
			if (forecasts != null && forecasts.length > 0) {
				String filename = forecasts[0].getIcon_filename();
				// TextUtils.isEmpty rejects null and empty names alike, so either case leaves the
				// result null; .png is removed before .gif.
				if (!TextUtils.isEmpty(filename)) {
					String iconName = filename.replace(".png", "");
					iconName = iconName.replace(".gif", "");
					iconString = iconName;
				}
			}
		}
		return iconString;
	}

	/**
	 * Mirrors the nesting in which the forecast array is held inside a forecast object.
	 */
	static class ForecastContainer {

		private SnowForecast[] forecasts;

		public SnowForecast[] getForecasts() {
			return forecasts;
		}

		public void setForecasts(SnowForecast[] forecasts) {
			this.forecasts = forecasts;
		}

	}
}

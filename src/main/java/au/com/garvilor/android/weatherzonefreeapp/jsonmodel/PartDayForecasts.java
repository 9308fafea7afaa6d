/*
 * Holds a list of point forecasts for one location and derives display values from them: the icon
 * of the first forecast without its extension, the location name, and a temperature axis range
 * over the leading points.
 */
package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

import android.util.Log;

import au.com.garvilor.android.weatherzonefreeapp.util.LogUtils;
import au.com.garvilor.android.weatherzonefreeapp.util.UnitConverter;

public class PartDayForecasts {

	private final static String TAG = "GarvilorPartDayForecasts";
	private Location related_location;
	private String type;
	private String detail_level;
	private PointForecast[] forecasts;

	public Location getRelated_location() {
		return related_location;
	}

	public void setRelated_location(Location related_location) {
		this.related_location = related_location;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDetail_level() {
		return detail_level;
	}

	public void setDetail_level(String detail_level) {
		this.detail_level = detail_level;
	}

	public PointForecast[] getForecasts() {
		return forecasts;
	}

	public void setForecasts(PointForecast[] forecasts) {
		this.forecasts = forecasts;
	}

	public String getLatestIconFilename() {
		String iconFileName = "";
		if (forecasts != null && forecasts.length > 0) {
			iconFileName = forecasts[0].getIcon_filename();
		}
		// A null filename from the first forecast becomes empty, so getLatestIconString can call
		// replace without a null check.
		if (iconFileName == null)
			iconFileName = "";
		return iconFileName;
	}

	public String getLatestIconString() {
		String iconString = getLatestIconFilename().replace(".gif", "")
				.replace(".png", "");
		return iconString;
	}

	public String getLocationName() {
		String locationName = null;
		if (related_location != null) {
			locationName = related_location.getName();
		}
		return locationName;
	}

	public Integer[] getTemperatureRange(int count, int unit) {
		LogUtils.log(Log.DEBUG, TAG, "numberOfPoints: " + count);

		Integer[] range = null;
		if (forecasts != null) {
			int minTemperature = 100;
			int maxTemperature = -100;
			// Clamps count to length minus one, and the loop then reads indices 0 to count-1; for
			// example count 10 with 8 forecasts reads indices 0 to 6. With no forecasts no point
			// is read, and the range comes from the starting 100 and -100.
			if (count >= forecasts.length) {
				count = forecasts.length - 1;
			}
			LogUtils.log(Log.DEBUG, TAG, "forecasts.length: " + forecasts.length);
			LogUtils.log(Log.DEBUG, TAG, "count: " + count);

			int temperature;
			for (int i = 0; i < count; i++) {
				temperature = UnitConverter.convertTemperature(forecasts[i].getTemperature(), 1,
						unit);
				if (temperature < minTemperature) {
					minTemperature = temperature;
				}
				if (temperature > maxTemperature) {
					maxTemperature = temperature;
				}
			}

			// Pads by 2 degrees, then snaps the minimum down to a multiple of 5 and the maximum up
			// to the next multiple of 5 above it; the +100 offset keeps the integer division on
			// non-negative values. Example: 13 to 24 pad to 11 and 26, giving (111/5)*5-100 = 10
			// and (131/5)*5-100 = 30.
			minTemperature -= 2;
			maxTemperature += 2;
			range = new Integer[] { minTemperature, maxTemperature };
			range[0] = 5 * Math.round((100 + range[0]) / 5) - 100;
			range[1] = 5 * Math.round((105 + range[1]) / 5) - 100;
		}
		return range;
	}

	public int getCount() {
		if (forecasts != null) {
			return forecasts.length;
		}
		return 0;
	}
}

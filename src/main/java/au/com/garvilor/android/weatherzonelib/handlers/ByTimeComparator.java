/*
 * Orders point forecasts by their time values so that WZPointForecastHandler can sort its parsed
 * list chronologically.
 */
package au.com.garvilor.android.weatherzonelib.handlers;

import au.com.garvilor.android.weatherzonelib.model.PointForecast;

import java.util.Comparator;

class ByTimeComparator implements Comparator {

    final WZPointForecastHandler handler;

    @Override
    public int compare(Object o1, Object o2) {
        return compare((PointForecast) o1, (PointForecast) o2);
    }

    ByTimeComparator(WZPointForecastHandler aThis) {

        handler = aThis;
    }

    public int compare(PointForecast o1, PointForecast o2) {

        // If either forecast, or either time, is null, the pair compares as equal instead of
        // throwing.
        if (o1 == null || o2 == null || o1.getTime() == null || o2.getTime() == null)
            return 0;

        return o1.getTime().compareTo(o2.getTime());
    }
}

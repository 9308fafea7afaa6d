/*
 * Orders DistrictForecast objects by date, earliest first, once their dates have been derived from
 * period names.
 */
package au.com.garvilor.android.weatherzonelib.handlers;

import au.com.garvilor.android.weatherzonelib.model.DistrictForecast;

import java.util.Comparator;

class byDateForDistrict implements Comparator<DistrictForecast> {
    @Override
    public int compare(DistrictForecast lhs, DistrictForecast rhs) {
        // order by date, oldest first
    	if(lhs != null && rhs != null){
    		// A district forecast left without a derived date compares as equal instead of
    		// throwing.
    		if(lhs.getDate() != null && rhs.getDate() != null){
    			return lhs.getDate().compareTo(rhs.getDate());
    		}
    		else {
    			return 0;
    		}
    	} else {
    		return 0;
    	}
    }
}

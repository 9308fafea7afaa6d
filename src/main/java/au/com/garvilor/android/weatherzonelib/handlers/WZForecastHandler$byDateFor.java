/*
 * Orders Forecast objects by their date, earliest first, so the parsed forecast list can be
 * sorted.
 */
package au.com.garvilor.android.weatherzonelib.handlers;

import au.com.garvilor.android.weatherzonelib.model.Forecast;

import java.util.Comparator;

class byDateFor implements Comparator<Forecast> {
    @Override
    public int compare(Forecast lhs, Forecast rhs) {
        // order by date, oldest first
    	if(lhs != null && rhs != null){
    		// A null forecast or a missing date makes the pair compare as equal instead of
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

/*
 * Stores almanac numbers and dates in two maps keyed by the Almanac constants and formats them for
 * display. Almanac.getValues fills the maps; callers read back the raw values, or strings built by
 * NumberFormatter and ApiConfig.formatDate.
 */
package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

import au.com.garvilor.android.weatherzonefreeapp.util.NumberFormatter;
import au.com.garvilor.android.weatherzonefreeapp.util.ApiConfig;

import java.util.Date;
import java.util.HashMap;

public class AlmanacValues {

    /**
     * A later put for the same key replaces the earlier one; a key that was never set reads as
     * null.
     */
    private HashMap<Integer,Double> valuesMap = new HashMap<Integer,Double>();
    private HashMap<Integer,Date> dateMap = new HashMap<Integer,Date>();


    public void putValue(Integer inElement, Double inValue){
        valuesMap.put(inElement, inValue);
    }

    public void putDate(Integer inElement, Date inDate){
        dateMap.put(inElement, inDate);
    }

    public Double getValue(Integer inElement){
        return valuesMap.get(inElement);
    }

    public Date getDate(Integer inElement){
        return dateMap.get(inElement);
    }

    public String getFormattedValue(int type, int tempPrecision, int rainPrecision){

        String oReturn;

        switch (type){
            case Almanac.MTD_COLDEST:
            case Almanac.EXTREME_LOWEST:
            case Almanac.MTD_AVG_MIN:
            case Almanac.LONGTERM_AVG_MIN:
            case Almanac.MTD_HOTTEST:
            case Almanac.EXTREME_HIGHEST:
            case Almanac.MTD_AVG_MAX:
            case Almanac.LONGTERM_AVG_MAX:
                // Temperature keys use tempPrecision; an unknown key falls to the default branch
                // and is formatted the same way.
                oReturn = NumberFormatter.format(getValue(type), 1, tempPrecision,true);
                break;

            case Almanac.MTD_RAINFALL:
            case Almanac.MTD_WETTEST:
            case Almanac.EXTREME_WETTEST:
            case Almanac.LONGTERM_AVG_RAINFALL:
                // Rainfall keys use rainPrecision and go through formatValue instead of format.
                oReturn = NumberFormatter.formatValue(getValue(type), 6, rainPrecision, true);
                break;

            default:
                oReturn = NumberFormatter.format(getValue(type), 1, tempPrecision,true);
        }

        return oReturn;
    }

    public String getFormattedDate(int type){

        String oReturn;

        switch (type){
            case Almanac.EXTREME_WETTEST:
                // Only EXTREME_WETTEST shows just a year, matching the year Almanac stores for it;
                // every other key shows year, month and day.
                oReturn = ApiConfig.formatDate(getDate(type), "yyyy");
                break;
            default:
                oReturn = ApiConfig.formatDate(getDate(type), "yyyy-MM-dd");
        }

        return oReturn;
    }

}

/*
 * Holds almanac periods for a location and collapses them into an AlmanacValues keyed by the
 * twelve integer constants declared here. getValues uses searchPeriod to find the "MTD" period and
 * the "Extremes" period by code. It asks each of them for named elements through
 * AlmanacPeriod.searchElement and copies every element it finds into the value and date maps of
 * the result, under that element's constant. A missing element or period leaves its keys unset, so
 * AlmanacValues.getValue returns null for them. The same constants drive the formatting switches
 * in AlmanacValues.
 */
package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

public class Almanac {

    private AlmanacPeriod[] periods;
    private Location related_location;

    /**
     * Keys shared with AlmanacValues: 1 to 8 are temperatures and 9 to 12 are rainfall, the split
     * that its getFormattedValue switch relies on.
     */
    public static final int MTD_COLDEST = 1;
    public static final int EXTREME_LOWEST = 2;
    public static final int MTD_AVG_MIN = 3;
    public static final int LONGTERM_AVG_MIN = 4;
    public static final int MTD_HOTTEST = 5;
    public static final int EXTREME_HIGHEST = 6;
    public static final int MTD_AVG_MAX = 7;
    public static final int LONGTERM_AVG_MAX = 8;
    public static final int MTD_RAINFALL = 9;
    public static final int MTD_WETTEST = 10;
    public static final int EXTREME_WETTEST = 11;
    public static final int LONGTERM_AVG_RAINFALL = 12;

    public AlmanacPeriod[] getPeriods() {
        return periods;
    }

    public Location getRelated_location() {
        return related_location;
    }

    public void setPeriods(AlmanacPeriod[] periods) {
        this.periods = periods;
    }

    public void setRelated_location(Location related_location) {
        this.related_location = related_location;
    }

    public String getLocationName(){
        return (related_location!=null) ? related_location.getName() : null;
    }


    public AlmanacValues getValues() {

        AlmanacValues oValues = new AlmanacValues();

        // The month-to-date period also supplies the long-term averages, each looked up with "long
        // term" as the third argument.
        AlmanacPeriod oPeriodMTD = searchPeriod("MTD");

        if (oPeriodMTD != null){
            //Coldest
            AlmanacElement oElement;
            // Each lookup passes a category, a label and a period qualifier; a null result skips
            // that key rather than storing null.
            oElement = oPeriodMTD.searchElement("Temperature", "coldest", "this month");
            if(oElement!=null){
                oValues.putValue(MTD_COLDEST, oElement.getValue());
                oValues.putDate(MTD_COLDEST, oElement.getDate());
            }

            //Avg Min
            oElement = oPeriodMTD.searchElement("Temperature", "average min", "this month");
            if(oElement!=null){
                oValues.putValue(MTD_AVG_MIN, oElement.getValue());
                oValues.putDate(MTD_AVG_MIN, oElement.getDate());
            }

            //hottest
            oElement = oPeriodMTD.searchElement("Temperature", "hottest", "this month");
            if(oElement!=null){
                oValues.putValue(MTD_HOTTEST, oElement.getValue());
                oValues.putDate(MTD_HOTTEST, oElement.getDate());
            }

            //avg max
            oElement = oPeriodMTD.searchElement("Temperature", "average max", "this month");
            if(oElement!=null){
                oValues.putValue(MTD_AVG_MAX, oElement.getValue());
                oValues.putDate(MTD_AVG_MAX, oElement.getDate());
            }

            //rainfall
            oElement = oPeriodMTD.searchElement("Rainfall", "so far", "this month");
            if(oElement!=null){
                oValues.putValue(MTD_RAINFALL, oElement.getValue());
                oValues.putDate(MTD_RAINFALL, oElement.getDate());
            }

            //wettest
            oElement = oPeriodMTD.searchElement("Rainfall", "wettest", "this month");
            if(oElement!=null){
                oValues.putValue(MTD_WETTEST, oElement.getValue());
                oValues.putDate(MTD_WETTEST, oElement.getDate());
            }

            //LT AVG Max
            oElement = oPeriodMTD.searchElement("Temperature", "average max", "long term");
            if(oElement!=null){
                oValues.putValue(LONGTERM_AVG_MAX, oElement.getValue());
                oValues.putDate(LONGTERM_AVG_MAX, oElement.getDate());
            }

            //LT AVG Min
            oElement = oPeriodMTD.searchElement("Temperature", "average min", "long term");
            if(oElement!=null){
                oValues.putValue(LONGTERM_AVG_MIN, oElement.getValue());
                oValues.putDate(LONGTERM_AVG_MIN, oElement.getDate());
            }

            //LT AVG Rainfall
            oElement = oPeriodMTD.searchElement("Rainfall", "average", "long term");
            if(oElement!=null){
                oValues.putValue(LONGTERM_AVG_RAINFALL, oElement.getValue());
                oValues.putDate(LONGTERM_AVG_RAINFALL, oElement.getDate());
            }


        }

        // Looked up independently of the MTD period, so either block can fill its keys when the
        // other period is missing.
        AlmanacPeriod oPeriodExtremes = searchPeriod("Extremes");

        if(oPeriodExtremes != null){
            AlmanacElement oElement;

            //Lowest
            oElement = oPeriodExtremes.searchElement("Extreme", "lowest", null);
            if (oElement != null){
                oValues.putValue(EXTREME_LOWEST, oElement.getValue());
                oValues.putDate(EXTREME_LOWEST, oElement.getDate());
            }

            //Highest
            oElement = oPeriodExtremes.searchElement("Extreme", "highest", null);
            if (oElement != null){
                oValues.putValue(EXTREME_HIGHEST, oElement.getValue());
                oValues.putDate(EXTREME_HIGHEST, oElement.getDate());
            }

            //Wettest
            oElement = oPeriodExtremes.searchElement("Extreme", "wettest", null);
            if (oElement != null){
                oValues.putValue(EXTREME_WETTEST, oElement.getValue());
                // Stores the element's year in the date slot rather than its date;
                // AlmanacValues.getFormattedDate renders this key with the "yyyy" pattern.
                oValues.putDate(EXTREME_WETTEST, oElement.getYear());
            }


        }

        return oValues;
    }

    /**
     * Returns the first period whose code equals oCode, or null when none does; because the
     * comparison starts from oCode, a period with a null code is skipped rather than dereferenced.
     */
    public AlmanacPeriod searchPeriod(String oCode){
        for (AlmanacPeriod oPeriod : periods) {
            if(oCode.equals(oPeriod.getCode())){
                return oPeriod;
            }
        }
        return null;
    }



}

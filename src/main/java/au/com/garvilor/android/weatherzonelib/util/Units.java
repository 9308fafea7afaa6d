package au.com.garvilor.android.weatherzonelib.util;

import java.text.DecimalFormat;

/**
 * Unit codes are plain ints; temperature, wind and precipitation codes do not overlap, so one code
 * identifies both the quantity and the unit.
 */
public class Units {
    public static final int UNITS_TEMP_DEFAULT = 1;
    public static final int UNITS_WIND_DEFAULT = 3;
    public static final int UNITS_PRECIP_DEFAULT = 6;

    // Internal units. Used only for calculation purposes; no need to be stored anywhere.
    public static final int UNITS_CELCIUS = 1;
    public static final int UNITS_FARENHEIT = 2;
    public static final int UNITS_KMH = 3;
    public static final int UNITS_MPH = 4;
    public static final int UNITS_KTS = 5;
    public static final int UNITS_MM = 6;
    public static final int UNITS_INCHES = 7;
    public static final int UNITS_MS = 8;

    /** What we show as BLANK if no data is available */
    public static final String BLANK = "--";

    /**
     * function to get which is the current temperature unit
     * should always return 1 (celsius) or 2 (farenheit)
     */
    public static int getTempUnit(String unit){
        // Any string other than "c" or "f", including null, yields Celsius.
        int currentTempUnit = Units.UNITS_CELCIUS;  // assume celcius by default
        if ("c".equals(unit)) {
            currentTempUnit = Units.UNITS_CELCIUS;
        } else if ("f".equals(unit)) {
            currentTempUnit = Units.UNITS_FARENHEIT;
        }

        return currentTempUnit;    
    }

    /**
     * function to get the suffix for a temperature unit
     */
    public static String getTempSuffix(int unit){
        // An unknown code yields an empty suffix rather than null.
        String currentTempSuffix = "";  // no temperature unit detected - probably corrupted
        if (UNITS_CELCIUS == unit) {
            currentTempSuffix = "°C";
        } else if (UNITS_FARENHEIT == unit) {
            currentTempSuffix = "°F";
        }

        return currentTempSuffix;    
    }
    /**
     * function to get the suffix for a wind unit
     */
    public static String getWindSuffix(int unit) {
        String currentWindSuffix = "";  // no wind unit detected - probably corrupted
        if (UNITS_KMH == unit) {
            currentWindSuffix = "km/h";
        } else if (UNITS_MPH == unit) {
            currentWindSuffix = "mph";
        } else if (UNITS_KTS == unit) {
            currentWindSuffix = "kts";
        } else if (UNITS_MS == unit) {
            currentWindSuffix = "m/s";
        }

        return currentWindSuffix;
    }

    /**
     * function to get the suffix for a precipitation unit
     */
    public static String getPrecipSuffix(int unit) {
        String currentPrecipSuffix = "";  // no precipitation unit detected - probably corrupted
        if (UNITS_MM == unit) {
            currentPrecipSuffix = "mm";
        } else if (UNITS_INCHES == unit) {
            currentPrecipSuffix = "\"";
        }

        return currentPrecipSuffix;
    }

    /**
     * function to convert text-based wind unit preference to int representation
     * should always return 3 (km/h), 4 (mph), 5 (knots) or 8 (m/s)
     */
    public static int getWindUnit(String unit) {
        // Any unrecognised string, including null, yields km/h.
        int currentWindUnit = Units.UNITS_KMH;  // assume kmh by default

        if ("kmh".equals(unit)) {
            currentWindUnit = Units.UNITS_KMH;
        } else if ("mph".equals(unit)) {
            currentWindUnit = Units.UNITS_MPH;
        } else if ("knots".equals(unit)) {
            currentWindUnit = Units.UNITS_KTS;
        } else if ("ms".equals(unit)) {
            currentWindUnit = Units.UNITS_MS;
        }

        return currentWindUnit;
    }
    /**
     * function to get which is the preferred precipitation unit
     * should always return 6 (mm) or 7 (inches)
     */
    public static int getPrecipUnit(String unit) {
        // Any unrecognised string, including null, yields millimetres.
        int currentPrecipUnit = Units.UNITS_MM;  // assume mm by default

        if ("mm".equals(unit)) {
            currentPrecipUnit = Units.UNITS_MM;
        } else if ("inches".equals(unit)) {
            currentPrecipUnit = Units.UNITS_INCHES;
        }

        return currentPrecipUnit;
    }

    /**
     * returns temperature in the correct units
     * expects unit input as per getTempUnit() function.
     */
    public static Integer convertTempInt(Integer temp, int sourceUnit, int destUnit) {
        // A null input returns null.
        Integer newValue = null;

        if (temp != null) {
            if (sourceUnit != destUnit) {     // do conversion
                // Any destination other than Celsius is treated as Fahrenheit, so only codes 1 and
                // 2 give meaningful results. Integer division truncates toward zero: 33°F gives
                // (1*5)/9 = 0, and 70°F gives 21 rather than 21.1.
                if (destUnit == Units.UNITS_CELCIUS){  //F to C
                    newValue = ((temp - 32) * 5) / 9;
                } else {  // C to F
                    newValue = (temp*9)/5 + 32;
                }
            } else {
                newValue = temp;     // don't do anything, just keep the value
            }
        }

        return newValue;
    }

    public static Float convertTempFloat(Float temp, int sourceUnit, int destUnit) {
        Float newValue = null;

        if (temp != null) {
            if (sourceUnit != destUnit) {     // do conversion
                if (destUnit == Units.UNITS_CELCIUS){  //F to C
                    // Float arithmetic keeps the fraction: 70°F gives about 21.11.
                    newValue = ((temp - 32) * 5) / 9;
                } else {  // C to F
                    newValue = (temp*9)/5 + 32;
                }
            } else {
                newValue = temp;     // don't do anything, just keep the value
            }
        }

        return newValue;
    }

    /**
     * returns temperature in the correct units
     * expects unit input as per getTempUnit() function.
     * @param temp - temperature in the source unit
     * @param sourceUnit - source unit.
     * @param destUnit - unit preference
     * @param suffix - whether to include a suffix in the string
     */
    public static String convertTempDoubleString(Double temp, int sourceUnit, int destUnit, boolean suffix) {
        String newValue = null;

        if (temp != null) {
            if (sourceUnit != destUnit) {     // do conversion
                if (destUnit == Units.UNITS_CELCIUS){  //F to C
                    temp = ((temp - 32) * 5) / 9;
                } else {  // C to F
                    // Example: 21.5°C gives 21.5*9/5+32 = 70.7°F.
                    temp = (temp*9) / 5 + 32;
                }
            }

            // Whatever was passed on should be not-null at this point.
            // We only have one decimal place
            DecimalFormat format = new DecimalFormat("##0.0");
            newValue = format.format(temp);
            if (suffix){
                // The suffix is only the degree sign, with no C or F.
                newValue += "°";
            }

        }

        return newValue;
    }

    /**
     * returns precipitation in the correct units
     * expects unit input as per getPrecipUnit() function.
     * @param precip - precipitation in the source unit
     * @param sourceUnit - source unit.
     * @param destUnit - unit preference
     * @param suffix - whether to include a suffix in the string
     */
    public static String convertRainDoubleString(Double precip, int sourceUnit, int destUnit, boolean suffix) {
        String newValue = null;

        if (precip != null) {
            if (sourceUnit != destUnit) {     // do conversion
                // Any destination other than mm is treated as inches. Example: 1 inch gives 25.4
                // mm; 10 mm gives 0.39 inches, printed as "0.4".
                if (destUnit == Units.UNITS_MM){  // inches to mm
                    precip = precip*25.4;
                } else {  // mm to inches
                    precip = precip/25.4;
                }
            }

            // Whatever was passed on should be not-null at this point.
            // We only have one decimal place
            DecimalFormat format = new DecimalFormat("##0.0");
            newValue = format.format(precip);
            if (suffix){
                if (destUnit == Units.UNITS_MM) {
                    newValue += "mm";
                } else {
                    newValue += "\"";
                }
            }

        }

        return newValue;
    }

    /**
     * returns precipitation in the correct units
     * expects unit input as per getPrecipUnit() function.
     * @param precip - precipitation in the source unit
     * @param sourceUnit - source unit.
     * @param destUnit - unit preference
     */
    public static Float convertRainFloat(Float precip, int sourceUnit, int destUnit) {
        Float newValue = null;

        if (precip != null) {
            if (sourceUnit != destUnit) {     // do conversion
                // Same direction rule as the Double version; the result is not rounded.
                if (destUnit == Units.UNITS_MM){  // inches to mm
                    newValue = precip*(25.4F);
                } else {  // mm to inches
                    newValue = precip/25.4F;
                }
            } else {
                newValue = precip;  // do nothing
            }
        }

        return newValue;
    }

    /** return wind in the destination unit, as a string of a rounded int */
    public static String convertWindIntString(Integer windInt, int sourceUnit, int destUnit, boolean suffix) {
        String newValue = null;

        if (windInt != null) {
            // Only the 12 pairs among km/h, mph, knots and m/s are converted; any other code
            // leaves the value unchanged.
            if (sourceUnit != destUnit) {
                if (sourceUnit == Units.UNITS_KMH) {
                    if (destUnit == Units.UNITS_MPH){  //kmh to mph
                        // Each result is rounded to the nearest whole number: 10 km/h gives 6.21,
                        // shown as 6 mph; 3 km/h gives 0.83, shown as 1 m/s.
                        windInt = (int)Math.round(windInt*0.621371192);
                    } else if (destUnit == Units.UNITS_KTS) {  //kmh to knots
                        windInt = (int)Math.round(windInt*0.539956803);
                    } else if (destUnit == Units.UNITS_MS) {   //kmh to m/s
                        windInt = (int)Math.round(windInt*0.277777778);
                    }
                } else if (sourceUnit == Units.UNITS_MPH) {
                    if (destUnit == Units.UNITS_KMH){  //mph to kmh
                        windInt = (int)Math.round(windInt*1.609344);
                    } else if (destUnit == Units.UNITS_KTS) {  //mph to knots
                        windInt = (int)Math.round(windInt*0.868976242);
                    } else if (destUnit == Units.UNITS_MS) {   //mph to m/s
                        windInt = (int)Math.round(windInt*0.44704);
                    }
                } else if (sourceUnit == Units.UNITS_KTS) {
                    if (destUnit == Units.UNITS_KMH){  //knots to kmh
                        windInt = (int)Math.round(windInt*1.852);
                    } else if (destUnit == Units.UNITS_MPH) {  //knots to mph
                        windInt = (int)Math.round(windInt*1.15077945);
                    } else if (destUnit == Units.UNITS_MS) {   //knots to m/s
                        windInt = (int)Math.round(windInt*0.514444444);
                    }
                } else if (sourceUnit == Units.UNITS_MS) {
                    if (destUnit == Units.UNITS_KMH){  //ms to kmh
                        windInt = (int)Math.round(windInt*3.6);
                    } else if (destUnit == Units.UNITS_MPH) {  //ms to mph
                        windInt = (int)Math.round(windInt*2.23693629);
                    } else if (destUnit == Units.UNITS_KTS) {   //ms to knots
                        windInt = (int)Math.round(windInt*1.94384449);
                    }
                }
            }

            newValue = String.valueOf(windInt);


            if (suffix) {
                // Suffixes here start with a space, unlike getWindSuffix; an unknown destination
                // code gets no suffix.
                switch (destUnit) {
                case Units.UNITS_KMH:
                    newValue += " km/h";
                    break;
                case Units.UNITS_MPH:
                    newValue += " mph";
                    break;
                case Units.UNITS_KTS:
                    newValue += " kts";
                    break;
                case Units.UNITS_MS:
                    newValue += " m/s";
                    break;
                }
            }
        }
        return newValue;
    }

}

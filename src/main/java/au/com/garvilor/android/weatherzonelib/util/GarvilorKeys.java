/*
 * Provides the identifiers this library uses to address intents, bundle extras and handler
 * messages. Handler message codes are small int constants, and bundle keys are fixed strings with
 * the library package as prefix, so they are the same in every flavor. Each action getter reads
 * the running package name from the Context and compares it with the two known flavor packages. On
 * a match it appends a fixed suffix to that package name, and for any other package it returns
 * null. A sender and a receiver get the same action string only when both run in the same package.
 */
package au.com.garvilor.android.weatherzonelib.util;

import android.content.Context;

/**
 * Contains intent actions, bundle keys and handler message codes.
 *
 */
public class GarvilorKeys {
    
    // messages for handlers
    public static final int MESSAGE_GOT_DATA = 1;
    /**
     * Together with MESSAGE_GOT_DATA, these codes must stay distinct, because a handler can only
     * tell messages apart by this int.
     */
    public static final int MESSAGE_FETCH_LOCATION = 2;
    public static final int MESSAGE_GOT_LOCATION = 3;
    public static final int MESSAGE_GOT_HISTORICAL_OBS = 4;

    /**
     * Returns the appropriate "Update Data" action for the package we're currently running in.
     * @param context
     * @return "Update data" Intent action for that flavor, or null for an unknown package
     */
    public static String getActionUpdateData(Context context) {
        // Because the action is built from the running package, the same library code gives each
        // flavor its own action. For example, in the plus package this returns
        // "au.com.garvilor.android.weatherzoneplus.action.update_data".
        String packageName = context.getPackageName();
        // Stays null when neither flavor package matches, so callers must check the result before
        // using it as an intent action.
        String action = null;

        // Calling equals on the literal means a null package name simply fails to match instead of
        // throwing.
        if ("au.com.garvilor.android.weatherzonefreeapp".equals(packageName)) {
            action = "au.com.garvilor.android.weatherzonefreeapp" + ".action.update_data";
        } else if ("au.com.garvilor.android.weatherzoneplus".equals(packageName)) {
            action = "au.com.garvilor.android.weatherzoneplus" + ".action.update_data";
        }

        return action;
    }

    /**
     * Follows the same match-and-append pattern as getActionUpdateData, with the up_to_date
     * suffix, and also returns null for an unknown package.
     */
    public static String getActionUpToDate(Context context) {
        String packageName = context.getPackageName();
        String action = null;

        if ("au.com.garvilor.android.weatherzonefreeapp".equals(packageName)) {
            action = "au.com.garvilor.android.weatherzonefreeapp" + ".action.up_to_date";
        } else if ("au.com.garvilor.android.weatherzoneplus".equals(packageName)) {
            action = "au.com.garvilor.android.weatherzoneplus" + ".action.up_to_date";
        }

        return action;
    }

    /**
     * The failure action is derived per flavor in the same way, so a receiver listening for it
     * must obtain it through this method in the same package.
     */
    public static String getActionUpdateFailed(Context context) {
        String packageName = context.getPackageName();
        String action = null;

        if ("au.com.garvilor.android.weatherzonefreeapp".equals(packageName)) {
            action = "au.com.garvilor.android.weatherzonefreeapp" + ".action.update_failed";
        } else if ("au.com.garvilor.android.weatherzoneplus".equals(packageName)) {
            action = "au.com.garvilor.android.weatherzoneplus" + ".action.update_failed";
        }

        return action;
    }

    public static String getActionUpdateClock(Context context) {
        String packageName = context.getPackageName();
        String action = null;

        if ("au.com.garvilor.android.weatherzonefreeapp".equals(packageName)) {
            action = "au.com.garvilor.android.weatherzonefreeapp" + ".action.update_clock";
        } else if ("au.com.garvilor.android.weatherzoneplus".equals(packageName)) {
            action = "au.com.garvilor.android.weatherzoneplus" + ".action.update_clock";
        }

        return action;
    }

    public static String getActionUpdateComplete(Context context) {
        String packageName = context.getPackageName();
        String action = null;

        if ("au.com.garvilor.android.weatherzonefreeapp".equals(packageName)) {
            action = "au.com.garvilor.android.weatherzonefreeapp" + ".action.update_complete";
        } else if ("au.com.garvilor.android.weatherzoneplus".equals(packageName)) {
            action = "au.com.garvilor.android.weatherzoneplus" + ".action.update_complete";
        }

        return action;
    }

    /**
     * In each action getter, the two branches differ only in the package prefix. A new flavor
     * needs a branch added to every getter here, or all of them return null for it.
     */
    public static String getActionUpdateHistoricalComplete(Context context) {
        String packageName = context.getPackageName();
        String action = null;

        if ("au.com.garvilor.android.weatherzonefreeapp".equals(packageName)) {
            action = "au.com.garvilor.android.weatherzonefreeapp" + ".action.update_historical_complete";
        } else if ("au.com.garvilor.android.weatherzoneplus".equals(packageName)) {
            action = "au.com.garvilor.android.weatherzoneplus" + ".action.update_historical_complete";
        }

        return action;
    }

    // known but unsupported actions
    public static final String ACTION_INVALID = "au.com.garvilor.android.action.invalid";   // DO NOT TREAT AS A REAL ACTION!

    // intent action strings and their associated bundle keys
    // these are flavor-independent and specific to the library
    public final static String KEY_ACTION = "au.com.garvilor.android.weatherzonelib.KEY_ACTION";
    /**
     * These keys are constant across flavors and don't depend on the Context, unlike the action
     * getters above.
     */
    public final static String KEY_LOCATION = "au.com.garvilor.android.weatherzonelib.KEY_LOCATION";
    public final static String KEY_LOC_INDEX = "au.com.garvilor.android.weatherzonelib.KEY_LOC_INDEX";
    public final static String KEY_LOC_NAME = "au.com.garvilor.android.weatherzonelib.KEY_LOC_NAME";
    public final static String KEY_LOC_CODE = "au.com.garvilor.android.weatherzonelib.KEY_LOC_CODE";
    public final static String KEY_LOC_TYPE = "au.com.garvilor.android.weatherzonelib.KEY_LOC_TYPE";

    /**
     * The radar keys are separate extras, so a caller passing radar settings in a bundle must use
     * these exact constants on both the writing and the reading side.
     */
    public final static String KEY_RADAR_CODE = "au.com.garvilor.android.weatherzonelib.KEY_RADAR_CODE";
    public final static String KEY_RADAR_LAYER_RADAR = "au.com.garvilor.android.weatherzonelib.KEY_RADAR_LAYER_RADAR";
    public final static String KEY_RADAR_LAYER_OBF = "au.com.garvilor.android.weatherzonelib.KEY_RADAR_LAYER_OBF";
    public final static String KEY_RADAR_LAYER_LIGHTNING = "au.com.garvilor.android.weatherzonelib.KEY_RADAR_LAYER_LIGHTNING";
    public final static String KEY_RADAR_ZOOM = "au.com.garvilor.android.weatherzonelib.KEY_RADAR_ZOOM";
    public final static String KEY_RADAR_RESOLUTION = "au.com.garvilor.android.weatherzonelib.KEY_RADAR_RESOLUTION";

    /**
     * The three unit preference keys hold the user's chosen temperature, wind and precipitation
     * units.
     */
    public final static String KEY_UNIT_TEMP_PREFERENCE = "au.com.garvilor.android.weatherzonelib.KEY_UNIT_TEMP_PREFERENCE";
    public final static String KEY_UNIT_WIND_PREFERENCE = "au.com.garvilor.android.weatherzonelib.KEY_UNIT_WIND_PREFERENCE";
    public final static String KEY_UNIT_PRECIP_PREFERENCE = "au.com.garvilor.android.weatherzonelib.KEY_UNIT_PRECIP_PREFERENCE";

    /**
     * Some values end in a lowercase phrase rather than the constant's name. Readers of these
     * extras must use the constant itself, not a string rebuilt from its name.
     */
    public final static String KEY_WIDGET_UPDATE_FROM_WEBSERVICE = "au.com.garvilor.android.weatherzonelib.update_if_necessary";
    public final static String KEY_WIDGET_FETCH_NEW_CURRENT_LOCATION = "au.com.garvilor.android.weatherzonelib.fetch_new_current_location";
    /**
     * Unlike the two widget keys above it, this value ends in the constant's own name, so the
     * naming rule for values isn't uniform across this group.
     */
    public final static String KEY_WIDGET_RETRY_COUNT = "au.com.garvilor.android.weatherzonelib.KEY_WIDGET_RETRY_COUNT";
    public static final String KEY_SEARCH_RESULTS = "au.com.garvilor.android.weatherzonelib.KEY_SEARCH_RESULTS";
    public static final String KEY_SEARCH_QUERY = "au.com.garvilor.android.weatherzonelib.KEY_SEARCH_QUERY";
    public static final String KEY_REINITIALIZE = "au.com.garvilor.android.weatherzonelib.KEY_REINITIALIZE";

    public final static String EXTRA_MANUAL_REFRESH = "au.com.garvilor.android.weatherzonelib.EXTRA_MANUAL_REFRESH";
}

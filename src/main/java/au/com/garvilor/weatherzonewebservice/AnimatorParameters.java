package au.com.garvilor.weatherzonewebservice;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used to help construct <code>Pair<String, String></code> lists of query parameters
 * for animator requests.
 */

public class AnimatorParameters {

    /**
     * The order is lt, lc, md, and the values are added without null checks.
     */
    public static List<Pair<String, String>> getLocationParameters(
            String location,
            String locationId,
            String scope) {
        List<Pair<String,String>> parameters = new ArrayList<>();
        parameters.add(new Pair<>("lt", locationId));
        parameters.add(new Pair<>("lc", location));
        parameters.add(new Pair<>("md", scope));

        return parameters;
    }

    /**
     * Builds query parameters for animator types and scopes. Starts with type=, xsync= and rel=,
     * and provides functions to add the other parameters. Can be instantiated and built all in
     * one line or built from a referenced variable for more complicated parameters.
     */
    public static class AnimatorParametersBuilder {
        private final ArrayList<Pair<String, String>> mQueryParameters;
        private static final int ROLLOVER_HOUR = 16;

        /**
         * Every builder starts with these three pairs, in this order.
         */
        public AnimatorParametersBuilder() {
            mQueryParameters = new ArrayList<>();
            mQueryParameters.add(new Pair<>("type", "radar"));
            mQueryParameters.add(new Pair<>("xsync", "1"));
            mQueryParameters.add(new Pair<>("rel", "false"));
        }

        public AnimatorParametersBuilder addSatellite() {
            mQueryParameters.add(new Pair<>("xsat", "1"));
            return this;
        }

        /**
         * Each add call appends again, so calling one twice sends a duplicate key.
         */
        public AnimatorParametersBuilder addObf() {
            mQueryParameters.add(new Pair<>("xobf", "1"));
            return this;
        }

        /**
         * Adds only xli=1. The duration argument does not go into the query.
         */
        public AnimatorParametersBuilder addLightning(int duration) {
            mQueryParameters.add(new Pair<>("xli", "1"));
            return this;
        }

        /**
         * The duration is sent under the key "scope".
         */
        public AnimatorParametersBuilder addDuration(int duration) {
            mQueryParameters.add(new Pair<>("scope", String.valueOf(duration)));
            return this;
        }

        /**
         * Returns the builder's own list, so a later add call also changes a list that was already
         * built.
         */
        public ArrayList<Pair<String, String>> build() {
            return mQueryParameters;
        }
    }
}

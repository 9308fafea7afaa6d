// Stand-in for the recommendations-widget SDK's fetch response (renamed package, not served).
package com.fentario.OBSDK.Entities;

import java.util.ArrayList;

public class OBRecommendationsResponse {

    private final ArrayList<OBRecommendation> all;

    public OBRecommendationsResponse(ArrayList<OBRecommendation> all) {
        this.all = all;
    }

    public ArrayList<OBRecommendation> getAll() {
        return all;
    }
}

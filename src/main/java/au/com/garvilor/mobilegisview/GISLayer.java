/*
 * Contract that every map layer implements so that a map view can enable, show, hide, clear and
 * animate it on a GoogleMap. prepareData receives a shared OkHttpClient and Gson. Frame times come
 * in through setTimestamps, setVisible and downloadNextFrame.
 */
package au.com.garvilor.mobilegisview;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.gson.Gson;

import java.util.Date;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * Interface used to set / manage layers on map views.
 */
public interface GISLayer {
    int layerType();

    boolean enabled();

    void setEnabled(boolean enabled);

    void setVisible(boolean visible, GoogleMap googleMap, Date latestTimestamp);

    void prepareData(final Context context, final GoogleMap googleMap, final OkHttpClient client, final Gson gson);

    void downloadNextFrame(boolean visible, GoogleMap googleMap, Date timestamp);

    void clear();

    void setMaximumGISRequestZoomLevel(int maxZoom);

    void setTimestamps(List<Date> timestamps);

    String animatorExtraParam();
}

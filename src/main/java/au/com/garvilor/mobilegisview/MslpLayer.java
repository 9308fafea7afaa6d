/*
 * Static WMS layer whose tile URLs need an extra query fragment that is learned at run time. Each
 * setVisible call first defers to the superclass. It then fetches the WMS GetCapabilities
 * document, parses a dimension value for this layer with VisWeatherDimensionsParser, and stores it
 * plus a fixed paper_zoom in mExtraUrlString. getTileUrl appends whatever that string holds at
 * request time, so tiles fetched before the response arrives use the empty initial value.
 */
package au.com.garvilor.mobilegisview;

import android.util.Log;

import au.com.garvilor.mobilegisview.model.GeoserverDomain;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MslpLayer extends StaticWMSLayer {

    /**
     * Starts empty; it is written from the OkHttp callback thread and read by tile requests.
     */
    private String mExtraUrlString = "";
    private static final String TAG = "MSLPLayer";

    @Override
    protected String baseUrl() {
        return "http://" + GeoserverDomain.geoserverDomain();
    }

    @Override
    protected TileProvider getTileProvider() {
        return new UrlTileProvider(512, 512) {
            @Override
            public URL getTileUrl(int x, int y, int z) {

                // The same fixed "access-g" service name is used here and in the capabilities
                // request.
                String url = getWMSTileUrlBase(baseUrl(), x, y, z, "access-g", wmsLayer(), mExtraUrlString);

                // A malformed URL prints the stack trace and returns null, which UrlTileProvider
                // treats as no tile.
                URL tileUrl = null;
                try {
                    tileUrl = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                return tileUrl;
            }
        };
    }

    @Override
    public boolean hasAuthentication() {
        return false;
    }

    @Override
    public int layerType() {
        return 16;
    }

    @Override
    protected String namespace() {
        return "public";
    }

    /**
     * Stays 0 until setzIndex is called.
     */
    private int Z_INDEX;

    @Override
    public void setVisible(boolean visible, GoogleMap googleMap, Date initialTimestamp) {
        super.setVisible(visible, googleMap, initialTimestamp);
        // The capabilities request is sent on every call, whether the layer is being shown or
        // hidden.
        String url = "http://" + GeoserverDomain.geoserverDomain() + "/visual-weather/" + "access-g" + "?SERVICE=WMS&VERSION=1.3.0&REQUEST=GetCapabilities";
        Request request = new Request.Builder().url(url).build();
        OkHttpClient client = new OkHttpClient();
        Call latestRadarDataCall = client.newCall(request);
        latestRadarDataCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "Error calling access-g WMS service: " + e.getMessage() );
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // On failure, mExtraUrlString keeps its previous value.
                if (!response.isSuccessful()) {
                    Log.e(TAG, "Unsuccessful access-g WMS response: " + response.code());
                    return;
                }

                VisWeatherDimensionsParser parser = new VisWeatherDimensionsParser(wmsLayer());
                String extraParams = parser.getAccessSDimValue(response.body().byteStream());
                StringBuilder urlBuilder = new StringBuilder();
                urlBuilder.append(extraParams).append("&paper_zoom=0.8");

                mExtraUrlString  = urlBuilder.toString();
            }
        });
    }

    public void setzIndex(int z_index) {
        this.Z_INDEX = z_index;
    }

    @Override
    protected String wmsLayer() {
        return "PRMSL_THK1000hPa-500hPa_APCP";
    }

    @Override
    public int zIndex() {
        return Z_INDEX;
    }
}

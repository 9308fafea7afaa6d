package au.com.garvilor.mobilegisview;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Base class for animated layers whose timestamps come from a custom timestamps service.
 */

public abstract class AnimatedCustomTimestampsLayer extends AnimatedLayer {


    private static final String TAG = "AnimatedCustomTimesta.";

    private final OkHttpClient client;
    private Call customTimestampsCall;
    boolean refreshTimestamps;


    final Handler handler;
    final Runnable runnable;

    private NewTimestampsCallback callback;




    /**
     * Fetching starts allowed. The runnable re-arms it on the main looper once the throttle delay
     * has passed.
     */
    public AnimatedCustomTimestampsLayer() {
        client = new OkHttpClient();
        refreshTimestamps = true;
        handler = new Handler(Looper.getMainLooper());
        runnable = new Runnable() {
            @Override
            public void run() {
                // Allow the timestamps to be fetched again
                refreshTimestamps = true;
            }
        };
    }

    protected abstract String customTimestampsURL();

    protected abstract List<Date> parseTimestampsFromCustomTimestampsResponse(String customTimestampsJSON);

    public interface NewTimestampsCallback {
        void onTimestampsReceived(int layerType);
    }

    /**
     * The list is cleared before the request, so old timestamps are not used while new ones load.
     * After a failure, an unsuccessful response or an empty result, the list stays cleared.
     */
    private void fetchCustomTimestamps() {
        // Cancel any previous call before starting a new one
        if (customTimestampsCall != null) {
            customTimestampsCall.cancel();
        }
        // Reset the timestamp list. It will be reloaded when the response arrives
        clear();

        String url = String.format(customTimestampsURL());
        Request request = new Request.Builder().url(url).build();
        customTimestampsCall = client.newCall(request);
        Log.e(TAG, "custom url : " + url);
        // These callbacks run on an OkHttp background thread, so the listener is notified through
        // the main looper. Timestamps are stored only when a callback is set and the parsed list
        // is non-empty.
        customTimestampsCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "Error fetching timestamps: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Don't do anything if unsuccessful response
                if (!response.isSuccessful()) {
                    Log.e(TAG, "Unsuccessful timestamps response: " + response.code());
                } else {
                    // parse timestamps
                    List<Date> timestamps = parseTimestampsFromCustomTimestampsResponse(response.body().string());
                    if (timestamps != null && timestamps.size() > 0) {
                        // broadcast response to any listeners
                        if (callback != null) {
                            setTimestamps(timestamps);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onTimestampsReceived(layerType());
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean useAnimatorTimestamps() {
        return false;
    }

    public void setCallback(NewTimestampsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setVisible(boolean visible, GoogleMap map, Date currentTimestamp) {
        super.setVisible(visible, map, currentTimestamp);
        // Refresh timestamps on layer enabled as long as there aren't any timestamps already for this
        // layer, at most once every 10 seconds.
        if (visible && this.mTimestamps == null && refreshTimestamps) {
            fetchCustomTimestamps();
            refreshTimestamps = false;
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 10000);
        }
    }
}

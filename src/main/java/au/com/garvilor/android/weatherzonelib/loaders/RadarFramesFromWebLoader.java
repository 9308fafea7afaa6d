/*
 * Packs the request into a Bundle and runs RadarFramesLoader synchronously on this loader's worker
 * thread. It turns the returned list into an array and keeps the result, so a restarted loader
 * hands it back without downloading again.
 */
package au.com.garvilor.android.weatherzonelib.loaders;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import au.com.garvilor.android.weatherzonelib.model.RadarFrame;
import au.com.garvilor.android.weatherzonelib.services.RadarFramesLoader;
import au.com.garvilor.android.weatherzonelib.webservice.WebserviceURLGenerator;

import java.util.List;

/**
 * Downloads the newest frames of a radar (and its lightning and obs layers) into the cache,
 * through RadarFramesLoader, and delivers them as an array; null when nothing could be fetched.
 */
public class RadarFramesFromWebLoader extends AsyncTaskLoader<RadarFrame[]> {
    private final Bundle mArguments = new Bundle();
    private RadarFrame[] mFrames;

    public RadarFramesFromWebLoader(Context context, String code, String zoom, String resolution,
                                    boolean lightning, boolean obf, float imageX, float imageY, int viewWidth, int viewHeight) {
        super(context);
        WebserviceURLGenerator.getBaseUrl(context);
        // Only these five values go into the Bundle that RadarFramesLoader receives.
        mArguments.putString("au.com.garvilor.android.weatherzonelib.KEY_RADAR_CODE", code);
        mArguments.putString("au.com.garvilor.android.weatherzonelib.KEY_RADAR_ZOOM", zoom);
        mArguments.putString("au.com.garvilor.android.weatherzonelib.KEY_RADAR_RESOLUTION", resolution);
        mArguments.putBoolean("au.com.garvilor.android.weatherzonelib.KEY_RADAR_LAYER_LIGHTNING", lightning);
        mArguments.putBoolean("au.com.garvilor.android.weatherzonelib.KEY_RADAR_LAYER_OBF", obf);
    }

    @Override
    protected void onStartLoading() {
        // A kept result, even an empty array, is delivered straight away; null, whether from no
        // load yet or a failed one, starts a new download.
        if (mFrames != null) {
            deliverResult(mFrames);
        } else {
            forceLoad();
        }
    }

    @Override
    public RadarFrame[] loadInBackground() {
        List frames = new RadarFramesLoader(getContext(), mArguments).loadInBackground();
        // The list has no type parameter; its elements go into a RadarFrame array, and an element
        // of any other type makes toArray throw.
        return frames == null ? null : (RadarFrame[]) frames.toArray(new RadarFrame[0]);
    }

    @Override
    public void deliverResult(RadarFrame[] frames) {
        // Kept even while stopped, so the next onStartLoading can deliver it.
        mFrames = frames;
        if (isStarted()) {
            super.deliverResult(frames);
        }
    }
}

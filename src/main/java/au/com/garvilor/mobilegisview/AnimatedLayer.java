/*
 * Keeps one Google Maps tile overlay per animation time and switches which one is shown as the
 * animation moves. Subclasses supply a tile provider for a time. A requested time is first snapped
 * to the latest stored timestamp at or before it, and the provider is wrapped in a zoom cap when
 * one is configured. The overlay is then cached under the requested time's milliseconds.
 * setVisibleTimestamp makes the current frame opaque and hides the rest, while downloadNextFrame
 * adds a frame fully transparent. For lightning layers, flags for the last and last-but-one frames
 * drive strike downloads and a 30 second refresh on the main thread.
 */
package au.com.garvilor.mobilegisview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import au.com.garvilor.mobilegisview.model.Maybe;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.OkHttpClient;

public abstract class AnimatedLayer implements GISLayer {
    /**
     * Bound to the main looper, so the refresh runnable and each re-post of it run on the UI
     * thread, where the map calls are made.
     */
    private Handler refreshLatestLightningDataHandler = new Handler(Looper.getMainLooper());
    private Runnable refreshLatestLightningDataRunnable = new Runnable() {
        @Override
        public void run() {
            // The chain re-posts itself every 30 seconds only while the last frame is showing and
            // a map has been stored; once isLastFrame turns false, the next run stops it.
            if (isLastFrame && mGoogleMap != null) {
                downloadLatestLightningStrikes();
                displayLatestLightningStrikes(mGoogleMap, true);
                refreshLatestLightningDataHandler.postDelayed(refreshLatestLightningDataRunnable, 30 * 1000);
            }
        }
    };
    /**
     * Indexes into the array returned by getBoundingBox, which is ordered {minx, miny, maxx,
     * maxy}.
     */
    protected static final int MINX = 0;
    protected static final int MINY = 1;
    protected static final int MAXX = 2;
    protected static final int MAXY = 3;
    /**
     * Top-left corner of the Web Mercator world in metres: x grows east and y shrinks south.
     * MAP_SIZE is twice this magnitude, the full world width.
     */
    protected static final double[] TILE_ORIGIN = {-20037508.34789244, 20037508.34789244};
    protected static final int ORIG_X = 0;
    protected static final int ORIG_Y = 1;
    protected static final double MAP_SIZE = 40075016.69578488;

    protected boolean mEnabled;
    List<Date> mTimestamps;
    /**
     * Keyed by Date.getTime() of the requested time, not the snapped timestamp, and created lazily
     * by tileOverlayForTimestamp.
     */
    Map<Long, TileOverlay> mTileOverlays;
    private Date mCurrentTimestamp;
    private boolean isLastFrame = false;
    private boolean isLastbutOneFrame = false;
    private GoogleMap mGoogleMap;

    public abstract int zIndex();

    /**
     * Stays empty until setMaximumGISRequestZoomLevel is called; after that, every newly created
     * overlay's provider is wrapped with the zoom cap.
     */
    private Maybe<Integer> maximumGISRequestZoomLevelIfConfigured = Maybe.nothing();

    private Gson mGson;
    /**
     * Minute-precision format, switched to UTC in the constructor; tile threads share it, so go
     * through formatShared.
     */
    final DateFormat mTimestampFormat =
            new SimpleDateFormat("yyyyMMddHHmm", Locale.US);

    public AnimatedLayer() {
        mTimestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Formats a date with a formatter that tile threads share; DateFormat is not thread safe, so
     * each use holds the formatter's lock.
     */
    static String formatShared(DateFormat format, Date date) {
        synchronized (format) {
            return format.format(date);
        }
    }

    /**
     * @return true if this layer can act as an animator/manage the slider for animation.
     */
    public abstract boolean useAnimatorTimestamps();


    @Override
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    @Override
    public void setMaximumGISRequestZoomLevel(int maximumGISRequestZoomLevel) {
        maximumGISRequestZoomLevelIfConfigured = Maybe.isThis(maximumGISRequestZoomLevel);
    }

    @Override
    public boolean enabled() {
        return mEnabled;
    }

    /**
     * Rows count down from the top edge. Example: zoom 1 gives tileSize 20037508.34; x=1, y=0
     * gives minx 0, maxx 20037508.34, miny 0, maxy 20037508.34, the north-east quarter.
     */
    protected double[] getBoundingBox(int x, int y, int zoom) {
        double tileSize = MAP_SIZE / Math.pow(2, zoom);

        double minx = TILE_ORIGIN[ORIG_X] + x * tileSize;
        double maxx = TILE_ORIGIN[ORIG_X] + (x + 1) * tileSize;
        double miny = TILE_ORIGIN[ORIG_Y] - (y + 1) * tileSize;
        double maxy = TILE_ORIGIN[ORIG_Y] - y * tileSize;

        double result[] = new double[]{minx, miny, maxx, maxy};
        return result;
    }

    @Override
    public void clear() {
        // Removes each overlay from the map and from the cache. An exception partway through is
        // only printed, and the overlays not yet reached stay cached.
        if (null != mTileOverlays && mTileOverlays.size() != 0) {
            try {
                Iterator iter = mTileOverlays.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry pairs = (Map.Entry) iter.next();
                    TileOverlay tol = (TileOverlay) pairs.getValue();
                    tol.setVisible(false);
                    tol.remove();
                    iter.remove(); // avoids a ConcurrentModificationException
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void prepareData(
            Context context,
            GoogleMap googleMap,
            OkHttpClient okHttpClient,
            Gson gson) {
        // Do nothing by default.
    }

    @Override
    public void downloadNextFrame(
            final boolean forceReload,
            final GoogleMap googleMap,
            final Date timestamp
    ) {

        //download only without any visibility change
        TileOverlay overlay = tileOverlayForTimestamp(timestamp);
        // Same lookup-or-create path as setVisibleTimestamp; when no stored timestamp exists, opt
        // is null and nothing is added.
        if (null == overlay) {
            final TileOverlayOptions opt = tileOverlayOptionsForTimestamp(timestamp);
            if (null != opt) {
                overlay = googleMap.addTileOverlay(opt);
                mTileOverlays.put(timestamp.getTime(), overlay);
            }
        }

        if (overlay != null) {
            overlay.setVisible(true);
            // In the Maps API, 1.0 is fully transparent, so this frame is on the map but cannot be
            // seen until setVisibleTimestamp sets 0.0.
            overlay.setTransparency(1.0f);
        }
    }

    /**
     * Creates the cache on first use, which lets callers put into mTileOverlays right after
     * calling this; a null timestamp yields null.
     */
    public TileOverlay tileOverlayForTimestamp(Date timestamp) {
        if (null == mTileOverlays) {
            mTileOverlays = new HashMap<>();
        }

        if (null != timestamp) {
            return mTileOverlays.get(timestamp.getTime());
        } else {
            return null;
        }
    }


    @Override
    public void setVisible(boolean visible, GoogleMap googleMap, Date timestamp) {
        if (!visible) {
            // Hiding cancels any pending 30 second refresh before hiding all frames.
            refreshLatestLightningDataHandler.removeCallbacksAndMessages(null);
            // A null timestamp makes setOtherTileOverlaysInvisible hide every cached overlay.
            setOtherTileOverlaysInvisible(null);
            displayLatestLightningStrikes(googleMap, false);
        } else {
            setVisibleTimestamp(googleMap, timestamp);
        }
    }

    protected void downloadLatestLightningStrikes() {
        // Delegates only when this object is a LightningLayer; for any other layer the call does
        // nothing.
        if (this instanceof LightningLayer) {
            ((LightningLayer) this).downloadLatestLightningStrikes();
        }
    }

    protected void displayLatestLightningStrikes(GoogleMap googleMap, boolean showAll) {
        if (this instanceof LightningLayer) {
            ((LightningLayer) this).displayLatestLightningStrikes(googleMap, true);
        }
    }

    protected void setVisibleTimestamp(final GoogleMap googleMap, final Date timestamp) {
        // Shows the latest lightning strikes in the animation for lightning layers
        if (null == googleMap) {
            return;
        }
        // Stored for the refresh runnable, which needs a map to redraw strikes.
        mGoogleMap = googleMap;
        if (this instanceof LightningLayer) {
            if (mEnabled) {
                // One frame before the last, fresh strikes are fetched. On the last frame they are
                // shown and the refresh is restarted, with earlier posts cleared first so only one
                // chain runs; any other frame cancels the refresh.
                if (isLastbutOneFrame) {
                    downloadLatestLightningStrikes();
                }
                if (isLastFrame) {
                    refreshLatestLightningDataHandler.removeCallbacksAndMessages(null);
                    refreshLatestLightningDataHandler.postDelayed(refreshLatestLightningDataRunnable, 30 * 1000);
                    displayLatestLightningStrikes(googleMap, true);
                } else {
                    refreshLatestLightningDataHandler.removeCallbacksAndMessages(null);
                    displayLatestLightningStrikes(googleMap, false);
                }
            } else {
                displayLatestLightningStrikes(googleMap, false);
            }
        }

        TileOverlay overlay = tileOverlayForTimestamp(timestamp);
        if (null == overlay) {
            // A null timestamp reaches getNearestTimestamp through this call and raises
            // IllegalArgumentException.
            final TileOverlayOptions opt = tileOverlayOptionsForTimestamp(timestamp);
            if (null != opt) {
                overlay = googleMap.addTileOverlay(opt);
                mTileOverlays.put(timestamp.getTime(), overlay);
            }
        }

        if (overlay != null) {
            overlay.setVisible(true);
            // 0.0 is fully opaque, which makes this the frame the user sees.
            overlay.setTransparency(0.0f);
        }
        mCurrentTimestamp = timestamp;

        // Hides every other cached frame, including frames downloadNextFrame left visible but
        // transparent.
        setOtherTileOverlaysInvisible(timestamp);
    }

    private void setOtherTileOverlaysInvisible(final Date timestamp) {
        if (null == mTileOverlays) {
            return;
        }

        for (Map.Entry<Long, TileOverlay> entry : mTileOverlays.entrySet()) {
            TileOverlay value = entry.getValue();
            if (null == timestamp) {
                value.setVisible(false);
            } else if (timestamp.getTime() != entry.getKey()) {
                value.setVisible(false);
            } else {
                value.setVisible(true);
            }
        }
    }

    protected Gson getGson() {
        if (null == mGson) {
            // Built once and reused: Dates go through DateDeserializer, and JSON keys such as
            // some_field map to fields named someField.
            mGson = new GsonBuilder().
                    registerTypeAdapter(Date.class, new DateDeserializer()).
                    setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).
                    create();
        }

        return mGson;
    }

    public List<Date> getTimestamps() {
        return mTimestamps;
    }

    @Override
    public void setTimestamps(List<Date> targetList) {
        // Existing overlays belong to the old list, so every one is removed before the new list is
        // stored.
        clear();
        mTimestamps = targetList;
    }

    protected abstract TileProvider getTileProvider(Date timestamp);

    /**
     * Returns the latest stored timestamp not after the compare time. Example: stored 10:00, 10:10
     * and 10:20 with compare 10:15 give diffs of 15, 5 and -5 minutes, so 10:10 wins.
     */
    protected Date getNearestTimestamp(final Date compareTimestamp) {
        Date nearestTimestamp = null;

        if (null == compareTimestamp) {
            throw new IllegalArgumentException("compareTimestamp is null");
        } else if (null == mTimestamps || mTimestamps.size() == 0) {
            return null;
        } else {
            long minDiff = Long.MAX_VALUE;
            if (mTimestamps.size() != 0) {
                // Fallback when every non-null entry is later than the compare time: the first
                // element is returned.
                nearestTimestamp = mTimestamps.get(0);
            }
            if (null != compareTimestamp) {
                for (Date t : mTimestamps) {
                    if (t != null) {
                        long diff = compareTimestamp.getTime() - t.getTime();
                        if (diff >= 0 && diff < minDiff) {
                            minDiff = diff;
                            nearestTimestamp = t;
                        }
                    }
                }
            }
        }

        return nearestTimestamp;
    }

    public abstract String tag();

    /**
     * Returns null when no timestamps are loaded or none can be chosen, so no overlay is created.
     */
    private TileProvider tileProviderForTimestamp(Date timestamp) {
        final Date tstamp = getNearestTimestamp(timestamp);
        if (null == tstamp) {
            return null;
        }
        TileProvider result = getTileProvider(tstamp);

        return result;
    }

    private TileOverlayOptions tileOverlayOptionsForTimestamp(Date timestamp) {
        TileProvider prov = tileProviderForTimestamp(timestamp);
        if (maximumGISRequestZoomLevelIfConfigured.isSomething()) {
            prov = MaxZoomRestrictedTileProvider.tileProviderByRestrictingMaxZoomLevelOfTileProvider(
                    maximumGISRequestZoomLevelIfConfigured.getThis().intValue(),
                    prov
            );
        }
        if (null != prov) {
            // zIndex from the subclass sets how this layer stacks against the map's other
            // overlays.
            final TileOverlayOptions result = new TileOverlayOptions().tileProvider(prov).zIndex(zIndex());
            return result;
        } else {
            return null;
        }
    }


    /**
     * Read by the next setVisibleTimestamp call and by each run of the refresh runnable.
     */
    public void setLastFrame(boolean lastFrame) {
        isLastFrame = lastFrame;
    }

    public void setLastbutOneFrame(boolean lastbutOneFrame) {
        isLastbutOneFrame = lastbutOneFrame;
    }

    public DateFormat getmTimestampFormat() {
        return mTimestampFormat;
    }

}

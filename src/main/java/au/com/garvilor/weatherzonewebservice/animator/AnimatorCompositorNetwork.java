/*
 * Builds one composited PNG for a given animation frame index. It downloads each enabled layer
 * image over HTTP, decodes it and draws it in a fixed order onto an ARGB_8888 canvas, then writes
 * the result to the cache directory. getCompositedFile drives the work. It posts a start event,
 * draws a base layer (satellite, otherwise terrain), then adds radar, wind, lightning, borders,
 * locations and observation layers when their options and frame lists allow. runByteArrayRequest
 * performs each blocking download through one shared OkHttpClient, and canUseForInBitmap decides
 * whether the previous layer's bitmap memory can be reused for the next decode. Both bitmaps are
 * recycled afterwards, so the returned File is the only lasting result.
 */
package au.com.garvilor.weatherzonewebservice.animator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import au.com.garvilor.weatherzonewebservice.WebServiceSettings;
import au.com.garvilor.weatherzonewebservice.model.animator.Animator;
import au.com.garvilor.weatherzonewebservice.model.animator.Frame;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements AnimatorCompositor by fetching every layer from the network on each call; nothing is
 * cached in memory between calls.
 */
public class AnimatorCompositorNetwork implements AnimatorCompositor {

    private final static String TAG = "AnimatorNetwork";

    // shared instance, so all requests go through one OkHttpClient
    private static AnimatorCompositorNetwork sInstance;

    /**
     * Only used by writePNG, to locate the cache directory through AnimatorUtils.
     */
    private final Context mContext;
    /**
     * Built once per instance; every layer download of every composite goes through this client.
     */
    private final OkHttpClient mClient;
    /**
     * Value in seconds, applied separately to the connect timeout and to the read timeout.
     */
    private static final int REQUEST_TIMEOUT = 30;

    private AnimatorCompositorNetwork(Context context) {
        mContext = context;

        // Application interceptors run in the order they are added, so the settings host
        // interceptor sees each request before the BASIC logger, which records only request and
        // response lines.
        mClient = new OkHttpClient.Builder()
                .addInterceptor(WebServiceSettings.hostInterceptor())
                .addInterceptor(new HttpLoggingInterceptor()
                        .setLevel(HttpLoggingInterceptor.Level.BASIC))
                .connectTimeout(REQUEST_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(REQUEST_TIMEOUT, TimeUnit.SECONDS).build();
    }

    /**
     * Creates the instance lazily on the first call; later calls ignore their context argument and
     * return the first instance.
     */
    public static AnimatorCompositorNetwork getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AnimatorCompositorNetwork(context);
        }

        return sInstance;
    }

    /**
     * Checks whether the candidate bitmap can be reused as inBitmap for the given decode options.
     */
    @SuppressWarnings("deprecation")
    private static boolean canUseForInBitmap(Bitmap candidate, BitmapFactory.Options targetOptions) {
        // Before KitKat the reuse rule is exact dimensions; from KitKat a smaller-or-equal byte
        // size is enough. In getCompositedFile, outWidth and outHeight hold the size recorded by
        // the most recent decode with these options.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From Android 4.4 (KitKat) onwards we can re-use if the byte size of
            // the new bitmap is smaller than the re-used bitmap candidate
            // allocation byte count.
            int width = targetOptions.outWidth / targetOptions.inSampleSize;
            // With inSampleSize 1 the decoded size equals the source size; with 2, a 512-pixel
            // edge becomes 256.
            int height = targetOptions.outHeight / targetOptions.inSampleSize;
            // Example: a 512x512 target with an ALPHA_8 candidate gives 512*512*1 = 262,144 bytes.
            int byteCount = width * height * getBytesPerPixel(candidate.getConfig());
            // Reuse is allowed when the candidate's existing allocation is at least as large as
            // the bytes the new decode needs.
            return byteCount <= candidate.getAllocationByteCount();
        }

        // On earlier versions, the dimensions must match exactly and the inSampleSize must be 1
        return candidate.getWidth() == targetOptions.outWidth
                && candidate.getHeight() == targetOptions.outHeight
                && targetOptions.inSampleSize == 1;
    }

    /**
     * A helper function to return the byte usage per pixel of a bitmap based on its configuration.
     */
    private static int getBytesPerPixel(Bitmap.Config config) {
        // Maps a config to bytes per pixel for the reuse size estimate in canUseForInBitmap.
        if (config == Bitmap.Config.ARGB_8888) {
            return 4;
        } else if (config == Bitmap.Config.RGB_565) {
            return 2;
        } else if (config == Bitmap.Config.ARGB_4444) {
            return 2;
        } else if (config == Bitmap.Config.ALPHA_8) {
            return 1;
        }
        // Any other config, including null, counts as one byte per pixel, which makes the reuse
        // check accept more candidates.
        return 1;
    }

    /**
     * Recycles out bitmaps - use with caution
     * @param canvasBitmap - the canvasBitmap to the recycled
     */
    private void clearCanvasBitmap(Bitmap canvasBitmap) {
        // Skips null and already-recycled bitmaps, so the finally block can call this whatever
        // point compositing reached. After recycle the bitmap's pixels can no longer be drawn or
        // read.
        if(canvasBitmap != null && !canvasBitmap.isRecycled()){
            canvasBitmap.recycle();
        }
    }

    /**
     * Recycles out bitmaps - use with caution
     * @param bitmap - the temp bitmap to the recycled
     */
    private void clearTempBitmap(Bitmap bitmap) {
        // Same guard as clearCanvasBitmap; used for the per-layer decode bitmap.
        if(bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
        }
    }

    private Bitmap createCanvasBitmap(Bitmap bitmap) {
        // The canvas takes its size from the first layer that decodes and is always ARGB_8888, at
        // 4 bytes per pixel. A 512x512 canvas therefore needs 1,048,576 bytes whatever config the
        // layers decode to.
        return Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
    }

    /**
     * Runs a synchronous request over the network and returns a byte[] containing the response
     * @param url url to query
     * @return byte array or null if fails
     */
    private byte[] runByteArrayRequest(String url) {

        // A plain GET with no extra headers; the shared client's interceptors add whatever the
        // settings require.
        Request request = new Request.Builder()
                .url(url)
                .build();

        // need to define call here, so we can cancel it if it fails
        Call call = mClient.newCall(request);

        try {
            // execute() blocks the calling thread until the whole body has been read into memory,
            // so this must not run on the main thread.
            return call.execute().body().bytes();
        } catch (IOException | IllegalStateException | OutOfMemoryError e){
            // Skips logging when the exception has no message, so a null message never reaches
            // Log.
            if(!TextUtils.isEmpty(e.getLocalizedMessage())) {
                Log.e(TAG, e.getLocalizedMessage());
            }

            if(call != null) {
                // Cancels the call so the failed exchange does not keep its connection busy.
                call.cancel();
            }
            // Null tells callers the download failed. They check for null or zero length, log and
            // leave that layer out.
            return null;
        }
    }

    /**
     * writes out our bitmap to PNG
     * @param canvasBitmap - bitmap to be saved to
     * @param index - index of frame we're compositing
     * @throws InterruptedException - if we run into problems
     */
    private File writePNG(Bitmap canvasBitmap, Animator animator, int index) throws InterruptedException {
        // All failures in this method are reported as InterruptedException, which
        // getCompositedFile catches with its general Exception handler.
        if (canvasBitmap != null) {
            // The output name comes from the animator for this index, so each frame index writes
            // its own file.
            if(TextUtils.isEmpty(animator.getCompositedFileName(index))) {
                throw new InterruptedException("Could not write PNG - composited filename is empty");
            }
            // FileOutputStream truncates an existing file of the same name, so compositing an
            // index again replaces its earlier PNG.
            File f = new File(AnimatorUtils.getCacheDir(mContext), animator.getCompositedFileName(index));
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(f);

                // PNG is lossless, so the quality argument of 80 has no effect on the output.
                canvasBitmap.compress(Bitmap.CompressFormat.PNG,
                        80, fos);
                // The finally block still runs after this return, so the stream is closed before
                // the caller receives the file.
                return f;
            } catch (FileNotFoundException e) {
                throw new InterruptedException("Could not write PNG - file not found");
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        // An exception thrown here replaces the pending return, so the caller gets
                        // no file even though the PNG may already be on disk.
                        throw new InterruptedException("Could not close PNG - IOException");
                    }
                }
            }
        } else {
            throw new InterruptedException("Could not write PNG - canvasBitmap is null");
        }
    }

    @Override
    public File getCompositedFile(Animator animator, int index) {
        // The matching false event is posted after the catch blocks, so it follows every Exception
        // or OutOfMemoryError caught below.
        EventBus.getDefault().post(new AnimatorNetworkRequestEvent(true));

        // Bitmap filtering smooths the pixels whenever a layer is drawn onto the canvas.
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        // One options object serves every decode in this call, so inBitmap and the out dimensions
        // carry over from one layer to the next.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        options.inSampleSize = 1;
        // inMutable is required for a decoded bitmap to serve later as inBitmap.
        options.inMutable = true;
        options.inPurgeable = true;

        Bitmap bitmap, canvasBitmap;
        // Both start as null so the finally block can recycle whichever ones were actually
        // created.
        bitmap = canvasBitmap = null;
        Canvas canvas = null;
        File file = null;

        try {
            // the base layer is either satellite or, when satellite isn't used, terrain
            if (animator != null
                    && animator.getLayerOptions().isShowSatellite()
                    && animator.getExtras() != null
                    && animator.getExtras().getSat() != null) {
                // Satellite frames are matched by timestamp rather than by index, so their list
                // may differ in length from the radar frames.
                Frame satelliteFrame = animator.getExtras().getSat().getFrameForTimestamp(
                        animator.getTimestampForIndex(index));

                // When satellite is selected but no frame matches, no base layer is drawn, and
                // terrain is not tried because it sits in the else branch.
                if(satelliteFrame != null) {
                    byte[] frameBytes = runByteArrayRequest(satelliteFrame.getImage());

                    if (frameBytes != null && frameBytes.length > 0) {
                        bitmap = BitmapFactory.decodeByteArray(frameBytes, 0,
                                frameBytes.length, options);

                        if (bitmap != null) {
                            canvasBitmap = createCanvasBitmap(bitmap);
                            canvas = new Canvas(canvasBitmap);
                            canvas.drawBitmap(bitmap, 0, 0, paint);
                        } else {
                            // A failed decode of a downloaded image aborts the whole composite,
                            // and the method returns null.
                            throw new InterruptedException("Error decoding satellite image");
                        }
                    } else {
                        // An empty or failed download only logs, so compositing continues without
                        // a base layer.
                        Log.e(TAG, "Interrupted exception compositing satellite image");
                    }
                }
            } else if (animator.getLayerOptions().isShowTerrain()) {
                // Terrain is a static image, the same for every index.
                byte[] frameBytes = runByteArrayRequest(animator.getStaticFrames().getTerrain());

                if (frameBytes != null && frameBytes.length > 0) {
                    bitmap = BitmapFactory.decodeByteArray(frameBytes, 0, frameBytes.length,
                            options);

                    if (bitmap != null) {
                        // The first layer that decodes creates the canvas; every later layer is
                        // drawn onto that same canvas.
                        if(canvasBitmap == null || canvas == null) {
                            canvasBitmap = createCanvasBitmap(bitmap);
                            canvas = new Canvas(canvasBitmap);
                        }

                        canvas.drawBitmap(bitmap, 0, 0, paint);
                    } else {
                        throw new InterruptedException("Error decoding terrain image");
                    }
                } else {
                    Log.e(TAG, "Interrupted exception compositing terrain image");
                }
            }

            // The size check guards the get below: index 5, for example, needs at least 6 radar
            // frames.
            if (animator.getFrames() != null && animator.getFrames().size() > index
                    && animator.getLayerOptions().isShowRainRadar()) {
                Frame radarFrame = animator.getFrames().get(index);

                if(radarFrame != null) {
                    byte[] frameBytes = runByteArrayRequest(radarFrame.getImage());

                    if (frameBytes != null && frameBytes.length > 0) {

                        // reuse bitmap if possible
                        if (bitmap != null) {
                            // Decoding into the previous layer's memory is fine, because
                            // drawBitmap has already copied its pixels onto canvasBitmap.
                            if (canUseForInBitmap(bitmap, options)) {
                                options.inBitmap = bitmap;
                            } else {
                                // If the memory cannot be reused, it is freed before the next
                                // decode allocates a new bitmap.
                                bitmap.recycle();
                                bitmap = null;
                            }
                        }

                        try {
                            // When decoding into inBitmap succeeds, the same bitmap object is
                            // returned, holding the new pixels.
                            bitmap = BitmapFactory.decodeByteArray(frameBytes, 0, frameBytes.length,
                                    options);
                        } catch (IllegalArgumentException e) {
                            // BitmapFactory throws IllegalArgumentException when inBitmap does not
                            // fit the new image, so the decode is retried with fresh memory.
                            options.inBitmap = null;
                            bitmap = BitmapFactory.decodeByteArray(frameBytes, 0, frameBytes.length,
                                    options);
                        }


                        if (bitmap != null) {
                            if(canvasBitmap == null || canvas == null) {
                                canvasBitmap = createCanvasBitmap(bitmap);
                                canvas = new Canvas(canvasBitmap);
                            }

                            // Each layer is drawn at the origin without scaling, so it lines up
                            // with the canvas only at the top-left corner and is clipped to the
                            // canvas size.
                            canvas.drawBitmap(bitmap, 0, 0, paint);
                        } else {
                            // As with the base layer, an image that downloads but will not decode
                            // aborts the composite.
                            throw new InterruptedException("Error decoding radar image");
                        }

                    } else {
                        Log.e(TAG, "Interrupted exception decoding radar image");
                    }
                } else {
                    Log.e(TAG, "Interrupted exception getting frame for radar image");
                }
            }

            // Wind streamline frames are selected by the same index as radar and need their own
            // length check.
            if(animator.getExtras() != null) {
                if ((animator.getExtras().getObw() != null)
                        && (animator.getExtras().getObw().getFrames() != null)
                        && (animator.getExtras().getObw().getFrames().size() > index)
                        && animator.getLayerOptions().isShowWindStreamlines()) {
                    // Reads the wind streamline frame at the same index.
                    Frame windFrame = animator.getExtras().getObw().getFrames().get(index);

                    if(windFrame != null) {
                        byte[] frameBytes = runByteArrayRequest(windFrame.getImage());

                        if (frameBytes != null && frameBytes.length > 0) {

                            // reuse bitmap if possible
                            if (bitmap != null) {
                                if (canUseForInBitmap(bitmap, options)) {
                                    options.inBitmap = bitmap;
                                } else {
                                    bitmap.recycle();
                                    bitmap = null;
                                }
                            }

                            try {
                                bitmap = BitmapFactory.decodeByteArray(frameBytes, 0, frameBytes.length,
                                        options);
                            } catch (IllegalArgumentException e) {
                                options.inBitmap = null;
                                bitmap = BitmapFactory.decodeByteArray(frameBytes, 0, frameBytes.length,
                                        options);
                            }

                            if (bitmap != null) {
                                if(canvasBitmap == null || canvas == null) {
                                    canvasBitmap = createCanvasBitmap(bitmap);
                                    canvas = new Canvas(canvasBitmap);
                                }

                                canvas.drawBitmap(bitmap, 0, 0, paint);
                            } else {
                                throw new InterruptedException("Error decoding radar image");
                            }

                        } else {
                            Log.e(TAG, "Interrupted exception compositing radar image");
                        }
                    } else {
                        Log.e(TAG, "Interrupted exception getting frame for radar image");
                    }
                }

                // Lightning follows the same download, reuse, decode and draw steps as the wind
                // layer.
                if ((animator.getExtras().getLig() != null)
                        && (animator.getExtras().getLig().getFrames() != null)
                        && (animator.getExtras().getLig().getFrames().size() > index)
                        && animator.getLayerOptions().isShowLightning()) {
                    // Reads the lightning frame at the same index.
                    Frame ligFrame = animator.getExtras().getLig().getFrames().get(index);

                    if(ligFrame != null) {
                        byte[] frameBytes = runByteArrayRequest(ligFrame.getImage());

                        if (frameBytes != null && frameBytes.length > 0) {

                            // reuse bitmap if possible
                            if (bitmap != null) {
                                if (canUseForInBitmap(bitmap, options)) {
                                    options.inBitmap = bitmap;
                                } else {
                                    bitmap.recycle();
                                    bitmap = null;
                                }
                            }

                            try {
                                bitmap = BitmapFactory.decodeByteArray(frameBytes, 0, frameBytes.length,
                                        options);
                            } catch (IllegalArgumentException e) {
                                options.inBitmap = null;
                                bitmap = BitmapFactory.decodeByteArray(frameBytes, 0, frameBytes.length,
                                        options);
                            }

                            if (bitmap != null) {
                                if(canvasBitmap == null || canvas == null) {
                                    canvasBitmap = createCanvasBitmap(bitmap);
                                    canvas = new Canvas(canvasBitmap);
                                }

                                canvas.drawBitmap(bitmap, 0, 0, paint);
                            } else {
                                throw new InterruptedException("Error decoding radar image");
                            }

                        } else {
                            Log.e(TAG, "Interrupted exception compositing radar image");
                        }
                    } else {
                        Log.e(TAG, "Interrupted exception getting frame for radar image");
                    }
                }
            }

            if (animator.getLayerOptions().isShowBorders()) {
                // Borders, like terrain, is one static image shared by every index.
                byte[] frameBytes = runByteArrayRequest(animator.getStaticFrames().getBorders());

                if (frameBytes != null && frameBytes.length > 0) {

                    // reuse bitmap if possible
                    if (bitmap != null) {
                        if (canUseForInBitmap(bitmap, options)) {
                            options.inBitmap = bitmap;
                        } else {
                            bitmap.recycle();
                            bitmap = null;
                        }
                    }

                    try {
                        bitmap = BitmapFactory.decodeByteArray(frameBytes, 0, frameBytes.length,
                                options);
                    } catch (IllegalArgumentException e) {
                        options.inBitmap = null;
                        bitmap = BitmapFactory.decodeByteArray(frameBytes, 0, frameBytes.length,
                                options);
                    }

                    if (bitmap != null) {
                        if(canvasBitmap == null || canvas == null) {
                            canvasBitmap = createCanvasBitmap(bitmap);
                            canvas = new Canvas(canvasBitmap);
                        }

                        canvas.drawBitmap(bitmap, 0, 0, paint);
                    } else {
                        // Unlike the animated layers, a border image that fails to decode only
                        // logs, and compositing continues.
                        Log.e(TAG, "Interrupted exception decoding borders image");
                    }

                } else {
                    Log.e(TAG, "Interrupted exception compositing borders image");
                }
            }

            if (animator.getLayerOptions().isShowLocations()) {
                // Locations is another static overlay, drawn above borders.
                byte[] frameBytes = runByteArrayRequest(animator.getStaticFrames().getLocations());

                if (frameBytes != null && frameBytes.length > 0) {
                    // reuse bitmap if possible
                    if (bitmap != null) {
                        if (canUseForInBitmap(bitmap, options)) {
                            options.inBitmap = bitmap;
                        } else {
                            bitmap.recycle();
                            bitmap = null;
                        }
                    }

                    try {
                        bitmap = BitmapFactory.decodeByteArray(frameBytes, 0, frameBytes.length,
                                options);
                    } catch (IllegalArgumentException e) {
                        options.inBitmap = null;
                        bitmap = BitmapFactory.decodeByteArray(frameBytes, 0, frameBytes.length,
                                options);
                    }

                    if (bitmap != null) {
                        if(canvasBitmap == null || canvas == null) {
                            canvasBitmap = createCanvasBitmap(bitmap);
                            canvas = new Canvas(canvasBitmap);
                        }

                        canvas.drawBitmap(bitmap, 0, 0, paint);
                    } else {
                        // Like borders, a failed decode here only logs, and later layers are still
                        // drawn.
                        Log.e(TAG, "Interrupted exception decoding locations image");
                    }
                } else {
                    Log.e(TAG, "Interrupted exception compositing locations layerG");
                }
            }

            // Rain observations are drawn last, on top of every other layer.
            if(animator.getExtras() != null && animator.getExtras().getObf() != null) {
                if ((animator.getExtras().getObf().getFrames() != null)
                        && (animator.getExtras().getObf().getFrames().size() > index)
                        && animator.getLayerOptions().isShowRainObs()) {
                    // Reads the observation frame at the same index.
                    Frame observationFrame = animator.getExtras().getObf().getFrames().get(index);

                    if (observationFrame != null) {
                        byte[] frameBytes = runByteArrayRequest(observationFrame.getImage());

                        if (frameBytes != null && frameBytes.length > 0) {

                            // reuse bitmap if possible
                            if (bitmap != null) {
                                if (canUseForInBitmap(bitmap, options)) {
                                    options.inBitmap = bitmap;
                                } else {
                                    bitmap.recycle();
                                    bitmap = null;
                                }
                            }

                            try {
                                bitmap = BitmapFactory.decodeByteArray(frameBytes, 0, frameBytes.length,
                                        options);
                            } catch (IllegalArgumentException e) {
                                options.inBitmap = null;
                                bitmap = BitmapFactory.decodeByteArray(frameBytes, 0, frameBytes.length,
                                        options);
                            }


                            if (bitmap != null) {
                                if (canvasBitmap == null || canvas == null) {
                                    canvasBitmap = createCanvasBitmap(bitmap);
                                    canvas = new Canvas(canvasBitmap);
                                }

                                canvas.drawBitmap(bitmap, 0, 0, paint);
                            } else {
                                // A failed decode here aborts the composite, even though the
                                // borders and locations layers are already drawn.
                                throw new InterruptedException("Error decoding radar image");
                            }
                        } else {
                            Log.e(TAG, "Interrupted exception compositing radar image");
                        }
                    } else {
                        Log.e(TAG, "Interrupted exception getting frame for radar image");
                    }
                }
            }

            // If no layer was drawn, canvasBitmap is still null and writePNG throws. For example,
            // with every layer option off the method returns null.
            file = writePNG(canvasBitmap, animator, index);
        } catch (Exception e) {
            // Catches every Exception, including runtime ones such as a null pointer from a
            // missing animator or options, and leaves file null.
            Log.e(TAG, "Interrupted exception writing PNG", e);
        } catch (OutOfMemoryError e) {
            // A decode or allocation that runs out of memory is caught, and the method returns
            // null.
            Log.e(TAG, "Out of memory error :(");
        } finally {
            // Recycled on every path, because only the written PNG outlives this call.
            clearTempBitmap(bitmap);
            // The canvas is freed after the PNG is written; callers must read the returned file,
            // not any bitmap.
            clearCanvasBitmap(canvasBitmap);
        }

        // Lets subscribers know this request has finished, whether it succeeded or not.
        EventBus.getDefault().post(new AnimatorNetworkRequestEvent(false));
        // The written PNG, or null if compositing or writing failed.
        return file;
    }
}

/*
 * Loads a radar animation as a list of RadarFrame objects in the background and keeps an on-disk
 * image cache for it. loadInBackground clears this radar's database entries, checks free space in
 * the app cache folder, and then fetchNewRadarFrames downloads a JSON frame list.
 * processJsonString builds one frame per radar entry, reusing a cached image or downloading it,
 * and optionally adds lightning and obf images. It also needs terrain and locations backgrounds,
 * writes the frames to CacheProvider and deletes cached files no frame refers to. checkCachedImage
 * and downloadImage build the same file names, so later loads find earlier downloads, and
 * mFrameList holds the last result across the start, deliver and reset callbacks.
 */
package au.com.garvilor.android.weatherzonelib.services;

import android.content.Context;
import android.os.Bundle;
import android.os.StatFs;
import androidx.loader.content.AsyncTaskLoader;
import android.text.TextUtils;

import au.com.garvilor.android.weatherzonelib.model.RadarFrame;
import au.com.garvilor.android.weatherzonelib.providers.CacheProvider;
import au.com.garvilor.android.weatherzonelib.util.LogManager;
import au.com.garvilor.android.weatherzonelib.webservice.ServiceHostRoutePlanner;
import au.com.garvilor.android.weatherzonelib.webservice.WebserviceURLGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The loader returns a raw List whose elements are RadarFrame objects; clearCachedFiles casts the
 * list to that type when matching file names.
 */
public class RadarFramesLoader extends AsyncTaskLoader<List> {
    
    private static final String TAG = "RadarFramesLoader";
    /**
     * Last result stored by deliverResult. While it is non-null, onStartLoading redelivers it
     * instead of reloading, and onReset sets it back to null.
     */
    private List mFrameList = null;
    /**
     * Read once from the argument bundle and used both in the request URL and in every cache file
     * name, so a different zoom or resolution gives different file names.
     */
    final String mRadarCode, mZoomLevel, mResolution;
    /**
     * Missing keys default to radar on, lightning off and obf off.
     */
    final boolean mLoadRadarLayers, mLoadLightningLayers, mLoadObfLayers;
    
    public static final int RESULT_OK = 1, RESULT_WARN = 2, RESULT_ERROR = 3; 
    
    /**
     * 500 * 1000 = 500,000 bytes; loadInBackground fetches only when free space is strictly
     * greater than this.
     */
    private final static int MIN_FREE_SPACE = 500 * 1000; // 500k min free space
    
    
    /**
     * The bundle must be non-null. A missing string key leaves the field null, and string
     * concatenation then writes the text "null" into cache file names.
     */
    public RadarFramesLoader(Context context, Bundle arguments) {
        super(context);
        LogManager.d(3, TAG, "new RadarFramesLoader");
        mRadarCode = arguments.getString("au.com.garvilor.android.weatherzonelib.KEY_RADAR_CODE");
        mZoomLevel = arguments.getString("au.com.garvilor.android.weatherzonelib.KEY_RADAR_ZOOM");
        mResolution = arguments.getString("au.com.garvilor.android.weatherzonelib.KEY_RADAR_RESOLUTION");
        mLoadRadarLayers = arguments.getBoolean("au.com.garvilor.android.weatherzonelib.KEY_RADAR_LAYER_RADAR", true);
        mLoadLightningLayers = arguments.getBoolean("au.com.garvilor.android.weatherzonelib.KEY_RADAR_LAYER_LIGHTNING", false);
        mLoadObfLayers = arguments.getBoolean("au.com.garvilor.android.weatherzonelib.KEY_RADAR_LAYER_OBF", false);
    }

    
    @Override
    public boolean cancelLoad() {
        LogManager.d(3, TAG, "cancelLoad()");
        return super.cancelLoad();
    }


    @Override
    public void onCanceled(List FrameList) {
        super.onCanceled(FrameList);
        LogManager.d(3, TAG, "onCanceled()");
        onReleaseResources(FrameList);
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        // The loader is stopped first so that no running load can deliver into the state that is
        // cleared below.
        super.onReset();
        LogManager.d(3, TAG, "onReset()");
        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the resources associated with mFrameList
        // if needed.
        if (mFrameList != null) {
            onReleaseResources(mFrameList);
            mFrameList = null;
        }

    }

    /**
     * Does nothing here. It is the single hook that onCanceled, onReset and deliverResult use to
     * release a frame list, so behaviour added by an override runs at all three points.
     */
    protected void onReleaseResources(List FrameList) {
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        LogManager.d(3, TAG, "onStopLoading()");
        // The return value of cancelLoad is ignored; a load that has already finished still
        // delivers through deliverResult.
        cancelLoad();
    }

    /* (non-Javadoc)
     * @see android.support.v4.content.AsyncTaskLoader#loadInBackground()
     */
    @Override
    public List loadInBackground() {
        LogManager.d(3, TAG, "loadInBackground()");
        List newFrames = new ArrayList();

        // get a return path, using the local filesystem cache folder
        File cachedir;
        // The app cache folder both stores the images and is the filesystem measured for free
        // space below.
        cachedir = getContext().getCacheDir();

        // Clear the previously saved files from this radar from the database
        LogManager.d(3, TAG, "Clearing existing cached radar files for this radar: " + mRadarCode);
        // Database entries are cleared before the space check, so a run that stops for lack of
        // space leaves this radar with no database entries at all.
        LogManager.d(3, TAG, "Deleted " + CacheProvider.getInstance().clearRadarFramesForCode(getContext(), mRadarCode) + " entries from database");
        
        StatFs stat = new StatFs(cachedir.getAbsolutePath());
        // Both factors are cast to long before multiplying. For example, 1,000,000 blocks of 4096
        // bytes give 4,096,000,000, which is more than an int can hold.
        long freeSpace = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
        if (freeSpace > MIN_FREE_SPACE) {
            newFrames = fetchNewRadarFrames(cachedir);
        } else {
            LogManager.w(TAG, "Could not fetch radar frames - insufficient free space on device. Space: " + freeSpace + " minimum: " + MIN_FREE_SPACE);
        }

        // Returns an empty list when space is short. Otherwise it returns the fetch result, which
        // processJsonString sets to null when a background layer is missing.
        return newFrames;
    }

    /* (non-Javadoc)
     * @see android.support.v4.content.Loader#deliverResult(java.lang.Object)
     */
    @Override
    public void deliverResult(List newFrames) {
        LogManager.d(3, TAG, "deliverResult()");
        // The incoming list is released only when the loader has been reset and an older result is
        // still held; it is still stored and possibly delivered below.
        if (isReset() && (mFrameList != null)) {
            // An async query came in while the loader is reset. We
            // don't need the result.
            onReleaseResources(newFrames);
        }

        // Stored even when the loader is not started, so the next onStartLoading can deliver it
        // without another network load.
        mFrameList = newFrames;

        if (isStarted()) {
            // If the Loader is currently started, we can deliver the results.
            if (newFrames != null) LogManager.d(3, TAG, "delivering result: " + newFrames.size() + " frames");
            // Results reach the client only while the loader is started.
            super.deliverResult(newFrames);
        }

        if (newFrames != null) {
            // An override of onReleaseResources runs here on the list that was just delivered and
            // is still held in mFrameList.
            onReleaseResources(newFrames);
        }

    }


    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        LogManager.d(3, TAG, "onStartLoading()");
        // A result held from an earlier load is delivered again at once, with no new fetch.
        if (mFrameList != null) {
            LogManager.d(3, TAG, "We already have a result - deliver that immediately");
            // If we currently have a result available, deliver it immediately.
            deliverResult(mFrameList);
        } else {
            LogManager.d(3, TAG, "We don't already have a result. Force load of a new set of data");
            // forceLoad runs loadInBackground on a worker thread, and its return value arrives in
            // deliverResult.
            forceLoad();
        }
    }


    /**
     * Update data by pulling down webservice
     */
    private List fetchNewRadarFrames(File cachedir) {
        LogManager.d(3, TAG, "fetchNewRadarFrames()");
        List ret = null;
        URL url;
        try {
            // If the generated URL is malformed, url stays null and the method returns an empty
            // list without touching cached files.
            url = new URL(WebserviceURLGenerator.getURLForRadarFramesJson(mRadarCode, mZoomLevel, mResolution, true));
        } catch (MalformedURLException e) {
            LogManager.w(TAG, "Could not generate URL for radar frames json", e);
            url = null;
        }


        String jsonString = null; 
        if (url != null) {
            // getStream returns null on any IOException, which leaves jsonString null.
            InputStream uis = getStream(url);
            BufferedReader reader;

            try {
                if (uis != null) {
                    reader = new BufferedReader(new InputStreamReader(uis));
                    StringBuilder builder = new StringBuilder();
                    String aux = "";


                    // readLine drops line breaks, so the lines are joined with no separator. JSON
                    // needs no newline between tokens, so parsing is unaffected.
                    while ((aux = reader.readLine()) != null) {
                        builder.append(aux);
                    }
                    jsonString = builder.toString();
                }
            } catch (IOException e) {
                // A read that fails partway discards the partial text; jsonString stays null and
                // an empty list is returned.
                LogManager.w(TAG, "Could not read json", e);

            }

        } else {
            // Don't try to read URL because we don't have one
            jsonString = null;
        }

        // Only text that was actually read goes on to parsing and to clearCachedFiles; a failed
        // download leaves every cached file in place.
        if (jsonString != null) {
            // Parse json string
            ret = processJsonString(jsonString, cachedir);

        } else {
            ret = new ArrayList();
        }
        return ret;
    }

    /**
     * Process downloaded json
     */
    private List processJsonString(String jsonString,File cachedir) {
        LogManager.d(3, TAG, "processJsonString()");
        // If the text is empty, is not valid JSON or has no frames array, this empty list reaches
        // clearCachedFiles. No timestamp then protects any file, so every cached file for this
        // radar except terrain and locations is deleted.
        List frames = new ArrayList();

        if (!TextUtils.isEmpty(jsonString)){
            JSONObject response = null, extras = null, temp;
            try {
                response = new JSONObject(jsonString);
            } catch (JSONException e) {
                LogManager.w(TAG, "Could not parse JSON", e);
                response= null;
            }

            JSONArray jsonFrames = null, jsonLightningFrames = null, jsonObfFrames = null;

            if (response != null) {
                // Domain coordinates and bounds, stored with each frame
                double domain_x=0, domain_y=0, domain_w=0, domain_h=0;

                //get frames
                try {
                    // With no frames array, jsonFrames stays null, and frame building and the
                    // CacheProvider write are both skipped.
                    jsonFrames = response.getJSONArray("frames");
                } catch (JSONException e) {
                    LogManager.w(TAG, "Could not parse radar frames", e);
                }

                //get lightning (if requested)
                try {
                    // A missing extras object throws before the lightning lookup and leaves extras
                    // null, which also skips the obf lookup below.
                    extras = response.getJSONObject("extras");
                    if (mLoadLightningLayers) {
                        temp = extras.getJSONObject("lig");
                        jsonLightningFrames = temp.getJSONArray("frames");
                    }
                } catch (JSONException e) {
                    LogManager.w(TAG, "Could not parse lightning frames", e);
                }

                //get obf (if requested)
                try {
                    if (extras != null && mLoadObfLayers) {
                        temp = extras.getJSONObject("obf");
                        jsonObfFrames = temp.getJSONArray("frames");
                    }
                } catch (JSONException e) {
                    LogManager.w(TAG, "Could not parse obf frames", e);
                }

                // Grab the domain coordinates from the domain_world object while we're here
                try {
                    // If domain_world is missing, all four values stay 0. If only one key is
                    // missing, optDouble returns NaN for it.
                    JSONObject jsonWorldDomain= response.getJSONObject("domain_world");
                    domain_x = jsonWorldDomain.optDouble("x");
                    domain_y = jsonWorldDomain.optDouble("y");
                    domain_w = jsonWorldDomain.optDouble("w");
                    domain_h = jsonWorldDomain.optDouble("h");
                } catch (JSONException e) {
                    LogManager.w(TAG, "Could not parse radar domain information");
                }


                // Create frames:
                if (jsonFrames != null) {
                    int count = jsonFrames.length();
                    // The lightning and obf arrays are read at the same index i as the radar
                    // array. When one is shorter, getJSONObject(i) throws, the exception is
                    // caught, and that frame simply lacks that layer.
                    for (int i=0; i< count; i++) {
                        // Each index adds one frame to the list, even when its radar image failed;
                        // such a frame carries only the domain values.
                        RadarFrame newFrame = new RadarFrame();
                        //frames
                        {
                            try {
                                JSONObject jsonData = jsonFrames.getJSONObject(i);  

                                String imageUrl = jsonData.optString("image", null); // Default to null if doesn't exist
                                // optLong gives 0 when the timestamp is missing, so the timestamp
                                // > 0 test below drops such entries.
                                long timestamp = jsonData.optLong("timestamp");
                                String timestampString = jsonData.optString("timestamp_string", null);

                                // With code ABC, zoom 2, resolution 640x480 and timestamp
                                // 1400000000, the cache name is wz_ABC_2_radar_1400000000_640x480,
                                // with a png, jpg or gif extension.
                                if (!TextUtils.isEmpty(imageUrl) && (timestamp > 0)) {
                                    // Use the cached image if there is one, otherwise download it
                                    String cachedImageFilename = checkCachedImage(cachedir, "radar", mRadarCode, mZoomLevel, mResolution,  Long.valueOf(timestamp).toString());
                                    String downloadedImageFilename;
                                    if (TextUtils.isEmpty(cachedImageFilename)) {
                                        downloadedImageFilename = downloadImage(imageUrl, cachedir, "radar", mRadarCode, mZoomLevel, mResolution, Long.valueOf(timestamp).toString());
                                    } else {
                                        downloadedImageFilename = cachedImageFilename;
                                        LogManager.d(3, TAG, "Image is already cached. No need to download: " + downloadedImageFilename);
                                    }

                                    // The frame fields are filled only when an image file exists;
                                    // otherwise the frame keeps its default values.
                                    if (downloadedImageFilename != null) {
                                        newFrame.setImageURL(imageUrl);
                                        newFrame.setRadarImageFilename(downloadedImageFilename);
                                        newFrame.setTimestamp(timestamp);
                                        newFrame.setTimestampString(timestampString);
                                        newFrame.setCode(mRadarCode);
                                    }
                                }
                            } catch (JSONException e) {
                                LogManager.w(TAG, "Could not parse radar frame");
                            }


                        }

                        //lightning (if requested)
                        {
                            // Only the file name is stored, and the entry's own timestamp is used
                            // just to name its cache file.
                            if (mLoadLightningLayers && jsonLightningFrames != null) {
                                try {
                                    JSONObject jsonData = jsonLightningFrames.getJSONObject(i);  

                                    String imageUrl = jsonData.optString("image", null); // Default to null if doesn't exist
                                    long timestamp = jsonData.optLong("timestamp");

                                    if (!TextUtils.isEmpty(imageUrl) && (timestamp > 0)) {
                                        // Use the cached image if there is one, otherwise download it
                                        String cachedImageFilename = checkCachedImage(cachedir, "lightning", mRadarCode, mZoomLevel, mResolution,  Long.valueOf(timestamp).toString());
                                        String downloadedImageFilename;
                                        if (TextUtils.isEmpty(cachedImageFilename)) {
                                            downloadedImageFilename = downloadImage(imageUrl, cachedir, "lightning", mRadarCode, mZoomLevel, mResolution, Long.valueOf(timestamp).toString());
                                        } else {
                                            downloadedImageFilename = cachedImageFilename;
                                            LogManager.d(3, TAG, "Image is already cached. No need to download: " + downloadedImageFilename);
                                        }

                                        if (downloadedImageFilename != null) {
                                            newFrame.setLightningImageFilename(downloadedImageFilename);
                                        }
                                    }
                                } catch (JSONException e) {
                                    LogManager.w(TAG, "Could not parse lightning frame");
                                }
                            }
                        }

                        //obs (if requested)
                        {

                            // The file-name type for this layer is obs, while its flag and setter
                            // use obf.
                            if (mLoadObfLayers && jsonObfFrames != null) {
                                try {
                                    JSONObject jsonData = jsonObfFrames.getJSONObject(i);  

                                    String imageUrl = jsonData.optString("image", null); // Default to null if doesn't exist
                                    long timestamp = jsonData.optLong("timestamp");

                                    if (!TextUtils.isEmpty(imageUrl) && (timestamp > 0)) {
                                        // Use the cached image if there is one, otherwise download it
                                        String cachedImageFilename = checkCachedImage(cachedir, "obs", mRadarCode, mZoomLevel, mResolution,  Long.valueOf(timestamp).toString());
                                        String downloadedImageFilename;
                                        if (TextUtils.isEmpty(cachedImageFilename)) {
                                            downloadedImageFilename = downloadImage(imageUrl, cachedir, "obs", mRadarCode, mZoomLevel, mResolution, Long.valueOf(timestamp).toString());
                                        } else {
                                            downloadedImageFilename = cachedImageFilename;
                                            LogManager.d(3, TAG, "Image is already cached. No need to download: " + downloadedImageFilename);
                                        }

                                        if (downloadedImageFilename != null) {
                                            newFrame.setObfImageFilename(downloadedImageFilename);
                                        }
                                    }
                                } catch (JSONException e) {
                                    LogManager.w(TAG, "Could not parse lightning frame");
                                }
                            }
                        }
                        // Update the domain coordinates
                        newFrame.setDomainX(domain_x);
                        newFrame.setDomainY(domain_y);
                        newFrame.setDomainWidth(domain_w);
                        newFrame.setDomainHeight(domain_h);


                        frames.add(newFrame);
                    }
                    // Don't return a frame list if the terrain or locations layer can't be fetched.
                    String terrainCachedFilename = checkCachedImage(cachedir, "terrain", mRadarCode, mZoomLevel, mResolution,  null);
                    String terrainDownloadFilename = null;
                    if (TextUtils.isEmpty(terrainCachedFilename)) {
                        terrainDownloadFilename = downloadImage("http://data.radar-maps.example/maplayers/wz/terrain/terrain_" + mZoomLevel + "_" + mRadarCode + "_" + mResolution + ".jpg", cachedir, "terrain", mRadarCode, mZoomLevel, mResolution, null);
                    } else {
                        terrainDownloadFilename = terrainCachedFilename;
                    }
                    // If there is no terrain image, the whole frame list becomes null, even when
                    // every frame image was fetched.
                    if (TextUtils.isEmpty(terrainDownloadFilename)) {
                        frames = null;
                    } else {
                        String locationCachedFilename = checkCachedImage(cachedir, "locations", mRadarCode, mZoomLevel, mResolution,  null);
                        String locationsDownloadFilename = null;
                        
                        // The 960x720 resolution takes the locations layer as a png from a
                        // different path; every other resolution uses a gif. The extension in the
                        // URL becomes the cache file's extension.
                        if ("960x720".equals(mResolution)) {
                            if (TextUtils.isEmpty(locationCachedFilename)) {
                                locationsDownloadFilename = downloadImage("http://data.radar-maps.example/maplayers/wzmobhd/locations/locations_" + mZoomLevel + "_" + mRadarCode + "_" + mResolution + ".png", cachedir, "locations", mRadarCode, mZoomLevel, mResolution, null);
                            } else {
                                locationsDownloadFilename = locationCachedFilename;
                            }
                        } else {
                            if (TextUtils.isEmpty(locationCachedFilename)) {
                                locationsDownloadFilename = downloadImage("http://data.radar-maps.example/maplayers/wz/locations/locations_" + mZoomLevel + "_" + mRadarCode + "_" + mResolution + ".gif", cachedir, "locations", mRadarCode, mZoomLevel, mResolution, null);
                            } else {
                                locationsDownloadFilename = locationCachedFilename;
                            }
                        }
                        // A missing locations image also turns the frame list into null.
                        if (TextUtils.isEmpty(locationsDownloadFilename)) {
                            frames = null;
                        }
                    }

                    // Write all the frames to the radar provider for this radar
                    int framesWritten = CacheProvider.getInstance().addRadarFrames(getContext(), frames, domain_x, domain_y, domain_w, domain_h, mResolution, mZoomLevel);
                    LogManager.d(3, TAG, "Added " + framesWritten + " radar frames to cache");
                }
            }
        }

        LogManager.d(3, TAG, "Clearing any unused cached files");
        clearCachedFiles(mRadarCode, cachedir, frames);


        // The result is null, an empty list, or one frame per radar entry.
        return frames;
    }

    private String checkCachedImage(File cachedir, String type, String radarcode, String zoomlevel, String radarresolution, String timestamp) {
        String ret;
        // This format must match the one in downloadImage, or cached files are never found and are
        // downloaded again on every load.
        String fileUrl = "wz_" + radarcode + "_" + zoomlevel + "_" + type + "_" + (timestamp == null ? "null" : timestamp) + "_" + radarresolution;

        File local = new File(cachedir, fileUrl + ".png");
        // File.length returns 0 for a file that does not exist, so a single test rejects both
        // missing and empty files. Extensions are tried in the order png, jpg, gif.
        if (local.length() > 0) {
            ret = fileUrl + ".png";
        } else {
            local = new File(cachedir, fileUrl + ".jpg");
            if (local.length() > 0) {
                ret = fileUrl + ".jpg";
            } else {
                local = new File(cachedir, fileUrl + ".gif");
                if (local.length() > 0) {
                    ret = fileUrl + ".gif";
                } else {
                    ret = null;
                    LogManager.d(3, TAG, "Cached file " + fileUrl + " doesn't exist - need to download");
                }
            }
        }
        return ret;
    }

    /**
     * Loops through the downloaded files of this radar and deletes them if they are not used by the given frame list
     * (terrain and locations layers are kept)
     * @param cachedir
     */
    private void clearCachedFiles(String radarCode, File cachedir, List Frames) {
        // An empty radar code or a null folder makes this a no-op.
        if (!TextUtils.isEmpty(radarCode) && cachedir != null) {
            File[] files = cachedir.listFiles(new FilenameFilter() {
                
                @Override
                public boolean accept(File dir, String filename) {
                    return (filename.startsWith("wz_" + radarCode)); 
                }
            });

            for (File cachedFile : files) {
                boolean doNotDelete = false;
                if (Frames != null) {
                    for (RadarFrame frame : (List<RadarFrame>) Frames) {
                        // A file is kept when its name contains timestamp_resolution of a frame,
                        // for example 1400000000_640x480. That match also keeps lightning, obs and
                        // other zoom levels' files with the same timestamp. A null frame list
                        // protects nothing, so a failed terrain or locations fetch deletes the
                        // frame images just downloaded.
                        String frameString = Long.valueOf(frame.getTimestamp()).toString() + "_" + mResolution;
                        if (cachedFile.getName().contains(frameString)) {
                            LogManager.d(3, TAG, "This file is in use by the recently fetched frame list - not deleting: " + cachedFile.getAbsolutePath());
                            doNotDelete = true;
                        }

                    }
                }
                // Any name containing terrain or locations is kept, so these background layers
                // survive every cleanup.
                if (cachedFile.getName().contains("terrain") || cachedFile.getName().contains("locations")) {
                    LogManager.d(3, TAG, "Not deleting terrain or locations layer: " + cachedFile.getAbsolutePath());
                    doNotDelete = true;
                }
                if (!doNotDelete) {
                    LogManager.d(3, TAG, "Deleting: " + cachedFile.getAbsolutePath());
                    // The result of delete is ignored; a file that cannot be deleted stays until a
                    // later cleanup.
                    cachedFile.delete();
                }
            }
        }
    }

    /**
     * Download a single data file and write to path
     * @param urlPath - URL of data
     * @param cachedir - output folder
     * @return the name of the written file, or null if the download failed
     */
    private String downloadImage(String urlPath, File cachedir, String type, String radarCode, String zoomlevel, String radarresolution, String timestamp){
        LogManager.d(3, TAG, "downloadFile: " + urlPath);
        String newFilename = null;
        if (!TextUtils.isEmpty(urlPath)) {
            // The extension is the text after the last dot, so a URL ending in .png gives png.
            String extension = urlPath.substring(urlPath.lastIndexOf('.') + 1);
            HttpResponse response;
            InputStream content;              
            // setup Client paameters
            BasicHttpParams httpParameters = new BasicHttpParams();
            // Both the connect timeout and the socket read timeout are 10,000 ms.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
            HttpConnectionParams.setSoTimeout(httpParameters, 10000);

            //initialise client
            DefaultHttpClient client = new DefaultHttpClient(httpParameters);
            // Routing of this request is handled by ServiceHostRoutePlanner, built from the
            // loader's context.
            client.setRoutePlanner(new ServiceHostRoutePlanner(getContext()));

            //No parameters to be set
            HttpGet httpget = new HttpGet(urlPath);


            // This matches the name that checkCachedImage looks for, so the next load reuses this
            // file.
            newFilename = "wz_" + radarCode + "_" + zoomlevel + "_" + type + "_" + (timestamp == null ? "null" : timestamp) + "_" + radarresolution + "." + extension;
            File local = new File(cachedir, newFilename);
            // Names built from argument strings could resolve outside the cache folder, for
            // example a code containing ../. Such names return null before any request is made.
            if (!isInsideDir(cachedir, local)) {
                LogManager.w(TAG, "Image file name does not resolve inside the cache folder: " + newFilename);
                client.getConnectionManager().shutdown();
                return null;
            }
            try {
                response = client.execute(httpget);
                content = response.getEntity().getContent();

                // A length of 0 or 1 counts as a failed download. An unknown length, which the
                // library reports as a negative number, also counts as a failure.
                if (response.getEntity().getContentLength() > 1) {
                    // the file exists, copy it
                    LogManager.d(3, TAG, "Writing to output file: " + local.getAbsolutePath());
                    FileOutputStream fos = new FileOutputStream(local);
                    int read;
                    byte[] buffer = new byte[1024];
                    // Copies the body in 1024-byte chunks until read reports the end of the
                    // stream.
                    while ((read = content.read(buffer)) > 0) {
                        fos.write(buffer,0,read);
                    }
                    fos.close();
                } else {
                    newFilename = null;
                }
            } catch (ClientProtocolException e) {
                LogManager.e("RadarFramesLoader", "ClientProtocolException while download radar frame", e);
                newFilename = null;

            } catch (IOException e) {
                LogManager.e("RadarFramesLoader", "IOException while download radar frame", e);
                newFilename = null;
                // A partly written file is deleted so that checkCachedImage, which accepts any
                // non-empty file, does not later treat it as cached.
                if (local.exists()) {
                    LogManager.d(3, TAG, "Download failed - deleting file: " + local.getAbsolutePath());
                    local.delete();
                }
            } finally {
                // Each download builds its own client, and its connections are shut down here
                // whether the download succeeded or failed.
                client.getConnectionManager().shutdown();
            }
        }
        return newFilename;
    }




    /**
     * Canonical paths resolve .. and symbolic links. A separator is appended to the base so that a
     * folder named /cache does not accept /cache2/x.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside the folder.
            return false;
        }
    }

    /**
     * Sets a 10,000 ms connect timeout and returns the response stream, or null on any
     * IOException.
     */
    private InputStream getStream(URL url) {
        URLConnection connection;
        try {
            connection = url.openConnection();
            connection.setConnectTimeout(10000); 
            return connection.getInputStream();
        } catch (IOException e) {

        }

        return null;
    }

}

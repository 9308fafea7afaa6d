/*
 * Fetches, renews, queries and releases offline Widevine DRM licenses by driving an
 * ExoPlayerDrmSessionManager from the caller's thread while its events arrive on a dedicated
 * license thread. Each operation goes through openSession, which sets a mode and optional key set
 * id, acquires a session and blocks on a ConditionVariable until the listener reports keys loaded,
 * restored, removed or an error. downloadLicense first parses the manifest at a URL and reads DRM
 * init data from the first representation's initialization segment. Every call shares the single
 * session manager, its mode and the one condition variable, and releaseResources ends the thread.
 */
package com.brightcove.player.drm;

import android.media.UnsupportedSchemeException;
import android.net.Uri;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Base64;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.player.media.DeliveryType;
import com.brightcove.player.model.MetadataObject;
import com.brightcove.player.model.Video;
import com.brightcove.player.util.Convert;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import l6.e_2;
import l6.f_2;

import r5.m_2;

import t5.b_2;
import t5.i_2;
import t5.j_2;
import t5.k_2;

import u5.a_2;
import u5.c_2;
import u5.d_2;
import u5.g_2;

public class OfflineLicenseHelper<T extends c_2>
{
    /**
     * Closed before each session acquisition and opened by every listener callback, the error one
     * included, so a failure wakes a blocked caller just as a success does.
     */
    private final ConditionVariable keysLoadedCondition = new ConditionVariable();

    private final HandlerThread licenseThread;

    private final ExoPlayerDrmSessionManager<T> sessionManager;

    public OfflineLicenseHelper(d_2<T> drmSessionManager, g_2 callback, HashMap<String, String> optionalKeyRequestParameters)
    {
        licenseThread = new HandlerThread("OfflineLicenseHelper");
        // The thread must be started before getLooper below, which hands back the looper only once
        // the thread runs; the session manager's event handler and playback looper both use it.
        licenseThread.start();
        ExoPlayerDrmSessionManager.EventListener listener = new ExoPlayerDrmSessionManager.EventListener()
        {
            @Override
            public void onDrmKeysLoaded()
            {
                keysLoadedCondition.open();
            }

            @Override
            public void onDrmKeysRestored()
            {
                keysLoadedCondition.open();
            }

            @Override
            public void onDrmKeysRemoved()
            {
                keysLoadedCondition.open();
            }

            @Override
            public void onDrmSessionManagerError(Exception e)
            {
                keysLoadedCondition.open();
            }
        };
        Looper looper = licenseThread.getLooper();
        sessionManager = new ExoPlayerDrmSessionManager<>(C.WIDEVINE_UUID, drmSessionManager, callback, optionalKeyRequestParameters,
                                                          new Handler(looper), listener);
        sessionManager.setPlaybackLooper(looper);
    }

    /**
     * Opens a session in the given mode, rethrows any error the session reports, and returns the
     * key set id the manager holds after release; downloadLicense and renewLicense pass mode 2,
     * releaseLicense mode 3.
     */
    @Nullable
    private byte[] requestLicenseKeySetId(int mode, @Nullable byte[] offlineLicenseKeySetId, @Nullable a_2 drmInitData,
                                          @Nullable Map<String, String> keyRequestParameters) throws DrmSession.DrmSessionException
    {
        DrmSession<T> drmSession = openSession(mode, offlineLicenseKeySetId, drmInitData, keyRequestParameters);

        DrmSession.DrmSessionException error = drmSession.getError();
        if (error != null) throw error;

        // The session is released before the key set id is read, and the id comes from the manager
        // rather than the session.
        sessionManager.releaseSession(drmSession);

        return sessionManager.getOfflineLicenseKeySetId();
    }

    /**
     * Returns null whenever init data cannot be found: manifest.c() below 1, period.a giving -1
     * for both types, an empty d list, a representation with no initialization entry, or a chunk
     * source whose k() is false. Only the first entry of the first matching adaptation set is
     * examined.
     */
    @Nullable
    private byte[] fetchLicenseFromManifest(@NonNull t5.g_2 manifest, @Nullable Map<String, String> keyRequestParameters)
            throws IOException, InterruptedException, DrmSession.DrmSessionException
    {
        a_2 drmInitData = null;

        if (manifest.c() >= 1)
        {
            i_2 period = manifest.b(0);
            // Try the adaptation set of type 0 first, falling back to type 1.
            int adaptationSetIndex = period.a(0);

            if (adaptationSetIndex == -1) adaptationSetIndex = period.a(1);

            if (adaptationSetIndex != -1)
            {
                t5.a_2 adaptationSet = period.c.get(adaptationSetIndex);

                if (!adaptationSet.d.isEmpty())
                {
                    k_2 representation = adaptationSet.d.get(0);
                    m_2 sampleChunkSource = loadInitSegment(DrmUtil.createHttpDataSource(), representation);

                    if (sampleChunkSource != null && sampleChunkSource.k())
                    {
                        drmInitData = sampleChunkSource.h();
                    }
                }
            }
        }

        if (drmInitData == null) return null;

        return requestLicenseKeySetId(2, null, drmInitData, keyRequestParameters);
    }

    /**
     * The data source is closed in finally, so it is released whether parsing succeeds or throws.
     */
    private static t5.g_2 loadManifest(String url) throws IOException
    {
        e_2 dataSource = new e_2(DrmUtil.createHttpDataSource(), new f_2(Uri.parse(url)));

        try
        {
            dataSource.c();
            b_2 manifestParser = new b_2();

            return manifestParser.a(url, dataSource);
        }
        finally
        {
            dataSource.close();
        }
    }

    /**
     * Returns null when the representation's k() yields nothing; otherwise builds the request from
     * that entry and the representation, calls load on the calling thread and hands back the chunk
     * source for the caller to test.
     */
    private static m_2 loadInitSegment(l6.d_2 dataSource, k_2 representation) throws IOException, InterruptedException
    {
        j_2 initializationUri = representation.k();

        if (initializationUri == null) return null;

        f_2 dataSpec = new f_2(initializationUri.b(representation.e), initializationUri.a, initializationUri.b,
                                   representation.h());
        r5.j_2 format = representation.c;
        m_2 sampleChunkSource = new m_2(dataSource, dataSpec, 0, format, createExtractor(format));
        sampleChunkSource.load();

        return sampleChunkSource;
    }

    /**
     * Chooses by MIME prefix: "video/webm; codecs=vp9" or "audio/webm" gives a b6.f_2 extractor,
     * while "video/mp4" or any other type gives x5.e_2; either is wrapped in r5.d_2.
     */
    private static r5.d_2 createExtractor(r5.j_2 format)
    {
        String mimeType = format.c;
        boolean isWebm = mimeType.startsWith("video/webm") || mimeType.startsWith("audio/webm");
        v5.e_2 extractor = isWebm ? new b6.f_2() : new x5.e_2();

        return new r5.d_2(extractor);
    }

    // Blocks until the session manager reports a key event or an error.
    private DrmSession<T> openSession(int mode, @Nullable byte[] offlineLicenseKeySetId, @Nullable a_2 drmInitData,
                                      @Nullable Map<String, String> keyRequestParameters)
    {
        // When e is a WidevineMediaDrmCallback the request parameters become its optional headers;
        // every caller except downloadLicense passes null here.
        if (sessionManager.e instanceof WidevineMediaDrmCallback)
        {
            ((WidevineMediaDrmCallback) sessionManager.e).setOptionalHeaders(keyRequestParameters);
        }

        sessionManager.setMode(mode, offlineLicenseKeySetId);

        // Closing before acquireSession matters: a condition left open by the previous call would
        // let block return at once, and closing after acquiring could erase an event already fired
        // on the license thread.
        keysLoadedCondition.close();

        DrmSession<T> drmSession = sessionManager.acquireSession(drmInitData);

        // block has no timeout, so the caller waits until one of the four listener callbacks
        // fires.
        keysLoadedCondition.block();

        return drmSession;
    }

    public static OfflineLicenseHelper<u5.e_2> newWidevineInstance(g_2 callback, HashMap<String, String> optionalKeyRequestParameters)
            throws UnsupportedSchemeException
    {
        return new OfflineLicenseHelper<>(new u5.f_2(C.WIDEVINE_UUID), callback, optionalKeyRequestParameters);
    }

    @Nullable
    public byte[] downloadLicense(String manifestUrl, @NonNull CustomerRightsToken crt)
            throws IOException, InterruptedException, DrmSession.DrmSessionException
    {
        // The customer rights token is serialized to JSON and Base64 encoded with NO_WRAP so the
        // header value carries no line breaks.
        HashMap<String, String> keyRequestParameters = new HashMap<>();
        keyRequestParameters.put("X-BC-CRT-CONFIG",
                                 Base64.encodeToString(Convert.toJsonString(crt).getBytes(), Base64.NO_WRAP));
        t5.g_2 manifest = loadManifest(manifestUrl);

        return fetchLicenseFromManifest(manifest, keyRequestParameters);
    }

    /**
     * Opens the session with mode 1 and the stored key set id, reads the duration from the manager
     * while the session is still open, and only then releases it.
     */
    public Pair<Long, Long> getRemainingLicenseDuration(byte[] offlineLicenseKeySetId)
    {
        m6.b_2.d(offlineLicenseKeySetId);
        DrmSession<T> session = openSession(1, offlineLicenseKeySetId, null, null);
        Pair<Long, Long> licenseDuration = DrmUtil.getLicenseDuration(sessionManager);

        sessionManager.releaseSession(session);

        return licenseDuration;
    }

    @Nullable
    public byte[] releaseLicense(@Nullable byte[] offlineLicenseKeySetId) throws DrmSession.DrmSessionException
    {
        // A null key set id returns null without opening a session or waiting on the license
        // thread.
        return offlineLicenseKeySetId != null
                    ? requestLicenseKeySetId(3, offlineLicenseKeySetId, null, null)
                    : null;
    }

    public void releaseResources()
    {
        // Quits the thread whose looper backs the session manager's handler and playback looper.
        licenseThread.quit();
    }

    @Nullable
    public byte[] renewLicense(byte[] offlineLicenseKeySetId) throws DrmSession.DrmSessionException
    {
        m6.b_2.d(offlineLicenseKeySetId);

        return requestLicenseKeySetId(2, offlineLicenseKeySetId, null, null);
    }

    public static OfflineLicenseHelper<u5.e_2> newWidevineInstance(@NonNull Video video) throws UnsupportedSchemeException
    {
        // Without a high quality DASH source the URL properties fall back to an empty map; the
        // callback gets the video's properties plus that map, and no extra key request parameters
        // are passed.
        MetadataObject highQualityDashSource = video.findHighQualitySource(DeliveryType.DASH);
        Map<String, Object> urlProperties = (highQualityDashSource == null) ? Collections.emptyMap() : highQualityDashSource.getProperties();
        WidevineMediaDrmCallback licenseCallback = WidevineMediaDrmCallback.create(video.getProperties(), urlProperties);

        return newWidevineInstance(licenseCallback, null);
    }
}

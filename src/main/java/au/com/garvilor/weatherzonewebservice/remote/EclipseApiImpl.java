/*
 * Requests an ad-server response for a weather location and reports the parsed result back on the
 * main thread. getEclipse builds the request URL through getEclipseUrl, which folds the
 * LocalWeather's ad targeting, plus an optional MD5-hashed ppid and advertising id, into one
 * encoded "t" parameter. It then sends the request asynchronously on the shared OkHttp client and
 * parses the JSON body with Gson into an Eclipse. The impression methods take such an Eclipse and
 * fire requests whose responses are only logged; hitViewImpUrl calls hitImpUrl after its own
 * request ends, so the two go out in sequence. One instance, made lazily by getInstance, holds the
 * client and Gson.
 */
package au.com.garvilor.weatherzonewebservice.remote;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import au.com.garvilor.weatherzonewebservice.EclipseApi;
import au.com.garvilor.weatherzonewebservice.Injection;
import au.com.garvilor.weatherzonewebservice.model.LocalWeather;
import au.com.garvilor.weatherzonewebservice.model.eclipse.Eclipse;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class EclipseApiImpl implements EclipseApi {

    /**
     * Created on the first getInstance call and returned by every later one, so all calls share
     * one client and one Gson.
     */
    private static EclipseApiImpl sInstance;
    private OkHttpClient mClient;
    private Gson mGson;
    private final static String TAG = "EclipseApiIMpl";

    /**
     * One OkHttp client with a BASIC logging interceptor serves every request this class makes,
     * including the impression calls.
     */
    private EclipseApiImpl() {
        mGson = Injection.provideGson();
        mClient = new OkHttpClient.Builder()
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
                .build();
    }

    public static EclipseApiImpl getInstance() {
        if (sInstance == null) {
            sInstance = new EclipseApiImpl();
        }
        return sInstance;
    }

    /**
     * Returns the ad server's URL, the same that the home's eclipse request uses. The "t" parameter
     * holds key=value pairs joined by "&", and that whole value is encoded once more as the URL is
     * built.
     */
    private String getEclipseUrl(LocalWeather localWeather,
        boolean adCall, String adCallKeyword, String adUnit,
        String ppid, String advertisingId) {
        StringBuilder url = new StringBuilder("http://pubads.g.doubleclick.net/gampad/adx");
        // An eight-digit, zero-padded random value from 0 to 99999999 for the "c" parameter; for
        // example, nextInt returning 42 gives "00000042".
        String random = String.format("%08d", ((new Random()).nextInt(100000000)));

        // The ad unit is appended as given, without URL encoding.
        url.append("?iu=" + adUnit);
        url.append("&sz=1x1");
        url.append("&mob=js");

        url.append("&c=");
        url.append(random);

        // Targeting values are URL-encoded into the single "t" parameter
        StringBuilder eclipseCall = new StringBuilder();

        try {
            // Encoding "cat=home" gives "cat%3Dhome". Later pairs are joined with the literal
            // "%26" and "%3D", the encoded forms of "&" and "=", so the whole list stays inside
            // the one "t" query value.
            eclipseCall.append(URLEncoder.encode("cat=home","UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Unsupported encoding for eclipse parameter");
        }

        Map<String, String> targetMap =
            localWeather.getAdTargeting(true, true, true, true);
        if (targetMap != null) {
            for (Map.Entry<String, String> entry : targetMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Pairs with an empty or null key or value are left out entirely, so no dangling
                // separator is written for them.
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                    continue;
                }
                try {
                    eclipseCall.append("%26");
                    eclipseCall.append(URLEncoder.encode(key,"UTF-8"));
                    eclipseCall.append("%3D");
                    eclipseCall.append(
                        URLEncoder.encode(value.replace("&", "%26"),"UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "Unsupported encoding for eclipse parameter");
                }
            }
        }

        if (ppid != null) {
            // The raw ppid is not placed in the URL; only its MD5 hex from getMd5Hash goes into
            // the PPID pair, and an empty value is sent if MD5 is unavailable.
            String md5hex = getMd5Hash(ppid);
            try {
                eclipseCall.append("%26");
                eclipseCall.append(URLEncoder.encode("PPID","UTF-8"));
                eclipseCall.append("%3D");
                eclipseCall.append(URLEncoder.encode(md5hex.replace("&", "%26"),"UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // An advertising id adds three pairs together: rdid with the id, is_lat fixed to 0, and
        // id_type fixed to adid.
        if (advertisingId != null) {
            try {
                eclipseCall.append("%26");
                eclipseCall.append(URLEncoder.encode("rdid", "UTF-8"));
                eclipseCall.append("%3D");
                eclipseCall.append(URLEncoder.encode(advertisingId.replace("&", "%26"), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                eclipseCall.append("%26");
                eclipseCall.append(URLEncoder.encode("is_lat", "UTF-8"));
                eclipseCall.append("%3D");
                eclipseCall.append(URLEncoder.encode("0", "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                eclipseCall.append("%26");
                eclipseCall.append(URLEncoder.encode("id_type", "UTF-8"));
                eclipseCall.append("%3D");
                eclipseCall.append(URLEncoder.encode("adid", "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // The keyword is appended without encoding, unlike the other values in "t", which pass
        // through URLEncoder.
        if (adCall) {
            eclipseCall.append("%26adcall%3Dtrue");
            eclipseCall.append("%26adcallkw%3D" + adCallKeyword);
        }

        // The "t" value was already encoded piece by piece above, so it is appended as it stands
        // rather than encoded again here.
        url.append("&t=");
        url.append(eclipseCall.toString());
        Log.e(TAG,"eclipse url is :"+url.toString());
        return url.toString();
    }

    /**
     * Returns the MD5 digest of the input as lowercase hex, or an empty string when the MD5
     * algorithm cannot be obtained. The input must not be null, since its bytes and length are
     * read directly.
     */
    public static String getMd5Hash(String input) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (md != null) {
            md.update(input.getBytes(), 0, input.length());
            // Signum 1 reads the digest as a positive number. toString(16) drops leading zero
            // digits, so a digest whose first byte is 0x0f gives a hash beginning with "f", and
            // the result can be shorter than 32 characters.
            String md5 = new BigInteger(1, md.digest()).toString(16);
            Log.e(TAG, "actual String : " + input);
            Log.e(TAG, "hashed String : " + md5);
            if (md5 != null) {
                return md5;
            }
        }
        return "";
    }

    @Override
    public void getEclipse(final EclipseCallback callback, LocalWeather localWeather, boolean adCall,
        String adCallKeyword, String adUnit, String userAgent,
                           String ppid, String advertisingId) {
        // Checked before the URL is built, because getEclipseUrl reads ad targeting from it.
        if (localWeather == null) {
            throw new IllegalArgumentException("localWeather cannot be null!");
        }

        String eclipseUrl = getEclipseUrl(localWeather, adCall, adCallKeyword, adUnit, ppid, advertisingId);
        Log.w("TAG", "User agent " + userAgent);
        // OkHttp runs its callbacks on a background thread; each outcome is posted through this
        // main-looper Handler so EclipseCallback methods run on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder()
            .url(eclipseUrl)
            .header("Accept", "*/*")
            .header("User-Agent", userAgent)
            .build();

        // enqueue returns at once, and the request runs asynchronously. The callback below reports
        // a network failure, a non-success status, an empty body, bad JSON or a parsed Eclipse.
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onEclipseError(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any status outside 2xx is reported as a server error without reading the body,
                // which is closed before returning.
                if (!response.isSuccessful()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onEclipseError("A server error occurred");
                        }
                    });
                    response.close();
                    return;
                }
                try {
                    // Gson yields null for an empty body; that case is handled next as an error
                    // rather than passed to onEclipseLoaded.
                    final Eclipse result = mGson.fromJson(response.body().charStream(), Eclipse.class);
                    if (result == null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onEclipseError("Error getting eclipse");
                            }
                        });
                        // Returning here still runs the finally block, so the response is closed
                        // on this path too.
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onEclipseLoaded(result);
                        }
                    });
                } catch (JsonSyntaxException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onEclipseError("An error occurred");
                        }
                    });
                    Log.e(TAG, "Json Syntax Exception parsing response: " + e.getMessage(), e);
                } catch (JsonIOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onEclipseError("An error occurred");
                        }
                    });
                    Log.e(TAG, "Json IO Exception parsing response: " + e.getMessage(), e);
                } finally {
                    // Closes the body on every path through the try, including the early return
                    // and both parse errors.
                    response.close();
                }
            }
        });
    }

    @Override
    public void hitImpUrl(Eclipse eclipse, String userAgent) {
        // Without an Eclipse or an impression URL, nothing is sent.
        if(eclipse == null || TextUtils.isEmpty(eclipse.getImpurl()))
            return;
        try {
            final Handler handler = new Handler(Looper.getMainLooper());
            Request request = new Request.Builder()
                    .url(eclipse.getImpurl())
                    .header("Accept", "*/*")
                    .header("User-Agent", userAgent)
                    .build();

            Log.w("TAG","Imp url "+ eclipse.getImpurl());
            // Fire-and-forget: success or failure is only logged, and nothing is reported back to
            // the caller.
            mClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    Log.e(TAG, "Failure calling eclipse impression");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.d(TAG, "Called eclipse impression");
                    response.close();
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void hitViewImpUrl(final Eclipse eclipse, final String userAgent) {
        // Without a view-impression URL, neither request is sent, including the one to the plain
        // impression URL.
        if(eclipse == null || TextUtils.isEmpty(eclipse.getViewimp()))
            return;
        try {
            Request request = new Request.Builder()
                    .url(eclipse.getViewimp())
                    .header("Accept", "*/*")
                    .header("User-Agent", userAgent)
                    .build();

            Log.w("TAG","Imp url "+ eclipse.getViewimp());
            mClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    Log.e(TAG, "Failure calling eclipse view impression");
                    // The impression URL is hit after the view impression finishes, whether it
                    // failed or succeeded, so the two requests go out one after the other.
                    hitImpUrl(eclipse, userAgent);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.d(TAG, "Called eclipse view impression");
                    response.close();
                    // This is the same follow-up as on failure, made after this response is
                    // closed.
                    hitImpUrl(eclipse, userAgent);
                }
            });
        }catch(Exception e){
            // If building the view request throws, the impression URL is not hit either, because
            // hitImpUrl is only reached from the callbacks.
            e.printStackTrace();
        }
    }
}

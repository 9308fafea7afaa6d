package au.com.garvilor.weatherzonewebservice;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.ISODateTimeFormat;

import au.com.garvilor.weatherzonewebservice.animator.AnimatorCompositor;
import au.com.garvilor.weatherzonewebservice.animator.AnimatorCompositorCache;
import au.com.garvilor.weatherzonewebservice.animator.AnimatorCompositorImpl;
import au.com.garvilor.weatherzonewebservice.animator.AnimatorCompositorNetwork;

/**
 * The web-service library's shared objects.
 */
public class Injection {

    /**
     * Extra request parameter set by the app: sent as the observations' language and the
     * widgets' rollover; null sends none.
     */
    public static String extraParam;

    private static Gson sGson;

    /**
     * The Gson of the web-service models. Joda times are ISO-8601 strings; a DateTime keeps the
     * offset it was written with, so local times stay in the location's zone.
     */
    public static synchronized Gson provideGson() {
        // Built once under the class lock, so every caller shares one instance.
        if (sGson == null) {
            // withOffsetParsed keeps the written offset, e.g. "06:00+10:00" stays at +10:00
            // instead of moving to the device zone. The serializer writes toString(), which
            // includes the offset, so a parcel round trip keeps the zone.
            sGson = new GsonBuilder()
                    .registerTypeAdapter(DateTime.class, (JsonDeserializer<DateTime>) (json, type, context) ->
                            ISODateTimeFormat.dateTimeParser().withOffsetParsed().parseDateTime(json.getAsString()))
                    .registerTypeAdapter(DateTime.class, (JsonSerializer<DateTime>) (src, type, context) ->
                            new JsonPrimitive(src.toString()))
                    .registerTypeAdapter(LocalDate.class, (JsonDeserializer<LocalDate>) (json, type, context) ->
                            LocalDate.parse(json.getAsString()))
                    .registerTypeAdapter(LocalDate.class, (JsonSerializer<LocalDate>) (src, type, context) ->
                            new JsonPrimitive(src.toString()))
                    .create();
        }
        return sGson;
    }

    public static AnimatorCompositor provideAnimatorCompositor(Context context) {
        // The singletons get the application context, so they never hold on to an activity.
        Context appContext = context.getApplicationContext();
        return AnimatorCompositorImpl.getInstance(AnimatorCompositorCache.getInstance(appContext),
                AnimatorCompositorNetwork.getInstance(appContext));
    }
}

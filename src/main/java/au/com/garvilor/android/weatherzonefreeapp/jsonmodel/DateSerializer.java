package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

import au.com.garvilor.android.weatherzonefreeapp.util.ApiConfig;

import com.google.a.ab;
import com.google.a.ac;
import com.google.a.ad;
import com.google.a.w;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Writes dates in a form that carries no zone suffix. DateDeserializer only accepts this form when
 * it has exactly 10 characters, so the two are not symmetric.
 */
public class DateSerializer implements ad<Date> {

    @Override
    public w serialize(Date date, Type type, ac jsonSerializationContext) {
        String formattedDate = ApiConfig.formatDate(date, "yyyy-MM-dd'T'HH:mm:ss");
        // If formatting yields null, this returns null in place of a JSON element.
        return formattedDate != null ? new ab(formattedDate) : null;
    }
}

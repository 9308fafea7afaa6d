/*
 * Builds a DistrictForecast from a JSON object, deriving its date from the period number and the
 * period_name weekday and copying precis and icon fields as strings. The date is set only when the
 * weekday's distance from today agrees with the period to within one, while the text fields are
 * read whatever the period. Input that is not a JSON object returns null.
 */
package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

import au.com.garvilor.android.weatherzonefreeapp.util.ApiConfig;

import com.google.gson.JsonParseException;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.Calendar;

public class DistrictForecastDeserializer implements JsonDeserializer<DistrictForecast> {

    private static final String TAG = "GarvilorDistrictForecastDeserializer";

    @Override
    public DistrictForecast deserialize(JsonElement jsonElement, Type type,
                                        JsonDeserializationContext jsonDeserializationContext)
            throws JsonParseException {
        DistrictForecast forecast = null;
        if (jsonElement.isJsonObject()) {

            JsonObject je = jsonElement.getAsJsonObject();

            forecast = new DistrictForecast();

            //Parse the period.
            JsonElement elementPeriod = je.get("period");
            // A missing or non-primitive period becomes -1, and zero or below skips the date step
            // entirely.
            int currentPeriod = elementPeriod != null && elementPeriod.isJsonPrimitive() ? elementPeriod.getAsInt() : -1;
            if (currentPeriod > 0) {



                JsonElement elementPeriodName = je.get("period_name");
                String day = null;
                if (elementPeriodName.isJsonPrimitive()) {
                    day = elementPeriodName.getAsString();

                    Calendar calendar = ApiConfig.getCalendar();
                    // Making today the first day of the week lets the periodDayOfWeek formula
                    // below count from today: 1 for today, 2 for tomorrow.
                    calendar.setFirstDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK));

                    if (day != null) {
                        int newDayOfWeek = ApiConfig.getDayOfWeekIndex(day);
                        int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

                        // Works out how many days forward the named weekday lies, 0 to 6. On
                        // Calendar's 1-7 scale, Friday (6) to Monday (2) gives 4, then 7-4=3,
                        // negated twice to +3; Tuesday (3) to Thursday (5) gives -2, flipped to
                        // +2.
                        int offset = currentDayOfWeek - newDayOfWeek;
                        if (offset > 0) {
                            offset = 7 - offset;
                            offset = 0 - offset;
                        }
                        offset = 0 - offset; //We want to add a positive offset onto it

                        calendar.add(Calendar.DAY_OF_WEEK, offset);
                        calendar.getTime();
                        int periodDayOfWeek = ((7 + calendar.get(Calendar.DAY_OF_WEEK)  - calendar.getFirstDayOfWeek()) % 7) + 1;

                        // With Monday three days ahead, periodDayOfWeek is 4, so periods 3, 4 or 5
                        // accept the date and any other period leaves it null.
                        if ((periodDayOfWeek >= (currentPeriod - 1)) && (periodDayOfWeek <= (currentPeriod + 1))) {
                            forecast.setDate(calendar.getTime());
                        }
                    }
                }
            }


            JsonElement elementPrecis = je.get("precis");
            if (elementPrecis.isJsonPrimitive()) {
                forecast.setPrecis(elementPrecis.getAsString());
            }

            JsonElement elementIconPhrase = je.get("icon_phrase");
            if (elementIconPhrase.isJsonPrimitive()) {
                forecast.setIcon_phrase(elementIconPhrase.getAsString());
            }

            JsonElement elementIconFilename = je.get("icon_filename");
            if (elementIconFilename.isJsonPrimitive()) {
                forecast.setIcon_filename(elementIconFilename.getAsString());
            }
        }
        return forecast;
    }
}

/*
 * Binds a rainfall calendar panel. The constructor finds the calendar and title views and gives
 * the calendar four rainfall colour levels with matching text colours. It also makes a tap
 * anywhere on the item report popout 7 to a listener that can be set later. setData then passes
 * the rainfall and local forecast lists to the calendar, each without its first entry, and either
 * list may be null.
 */
package au.com.garvilor.android.weatherzonefreeapp.views.listviews;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.interfaces.OnLocalWeatherPopoutListener;
import au.com.garvilor.android.weatherzonefreeapp.views.RainfallCalendarView;
import au.com.garvilor.android.weatherzonefreeapp.views.holders.LocalWeatherViewComponent;
import au.com.garvilor.weatherzonewebservice.model.LocalWeather;
import au.com.garvilor.weatherzonewebservice.model.Location;

public class RainfallCellComponent extends LocalWeatherViewComponent {

    private RainfallCalendarView mRainfallCalendarView;
    private TextView mTitle;

    private OnLocalWeatherPopoutListener mOnLocalWeatherPopoutListener;

    public RainfallCellComponent(View aItemView) {
        super(aItemView);
        mRainfallCalendarView = aItemView.findViewById(R.id.rainfall_calendar);
        // This must come after the calendar lookup above, because setRainfallColors calls
        // setColors on mRainfallCalendarView.
        setRainfallColors(aItemView.getContext());
        // The listener field is read at tap time, so setOnLocalWeatherPopoutListener may be called
        // after construction, and taps before that do nothing. The value 7 sent here is the same
        // as getType.
        aItemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnLocalWeatherPopoutListener != null) {
                    mOnLocalWeatherPopoutListener.onLocalWeatherPopoutButtonClicked(7);
                }
            }
        });
        mTitle = aItemView.findViewById(R.id.text_title);
    }

    private void setRainfallColors(Context aContext) {
        Resources resources = aContext.getResources();
        // Index i in this array and in lTextColors is the same level, nil through high, so both
        // arrays must keep the same length and order.
        int[] lColors = {
                resources.getColor(R.color.garvilor_color_rainfall_nil),
                resources.getColor(R.color.garvilor_color_rainfall_low),
                resources.getColor(R.color.garvilor_color_rainfall_mod),
                resources.getColor(R.color.garvilor_color_rainfall_high),
        };

        int[] lTextColors = {
                resources.getColor(R.color.garvilor_color_rainfall_text_nil),
                resources.getColor(R.color.garvilor_color_rainfall_text_low),
                resources.getColor(R.color.garvilor_color_rainfall_text_mod),
                resources.getColor(R.color.garvilor_color_rainfall_text_high),
        };

        mRainfallCalendarView.setColors(lColors, lTextColors);
    }

    /**
     * Builds the start text, a space, the upper-cased location name plus a space when the name is
     * non-empty, then the end text. For example, the name "Perth" gives start + " PERTH " + end,
     * and an empty name gives start + " " + end. A null location sets the plain title string
     * instead.
     */
    private void setTitleLocation(Location aLocation) {
        if(aLocation == null || mTitle == null){
            mTitle.setText(R.string.localweather_rain_forecast_title);
        }else{

            StringBuilder titleText = new StringBuilder(mTitle.getContext().getApplicationContext().getString(R.string.localweather_rain_forecast_title_start));
            String locationName = aLocation.getName();
            titleText.append(" ");
            if(!TextUtils.isEmpty(locationName)){
                titleText.append(locationName.toUpperCase());
                titleText.append(" ");
            }
            titleText.append(mTitle.getContext().getApplicationContext().getString(R.string.localweather_rain_forecast_title_end));
            mTitle.setText(titleText);

        }
    }

    @Override
    public int getType() {
        return 7;
    }

    @Override
    public boolean singleItemOnly() {
        return true;
    }

    @Override
    public void setData(LocalWeather aLocalWeather, int aActiveItemPosition) {
        // A null LocalWeather leaves the calendar showing whatever it had before.
        if(aLocalWeather != null){
            // The first forecast of each list is skipped
            if(aLocalWeather.getRainfallForecasts() != null && aLocalWeather.getLocalForecasts() != null){
                // subList(1, size) drops the first entry, so a list of 8 forecasts yields the 7 at
                // indexes 1 to 7. Each non-null list must therefore hold at least one entry. The
                // result is a view backed by the original list.
                mRainfallCalendarView.setRainfallForecasts(aLocalWeather.getRainfallForecasts().getForecasts().subList(1, aLocalWeather.getRainfallForecasts().getForecasts().size()),
                        aLocalWeather.getLocalForecasts().getForecasts().subList(1, aLocalWeather.getLocalForecasts().getForecasts().size()));
            } else if(aLocalWeather.getRainfallForecasts() == null && aLocalWeather.getLocalForecasts() != null){
                // A missing list is passed as null while the other is still trimmed. Together the
                // four branches cover every null combination of the two lists.
                mRainfallCalendarView.setRainfallForecasts(null,
                        aLocalWeather.getLocalForecasts().getForecasts().subList(1, aLocalWeather.getLocalForecasts().getForecasts().size()));
            } else if(aLocalWeather.getRainfallForecasts() != null && aLocalWeather.getLocalForecasts() == null){
                mRainfallCalendarView.setRainfallForecasts(aLocalWeather.getRainfallForecasts().getForecasts().subList(1, aLocalWeather.getRainfallForecasts().getForecasts().size()),
                        null);
            } else {
                mRainfallCalendarView.setRainfallForecasts(null, null);
            }
        }
    }

    public void setOnLocalWeatherPopoutListener(OnLocalWeatherPopoutListener aOnLocalWeatherPopoutListener) {
        mOnLocalWeatherPopoutListener = aOnLocalWeatherPopoutListener;
    }
}

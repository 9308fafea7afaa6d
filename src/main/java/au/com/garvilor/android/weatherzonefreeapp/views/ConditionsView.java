package au.com.garvilor.android.weatherzonefreeapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonelib.model.Conditions;

/**
 * A custom view that shows the details of the current conditions in a block,
 * with its own footer for the warnings state.
 */
public class ConditionsView extends LinearLayout {

    /**
     * The inflated root R.layout.conditions_view_with_warnings view
     */
    private View rootView;

    /**
     * The title of the view
     */
    private TextView title;

    /**
     * The title detail view
     */
    private TextView titleDetail;

    /**
     * The inflated R.id.conditions view obs_text_temperature
     */
    private TextView temperature;

    /**
     * The inflated R.id.conditions view obs_text_dewpoint
     */
    private TextView dewpoint;

    /**
     * The inflated R.id.conditions view obs_text_feelslike
     */
    private TextView feelsLike;

    /**
     * The inflated R.id.conditions view obs_text_humidity
     */
    private TextView humidity;

    /**
     * The inflated R.id.conditions view obs_text_wind
     */
    private TextView wind;

    /**
     * The inflated R.id.conditions view obs_text_pressure
     */
    private TextView pressure;

    /**
     * The inflated R.id.conditions view obs_text_rain
     */
    private TextView rain;

    /**
     * The inflated R.id.conditions view obs_footer_warnings_count
     */
    private TextView warningsCount;

    /**
     * The inflated R.id.conditions view obs_footer_text
     */
    private TextView footerText;

    /**
     * The inflated R.id.conditions view obs_trend_temperature
     */
    private ImageView trendTemperature;

    /**
     * The inflated R.id.conditions view obs_trend_wind
     */
    private ImageView trendWind;

    /**
     * The inflated R.id.conditions view obs_trend_pressure
     */
    private ImageView trendPressure;

    /**
     * The inflated R.id.conditions view obs_trend_dewpoint
     */
    private ImageView trendDewpoint;

    /**
     * Basic constructor to inflate the layout from code
     * @param context
     */
    public ConditionsView(Context context) {
        super(context);
        // Only the layout is inflated here; the conditions argument is always null, so the text
        // views start with whatever the layout file puts in them.
        inflateAndFindViews(null);
    }

    /**
     * Basic constructor to inflate the layout from a layout file
     * @param context
     * @param attrs
     */
    public ConditionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Same inflation as the code-only constructor, so a view declared in XML gets the same
        // children and fields as one made in code.
        inflateAndFindViews(null);
    }

    /**
     * Inflates the actual view and finds subviews that need populating with text or into variables
     * for processing.
     */
    private void inflateAndFindViews(Conditions conditions) {
        LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the parent attaches the layout's children to this LinearLayout
        // and returns this view itself, so the lookups below search this view's own subtree.
        rootView = li.inflate(R.layout.conditions_view_with_warnings, this);

        // If the inflated view is null, every field stays null and any later use of them would
        // throw NullPointerException.
        if (rootView != null) {
            // A field stays null if its id is missing from conditions_view_with_warnings; a wrong
            // widget type makes the cast throw ClassCastException at construction.
            title = (TextView) rootView.findViewById(R.id.obs_title);
            titleDetail = (TextView) rootView.findViewById(R.id.obs_title_detail);
            
            temperature = (TextView) rootView.findViewById(R.id.obs_text_temperature);
            dewpoint = (TextView) rootView.findViewById(R.id.obs_text_dewpoint);
            feelsLike = (TextView) rootView.findViewById(R.id.obs_text_feelslike);
            humidity = (TextView) rootView.findViewById(R.id.obs_text_humidity);
            wind = (TextView) rootView.findViewById(R.id.obs_text_wind);
            pressure = (TextView) rootView.findViewById(R.id.obs_text_pressure);
            rain = (TextView) rootView.findViewById(R.id.obs_text_rain);

            // The footer fields are bound here together with the readings so that the warnings
            // state can be shown in the same block.
            warningsCount = (TextView) rootView.findViewById(R.id.obs_footer_warnings_count);
            footerText = (TextView) rootView.findViewById(R.id.obs_footer_text);

            // The trend images are filled in the order temperature, dewpoint, wind, pressure,
            // which differs from the order the fields are declared in.
            trendTemperature = (ImageView) rootView.findViewById(R.id.obs_trend_temperature);
            trendDewpoint = (ImageView) rootView.findViewById(R.id.obs_trend_dewpoint);
            trendWind = (ImageView) rootView.findViewById(R.id.obs_trend_wind);
            trendPressure = (ImageView) rootView.findViewById(R.id.obs_trend_pressure);
        }
    }

}

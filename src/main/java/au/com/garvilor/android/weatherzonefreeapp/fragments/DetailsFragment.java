/*
 * Stores what the host hands it (details, a status message, the eclipse ad) and draws it whenever
 * the view exists, so data set before onCreateView appears once the view is created. updateDetails
 * fills in the location name, current temperature, today's precis, the warnings count and one text
 * row per daily forecast. showStatus shows a message. setEclipse only stores the ad, and
 * showEclipse draws it or hides its space.
 */
package au.com.garvilor.android.weatherzonefreeapp.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.jsonmodel.Conditions;
import au.com.garvilor.android.weatherzonefreeapp.jsonmodel.Eclipse;
import au.com.garvilor.android.weatherzonefreeapp.jsonmodel.Forecast;
import au.com.garvilor.android.weatherzonefreeapp.jsonmodel.WeatherDetails;

import java.util.Locale;

/**
 * The details page of the old main screen: current conditions, the daily forecasts and the
 * number of warnings of a location, with the eclipse (takeover) ad above them when there is one.
 */
public class DetailsFragment extends LocationFragment {
    private boolean mHasEclipse;
    private Eclipse mEclipse;
    private WeatherDetails mDetails;
    private String mStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.legacy_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Details win over a status: when both are stored only the details are drawn, and
        // updateDetails hides the status view.
        if (mDetails != null) {
            updateDetails(mDetails);
        } else if (mStatus != null) {
            showStatus(mStatus);
        }
        if (mHasEclipse) {
            showEclipse();
        }
    }

    public void setEclipse(boolean hasEclipse, Eclipse eclipse) {
        mHasEclipse = hasEclipse;
        mEclipse = eclipse;
    }

    /** Shows the eclipse ad, or hides its space when there is none. */
    public void showEclipse() {
        View view = getView();
        if (view == null) {
            return;
        }
        TextView eclipseView = view.findViewById(R.id.details_eclipse);
        // Either a cleared flag or a missing ad object collapses the strip.
        if (!mHasEclipse || mEclipse == null) {
            eclipseView.setVisibility(View.GONE);
            return;
        }
        eclipseView.setVisibility(View.VISIBLE);
        // parseColor throws on a null or malformed colour string; such ads fall back to light grey
        // instead of failing.
        try {
            eclipseView.setBackgroundColor(Color.parseColor(mEclipse.getUpper_background_color()));
        } catch (RuntimeException e) {
            eclipseView.setBackgroundColor(Color.LTGRAY);
        }
        final String clickUrl = mEclipse.getClickurl();
        // A null or empty click URL sets no listener and clears any earlier one.
        eclipseView.setOnClickListener(TextUtils.isEmpty(clickUrl) ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl)));
            }
        });
    }

    public void showStatus(String status) {
        // Stored first, so that onViewCreated can draw the message if the view does not exist yet.
        mStatus = status;
        View view = getView();
        if (view != null) {
            TextView statusView = view.findViewById(R.id.details_status);
            statusView.setText(status);
            statusView.setVisibility(View.VISIBLE);
        }
    }

    public void updateDetails(WeatherDetails details) {
        mDetails = details;
        View view = getView();
        // The details are kept even without a view; null details are stored but draw nothing.
        if (view == null || details == null) {
            return;
        }
        view.findViewById(R.id.details_status).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.details_location)).setText(details.getName());
        Conditions conditions = details.getPrimaryConditions();
        ((TextView) view.findViewById(R.id.details_temperature)).setText(conditions != null
                ? String.format(Locale.getDefault(), "%.1f\u00B0", conditions.getTemperature()) : "--");
        Forecast today = details.getForecast(0);
        ((TextView) view.findViewById(R.id.details_precis)).setText(today != null ? today.getPrecis() : "");
        int warnings = details.getWarningsCount();
        TextView warningsView = view.findViewById(R.id.details_warnings);
        // The count both picks the plural form and fills its format argument; at zero the text is
        // set but the view stays hidden.
        warningsView.setVisibility(warnings > 0 ? View.VISIBLE : View.GONE);
        warningsView.setText(getResources().getQuantityString(R.plurals.legacy_warnings, warnings, warnings));
        LinearLayout forecastsView = view.findViewById(R.id.details_forecasts);
        // Rows are rebuilt on each call, so repeated updates do not stack.
        forecastsView.removeAllViews();
        if (details.getLocal_forecasts() != null && details.getLocal_forecasts().getForecasts() != null) {
            for (Forecast forecast : details.getLocal_forecasts().getForecasts()) {
                TextView row = new TextView(getContext());
                // Min and max go through %d, so they have to be integral values, giving rows such
                // as "Monday  12° / 24°  Sunny".
                row.setText(String.format(Locale.getDefault(), "%s  %d\u00B0 / %d\u00B0  %s",
                        forecast.getDay_name(), forecast.getMin(), forecast.getMax(), forecast.getPrecis()));
                forecastsView.addView(row);
            }
        }
    }
}

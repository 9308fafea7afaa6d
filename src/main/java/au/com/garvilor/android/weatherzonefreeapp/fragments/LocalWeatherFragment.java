/*
 * Displays the local weather the host provides and sends user actions back to it. The host is
 * required to implement LocalWeatherFragmentListener in onAttach. It supplies the current data
 * when the view is built, reloads on pull-to-refresh and handles the navigation codes the panels
 * send. Data and messages may arrive before the view exists: showMessage stores the resource,
 * setLocalWeather clears it, and onViewCreated draws whichever is pending. Temperatures arrive in
 * Celsius and are shown in the unit chosen in UnitPreferences.
 */
package au.com.garvilor.android.weatherzonefreeapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import au.com.garvilor.android.weatherzonefreeapp.LocalWeatherActivity;
import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.adapters.LocalWeatherScrollHelper;
import au.com.garvilor.android.weatherzonefreeapp.analytics.Analytics;
import au.com.garvilor.android.weatherzonefreeapp.interfaces.BottomNavigationViewPage;
import au.com.garvilor.android.weatherzonefreeapp.interfaces.OnLocalWeatherPopoutListener;
import au.com.garvilor.android.weatherzonefreeapp.prefs.UnitPreferences;
import au.com.garvilor.android.weatherzonefreeapp.utils.Units;
import au.com.garvilor.android.weatherzonefreeapp.views.listviews.RainfallCellComponent;
import au.com.garvilor.android.weatherzonefreeapp.views.listviews.ShortcutsPanelComponent;
import au.com.garvilor.android.weatherzonefreeapp.views.WZSwipeRefreshLayout;
import au.com.garvilor.weatherzonewebservice.model.Condition;
import au.com.garvilor.weatherzonewebservice.model.Forecast;
import au.com.garvilor.weatherzonewebservice.model.LocalWeather;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * The home's local-weather page: the selected location's current conditions and today's forecast,
 * the rainfall calendar panel, the shortcuts panel and the coming days. The host loads the local
 * weather and hands it over through {@link #setLocalWeather(LocalWeather)}.
 */
public class LocalWeatherFragment extends Fragment implements BottomNavigationViewPage,
        SwipeRefreshLayout.OnRefreshListener, OnLocalWeatherPopoutListener,
        LocalWeatherScrollHelper.OnNavigationChangeHelper {
    /**
     * Prints the full day name, the day of the month and the short month name, using the
     * formatter's default locale.
     */
    private static final DateTimeFormatter DAY_NAME_FORMAT = DateTimeFormat.forPattern("EEEE d MMM");

    /**
     * The host of the page: it owns the local weather of the selected location, reloads it, and
     * opens the pages and screens that the panels ask for.
     */
    public interface LocalWeatherFragmentListener {
        /**
         * May return null before any weather has loaded; onViewCreated checks for this.
         */
        LocalWeather getmLocalWeather();

        /**
         * Called on pull-to-refresh. The refresh spinner keeps turning until setLoading(false) is
         * called.
         */
        void refreshHomeScreen();

        /**
         * Receives LocalWeatherActivity page or NAV_ codes, both from this page's panels and from
         * the drawer.
         */
        void onNavigattionChangeRequest(int navigationCode);
    }

    private LocalWeatherFragmentListener mListener;
    private WZSwipeRefreshLayout mSwipeRefreshLayout;
    private ScrollView mScrollView;
    private TextView mLocationName;
    private TextView mTemperature;
    private TextView mFeelsLike;
    private TextView mPrecis;
    private TextView mMinMax;
    private TextView mMessage;
    private LinearLayout mForecastContainer;
    private RainfallCellComponent mRainfallPanel;
    private ShortcutsPanelComponent mShortcutsPanel;
    /**
     * Pending message resource, where 0 means none; in onViewCreated it takes priority over the
     * host's data.
     */
    private int mMessageRes;

    public static LocalWeatherFragment newInstance() {
        return new LocalWeatherFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails on attach when the host cannot act as the listener, rather than at the first
        // refresh or tap.
        if (!(context instanceof LocalWeatherFragmentListener)) {
            throw new ClassCastException(context + " must implement LocalWeatherFragmentListener");
        }
        mListener = (LocalWeatherFragmentListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_local_weather, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwipeRefreshLayout = view.findViewById(R.id.local_weather_swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.garvilor_color_refresh_1, R.color.garvilor_color_refresh_2,
                R.color.garvilor_color_refresh_3, R.color.garvilor_color_refresh_4);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mScrollView = view.findViewById(R.id.scrollView);
        mLocationName = view.findViewById(R.id.location_name);
        mTemperature = view.findViewById(R.id.obs_text_temperature);
        mFeelsLike = view.findViewById(R.id.obs_text_feelslike);
        mPrecis = view.findViewById(R.id.forecast_precis);
        mMinMax = view.findViewById(R.id.forecast_max);
        mMessage = view.findViewById(R.id.message);
        mForecastContainer = view.findViewById(R.id.forecast_container);
        mRainfallPanel = new RainfallCellComponent(view.findViewById(R.id.rainfall_calendar_holder));
        mRainfallPanel.setOnLocalWeatherPopoutListener(this);
        mShortcutsPanel = new ShortcutsPanelComponent(view.findViewById(R.id.shortcuts_panel));
        mShortcutsPanel.setOnNavigationChangeHelper(this);
        // A stored message wins over data; setLocalWeather resets it to 0 whenever real data
        // arrives.
        if (mMessageRes != 0) {
            showMessage(mMessageRes);
        } else if (mListener.getmLocalWeather() != null) {
            setLocalWeather(mListener.getmLocalWeather());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a detached page keeps no reference to its activity.
        mListener = null;
    }

    public void setLoading(boolean loading) {
        // Ignored until the view, and with it the refresh layout, exists.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(loading);
        }
    }

    /**
     * Shows a message (no location selected, no data) in place of the weather; before the view
     * exists, once it does.
     */
    public void showMessage(int message) {
        // Kept so that onViewCreated can show it later; only the message view changes, and the
        // weather views keep what they show.
        mMessageRes = message;
        if (getView() != null) {
            mMessage.setVisibility(View.VISIBLE);
            mMessage.setText(message);
        }
    }

    /**
     * Shows the given local weather; null means there is no data for the location.
     */
    public void setLocalWeather(LocalWeather localWeather) {
        // Null data becomes the not-available message rather than clearing the views.
        if (localWeather == null) {
            showMessage(R.string.local_weather_not_available);
            return;
        }
        // Reset before the view check, so an earlier message no longer wins in onViewCreated,
        // which then takes the data from the host again.
        mMessageRes = 0;
        if (getView() == null) {
            return;
        }
        mMessage.setVisibility(View.GONE);
        Units.TemperatureUnits unit = UnitPreferences.temperatureUnits(requireContext());
        mLocationName.setText(localWeather.getName());
        Condition condition = localWeather.getConditions(0);
        // With no current condition, null is passed to the formatter for both the temperature and
        // the feels-like value.
        mTemperature.setText(getString(R.string.degrees,
                Units.formatDoubleTemperatureFromCelcius(condition == null ? null : condition.getTemperature(), unit)));
        mFeelsLike.setText(getString(R.string.feels_like, getString(R.string.degrees,
                Units.formatDoubleTemperatureFromCelcius(condition == null ? null : condition.getFeelsLike(), unit))));
        Forecast today = localWeather.getLocalForecast(0);
        mPrecis.setText(today == null ? null : today.getPrecis());
        mMinMax.setText(today == null ? null : minMax(getContext(), today, unit));
        mRainfallPanel.setData(localWeather, 0);
        mShortcutsPanel.setData(localWeather, 0);

        // Rows are rebuilt on each call, so repeated updates do not stack.
        mForecastContainer.removeAllViews();
        if (localWeather.getLocalForecasts() != null && localWeather.getLocalForecasts().getForecasts() != null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (Forecast forecast : localWeather.getLocalForecasts().getForecasts()) {
                // Inflated with the container as parent but not attached, so the row takes the
                // container's layout params; addView attaches it.
                View row = inflater.inflate(R.layout.row_local_forecast, mForecastContainer, false);
                ((TextView) row.findViewById(R.id.forecast_day)).setText(forecast.getDate() == null ? null : DAY_NAME_FORMAT.print(forecast.getDate()));
                ((TextView) row.findViewById(R.id.forecast)).setText(forecast.getPrecis());
                ((TextView) row.findViewById(R.id.forecast_max)).setText(minMax(getContext(), forecast, unit));
                mForecastContainer.addView(row);
            }
        }
    }

    private static String minMax(Context context, Forecast forecast, Units.TemperatureUnits unit) {
        // Converts the forecast's whole-number minimum and maximum from Celsius to the unit and
        // fills the min_max string with them.
        return context.getString(R.string.min_max,
                Units.formatIntegerTemperatureFromCelcius(forecast.getMin(), unit),
                Units.formatIntegerTemperatureFromCelcius(forecast.getMax(), unit));
    }

    @Override
    public void onRefresh() {
        // Only asks the host to reload; the spinner is ended through setLoading.
        mListener.refreshHomeScreen();
    }

    /**
     * panelType is ignored, so every popout goes to PAGE_CALENDAR.
     */
    @Override
    public void onLocalWeatherPopoutButtonClicked(int panelType) {
        // The rainfall panel opens the full rainfall calendar.
        mListener.onNavigattionChangeRequest(LocalWeatherActivity.PAGE_CALENDAR);
    }

    @Override
    public void onNavigationItemClicked(int menuItem) {
        mListener.onNavigattionChangeRequest(menuItem);
    }

    @Override
    public void pageTabWasClickedWhenAlreadyOnPage() {
        // Reselecting the tab scrolls back to the top; before the view exists there is nothing to
        // scroll.
        if (mScrollView != null) {
            mScrollView.smoothScrollTo(0, 0);
        }
    }

    @Override
    public Analytics.Event pageViewAnalyticsEvent() {
        // No page-view event is sent for this page.
        return null;
    }
}

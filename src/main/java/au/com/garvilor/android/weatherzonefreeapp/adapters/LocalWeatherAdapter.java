/*
 * Builds the panel list of one location in two steps: addViewType and addViewSpec record a layout,
 * then setLocalWeather expands that layout against the weather into a flat list of rows, each a
 * view type and a forecast day. Counting, view types and binding all read those rows, so a layout
 * change takes effect only at the next setLocalWeather. Forecast rows bind one day's forecast. The
 * snow map row builds a fresh map view from today's forecast and resource arrays. Every other type
 * binds the shared header cell with the location name, today's précis and the current temperature.
 */
package au.com.garvilor.android.weatherzonefreeapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.prefs.UnitPreferences;
import au.com.garvilor.android.weatherzonefreeapp.snow.SnowRegionMapModel;
import au.com.garvilor.android.weatherzonefreeapp.snow.SnowRegionMapView;
import au.com.garvilor.android.weatherzonefreeapp.utils.Units;
import au.com.garvilor.weatherzonewebservice.model.Condition;
import au.com.garvilor.weatherzonewebservice.model.Forecast;
import au.com.garvilor.weatherzonewebservice.model.LocalWeather;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The weather panels of one location, in the order they were added: single panels by view
 * type, and runs of daily forecast panels by {@link LocalItemSpec}.
 */
public class LocalWeatherAdapter extends RecyclerView.Adapter<LocalWeatherAdapter.PanelHolder> {
    static final int TYPE_CONDITIONS = 25;
    static final int TYPE_DAILY_FORECAST = 24;
    static final int TYPE_SNOW_REGION_MAP = 33;
    static final int TYPE_ALPINE_HEADER = 30;
    static final int TYPE_ALPINE_CONDITIONS = 26;
    static final int TYPE_ALPINE_FORECAST = 2;
    /** The weather gives no snow level: the map shows the highest one. */
    static final int SNOW_LEVEL_UNKNOWN = 2300;

    /**
     * A run of panels of one view type over the forecast days: {@code count} days (-1 for all
     * that are left) from day {@code firstDay}.
     */
    public static class LocalItemSpec {
        final int viewType;
        final int count;
        final int firstDay;

        public LocalItemSpec(int viewType, int count, int firstDay) {
            this.viewType = viewType;
            this.count = count;
            this.firstDay = firstDay;
        }
    }

    private static final class Row {
        final int viewType;
        /**
         * Index into the forecast list; single panels carry 0 and never read it.
         */
        final int day;

        Row(int viewType, int day) {
            this.viewType = viewType;
            this.day = day;
        }
    }

    protected final Context context;
    /**
     * Holds Integer view types and LocalItemSpec runs mixed together; setLocalWeather walks it
     * front to back, so this order is the on-screen order.
     */
    private final List<Object> layout = new ArrayList<>();
    /**
     * The expanded layout, one entry per adapter position, rebuilt whole by each setLocalWeather.
     */
    private final List<Row> rows = new ArrayList<>();
    private LocalWeather localWeather;

    public LocalWeatherAdapter(Context context) {
        this.context = context;
    }

    public void addViewType(int viewType) {
        layout.add(viewType);
    }

    public void addViewSpec(LocalItemSpec spec) {
        layout.add(spec);
    }

    public void setLocalWeather(LocalWeather localWeather) {
        this.localWeather = localWeather;
        rows.clear();
        // No weather or no forecast list gives zero days, so every spec run comes out empty.
        int days = localWeather == null || localWeather.getForecasts() == null ? 0 : localWeather.getForecasts().size();
        for (Object item : layout) {
            if (item instanceof LocalItemSpec) {
                LocalItemSpec spec = (LocalItemSpec) item;
                // A negative count runs to the last day; otherwise the run is cut at the number of
                // days. For 7 days and a spec with count 3 from day 5, end is min(7, 8) = 7,
                // giving days 5 and 6; a firstDay at or past the day count adds nothing.
                int end = spec.count < 0 ? days : Math.min(days, spec.firstDay + spec.count);
                for (int day = spec.firstDay; day < end; day++) {
                    rows.add(new Row(spec.viewType, day));
                }
            } else if (localWeather != null) {
                // Single panels are added only when there is weather, so a null weather leaves the
                // list empty.
                rows.add(new Row((Integer) item, 0));
            }
        }
        // Rows may change in number and type, so the whole list is refreshed rather than single
        // items.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public PanelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_SNOW_REGION_MAP:
                // The snow map panel starts as an empty LinearLayout; it has none of the panel
                // ids, so its holder's title, text, value and logo are null and only
                // bindSnowRegionMap touches it.
                return new PanelHolder(new LinearLayout(parent.getContext()));
            case TYPE_DAILY_FORECAST:
            case TYPE_ALPINE_FORECAST:
                return new PanelHolder(inflater.inflate(R.layout.item_ski_forecast, parent, false));
            default:
                // Conditions, alpine header, alpine conditions and any other type share the header
                // cell and the default binding below.
                return new PanelHolder(inflater.inflate(R.layout.item_ski_header, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(PanelHolder holder, int position) {
        Row row = rows.get(position);
        Units.TemperatureUnits units = UnitPreferences.temperatureUnits(context);
        switch (row.viewType) {
            case TYPE_SNOW_REGION_MAP:
                bindSnowRegionMap((LinearLayout) holder.itemView);
                break;
            case TYPE_DAILY_FORECAST:
            case TYPE_ALPINE_FORECAST:
                // row.day was bounded by the forecast count when rows were built, so a new
                // forecast list must come through setLocalWeather, which rebuilds the rows.
                Forecast forecast = localWeather.getForecasts().get(row.day);
                // A forecast without a date shows an empty title; a dated one shows weekday, day
                // and short month in the default locale.
                holder.title.setText(forecast.getDate() == null ? "" : forecast.getDate().toString("EEE d MMM", Locale.getDefault()));
                holder.text.setText(forecast.getPrecis());
                holder.value.setText(context.getString(R.string.ski_min_max,
                        Units.formatIntegerTemperatureFromCelcius(forecast.getMin(), units),
                        Units.formatIntegerTemperatureFromCelcius(forecast.getMax(), units)));
                break;
            default:
                // May be null; the temperature formatter is then given null.
                Condition current = localWeather.getCurrent();
                holder.title.setText(localWeather.getLocation() == null ? "" : localWeather.getLocation().getName());
                holder.text.setText(localWeather.getLocalForecast(0) == null ? "" : localWeather.getLocalForecast(0).getPrecis());
                holder.value.setText(context.getString(R.string.ski_temperature,
                        Units.formatDoubleTemperatureFromCelcius(current == null ? null : current.getTemperature(), units)));
                bindLogo(holder.logo, row.viewType);
                break;
        }
    }

    /** Only the alpine header shows a resort logo. */
    protected void bindLogo(ImageView logo, int viewType) {
        logo.setVisibility(View.GONE);
    }

    /**
     * Builds a new map view on every bind and replaces whatever the container held, so a recycled
     * holder never shows two maps.
     */
    private void bindSnowRegionMap(LinearLayout container) {
        SnowRegionMapModel model = new SnowRegionMapModel(SnowRegionMapModel.Region.ALPINE, SNOW_LEVEL_UNKNOWN);
        Forecast today = localWeather.getLocalForecast(0);
        // A missing forecast or missing bound shows as 0; every resort entry gets the same min and
        // max.
        int min = today == null || today.getMin() == null ? 0 : today.getMin();
        int max = today == null || today.getMax() == null ? 0 : today.getMax();
        // codes sets how many resorts are drawn; names and logos are read at the same index, so
        // each needs at least as many entries as codes.
        String[] names = context.getResources().getStringArray(R.array.snow_resort_names);
        String[] codes = context.getResources().getStringArray(R.array.snow_resort_codes);
        int[] logos = {R.drawable.logo_thredbo, R.drawable.logo_perisher, R.drawable.logo_selwyn, R.drawable.logo_charlotte,
                R.drawable.logo_falls, R.drawable.logo_hotham, R.drawable.logo_mtbuller, R.drawable.logo_baw};
        for (int i = 0; i < codes.length; i++) {
            // Markers step 0.1 across and move to the lower row after the fourth: resort 0 sits at
            // (0.2, 0.3) and resort 5 at (0.7, 0.7), while resort 5's label lands at (0.75, 0.125
            // + 0.25 × 1 = 0.375).
            double x = 0.2 + 0.1 * i;
            double y = i < 4 ? 0.3 : 0.7;
            // the labels in two columns of four rows (NSW, VIC), so that none overlap
            SnowRegionMapModel.LocationEntity.Point label = new SnowRegionMapModel.LocationEntity.Point(
                    i < 4 ? 0.25 : 0.75, 0.125 + 0.25 * (i % 4));
            model.addMapLocation(new SnowRegionMapModel.LocationEntity(names[i], codes[i], min, max,
                    new SnowRegionMapModel.LocationEntity.Position(new SnowRegionMapModel.LocationEntity.Point(x, y), label), logos[i]));
        }
        SnowRegionMapView mapView = new SnowRegionMapView(container.getContext());
        container.removeAllViews();
        container.addView(mapView);
        mapView.configureWithModel(model);
    }

    /**
     * Looks up the four panel views once per created view; any of them is null when the layout
     * lacks that id.
     */
    public static class PanelHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView text;
        final TextView value;
        final ImageView logo;

        PanelHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.panel_title);
            text = itemView.findViewById(R.id.panel_text);
            value = itemView.findViewById(R.id.panel_value);
            logo = itemView.findViewById(R.id.panel_logo);
        }
    }
}

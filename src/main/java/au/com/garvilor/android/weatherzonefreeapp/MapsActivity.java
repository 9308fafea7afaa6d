/*
 * Shows downloadable weather map images for a country view and a premium-only province view,
 * chosen from a drop-down list of map types. Picking a list entry or switching mode sets
 * selectedMapType and calls refreshMap, which reads the saved time slot for that type, picks which
 * settings panel to show, and loads the image from buildMapUrl through Glide. Country storm and
 * lightning maps instead download an animated GIF on a background task, and a seek bar driven by a
 * ValueAnimator steps through its frames. A location picked in another activity feeds the region
 * path segment through the weather repository callback.
 */
package au.com.garvilor.android.weatherzonefreeapp;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import au.com.garvilor.weatherzonewebservice.model.LocalWeather;
import au.com.garvilor.weatherzonewebservice.model.Location;

import com.bumptech.glide.Glide;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.EOFException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import account.UserService;

import compat.ResourceLoader;

import data.WeatherDataSource;
import data.WeatherRepository;

import org.joda.time.DateTime;

import pl.droidsonroids.gif.GifDrawable;

import settings.MapSettings;
import settings.UserSettings;

import ui.UiUtils;

/**
 * List taps come back through onItemClick, because this activity registers itself as the list's
 * listener in showMapList.
 */
public class MapsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    TextView mapTypeText;
    ListView mapsList;
    private MapAdapter mapAdapter;
    LinearLayout daySettings;
    LinearLayout tdtmSettings;
    LinearLayout animationSettings;
    LinearLayout dayRow1;
    LinearLayout dayRow2;
    LinearLayout tdtmTodayRow;
    LinearLayout tdtmTomorrowRow;
    TextView settingsTime;
    TextView settingsTitle;
    TextView day0Text;
    TextView day1Text;
    TextView day2Text;
    TextView day3Text;
    TextView day4Text;
    TextView day5Text;
    TextView day6Text;
    ImageButton closeButton;
    Button countryButton;
    Button provinceButton;

    TextView toolbarTitle;

    private Typeface regularTypeface;
    private Typeface boldTypeface;

    /**
     * Display names and URL codes are parallel arrays: the same index pairs a name with its code,
     * so both arrays must keep the same length and order.
     */
    String[] mapTypeNames = new String[]{"Temperature", "Rain", "Humidity", "Wind", "Cloud Cover", "Storms", "Lightning"};
    String[] mapTypeCodes = new String[]{"Temperature", "Rain", "Humidity", "Wind", "Cloud", "Storms", "Lightnings"};


    /**
     * Both province arrays have 17 entries. "Storms" appears twice among the names with different
     * codes, so the selection is carried by index and row tag, not by name.
     */
    String[] provinceMapNames = new String[]{"Temperature", "Rain", "Humidity", "Wind", "Cloud Cover","Overview" ,"Storms", "Lightning", "Fire Danger", "Ultraviolet Index", "Storms", "Lightning Activity", "Radar", "Satellite Map", "Fog Map", "PGE05", "PGE14"};
    String[] provinceMapCodes = new String[]{"Temperature", "Rain", "Humidity", "Wind", "Cloud","overview", "Stormstats", "Lightstats", "FDI", "UV", "Storms", "Lightnings", "Radar", "pge04", "pge02", "pge05", "pge14"};
    /**
     * Each base URL passes through MapSettings.mapsUrl, and updateToolbar copies one of them into
     * baseUrl according to the mode.
     */
    private final String africaWeatherUrl = MapSettings.mapsUrl("https://www.mapsource.example/pictures/maps");
    private final String proceedingsUrl = MapSettings.mapsUrl("http://proc.mapsource.example/maps/output");

    /**
     * defaultRegion is always the fixed region segment in both URL layouts, while region is the
     * part that a loaded location or a mode switch replaces.
     */
    private final String defaultRegion = "South Africa";
    private final String defaultLocation = "South Africa";
    private String region = defaultLocation;
    /**
     * Holds a code from one of the code arrays, never a display name. It is used as a URL segment
     * and as the key for the saved time.
     */
    String selectedMapType = "";

    /**
     * Last URL segment: a slot string such as "0003" or "04", or "?anim=1.gif" for animated maps.
     */
    String selectedTime = "";


    DateFormat dayNameFormat = new SimpleDateFormat("EEE");
    /**
     * For example, this format renders as "Mon 05"; fullDateFormat adds the month, as in "Mon 05
     * Feb".
     */
    DateFormat dayDateFormat = new SimpleDateFormat("EEE dd");
    DateFormat fullDateFormat = new SimpleDateFormat("EEE dd MMM");


    ImageView mapsView;

    SeekBar playControls;

    AppCompatImageView playButton;
    /**
     * Position in whichever list is showing. getView also reads it to choose which row to paint
     * with the accent colour.
     */
    private int selectedIndex = 0;

    /**
     * Each mode keeps its own last position, so switching between country and province restores
     * the previous pick in each.
     */
    private int savedCountryIndex = 0;
    private int savedProvinceIndex = 0;

    private boolean provinceMode = false;
    private WeatherRepository weatherLoader;
    private String locationName;
    private String locationState;
    private String baseUrl = africaWeatherUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rotation is unlocked only when the resource does not force portrait.
        if (!getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        setContentView(R.layout.maps_layout);
        findViews();

        // The repository must exist before loadLocationWeather below uses it.
        weatherLoader = UrlHelper.getRepository(MapsActivity.this);
        Drawable navIcon = ResourceLoader.getDrawable(this, R.drawable.back_button);
        navIcon.setColorFilter(getResources().getColor(R.color.garvilor_color_material_grey_300), PorterDuff.Mode.SRC_ATOP);
        closeButton.setImageDrawable(navIcon);

        // If the launch intent names a location, its state is looked up, and the resulting weather
        // name later becomes region.
        if (getIntent() != null && getIntent().hasExtra("au.com.garvilor.weatherzonewebservice.name")) {
            locationName = getIntent().getStringExtra("au.com.garvilor.weatherzonewebservice.name");
            locationState = getIntent().getStringExtra("au.com.garvilor.weatherzonewebservice.state");
            loadLocationWeather(locationState);

        }
        // showMapList runs updateToolbar and refreshMap, so the first map image is requested here
        // at index 0, which is Temperature. setDayLabels then writes the tags that the day views
        // and toggleDayMap rely on.
        showMapList(mapTypeNames, mapTypeCodes, selectedIndex);
        setDayLabels();

        //set typeface
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/app_font_regular.ttf");
        // The regular font is applied to the whole content tree first. The lines below then
        // override it for the headings.
        UiUtils.applyTypeface(findViewById(android.R.id.content), regularTypeface);
        boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/app_font_bold.ttf");
        mapTypeText.setTypeface(boldTypeface);

        toolbarTitle.setTypeface(GarvilorApplication.titleTypeface);
        settingsTitle.setTypeface(boldTypeface);

        mapTypeText.setOnClickListener(this::toggleMapList);
        countryButton.setOnClickListener(this::onCountryClick);
        provinceButton.setOnClickListener(this::onProvinceClick);
        closeButton.setOnClickListener(this::onCloseClick);
    }

    /**
     * Must run after setContentView. Until it does, every view field is null.
     */
    private void findViews() {
        closeButton = (ImageButton) findViewById(R.id.btn_close);
        tdtmSettings = (LinearLayout) findViewById(R.id.tdtm_settings);
        daySettings = (LinearLayout) findViewById(R.id.day_settings);
        animationSettings = (LinearLayout) findViewById(R.id.animation_settings);
        tdtmTodayRow = (LinearLayout) findViewById(R.id.tdtm_today_row);
        tdtmTomorrowRow = (LinearLayout) findViewById(R.id.tdtm_tomorrow_row);
        dayRow1 = (LinearLayout) findViewById(R.id.day_row_1);
        dayRow2 = (LinearLayout) findViewById(R.id.day_row_2);
        mapsList = (ListView) findViewById(R.id.maps_list);
        mapTypeText = (TextView) findViewById(R.id.map_type);
        mapsView = (ImageView) findViewById(R.id.maps_view);
        settingsTime = (TextView) findViewById(R.id.settings_time);
        settingsTitle = (TextView) findViewById(R.id.settings_title);
        day0Text = (TextView) findViewById(R.id.day0);
        day1Text = (TextView) findViewById(R.id.day1);
        day2Text = (TextView) findViewById(R.id.day2);
        day3Text = (TextView) findViewById(R.id.day3);
        day4Text = (TextView) findViewById(R.id.day4);
        day5Text = (TextView) findViewById(R.id.day5);
        day6Text = (TextView) findViewById(R.id.day6);
        playControls = (SeekBar) findViewById(R.id.play_controls);
        playButton = (AppCompatImageView) findViewById(R.id.play_button);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        countryButton = (Button) findViewById(R.id.country_button);
        provinceButton = (Button) findViewById(R.id.province_button);
    }

    /**
     * Builds a Location carrying only the state. Only onLocalWeatherLoaded acts: a null result, or
     * any other callback, leaves region and the map unchanged.
     */
    private void loadLocationWeather(String state) {
        Location location = new Location();
        location.setState(state);
        weatherLoader.getLocalWeather(new WeatherDataSource.LocalWeatherCallback() {
            @Override
            public void onLoadingStarted() {

            }

            @Override
            public void onLoadingFinished() {

            }

            @Override
            public void onLocalWeatherLoaded(LocalWeather localWeather, DateTime dateTime) {
                if (localWeather != null) {
                    // The loaded name becomes the region URL segment, and refreshMap reloads the
                    // current map for it.
                    region =localWeather.getName();
                    refreshMap();
                }
            }

            @Override
            public void onDataNotAvailable() {

            }
        }, 18, location, false, UserSettings.getPreferences(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 matches launchLocationsActivity, and cancelled results are ignored.
        if (requestCode == 2 && Activity.RESULT_OK == resultCode) {
            handleLocationResult(data);
        }
    }

    private void handleLocationResult(Intent data) {
        // With no weather extra, nothing changes. A null weather object resets only baseUrl to the
        // country URL and reloads, while provinceMode stays as it was.
        if (data == null || !data.hasExtra("au.com.garvilor.weatherzonewebservice.weather")) {
            return;
        }
        LocalWeather localWeather = data.getParcelableExtra("au.com.garvilor.weatherzonewebservice.weather");
        if (localWeather != null) {
            locationName = localWeather.getName();
            locationState = localWeather.getState();
            // The title shows the picked name at once, before the weather lookup completes.
            toolbarTitle.setText(locationName);
            loadLocationWeather(locationState);
        } else {
            baseUrl = africaWeatherUrl;
            refreshMap();
        }
    }

    private void launchLocationsActivity() {
        startActivityForResult(new Intent(this, LocationListActivity.class), 2);
    }

    private void toggleMapList(View view) {
        if (mapsList.getVisibility() == View.GONE) {
            mapsList.setVisibility(View.VISIBLE);

            // When the list opens, it scrolls to the current selection.
            mapsList.setSelection(selectedIndex);
        } else {
            mapsList.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the current position as the province position, then rebuilds the list from the
     * country arrays at the saved country position.
     */
    private void onCountryClick(View view) {
        savedProvinceIndex = selectedIndex;
        countryButton.setBackgroundColor(getResources().getColor(R.color.maps_settings_bottom_button));
        provinceButton.setBackgroundColor(getResources().getColor(R.color.maps_settings_panel));
        provinceMode = false;
        showMapList(mapTypeNames, mapTypeCodes, savedCountryIndex);
    }

    private void onProvinceClick(View view) {

        // Non-premium users only see the upgrade prompt, and mode, list and map stay untouched.
        if (!UserService.getInstance(this).isPremium()) {
            UiUtils.showUpgradePrompt(this, "Province Maps");
        } else {
            // The country position is saved only when leaving country mode, so a second province
            // tap does not overwrite it with a province index.
            if (!provinceMode) {
                savedCountryIndex = selectedIndex;
            }
            countryButton.setBackgroundColor(getResources().getColor(R.color.maps_settings_panel));
            provinceButton.setBackgroundColor(getResources().getColor(R.color.maps_settings_bottom_button));
            provinceMode = true;
            showMapList(provinceMapNames, provinceMapCodes, savedProvinceIndex);
        }
    }

    private void onCloseClick(View view) {
        finish();
    }

    /**
     * Sets baseUrl and region to match provinceMode. showMapList calls it before refreshMap, so
     * the next URL already uses the new mode. Province mode uses a fixed province name as region
     * and makes the title a location-picker button. Country mode resets region to the default and
     * removes the icon and the click handler.
     */
    private void updateToolbar() {
        toolbarTitle.setTypeface(GarvilorApplication.titleTypeface);
        if (provinceMode) {
            baseUrl = proceedingsUrl;
            region = "Gauteng";
            toolbarTitle.setText(locationName);
            toolbarTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_dropdown), null);
            toolbarTitle.setCompoundDrawablePadding(4);
            // in province mode the title opens the location picker
            toolbarTitle.setOnClickListener(view -> launchLocationsActivity());
        } else {
            baseUrl = africaWeatherUrl;
            region = defaultLocation;
            toolbarTitle.setText(getResources().getString(R.string.title_maps));
            toolbarTitle.setCompoundDrawables(null, null, null, null);
            toolbarTitle.setCompoundDrawablePadding(0);
            toolbarTitle.setOnClickListener(null);
        }
        toolbarTitle.setTypeface(GarvilorApplication.titleTypeface);
    }

    /**
     * A fresh adapter is built on every call. selectedIndex is set before reading the code and
     * label, so both come from the new arrays, and index must be below names.length. For example,
     * a province switch with saved index 12 gives code "Radar" and label "Radar", then refreshMap
     * loads it.
     */
    private void showMapList(String[] names, String[] codes, int index) {
        updateToolbar();
        mapsList.invalidate();
        MapAdapter adapter = mapAdapter = new MapAdapter(getApplicationContext(), names, codes);
        mapsList.setAdapter(adapter);
        mapAdapter.notifyDataSetChanged();
        mapsList.setVisibility(View.GONE);
        mapsList.setOnItemClickListener(this);
        selectedIndex = index;
        mapsList.setSelection(index);
        selectedMapType = ((MapAdapter) mapsList.getAdapter()).getCode(selectedIndex).toString();
        mapTypeText.setText(mapsList.getItemAtPosition(selectedIndex).toString());
        refreshMap();
    }

    /**
     * Holds the name and code arrays passed in. getItem returns the name and getCode the code at
     * the same index.
     */
    private class MapAdapter extends BaseAdapter {

        LayoutInflater inflater;
        String[] names;
        String[] codes;
        Context context;

        public MapAdapter(Context c, String[] n, String[] codes) {
            this.context = c;
            this.names = n;
            this.codes = codes;
            this.inflater = LayoutInflater.from(c);
        }

        public Object getCode(int i) {
            return codes[i];
        }

        @Override
        public int getCount() {
            return names.length;
        }

        @Override
        public Object getItem(int i) {
            return names[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            // A new row is inflated on every call. The highlight reads the outer selectedIndex, so
            // notifyDataSetChanged repaints the selected row.
            convertView = inflater.inflate(R.layout.maps_row_layout, null);

            TextView row = (TextView) convertView.findViewById(R.id.map_type);
            row.setText(names[i]);
            // The tag carries the code, and onItemClick reads it back as selectedMapType.
            row.setTag(codes[i]);
            if (i == selectedIndex) {
                row.setBackgroundColor(getResources().getColor(R.color.maps_row_accent));
                row.setTextColor(getResources().getColor(R.color.white));
            } else {
                row.setBackgroundColor(getResources().getColor(R.color.white));
                row.setTextColor(getResources().getColor(R.color.maps_row_accent));
            }
            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // view is the row TextView from getView, so its tag is the map code and its text the
        // display name. refreshMap then loads the saved time for that code.
        selectedIndex = i;
        selectedMapType = view.getTag().toString();
        mapTypeText.setText(((TextView) view).getText());
        mapsList.setVisibility(View.GONE);
        refreshMap();
        mapAdapter.notifyDataSetChanged();
    }

    /**
     * Handles the today and tomorrow time views. The text is shown as the time, tags[0] as the day
     * and tags[1] as the slot. A tag without exactly one '#' is ignored.
     */
    public void toggleMap(View view) {
        String dayTag = ((TextView) view).getText().toString();
        String[] tags = view.getTag().toString().split("#");
        if (tags.length == 2) {
            showDayTime(dayTag, tags[0]);
            selectedTime = tags[1];
            // The slot is saved under the plain map code, then both time rows are re-highlighted
            // against the new selectedTime.
            MapSettings.saveSelectedTime(this, selectedMapType, tags[1]);
            loadImage(buildMapUrl(region));
            highlightSelectedRows(tdtmTodayRow);
            highlightSelectedRows(tdtmTomorrowRow);
        }
    }

    /**
     * Tags come from setDayLabels. For example, "0003#Thu 07 Mar" makes "0003" the slot and "Thu
     * 07 Mar" the title.
     */
    public void toggleDayMap(View view) {

        String dayTag = ((TextView) view).getText().toString();
        String[] tags = view.getTag().toString().split("#");
        if (tags.length == 2) {
            settingsTitle.setText(tags[1]);
            selectedTime = tags[0];
            MapSettings.saveSelectedTime(this, selectedMapType, tags[0]);
            loadImage(buildMapUrl(region));
            highlightSelectedRows(dayRow1);
            highlightSelectedRows(dayRow2);
        }

    }


    /**
     * Country maps: base/maptype/region/location/time.
     * Province maps: base/region/location/maptype/time.
     */
    public String buildMapUrl(String regionName) {
        // Province URLs lowercase the code. For example, code "Radar" with time "04" gives base,
        // then the encoded default region, the encoded region, then "/radar/04". Uri.encode turns
        // spaces into %20, but selectedTime is appended raw, so "?anim=1.gif" ends up as a query
        // string. Country example: "Wind" with "0002" gives base +
        // "/Wind/South%20Africa/South%20Africa/0002".
        if (provinceMode) {
            return baseUrl + "/" + Uri.encode(defaultRegion) + "/" + Uri.encode(regionName) + "/" + selectedMapType.toLowerCase() + "/" + selectedTime;

        }
        return baseUrl + "/" + selectedMapType + "/" + Uri.encode(defaultRegion) + "/" + Uri.encode(regionName) + "/" + selectedTime;
    }

    public void loadImage(String url) {
        // Clears the old image so a previous map is not shown while Glide fetches the new one.
        // Glide ties the request to this activity's lifecycle.
        mapsView.setImageDrawable(null);
        Log.w("TAG", "URL " + url);
        Glide.with(this).load(url).into(mapsView);
    }

    /**
     * Labels seven day views starting from today. Each tag is "000N#full date", where N is the day
     * offset that updateDateLabel later parses. Calendar.add rolls over month and year ends.
     */
    public void setDayLabels() {

        Calendar cal = Calendar.getInstance();

        day0Text.setText(dayDateFormat.format(cal.getTime()));
        day0Text.setTag("0000#" + fullDateFormat.format(cal.getTime()));
        cal.add(Calendar.DAY_OF_MONTH, 1);
        day1Text.setText(dayDateFormat.format(cal.getTime()));
        day1Text.setTag("0001#" + fullDateFormat.format(cal.getTime()));
        cal.add(Calendar.DAY_OF_MONTH, 1);
        day2Text.setText(dayDateFormat.format(cal.getTime()));
        day2Text.setTag("0002#" + fullDateFormat.format(cal.getTime()));
        cal.add(Calendar.DAY_OF_MONTH, 1);
        day3Text.setText(dayDateFormat.format(cal.getTime()));
        day3Text.setTag("0003#" + fullDateFormat.format(cal.getTime()));
        cal.add(Calendar.DAY_OF_MONTH, 1);
        day4Text.setText(dayDateFormat.format(cal.getTime()));
        day4Text.setTag("0004#" + fullDateFormat.format(cal.getTime()));
        cal.add(Calendar.DAY_OF_MONTH, 1);
        day5Text.setText(dayDateFormat.format(cal.getTime()));
        day5Text.setTag("0005#" + fullDateFormat.format(cal.getTime()));
        cal.add(Calendar.DAY_OF_MONTH, 1);
        day6Text.setText(dayDateFormat.format(cal.getTime()));
        day6Text.setTag("0006#" + fullDateFormat.format(cal.getTime()));

    }

    public void refreshMap() {

        // In province mode the saved time is read under a "pr_" prefixed key, so each mode keeps
        // its own time per map type.
        selectedTime = MapSettings.getSelectedTime(this, provinceMode ? "pr_" + selectedMapType : selectedMapType);

        // Any running frame animation is stopped and the seek bar rewound before a new map or GIF
        // is requested.
        if (animator != null) {
            animator.cancel();
            animator.end();
            playControls.setProgress(0);
        }

        if (!provinceMode) {
            // Country branch: Rain uses the day panel, Storms and Lightnings use the GIF player,
            // and every other code uses the time panel.
            if ("Rain".equals(selectedMapType) || "Overview".equals(selectedMapType)) {
                loadImage(buildMapUrl(region));
                tdtmSettings.setVisibility(View.GONE);
                daySettings.setVisibility(View.VISIBLE);
                animationSettings.setVisibility(View.GONE);
                highlightSelectedRows(dayRow1);
                highlightSelectedRows(dayRow2);
                updateDateLabel();
            } else if ("Storms".equals(selectedMapType) || "Lightnings".equals(selectedMapType)) {

                if (!provinceMode) {
                    // The time is replaced so that buildMapUrl yields, for example, base +
                    // "/Storms/South%20Africa/South%20Africa/?anim=1.gif". The seek bar stays
                    // disabled until the GIF has loaded.
                    selectedTime = "?anim=1.gif";
                    animationSettings.setVisibility(View.VISIBLE);
                    playControls.setProgress(0);
                    playControls.setEnabled(false);
                    playControls.setOnSeekBarChangeListener(null);
                    loadGif();
                } else {
                    loadImage(buildMapUrl(region));
                    animationSettings.setVisibility(View.GONE);
                }
                daySettings.setVisibility(View.GONE);
                tdtmSettings.setVisibility(View.GONE);
                updateDateLabel();

            } else {
                // Temperature, Humidity, Wind and Cloud fall through to here and show the today
                // and tomorrow time slots.
                loadImage(buildMapUrl(region));
                daySettings.setVisibility(View.GONE);
                tdtmSettings.setVisibility(View.VISIBLE);
                animationSettings.setVisibility(View.GONE);
                highlightSelectedRows(tdtmTodayRow);
                highlightSelectedRows(tdtmTomorrowRow);
                updateTimeLabel();
            }
        } else {
            //province map
            if ("Rain".equals(selectedMapType) || "overview".equals(selectedMapType)) {
                loadImage(buildMapUrl(region));
                tdtmSettings.setVisibility(View.GONE);
                daySettings.setVisibility(View.VISIBLE);
                animationSettings.setVisibility(View.GONE);
                highlightSelectedRows(dayRow1);
                highlightSelectedRows(dayRow2);
                updateDateLabel();
            } else if ("Storms".equals(selectedMapType) || "Lightnings".equals(selectedMapType) || "Lightstats".equals(selectedMapType) || "Stormstats".equals(selectedMapType)) {
                loadImage(buildMapUrl(region));
                animationSettings.setVisibility(View.GONE);
                daySettings.setVisibility(View.GONE);
                tdtmSettings.setVisibility(View.GONE);
                updateDateLabel();
            } else if ("FDI".equals(selectedMapType) || "UV".equals(selectedMapType) || "Radar".equals(selectedMapType) || "pge04".equals(selectedMapType) || "pge02".equals(selectedMapType) || "pge05".equals(selectedMapType) || "pge14".equals(selectedMapType)) {
                loadImage(buildMapUrl(region));
                animationSettings.setVisibility(View.GONE);
                daySettings.setVisibility(View.GONE);
                tdtmSettings.setVisibility(View.GONE);
                updateDateLabel();
            } else {
                loadImage(buildMapUrl(region));
                daySettings.setVisibility(View.GONE);
                tdtmSettings.setVisibility(View.VISIBLE);
                animationSettings.setVisibility(View.GONE);
                highlightSelectedRows(tdtmTodayRow);
                highlightSelectedRows(tdtmTomorrowRow);
                updateTimeLabel();
            }


        }
    }

    private void updateDateLabel() {
        try {
            // selectedTime is read as a day offset. For example, "0003" parses to 3, giving today
            // plus three days as the title. An empty or non-numeric value throws, is printed, and
            // leaves the title as it was.
            int selected = Integer.parseInt(selectedTime);
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_MONTH, selected);
            showDateTitle(fullDateFormat.format(cal.getTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateTimeLabel() {
        try {
            int selected = Integer.parseInt(selectedTime);
            String day = "Today";
            // Slots 0 to 14 step by 2, four per day. For example, "10" is above 6, so it shows
            // Tomorrow 08:00. Values outside the listed cases keep 02:00, and a non-numeric value
            // is only printed.
            if (selected > 6) {
                day = "Tomorrow";
            }
            String time = "02:00";
            switch (selected) {
                case 0:
                    time = "02:00";
                    break;
                case 2:
                    time = "08:00";
                    break;
                case 4:
                    time = "14:00";
                    break;
                case 6:
                    time = "20:00";
                    break;
                case 8:
                    time = "02:00";
                    break;
                case 10:
                    time = "08:00";
                    break;
                case 12:
                    time = "14:00";
                    break;
                case 14:
                    time = "20:00";
                    break;
            }
            showDayTime(time, day);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Children without a tag are skipped. A tag that contains selectedTime as a substring gets the
     * selected background, and the rest are cleared. For example, "0003" matches "0003#Thu 07
     * Mar". An empty selectedTime matches every tagged child.
     */
    private void highlightSelectedRows(LinearLayout rowsLayout) {
        for (int i = 0; i < rowsLayout.getChildCount(); i++) {
            View child = rowsLayout.getChildAt(i);
            if (child.getTag() != null) {
                if (child.getTag().toString().contains(selectedTime)) {
                    child.setBackground(getResources().getDrawable(R.drawable.background_map_settings));
                } else {
                    child.setBackground(null);
                }
            }
        }
    }

    private void showDateTitle(String title) {
        settingsTitle.setText(title);
        // A date title has no time line, so the second line is cleared.
        settingsTime.setText("");
    }

    private void showDayTime(String time, String day) {
        Calendar cal = Calendar.getInstance();
        // Any day other than "Today" is shown as tomorrow. For example, time "08:00" gives a
        // second line such as "Fri 08:00".
        if (!"Today".equals(day)) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }

        settingsTitle.setText(day);
        settingsTitle.setTypeface(boldTypeface);
        settingsTime.setText(dayNameFormat.format(cal.getTime()) + " " + time);
    }

    /**
     * Downloads the whole response into a direct ByteBuffer sized by Content-Length and decodes it
     * into gifDrawable. onPostExecute then reads that field on the main thread.
     */
    private class GifLoadTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {
            try {
                Log.w("TAG", "Url " + strings[0]);
                URL url = new URL(strings[0]);
                // The connection is wrapped with Firebase Performance instrumentation before
                // connecting.
                URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                connection.connect();
                // An unknown length of -1 makes allocateDirect throw. That is caught below, so
                // gifDrawable stays null.
                ByteBuffer byteBuffer = ByteBuffer.allocateDirect(connection.getContentLength());
                ReadableByteChannel readableByteChannel = Channels.newChannel(connection.getInputStream());
                // Reads until the buffer is full. If the stream ends first, the body is shorter
                // than the header said, and an EOFException is thrown.
                while (byteBuffer.remaining() > 0) {
                    if (readableByteChannel.read(byteBuffer) < 0) {
                        readableByteChannel.close();
                        throw new EOFException();
                    }
                }
                readableByteChannel.close();
                gifDrawable = new GifDrawable(byteBuffer);
            } catch (Exception | LinkageError e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            if (animator != null) {
                animator.cancel();
                animator.end();
                playButton.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.ic_play));
            }
            animator = null;
            animationFrame = 0;
            gifDrawable = null;
            mapsView.setVisibility(View.GONE);

            playButton.setEnabled(false);
            playButton.setOnClickListener(null);
            playControls.setEnabled(false);
            playControls.setProgress(0);
            mapsView.setImageDrawable(null);
            playControls.setOnSeekBarChangeListener(null);

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The seek bar runs from the first frame to the last. Each progress change shows that frame.
            if (gifDrawable != null && gifDrawable.getNumberOfFrames() >= 0) {
                playControls.incrementProgressBy(1);
                //one seek bar step per gif frame
                playControls.setMax(gifDrawable.getNumberOfFrames() - 1);
                playControls.setProgress(0);
                playControls.setEnabled(true);
                playControls.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        //keep track of animation step
                        animationFrame = progress;
                        // The listener reads the field each time, so it always draws from the
                        // current drawable.
                        mapsView.setImageBitmap(gifDrawable.seekToFrameAndGet(progress));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                mapsView.setImageBitmap(gifDrawable.seekToFrameAndGet(0));
                mapsView.setVisibility(View.VISIBLE);
                // Only prepares the animator. The first tap on the play button starts it.
                startAnimation(5000);
            }
        }
    }

    /**
     * Records the last frame shown by the seek bar.
     */
    private int animationFrame = 0;

    /**
     * Shared by refreshMap, onPreExecute and startAnimation, each of which cancels it before
     * replacing the map.
     */
    private ValueAnimator animator;

    private void startAnimation(int time) {
        // Animates from 0 to max+1 over time milliseconds, repeating from the start. For example,
        // with max 11 it runs 0 to 12 over 5 seconds, and the SeekBar clamps values above max to
        // max.
        animator = ValueAnimator.ofInt(0, playControls.getMax() + 1);
        animator.setDuration(time);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                playControls.setProgress(value);

            }
        });
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        playButton.setEnabled(true);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.w("TAG", "Anim paused " + animator.isPaused());
                // A paused animator resumes if started or otherwise starts. A running one pauses,
                // and one never started starts. The icon shows the action the next tap will take.
                if (animator.isPaused()) {
                    if (animator.isStarted()) {
                        animator.resume();
                    } else {
                        animator.start();
                    }
                    playButton.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.ic_pause));
                } else if (!animator.isPaused() && animator.isStarted()) {
                    animator.pause();
                    playButton.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.ic_play));
                } else {
                    animator.start();
                    playButton.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.ic_pause));
                }

            }
        });


    }

    /**
     * Downloads the animated gif for the selected map.
     */
    private void loadGif() {

        // A new task is created for every load, because each AsyncTask instance can be executed
        // only once.
        GifLoadTask task = new GifLoadTask();
        task.execute(buildMapUrl(region));
    }

    /**
     * Written on the background thread in doInBackground, then read on the main thread in
     * onPostExecute and by the seek bar listener.
     */
    private GifDrawable gifDrawable;
}

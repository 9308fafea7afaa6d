package au.com.garvilor.android.weatherzonefreeapp;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import au.com.garvilor.android.weatherzonefreeapp.about.AboutFragment;
import au.com.garvilor.android.weatherzonefreeapp.about.AboutPresenter;
import au.com.garvilor.android.weatherzonefreeapp.fragments.DetailsFragment;
import au.com.garvilor.android.weatherzonefreeapp.jsonmodel.Weather;
import au.com.garvilor.android.weatherzonefreeapp.jsonmodel.WeatherDetails;
import au.com.garvilor.android.weatherzonefreeapp.model.GarvilorLocation;
import au.com.garvilor.android.weatherzonefreeapp.network.DateFormats;
import au.com.garvilor.android.weatherzonefreeapp.network.WeatherRequest2;
import au.com.garvilor.android.weatherzonefreeapp.providers.LocationsProvider;
import au.com.garvilor.android.weatherzonefreeapp.util.RequestQueueFactory;
import au.com.garvilor.android.weatherzonefreeapp.views.ScrimInsetsFrameLayout;
import au.com.garvilor.android.weatherzonelib.fragments.InteractiveRadarFragment;
import au.com.garvilor.android.weatherzonelib.services.GarvilorService;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * The old main screen: a navigation drawer over one content fragment, showing the weather of a
 * location from the old JSON weather service. The location comes from the intent (a
 * GarvilorLocation under KEY_LOCATION, the KEY_LOC_TYPE/KEY_LOC_CODE extras of a widget tap, or
 * a LocationsProvider URI), else from the last one shown.
 */
public class MainActivity extends AppCompatActivity {
    static final String KEY_LOCATION = "au.com.garvilor.android.weatherzonelib.KEY_LOCATION";
    private static final String PREF_LAST_TYPE = "MainLastLocationType";
    private static final String PREF_LAST_CODE = "MainLastLocationCode";

    protected DrawerLayout drawerLayout;
    protected DrawerToggle drawerToggle;
    protected ListView drawerList;
    protected ScrimInsetsFrameLayout drawerContainer;
    protected View drawerHeader;
    protected DrawerMenuAdapter menuAdapter;
    protected boolean shownFirstMenu;
    protected Fragment currentFragment;
    protected GarvilorLocation selectedLocation;
    protected GarvilorLocation secondaryLocation;
    protected RequestQueue requestQueue;
    protected WeatherDetails weatherDetails;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = RequestQueueFactory.create(this);
        setLayout();
        drawerHeader = getLayoutInflater().inflate(R.layout.legacy_drawer_header, null);
        setupDrawer();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        selectedLocation = locationFromIntent(getIntent());
        showFragment(new DetailsFragment());
        loadWeather();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        GarvilorLocation location = locationFromIntent(intent);
        if (location != null) {
            selectedLocation = location;
            showFragment(new DetailsFragment());
            loadWeather();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /** Maps a weather icon id to the icon of this flavour; the base flavour keeps the id. */
    public int getIconResource(int id, boolean land) {
        return id;
    }

    /** Builds the drawer; the flavours fill drawerList with menuAdapter. */
    public void setupDrawer() {
    }

    protected void setLayout() {
        setContentView(R.layout.garvilor_layout);
    }

    /** Shows the ad of a section; the base flavour has none. */
    protected void requestAd(WeatherDetails details, String flavour) {
    }

    public GarvilorLocation getSelectedLocation() {
        return selectedLocation;
    }

    public WeatherDetails getWeatherDetails() {
        return weatherDetails;
    }

    private GarvilorLocation locationFromIntent(Intent intent) {
        GarvilorLocation location = intent.getParcelableExtra(KEY_LOCATION);
        String type = intent.getStringExtra("au.com.garvilor.android.weatherzonelib.KEY_LOC_TYPE");
        String code = intent.getStringExtra("au.com.garvilor.android.weatherzonelib.KEY_LOC_CODE");
        Uri data = intent.getData();
        if (location == null && TextUtils.isEmpty(code) && data != null && data.getPathSegments().size() >= 3) {
            type = data.getPathSegments().get(1);
            code = data.getPathSegments().get(2);
        }
        if (location == null && TextUtils.isEmpty(code)) {
            type = PreferenceManager.getDefaultSharedPreferences(this).getString(PREF_LAST_TYPE, null);
            code = PreferenceManager.getDefaultSharedPreferences(this).getString(PREF_LAST_CODE, null);
        }
        if (location == null && !TextUtils.isEmpty(type) && !TextUtils.isEmpty(code)) {
            location = lookUp(type, code);
        }
        if (location != null) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString(PREF_LAST_TYPE, location.getType()).putString(PREF_LAST_CODE, location.getCode()).apply();
        }
        return location;
    }

    private GarvilorLocation lookUp(String type, String code) {
        Cursor c = getContentResolver().query(Uri.withAppendedPath(LocationsProvider.contentUri, type + "/" + code),
                null, null, null, null);
        GarvilorLocation location = null;
        if (c != null) {
            if (c.moveToFirst()) {
                location = LocationsSearchActivity.cursorToLocation(c);
            }
            c.close();
        }
        return location;
    }

    /** Fetches the current weather of the selected location and shows it in the details. */
    protected void loadWeather() {
        if (selectedLocation == null) {
            showStatus(getString(R.string.legacy_no_location));
            return;
        }
        showStatus(getString(R.string.legacy_loading));
        String url = DateFormats.buildCurrentUrl(this, selectedLocation.getType(), selectedLocation.getCode()).toString();
        final GarvilorLocation requested = selectedLocation;
        requestQueue.add(new WeatherRequest2(url, 6, 120, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (requested != selectedLocation) {
                    return;
                }
                Weather weather = DateFormats.parseWeather(response);
                weatherDetails = weather != null ? weather.getWeatherDetails() : null;
                if (weatherDetails == null) {
                    showStatus(getString(R.string.legacy_no_data));
                    return;
                }
                if (currentFragment instanceof DetailsFragment) {
                    ((DetailsFragment) currentFragment).updateDetails(weatherDetails);
                }
                requestAd(weatherDetails, "Details");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (requested != selectedLocation) {
                    return;
                }
                showStatus(getString(R.string.legacy_no_data));
            }
        }));
    }

    private void showStatus(String status) {
        if (currentFragment instanceof DetailsFragment) {
            ((DetailsFragment) currentFragment).showStatus(status);
        }
    }

    protected void showFragment(Fragment fragment) {
        currentFragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitNow();
    }

    /** Opens the place of a drawer entry (by its title). */
    protected void openMenuItem(String title) {
        if (title.equals(getString(R.string.menu_details)) || title.equals(getString(R.string.menu_warnings))
                || title.equals(getString(R.string.menu_obshistory))) {
            showFragment(new DetailsFragment());
            if (weatherDetails != null) {
                ((DetailsFragment) currentFragment).updateDetails(weatherDetails);
            } else {
                loadWeather();
            }
        } else if (title.equals(getString(R.string.menu_localradar))) {
            Bundle args = new Bundle();
            if (selectedLocation != null) {
                args.putParcelable(KEY_LOCATION, new au.com.garvilor.android.weatherzonelib.model.GarvilorLocation(
                        selectedLocation.getType(), selectedLocation.getCode(), selectedLocation.getName(),
                        selectedLocation.getState(), selectedLocation.getPostcode(), null, null));
                // the radar of the location is the one the older service caches: fetch it, then load the radar again
                Bundle extras = new Bundle(args);
                extras.putInt("au.com.garvilor.android.weatherzonelib.KEY_ACTION", GarvilorService.ACTION_GET_WEATHER_DATA);
                extras.putParcelable(GarvilorService.EXTRA_MESSENGER, new Messenger(new Handler(Looper.getMainLooper(), msg -> {
                    if (msg.arg2 == 1 && currentFragment instanceof InteractiveRadarFragment && currentFragment.isAdded()) {
                        ((InteractiveRadarFragment) currentFragment).resetRadarAnimator();
                    }
                    return true;
                })));
                startService(new Intent(this, GarvilorService.class).putExtras(extras));
            }
            Fragment radar = new InteractiveRadarFragment();
            radar.setArguments(args);
            showFragment(radar);
        } else if (title.equals(getString(R.string.menu_national_radar))) {
            startActivity(screen("LocalWeatherActivity").putExtra("au.com.garvilor.android.weatherzonefreeapp.SHOW_PAGE", 2));
        } else if (title.equals(getString(R.string.menu_synoptic))) {
            startActivity(screen("NationalWeatherActivity").putExtra(NationalWeatherActivity.EXTRA_PAGE, NationalWeatherActivity.PAGE_SYNOPTIC));
        } else if (title.equals(getString(R.string.menu_news))) {
            startActivity(screen("NationalWeatherActivity").putExtra(NationalWeatherActivity.EXTRA_PAGE, NationalWeatherActivity.PAGE_NEWS));
        } else if (title.equals(getString(R.string.menu_snow))) {
            startActivity(screen("SkiandSnowActivity"));
        } else if (title.equals(getString(R.string.menu_notifications))) {
            startActivity(screen("NotificationSettingsActivity"));
        } else if (title.equals(getString(R.string.menu_bcc))) {
            startActivity(screen("bcc.login.BccLoginActivity"));
        } else if (title.equals(getString(R.string.menu_units))) {
            startActivity(screen("UnitsSettingsActivity"));
        } else if (title.equals(getString(R.string.menu_about))) {
            AboutFragment about = AboutFragment.newInstance(selectedLocation == null ? null : selectedLocation.getState());
            new AboutPresenter(about);
            showFragment(about);
        }
        if (drawerLayout != null && drawerContainer != null) {
            drawerLayout.closeDrawer(drawerContainer);
        }
    }

    private Intent screen(String name) {
        return new Intent().setClassName(this, "au.com.garvilor.android.weatherzonefreeapp." + name);
    }

    /** The drawer entries: headers and items with an icon (and an icon for when not selected). */
    public static class DrawerMenuAdapter extends BaseAdapter {
        static class Entry {
            final String title;
            final Integer icon;
            final Integer iconOff;
            final boolean header;
            final boolean highlighted;

            Entry(String title, Integer icon, Integer iconOff, boolean header, boolean highlighted) {
                this.title = title;
                this.icon = icon;
                this.iconOff = iconOff;
                this.header = header;
                this.highlighted = highlighted;
            }
        }

        private final List<Entry> entries = new ArrayList<>();
        private int selected = 0;

        public void addItem(String title, Integer icon, Integer iconOff) {
            addItem(title, icon, iconOff, false);
        }

        public void addItem(String title, Integer icon, Integer iconOff, boolean highlighted) {
            entries.add(new Entry(title, icon, iconOff, false, highlighted));
        }

        public void addHeader(String title) {
            entries.add(new Entry(title, null, null, true, false));
        }

        void setSelected(int position) {
            selected = position;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return !entries.get(position).header;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Entry entry = entries.get(position);
            TextView view = new TextView(parent.getContext());
            int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setCompoundDrawablePadding(padding);
            view.setText(entry.title);
            if (entry.header) {
                view.setTypeface(Typeface.DEFAULT_BOLD);
                view.setAllCaps(true);
            } else {
                Integer icon = position == selected || entry.iconOff == null ? entry.icon : entry.iconOff;
                view.setCompoundDrawablesWithIntrinsicBounds(icon != null ? icon : 0, 0, 0, 0);
                if (entry.highlighted) {
                    view.setTypeface(Typeface.DEFAULT_BOLD);
                }
            }
            return view;
        }
    }

    /** Opens the tapped drawer entry; the drawer list's header and footer views are skipped. */
    public class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object item = parent.getItemAtPosition(position);
            if (item instanceof DrawerMenuAdapter.Entry) {
                menuAdapter.setSelected(position - drawerList.getHeaderViewsCount());
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("ShownFirstMenu", true).apply();
                openMenuItem(((DrawerMenuAdapter.Entry) item).title);
            }
        }
    }
}

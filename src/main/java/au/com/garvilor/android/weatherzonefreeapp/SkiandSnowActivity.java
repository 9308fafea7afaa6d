/*
 * Runs the ski-and-snow screen: a toolbar title that shows or hides a list of snow locations, a
 * progress bar, and one recycler that shows weather. onCreate wires the views, gets the data
 * loader from DataRepository and starts a load for the saved location. Later choices arrive as a
 * broadcast carrying a code, a name and a logo; the broadcast changes the title and loads that
 * code. Each load clears the weather recycler and shows the progress bar before handing a callback
 * that wraps this activity to the loader. setupLocalWeather and setupAlpineWeather both install
 * their adapter on that same recycler.
 */
package au.com.garvilor.android.weatherzonefreeapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import au.com.garvilor.android.weatherzonefreeapp.adapters.AlpineWeatherAdapter;
import au.com.garvilor.android.weatherzonefreeapp.adapters.LocalWeatherAdapter;
import au.com.garvilor.android.weatherzonefreeapp.analytics.Analytics;
import au.com.garvilor.android.weatherzonefreeapp.analytics.AnalyticsEvent;
import au.com.garvilor.android.weatherzonefreeapp.models.SnowLocation;
import au.com.garvilor.android.weatherzonefreeapp.prefs.LocationPrefs;
import data.source.remote.repository.SkiDataLoader;

public class SkiandSnowActivity extends androidx.appcompat.app.AppCompatActivity implements  View.OnClickListener {
    TextView titleView;
    /**
     * Set from the broadcast's lc_logo extra, which defaults to 0. It is read only when
     * setupAlpineWeather runs, so a later change does not reach an adapter that already exists.
     */
    int logoResId;
    RecyclerView locationsRecycler;
    /**
     * Holds either the local or the alpine adapter, whichever setup method ran last.
     */
    RecyclerView localWeatherRecycler;
    SkiDataLoader dataLoader;
    ProgressBar progressBar;
    LocalWeatherAdapter localWeatherAdapter;
    AlpineWeatherAdapter alpineWeatherAdapter;



    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private SkiandSnowActivity.LocationReceiver receiver;
    /**
     * Static, so it is shared by every instance and survives the activity being recreated; it is
     * built only while null.
     */
    private static List<SnowLocation> locations;
    private ImageButton closeButton;

    /**
     * Loads by resort code and is called from LocationReceiver. The old adapter is removed first
     * so stale rows are not shown while the loader works.
     */
    final void loadLocation(String location){
        localWeatherRecycler.removeAllViewsInLayout();
        localWeatherRecycler.setAdapter(null);
        progressBar.setVisibility(View.VISIBLE);
        dataLoader.loadForCode(new LoadCallback(this), location);
    }

    /**
     * Needs dataLoader, progressBar and localWeatherRecycler to be assigned already; onCreate runs
     * it only after all three are set.
     */
    final void loadSavedLocation(){
        localWeatherRecycler.removeAllViewsInLayout();
        localWeatherRecycler.setAdapter(null);
        progressBar.setVisibility(View.VISIBLE);
        dataLoader.loadForLocation(new RefreshCallback(this), LocationPrefs.getSavedLocation(this));
    }


    private void setupLocations(){
        // Fills the static list with nine entries the first time only; later activities reuse it
        // unchanged.
        if(locations == null) {
            locations = new ArrayList<SnowLocation>();
            // Unlike the resort entries below it, this first entry has a null code and logo 0.
            SnowLocation location = new SnowLocation( "Alpine Region", null, "NSW & VIC",0);
            locations.add(location);
            location = new SnowLocation( "Thredbo", "SN02", "NSW", R.drawable.logo_thredbo);
            locations.add(location);
            location = new SnowLocation( "Perisher", "SN01", "NSW",R.drawable.logo_perisher);
            locations.add(location);
            location = new SnowLocation( "Mt Selwyn", "SN03", "NSW",R.drawable.logo_selwyn);
            locations.add(location);
            location = new SnowLocation( "Charlotte Pass", "SN04", "NSW",R.drawable.logo_charlotte);
            locations.add(location);
            location = new SnowLocation( "Falls Creek", "SV03", "VIC",R.drawable.logo_falls);
            locations.add(location);
            location = new SnowLocation( "Mt Hotham", "SV04", "VIC",R.drawable.logo_hotham);
            locations.add(location);
            location = new SnowLocation( "Mt Buller", "SV01", "VIC",R.drawable.logo_mtbuller);
            locations.add(location);
            location = new SnowLocation( "Mt Baw Baw", "SV02", "VIC",R.drawable.logo_baw);
            locations.add(location);
        }


        // The title starts as "Alpine Region" whatever location is saved. This needs titleView to
        // be set already, and tapping it reaches onClick.
        titleView.setText("Alpine Region");
        titleView.setOnClickListener(this);
        locationsRecycler = (RecyclerView)findViewById(R.id.locations);
        // Hidden until the title is tapped.
        locationsRecycler.setVisibility(View.GONE);
        LocationAdapter adapter = new LocationAdapter(locations);
        locationsRecycler.setAdapter(adapter);
        LinearLayoutManager mgr = new LinearLayoutManager(this);
        mgr.setOrientation(LinearLayoutManager.VERTICAL);
        locationsRecycler.setLayoutManager(mgr);
        locationsRecycler.getAdapter().notifyDataSetChanged();
    }

    /**
     * Replaces any adapter on the weather recycler with a new local adapter. A view cache size of
     * 0 means rows scrolled off screen are not kept and are bound again when they return.
     */
    final void setupLocalWeather(){
        localWeatherAdapter = new LocalWeatherAdapter(this);
        // Rows of the local weather list, given by view type
        localWeatherAdapter.addViewType(25);
        localWeatherAdapter.addViewType(33);
        localWeatherAdapter.addViewSpec(new LocalWeatherAdapter.LocalItemSpec(24,1, 0));
        localWeatherAdapter.addViewSpec(new LocalWeatherAdapter.LocalItemSpec(24,-1, 1));
        localWeatherRecycler.setAdapter(localWeatherAdapter);
        LinearLayoutManager mgr = new LinearLayoutManager(this);
        mgr.setOrientation(LinearLayoutManager.VERTICAL);
        localWeatherRecycler.setItemViewCacheSize(0);
        localWeatherRecycler.setLayoutManager(mgr);
    }

    /**
     * Must run before either load method, since both clear this recycler.
     */
    private void findLocalWeatherRecycler(){
        localWeatherRecycler = (RecyclerView)findViewById(R.id.local_weather_recyclerview);
    }


    /**
     * Builds a new alpine adapter on the shared weather recycler. The adapter takes logoResId at
     * this moment, so for example a logo received from a broadcast shows only if it arrived before
     * this call.
     */
    final void setupAlpineWeather(){
        alpineWeatherAdapter = new AlpineWeatherAdapter(this);
        // Rows of the resort list, given by view type
        alpineWeatherAdapter.addViewType(30);
        alpineWeatherAdapter.addViewType(26);
        alpineWeatherAdapter.setLogoResource(logoResId);
        alpineWeatherAdapter.addViewType(27);
        alpineWeatherAdapter.addViewType(29);
        alpineWeatherAdapter.addViewSpec(new AlpineWeatherAdapter.AlpineItemSpec(2,1,0));
        alpineWeatherAdapter.addViewType(3);
        alpineWeatherAdapter.addViewSpec(new AlpineWeatherAdapter.AlpineItemSpec(2,-1,1));
        localWeatherRecycler.setAdapter(alpineWeatherAdapter);
        LinearLayoutManager mgr = new LinearLayoutManager(this);
        mgr.setOrientation(LinearLayoutManager.VERTICAL);
        localWeatherRecycler.setLayoutManager(mgr);
        localWeatherRecycler.getAdapter().notifyDataSetChanged();
    }

    /**
     * Created when the activity is constructed, before onCreate. One instance is shared by every
     * location row.
     */
    private View.OnClickListener itemClickListener = new ToggleListener(this);

    /**
     * Keeps a reference to the list it is given; it does not copy it. It is an inner class so that
     * rows can reach itemClickListener.
     */
    public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocationViewHolder>{
        List<SnowLocation> items;
        public LocationAdapter(List<SnowLocation> locations){
            super();
            items = locations;
        }

        @Override
        public void onBindViewHolder(LocationViewHolder holder, int position) {
            SnowLocation location = items.get(position);
            holder.nameView.setText(location.getName());
            holder.stateView.setText(location.getState());
            holder.iconView.setImageResource(location.getLogo());
            holder.rowView.setOnClickListener(itemClickListener);
            // Each row carries its SnowLocation as its tag, next to the one shared listener.
            holder.rowView.setTag(location);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // attachToRoot is false because RecyclerView attaches the row itself.
            View view = inflater.inflate(R.layout.snow_spinner_row, parent, false);
            LocationViewHolder holder = new LocationViewHolder(view);
            return holder;
        }

        /**
         * Looks up the three child views once for each inflated row, so binding does not search
         * the layout again.
         */
        public class LocationViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public TextView stateView;
            public ImageView iconView;
            public View rowView;


            public LocationViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView)itemView.findViewById(R.id.location_name);
                stateView = (TextView)itemView.findViewById(R.id.location_state);
                iconView = (ImageView)itemView.findViewById(R.id.location_icon);
                rowView = itemView;
            }
        }
    }

    /**
     * Only the title is given this listener in the activity. Any state other than GONE, INVISIBLE
     * included, is treated as shown and becomes GONE.
     */
    @Override
    public void onClick(View v) {
        if(locationsRecycler.getVisibility() == View.GONE){
            locationsRecycler.setVisibility(View.VISIBLE);
    }else{
            locationsRecycler.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the portrait_only resource is false the orientation lock is lifted; otherwise the
        // orientation is left as configured.
        if (!getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        setContentView(R.layout.activity_skiand_snow);
        titleView = ((TextView)findViewById(R.id.toolbar_title));
        titleView.setTypeface(GarvilorApplication.titleTypeface);
        ((TextView)findViewById(R.id.title)).setTypeface(GarvilorApplication.titleTypeface);
        // Must follow the titleView assignment, because setupLocations sets its text and click
        // listener.
        setupLocations();
        progressBar = (ProgressBar)findViewById(R.id.ski_progress);
        closeButton = (ImageButton) findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new CloseClickListener(this));
        findLocalWeatherRecycler();
        // Obtained before loadSavedLocation, which calls into it at once.
        dataLoader = DataRepository.getInstance(getApplicationContext());
        loadSavedLocation();

        receiver = new LocationReceiver();
        // Not exported, so broadcasts from other apps do not reach this receiver.
        ContextCompat.registerReceiver(this, receiver, new IntentFilter("au.com.garvilor.android.weatherzonefreeapp.ACTION_CODE"),
                ContextCompat.RECEIVER_NOT_EXPORTED);

        /**
         * Tracking
         */
        Analytics.getInstance((Context) this)
                .logEvent(AnalyticsEvent.SKI_AND_SNOW, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Any exception is swallowed, so destroy finishes even if unregistering fails.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            // Ignored if the receiver is not registered
        }
    }

    public class LocationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                String locationcode = intent.getStringExtra("lc_code");
                String name = intent.getStringExtra("lc_name");
                int logo = intent.getIntExtra("lc_logo", 0);
                if (locationcode != null) {
                    titleView.setText(name);
                    logoResId = logo;
                    loadLocation(locationcode);
                }
            }catch (Exception err){

            }

        }
    }
}

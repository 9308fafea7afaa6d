/*
 * Ad-supported variant of the main activity: it builds the navigation drawer, maps weather icon
 * codes, and loads banner ads targeted from the weather details. A screen asks for an ad through
 * requestAd, which allows at most one load every three seconds and passes on to loadAd. For the
 * Details section on a phone in portrait, loadAd first sends an eclipse request through the shared
 * request queue, updates the details fragment with the reply, then shows the banner. Other
 * sections, tablets and landscape go straight to showAdView. The banner view is created once, on
 * first use, and is paused, resumed and destroyed along with the activity.
 */
package au.com.garvilor.android.weatherzonefreeapp;

import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.drawerlayout.widget.DrawerLayout;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import au.com.garvilor.android.weatherzonefreeapp.fragments.DetailsFragment;
import au.com.garvilor.android.weatherzonefreeapp.fragments.LocationFragment;
import au.com.garvilor.android.weatherzonefreeapp.jsonmodel.DistrictForecasts;
import au.com.garvilor.android.weatherzonefreeapp.jsonmodel.Eclipse;
import au.com.garvilor.android.weatherzonefreeapp.jsonmodel.LocalForecasts;
import au.com.garvilor.android.weatherzonefreeapp.jsonmodel.Location;
import au.com.garvilor.android.weatherzonefreeapp.jsonmodel.WeatherDetails;
import au.com.garvilor.android.weatherzonefreeapp.model.AdTargeting;
import au.com.garvilor.android.weatherzonefreeapp.model.GarvilorLocation;
import au.com.garvilor.android.weatherzonefreeapp.network.WeatherRequest;
import au.com.garvilor.android.weatherzonefreeapp.util.ApiConfig;
import au.com.garvilor.android.weatherzonefreeapp.util.Logger;
import au.com.garvilor.android.weatherzonefreeapp.views.ScrimInsetsFrameLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.Date;
import java.util.Random;

public class GarvilorActivityFree extends MainActivity {

    boolean adShown = false;
    /**
     * Created lazily by showAdView, so every other use checks it for null first.
     */
    PublisherAdView adView;

    /**
     * Time in milliseconds of the last accepted ad load. Zero means none yet, so the first request
     * always passes the three-second check in requestAd.
     */
    private long lastAdLoadTime = 0;
    /**
     * Maps an incoming icon code to a consecutive index from 1 to 15; for example code 20 maps to
     * 10 and code 14 to 11.
     */
    private static SparseIntArray iconMap = new SparseIntArray();

    static {
        iconMap.put(1, 1);
        iconMap.put(2, 2);
        iconMap.put(3, 3);
        iconMap.put(5, 4);
        iconMap.put(7, 5);
        iconMap.put(8, 6);
        iconMap.put(9, 7);
        iconMap.put(10, 8);
        iconMap.put(12, 9);
        iconMap.put(20, 10);
        iconMap.put(14, 11);
        iconMap.put(19, 12);
        iconMap.put(13, 13);
        iconMap.put(16, 14);
        iconMap.put(17, 15);
    }

    // Reverse of iconMap
    private static SparseIntArray altIconMap = new SparseIntArray();

    static {
        altIconMap.put(1, 1);
        altIconMap.put(2, 2);
        altIconMap.put(3, 3);
        altIconMap.put(4, 5);
        altIconMap.put(5, 7);
        altIconMap.put(6, 8);
        altIconMap.put(7, 9);
        altIconMap.put(8, 10);
        altIconMap.put(9, 12);
        altIconMap.put(10, 20);
        altIconMap.put(11, 14);
        altIconMap.put(12, 19);
        altIconMap.put(13, 13);
        altIconMap.put(14, 16);
        altIconMap.put(15, 17);
    }

    /**
     * Looks up id in altIconMap when land is true and in iconMap otherwise, so (10, true) gives 20
     * and (20, false) gives 10. SparseIntArray.get returns 0 for an id with no entry, for example
     * 4 when land is false.
     */
    @Override
    public int getIconResource(int id, boolean land) {
        if (land) {
            return altIconMap.get(id);
        } else {
            return iconMap.get(id);
        }
    }

    /**
     * Wires the toggle, header, footer and menu into views that must already be in the content
     * view set by setLayout.
     */
    @Override
    public void setupDrawer() {

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new DrawerToggle(this, this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);

        Resources r = getResources();

        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerContainer = (ScrimInsetsFrameLayout) findViewById(R.id.navigation_drawer_container);

        // The header and footer are added before setAdapter, which older ListView versions
        // require. Because of the header, click positions count it as row 0, one ahead of the
        // adapter index.
        drawerList.addHeaderView(drawerHeader);

        // menu footer
        View footerView = getLayoutInflater().inflate(R.layout.menu_footer, null);
        ((TextView) footerView.findViewById(R.id.menu_copyright)).setText("© " + ApiConfig.formatDate(new Date(System.currentTimeMillis()), "yyyy"));
        ((TextView) footerView.findViewById(R.id.menu_version_number)).setText("V4.4.1");
        drawerList.addFooterView(footerView);

        // Rows appear in the order of these calls: four section items, then headed groups of
        // national, alerts and settings entries. Only the four section items pass a second
        // drawable as the third argument; the rest pass null, and the last alerts entry passes an
        // extra true.
        menuAdapter = new MainActivity.DrawerMenuAdapter();
        menuAdapter.addItem(r.getString(R.string.menu_details), Integer.valueOf(R.drawable.ic_menu_details), Integer.valueOf(R.drawable.ic_menu_details_off));
        menuAdapter.addItem(r.getString(R.string.menu_warnings), Integer.valueOf(R.drawable.ic_menu_warnings), Integer.valueOf(R.drawable.ic_menu_warnings_off));
        menuAdapter.addItem(r.getString(R.string.menu_localradar), Integer.valueOf(R.drawable.ic_menu_localradar), Integer.valueOf(R.drawable.ic_menu_localradar_off));
        menuAdapter.addItem(r.getString(R.string.menu_obshistory), Integer.valueOf(R.drawable.ic_menu_obs), Integer.valueOf(R.drawable.ic_menu_obs_off));
        menuAdapter.addHeader(r.getString(R.string.menu_header_national));
        menuAdapter.addItem(r.getString(R.string.menu_national_radar), Integer.valueOf(R.drawable.ic_menu_nationalradar), (Integer) null);
        menuAdapter.addItem(r.getString(R.string.menu_synoptic), Integer.valueOf(R.drawable.ic_menu_synoptic), (Integer) null);
        menuAdapter.addItem(r.getString(R.string.menu_snow), Integer.valueOf(R.drawable.ic_menu_snow), (Integer) null);
        menuAdapter.addItem(r.getString(R.string.menu_news), Integer.valueOf(R.drawable.ic_menu_news), (Integer) null);
        menuAdapter.addHeader(r.getString(R.string.menu_header_alerts));
        menuAdapter.addItem(r.getString(R.string.menu_notifications), Integer.valueOf(R.drawable.ic_menu_notification), (Integer) null);
        menuAdapter.addItem(r.getString(R.string.menu_bcc), Integer.valueOf(R.drawable.ic_menu_bcc), (Integer) null, true);
        menuAdapter.addHeader(r.getString(R.string.menu_header_settings));
        menuAdapter.addItem(r.getString(R.string.menu_units), Integer.valueOf(R.drawable.ic_menu_units), (Integer) null);
        menuAdapter.addItem(r.getString(R.string.menu_about), Integer.valueOf(R.drawable.ic_menu_about), (Integer) null);

        drawerList.setAdapter(menuAdapter);
        drawerList.setOnItemClickListener(new MainActivity.DrawerItemClickListener());

        // Unless the ShownFirstMenu preference is true, the drawer opens by itself and
        // shownFirstMenu records that it had not been shown. Nothing in this class writes that
        // preference.
        if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("ShownFirstMenu", false)) {
            drawerLayout.openDrawer(drawerContainer);
            shownFirstMenu = false;
        } else {
            shownFirstMenu = true;
        }

    }

    @Override
    protected void setLayout() {
        // The layout must supply drawer_layout, left_drawer, navigation_drawer_container and
        // ad_container, which this class looks up by id.
        setContentView(R.layout.garvilor_layout);
    }

    /**
     * Any flavour other than Details goes straight to showAdView. For Details on a phone in
     * portrait, every outcome of the eclipse request refreshes the details fragment, and all but a
     * null targeting reply go on to show the banner.
     */
    void loadAd(WeatherDetails details, String flavour) {
        if (!"Details".equals(flavour)) {
            showAdView(details, flavour);
        } else {
            boolean isTablet = getResources().getBoolean(R.bool.isTablet);
            boolean isLandscape = getResources().getBoolean(R.bool.isLandscape);

            // Tablets and landscape skip the eclipse request
            if (isTablet || isLandscape) {
                updateDetailsFragment(false, null, details);
                showAdView(details, flavour);
            } else {
                // Random eight-digit value for the c parameter: nextInt gives 0 to 99999999 and
                // %08d pads with zeros, so 42 becomes 00000042.
                String randomTag = String.format("%08d", new Random().nextInt(100000000));
                AdTargeting ad = details.getAdTargeting();
                StringBuilder adUrlBuilder = new StringBuilder();
                // All targeting pairs sit inside the single t parameter, percent-encoded as %3D
                // for = and %26 for &, so they stay one value in the outer query. Conditions, temp
                // and the forecast min, max and tempband are appended as they are, with no spaces
                // removed.
                adUrlBuilder.append("http://pubads.g.doubleclick.net/gampad/adx?iu=6411/app.wzone/home&mob=js&sz=1x1&t=")
                        .append("cat%3Dhome%26conditions%3D").append(ad.getConditions())
                        .append("%26pollen%3D").append(ad.getPollen().replace(" ", "")) // there should be no spaces
                        .append("%26temp%3D").append(ad.getTemp())
                        .append("%26uv%3D").append(ad.getUv().replace(" ", ""))
                        .append("%26fire%3D").append(ad.getFire().replace(" ", ""))
                        .append("%26forecast%3D").append(ad.getForecast().replace(" ", ""))
                        .append("%26forecast_min%3D").append(ad.getForecastMin())
                        .append("%26forecast_max%3D").append(ad.getForecastMax())
                        .append("%26tempband%3D").append(ad.getTempBand());
                LocalForecasts localForecasts = details.getLocal_forecasts();
                DistrictForecasts districtForecasts = details.getDistrict_forecasts();

                // State and town are added only when local forecasts carry a related location. The
                // OrEmpty getters supply the values and spaces are removed, so a town named New
                // Town is sent as NewTown.
                if (localForecasts != null) {
                    Location related_location = localForecasts.getRelated_location();
                    if (related_location != null) {
                        String state = related_location.getStateOrEmpty().replace(" ", "");
                        String town = related_location.getNameOrEmpty().replace(" ", "");

                        adUrlBuilder.append("%26state%3D").append(state)
                                .append("%26town%3D").append(town);
                    }
                }
                // District is added only when district forecasts carry a related location; a null
                // code is sent as an empty value.
                if (districtForecasts != null) {
                    Location related_location = districtForecasts.getRelated_location();
                    if (related_location != null) {
                        String district = related_location.getCode();
                        adUrlBuilder.append("%26district%3D").append(district == null ? "" : district);
                    }
                }
                // The c parameter is joined with a plain &, outside the encoded t value.
                adUrlBuilder.append("&c=").append(randomTag);

                Logger.log(Log.DEBUG, "GarvilorActivity", "Calling eclipse: " + adUrlBuilder.toString());
                // Final copies let the anonymous listeners use these values when the request
                // completes.
                final String flavourCopy = flavour;
                final GarvilorActivityFree activityCopy = this;
                final WeatherDetails detailsCopy = details;
                WeatherRequest<Eclipse> adRequest =
                        new WeatherRequest<Eclipse>(adUrlBuilder.toString(), Eclipse.class,
                                null, new Response.Listener<Eclipse>() {
                            @Override
                            public void onResponse(Eclipse response) {
                                // The fragment gets the eclipse reply before targeting is read
                                // from it. If reading the targeting throws, the catch resets the
                                // fragment to plain details and shows the banner with the original
                                // targeting.
                                updateDetailsFragment(true, response, detailsCopy);
                                try {
                                    AdTargeting adTargeting = response.getAdTargeting(activityCopy.getApplicationContext());
                                    // A null targeting leaves details unchanged and loads no
                                    // banner from this reply.
                                    if (adTargeting != null) {
                                        detailsCopy.setAdTargeting(adTargeting);
                                        activityCopy.showAdView(detailsCopy, flavourCopy);
                                    }
                                } catch (Exception e) {
                                    // If this fails, drop back to display normal iad
                                    updateDetailsFragment(false, null, detailsCopy);
                                    activityCopy.showAdView(detailsCopy, flavourCopy);
                                }
                            }
                        }, new Response.ErrorListener() {
                            // Any request error falls back to details without eclipse data and a
                            // banner using the original targeting.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // If the eclipse fails, drop back to display normal iad
                                updateDetailsFragment(false, null, detailsCopy);
                                activityCopy.showAdView(detailsCopy, flavourCopy);
                            }
                        });

                // The request runs asynchronously on the shared queue, so loadAd returns before
                // either listener runs.
                requestQueue.add(adRequest);
            }
        }
    }

    @Override
    protected void requestAd(WeatherDetails details, String flavour) {
        long now = System.currentTimeMillis();

        if (now - lastAdLoadTime > 3000) {
            lastAdLoadTime = now;
            loadAd(details, flavour);
        } else {
            Logger.log(Log.DEBUG, "GarvilorActivity", "not loading new ad - too soon");
        }
    }

    /**
     * Only hides the view, keeping it and any loaded ad. Does nothing before showAdView has
     * created it.
     */
    final void hideAd() {
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }

    final void showAdView(WeatherDetails details, String flavour) {
        // The first call builds the banner, hidden at first, with two allowed sizes and weight 0
        // so it keeps its own height in ad_container.
        if (this.adView == null) {
            adView = new PublisherAdView(this);
            adView.setVisibility(View.GONE);
            adView.setAdUnitId("/6411/app.wzone");
            adView.setAdSizes(new AdSize(300, 50), new AdSize(320, 50));
            adView.setBackgroundColor(getResources().getColor(R.color.ad_background));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 0;
            adView.setLayoutParams(layoutParams);
            ((LinearLayout) findViewById(R.id.ad_container)).addView(this.adView);
        }
        // A current fragment that is not a LocationFragment throws ClassCastException and is
        // treated as no fragment, so the selected location is used.
        LocationFragment fragment = null;
        try {
            fragment = (LocationFragment) currentFragment;
        } catch (ClassCastException cce) {
            fragment = null;
        }
        GarvilorLocation location = this.selectedLocation;
        // Fragments that report a secondary location get ads targeted at secondaryLocation instead
        // of the selected one.
        if (fragment != null && fragment.usesSecondaryLocation()) {
            location = secondaryLocation;
        }
        // The bundle comes from the details' AdTargeting, so callers must pass details where it is
        // set.
        Bundle targeting = details.getAdTargeting().toTargetingBundle(location);
        Logger.log(Log.DEBUG, "GarvilorActivity", "ad targeting: state: " + targeting.getString("state") + ", district: " + targeting.getString("district") + ", town: " + targeting.getString("town"));
        // Section is added only for a non-null flavour; a null flavour sends no section key.
        if (flavour != null) {
            Logger.log(Log.DEBUG, "GarvilorActivity", "loading ad with section=" + flavour);
            targeting.putString("section", flavour);
        }
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().addNetworkExtras(new AdMobExtras(targeting)).build();
        // A new listener is set before each load and replaces the previous one.
        adView.setAdListener(new AdViewListener(this));
        adView.loadAd(adRequest);
        return;
    }


    /**
     * Acts only when the current fragment is a DetailsFragment and otherwise does nothing. With
     * eclipse data it stores the reply and switches the fragment to show it. Without it, it clears
     * any stored eclipse and redraws the fragment from details.
     */
    private void updateDetailsFragment(boolean hasEclipseData, Eclipse eclipse, WeatherDetails details) {
        DetailsFragment fragment = null;
        if ((currentFragment != null) && (currentFragment instanceof DetailsFragment)) {
            try {
                fragment = (DetailsFragment) currentFragment;
            } catch (ClassCastException e) {
                Logger.logDefault("GarvilorActivity", "Could not get details fragment with ad");
            }
        }
        if (fragment != null) {
            if (hasEclipseData) {
                fragment.setEclipse(hasEclipseData, eclipse);
                fragment.showEclipse();
            } else {
                fragment.setEclipse(false, null);
                fragment.updateDetails(details);
            }
        }
    }

    /**
     * The banner exists only after showAdView, so each lifecycle hook checks for null. Here it is
     * destroyed before the superclass tears down the activity.
     */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        // Pause and resume reach the banner before the superclass handles them.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}

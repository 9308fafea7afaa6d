/*
 * Robolectric tests of NationalWeatherActivity, reached the way a user gets there. openFromDrawer
 * builds the home LocalWeatherActivity from the launcher intent and clicks a drawer item. It then
 * builds the national screen from the intent the home recorded. Before each test, setUp starts
 * LocalWeatherServer, resets the GarvilorRepository instance and selects location APLOC 624;
 * tearDown destroys whichever controllers exist, stops the server and clears the test SKU details.
 * The tests cover the news list, the synoptic slideshow, switching tabs and closing, and the
 * upgrade sheet from three radar hosts.
 */
package au.com.garvilor.android.weatherzonefreeapp;

import static au.com.garvilor.android.weatherzonefreeapp.HomeScreenTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import au.com.garvilor.android.weatherzonefreeapp.fragments.NewsFragment;
import au.com.garvilor.android.weatherzonefreeapp.fragments.SynopticChartsFragment;
import au.com.garvilor.android.weatherzonefreeapp.fragments.UpgradeModelBottomSheetFragment;
import au.com.garvilor.android.weatherzonefreeapp.fragments.VideosFragment;
import au.com.garvilor.android.weatherzonefreeapp.prefs.LocationPreferences;
import au.com.garvilor.android.weatherzonefreeapp.subscriptions.LoginActivity;
import au.com.garvilor.android.weatherzonefreeapp.subscriptions.SubscriptionsFragment;
import au.com.garvilor.weatherzonewebservice.GarvilorRepository;
import au.com.garvilor.weatherzonewebservice.localserver.LocalWeatherServer;
import au.com.garvilor.weatherzonewebservice.model.Location;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;

/**
 * The national weather screen as the home's drawer opens it: news, synoptic charts, and its tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class NationalWeatherActivityTest {
    private Application app;
    /**
     * Set by openFromDrawer; the upgrade test goes on clicking the home's items after the national
     * screen is open.
     */
    private ActivityController<LocalWeatherActivity> home;
    private ActivityController<NationalWeatherActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LocalWeatherServer.start(app);
        // Destroying the repository instance keeps state from an earlier test out of this one.
        GarvilorRepository.destroyInstance();
        // The location is selected before any activity is built, so the home opens on APLOC 624.
        LocationPreferences.setCurrentlySelectedLocation(app, new Location("APLOC", "624"));
    }

    @After
    public void tearDown() {
        // Either controller can still be null if a test fails before openFromDrawer sets it; the
        // national screen is torn down before the home.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (home != null) {
            home.pause().stop().destroy();
        }
        LocalWeatherServer.stop();
        // Clearing the billing test data keeps the $2.99 SKU from one test out of the next.
        BillingClient.setSkuDetailsForTest(Collections.emptyList());
    }

    /** Opens the national screen from the home's drawer item. */
    private NationalWeatherActivity openFromDrawer(int item) {
        // The package's launch intent is the one a launcher would send, and setup takes the home
        // through create, start and resume.
        home = Robolectric.buildActivity(LocalWeatherActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        home.get().findViewById(item).performClick();
        // Each getNextStartedActivity call consumes one recorded intent, so later calls see the
        // next one.
        Intent started = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(NationalWeatherActivity.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildActivity(NationalWeatherActivity.class, started).setup();
        return controller.get();
    }

    private static Fragment page(NationalWeatherActivity activity) {
        // Each tab's page lives in the R.id.fragment container, so this returns whichever page is
        // current.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    @Test
    public void newsListsItemsAndExpandsOne() throws Exception {
        NationalWeatherActivity national = openFromDrawer(R.id.menu_news);
        assertTrue(page(national) instanceof NewsFragment);
        RecyclerView list = national.findViewById(R.id.news_recyclerview);
        // await comes from HomeScreenTest; the row count alone is not enough, because
        // getChildAt(0) needs a laid-out row.
        await("news listed", () -> list.getAdapter().getItemCount() == 3 && list.getChildCount() > 0);
        View first = list.getChildAt(0);
        assertEquals(View.GONE, first.findViewById(R.id.news_body).getVisibility());
        first.performClick();
        // The row is looked up again by position after idling, because the click can rebind the
        // list and the old view may no longer show position 0.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.news_body).getVisibility());
        // "troughs" is text in the first news body the local server serves.
        assertTrue(String.valueOf(((android.widget.TextView) row.findViewById(R.id.news_body)).getText()).contains("troughs"));
    }

    @Test
    public void synopticSlideshowMovesOn() throws Exception {
        NationalWeatherActivity national = openFromDrawer(R.id.menu_synoptic);
        assertTrue(page(national) instanceof SynopticChartsFragment);
        ViewPager pager = national.findViewById(R.id.synoptic_pager);
        // At least two charts are needed so the slideshow has a page to move to.
        await("charts loaded", () -> pager.getAdapter().getCount() > 1);
        assertEquals(0, pager.getCurrentItem());
        national.findViewById(R.id.button_playpause).performClick();
        // While the slideshow plays, the next button is disabled.
        assertTrue(!national.findViewById(R.id.button_next).isEnabled());
        // Advancing the looper clock by 2000 ms runs the slideshow's posted step, which moves the
        // pager from 0 to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(1, pager.getCurrentItem());

        // The second play/pause click stops the slideshow before stepping back by hand, where prev
        // is disabled on the first page.
        national.findViewById(R.id.button_playpause).performClick();
        national.findViewById(R.id.button_prev).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(!national.findViewById(R.id.button_prev).isEnabled());
    }

    @Test
    public void nationalScreenSwitchesPages() throws Exception {
        NationalWeatherActivity national = openFromDrawer(R.id.menu_news);
        TabLayout tabs = national.findViewById(R.id.national_tabs);
        tabs.getTabAt(NationalWeatherActivity.PAGE_VIDEOS).select();
        // Idling lets the fragment transaction from the tab change commit before page() reads the
        // container.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(national) instanceof VideosFragment);
        tabs.getTabAt(NationalWeatherActivity.PAGE_SYNOPTIC).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(national) instanceof SynopticChartsFragment);

        // the synoptic page's close button leaves the screen
        national.findViewById(R.id.btn_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(national.isFinishing());
    }

    /** Taps the radar's pro-only lightning layer; returns the upgrade sheet that comes up. */
    private static View upgradeSheet(AppCompatActivity host) {
        host.findViewById(R.id.button_layers).performClick();
        // Idling lets the layers menu inflate into menu_container, whose first child holds the
        // layer checkboxes.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup layers = (ViewGroup) ((ViewGroup) host.findViewById(R.id.menu_container)).getChildAt(0);
        for (int i = 0; i < layers.getChildCount(); i++) {
            View child = layers.getChildAt(i);
            // Matching by the lightning label keeps the lookup independent of the order of the
            // layers.
            if (child instanceof CheckBox && host.getString(R.string.radar_layer_lightning).contentEquals(((CheckBox) child).getText())) {
                child.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is found by its fragment tag; if it never opened, the lookup returns null and
        // the call on it throws.
        return host.getSupportFragmentManager().findFragmentByTag("ModalBottomSheet").getView();
    }

    /** The upgrade sheet shows the store's price; Log in and Upgrade lead to the home's subscriptions page from each radar host. */
    @Test
    public void upgradeSheetLeadsToTheSubscriptionsPageFromEveryRadarHost() throws Exception {
        // A monthly SKU priced at $2.99; the home's own sheet must show this price as its
        // subtitle.
        BillingClient.setSkuDetailsForTest(Collections.singletonList(new SkuDetails("{\"productId\":\"wzapppromonthly\",\"price\":\"$2.99\"}")));
        NationalWeatherActivity national = openFromDrawer(R.id.menu_news);
        ((TabLayout) national.findViewById(R.id.national_tabs)).getTabAt(NationalWeatherActivity.PAGE_RADAR).select();
        upgradeSheet(national).findViewById(R.id.btn_login).performClick();
        Intent started = shadowOf(national).getNextStartedActivity();
        // The first intent from Log in is built as a home activity, which must open on
        // SubscriptionsFragment; the second must be LoginActivity.
        ActivityController<LocalWeatherActivity> second = Robolectric.buildActivity(LocalWeatherActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.get().getSupportFragmentManager().findFragmentById(R.id.local_weather_container) instanceof SubscriptionsFragment);
        assertEquals(LoginActivity.class.getName(), shadowOf(national).getNextStartedActivity().getComponent().getClassName());
        // Torn down at once, since tearDown only knows the home and national controllers.
        second.pause().stop().destroy();

        // Second host: the home's national radar item opens LocalWeatherFragmentContainerActivity.
        home.get().findViewById(R.id.menu_national_radar).performClick();
        ActivityController<LocalWeatherFragmentContainerActivity> container = Robolectric.buildActivity(
                LocalWeatherFragmentContainerActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
        upgradeSheet(container.get()).findViewById(R.id.button_buy_pro).performClick();
        started = shadowOf(container.get()).getNextStartedActivity();
        assertEquals(LocalWeatherActivity.class.getName(), started.getComponent().getClassName());
        // Upgrade from this host sends MENU_UPGRADE in EXTRA_SHOW_PAGE; the default of 0 is what
        // an intent without the extra gives.
        assertEquals(UpgradeModelBottomSheetFragment.MENU_UPGRADE, started.getIntExtra(LocalWeatherActivity.EXTRA_SHOW_PAGE, 0));
        container.pause().stop().destroy();

        // Third host: the home's own radar, where Upgrade switches the home's container to
        // SubscriptionsFragment without starting an activity.
        home.get().findViewById(R.id.nav_radar).performClick();
        View sheet = upgradeSheet(home.get());
        assertEquals("$2.99", ((TextView) sheet.findViewById(R.id.subtitle)).getText().toString());
        sheet.findViewById(R.id.button_buy_pro).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.get().getSupportFragmentManager().findFragmentById(R.id.local_weather_container) instanceof SubscriptionsFragment);
    }
}

package au.com.garvilor.android.weatherzonefreeapp.appwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.garvilor.android.weatherzonefreeapp.GarvilorWidgetProvider;
import au.com.garvilor.android.weatherzonefreeapp.GarvilorWidgetProviderSmall;
import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.providers.GarvilorContentProvider;
import au.com.garvilor.android.weatherzonefreeapp.providers.LocationsProvider;
import au.com.garvilor.android.weatherzonefreeapp.services.GarvilorWidgetService;
import au.com.garvilor.android.weatherzonelib.model.GarvilorLocation;
import au.com.garvilor.android.weatherzonelib.providers.PreferencesProvider;
import au.com.garvilor.weatherzonewebservice.localserver.LocalWeatherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class LegacyWidgetTest {
    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(GarvilorContentProvider.class,
                "au.com.garvilor.android.weatherzonefreeapp.providers.GarvilorContentProvider");
        Robolectric.setupContentProvider(LocationsProvider.class, LocationsProvider.authority);
        LocalWeatherServer.start(app);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    @After
    public void tearDown() {
        LocalWeatherServer.stop();
    }

    private static void run(Class<? extends android.app.IntentService> type, Intent intent) throws Exception {
        android.app.IntentService service = Robolectric.buildIntentService(type, intent).create().get();
        java.lang.reflect.Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intent);
    }

    /** Delivers the pending broadcasts and runs each service they start, as Android would, until none is left. */
    private void runStartedServices() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            run(Class.forName(start.getComponent().getClassName()).asSubclass(android.app.IntentService.class), start);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Adds a widget as the launcher does; Android sends no update to a widget that has a settings screen. */
    private int addWidget(Class<? extends AppWidgetProvider> provider, int layout) {
        int id = widgets.createWidget(provider, layout);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearStartedServices();
        return id;
    }

    /** Opens the widget's settings screen as the launcher does, presses OK and lets the widget update. */
    private void configure(Class<? extends Activity> screen, int id) throws Exception {
        Activity activity = Robolectric.buildActivity(screen, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        activity.findViewById(R.id.button_add_widget).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        runStartedServices();
    }

    private String text(int id, int view) {
        return ((TextView) widgets.getViewFor(id).findViewById(view)).getText().toString();
    }

    @Test
    public void configuredWidgetsShowTheirPlaceAndWeather() throws Exception {
        int medium = addWidget(GarvilorWidgetProvider.class, R.layout.widget);
        int small = addWidget(GarvilorWidgetProviderSmall.class, R.layout.widget_small);
        PreferencesProvider.getInstance().setWidgetLocation(app, medium,
                new GarvilorLocation("APLOC", "5594", "Melbourne", "VIC", "3000", "AU", "Australia"));
        PreferencesProvider.getInstance().setWidgetLocation(app, small,
                new GarvilorLocation("APLOC", "624", "Sydney", "NSW", "2000", "AU", "Australia"));
        configure(WidgetConfigurationActivityMedium.class, medium);
        configure(WidgetConfigurationActivitySmall.class, small);

        assertEquals("Melbourne", text(medium, R.id.widget_textview_location));
        assertEquals("18\u00B0", text(medium, R.id.widget_textview_now));
        assertEquals("Windy With Rain", text(medium, R.id.widget_textview_precis));
        assertEquals("Today", text(medium, R.id.widget_textview_day_label));
        assertNotNull(((ImageView) widgets.getViewFor(medium).findViewById(R.id.widget_icon)).getDrawable());
        assertEquals("Sydney", text(small, R.id.widget_textview_location));
        assertEquals("24\u00B0", text(small, R.id.widget_textview_now));

        // The hourly refresh reaches the receiver, which starts the widget service again.
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarm.operation.send(app, 0, new Intent().putExtra(Intent.EXTRA_ALARM_COUNT, 1));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GarvilorWidgetService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void widgetWithoutLocationShowsUnknownLocation() throws Exception {
        int small = addWidget(GarvilorWidgetProviderSmall.class, R.layout.widget_small);
        configure(WidgetConfigurationActivitySmall.class, small);
        assertEquals("Unknown location", text(small, R.id.widget_textview_location));
    }
}

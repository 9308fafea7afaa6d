package au.com.garvilor.android.weatherzonefreeapp.appwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import au.com.garvilor.android.weatherzonefreeapp.GarvilorWidgetProviderSmall;
import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.providers.GarvilorContentProvider;
import au.com.garvilor.android.weatherzonefreeapp.providers.LocationsProvider;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class LegacyWidgetTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(GarvilorContentProvider.class,
                "au.com.garvilor.android.weatherzonefreeapp.providers.GarvilorContentProvider");
        Robolectric.setupContentProvider(LocationsProvider.class, LocationsProvider.authority);
        LocalWeatherServer.start(app);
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

    @Test
    public void configuredSmallWidgetShowsTheFetchedWeather() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(GarvilorWidgetProviderSmall.class, R.layout.widget_small);
        shadowOf(app).clearStartedServices();
        PreferencesProvider.getInstance().setWidgetLocation(app, id,
                new GarvilorLocation("APLOC", "624", "Sydney", "NSW", "2000", "AU", "Australia"));

        ActivityController<WidgetConfigurationActivitySmall> screen = Robolectric.buildActivity(WidgetConfigurationActivitySmall.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup();
        screen.get().findViewById(R.id.button_add_widget).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        assertEquals(1, PreferencesProvider.getInstance().getWidgetPreferences(app, id).getWidgetType());

        // The screen asks for the data through GarvilorWidgetReceiver; the widget service hands the
        // fetch to the XML service, whose update broadcast has the widget drawn from the cache.
        runStartedServices();

        View view = widgets.getViewFor(id);
        assertEquals("Sydney", ((TextView) view.findViewById(R.id.widget_textview_location)).getText().toString());
        assertTrue(((TextView) view.findViewById(R.id.widget_textview_now)).getText().toString().startsWith("24"));
    }
}

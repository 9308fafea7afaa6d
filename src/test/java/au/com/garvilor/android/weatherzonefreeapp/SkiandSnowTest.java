package au.com.garvilor.android.weatherzonefreeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.garvilor.weatherzonewebservice.localserver.LocalWeatherServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ski and snow page lists the resorts and shows the one chosen from the list or the map. */
@RunWith(RobolectricTestRunner.class)
public class SkiandSnowTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void waitFor(RecyclerView list) throws InterruptedException {
        for (int i = 0; i < 300 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private SkiandSnowActivity open() throws InterruptedException {
        LocalWeatherServer.start(app);
        SkiandSnowActivity activity = Robolectric.buildActivity(SkiandSnowActivity.class).setup().visible().get();
        waitFor(activity.localWeatherRecycler);
        return activity;
    }

    @Test
    public void resortListTogglesAndAResortLoads() throws Exception {
        SkiandSnowActivity activity = open();
        RecyclerView resorts = activity.findViewById(R.id.locations);
        assertEquals(View.GONE, resorts.getVisibility());
        activity.titleView.performClick();
        assertEquals(View.VISIBLE, resorts.getVisibility());
        assertEquals(9, resorts.getAdapter().getItemCount());

        resorts.measure(0, 0);
        resorts.layout(0, 0, 480, 2000);
        View thredbo = resorts.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Thredbo", ((TextView) thredbo.findViewById(R.id.location_name)).getText().toString());
        thredbo.performClick();
        assertEquals(View.GONE, resorts.getVisibility());
        assertEquals("Thredbo", activity.titleView.getText().toString());
        activity.localWeatherRecycler.setAdapter(null);
        waitFor(activity.localWeatherRecycler);
        assertTrue(activity.localWeatherRecycler.getAdapter() == activity.alpineWeatherAdapter);
        assertTrue(activity.alpineWeatherAdapter.getItemCount() > 0);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void aTapOnTheSnowMapSelectsThatResort() throws Exception {
        SkiandSnowActivity activity = open();
        app.sendBroadcast(new Intent("au.com.garvilor.android.weatherzonefreeapp.ACTION_CODE")
                .putExtra("lc_code", "SV01").putExtra("lc_name", "Mt Buller").putExtra("lc_logo", R.drawable.logo_mtbuller));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Mt Buller", activity.titleView.getText().toString());
        assertEquals(R.drawable.logo_mtbuller, activity.logoResId);
        waitFor(activity.localWeatherRecycler);
        assertTrue(activity.localWeatherRecycler.getAdapter() == activity.alpineWeatherAdapter);
    }
}

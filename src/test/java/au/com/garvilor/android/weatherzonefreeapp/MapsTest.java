/*
 * Robolectric tests of MapsActivity. The first two start LocalMapImages before building the
 * activity. One taps today's slot tagged "Today#4" and checks three things: the stored time for
 * Temperature, the loopback map URL, and that the ImageView gets a drawable. Another switches to
 * the Storms entry and back, so the animation controls appear and then hide. The last checks that
 * the province button leaves the maps title in place.
 */
package au.com.garvilor.android.weatherzonefreeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import settings.LocalMapImages;
import settings.MapSettings;

/** The maps screen shows the image of the chosen map and time slot. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aChosenSlotShowsItsImage() throws Exception {
        LocalMapImages.start();
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().visible().get();
        assertEquals("Temperature", ((TextView) activity.findViewById(R.id.map_type)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tdtm_settings).getVisibility());

        LinearLayout today = activity.findViewById(R.id.tdtm_today_row);
        // Child 2 of today's row carries the tag "Today#4", and the number after '#' is the value
        // later stored as the selected time.
        View slot = today.getChildAt(2);
        assertEquals("Today#4", slot.getTag());
        slot.performClick();

        assertEquals("4", MapSettings.getSelectedTime(app, "Temperature"));
        assertTrue(activity.buildMapUrl("South Africa").startsWith("http://127.0.0.1:"));
        // The region's space is encoded as %20, and the region appears twice in the path, before
        // the time slot 4.
        assertTrue(activity.buildMapUrl("South Africa").endsWith("/Temperature/South%20Africa/South%20Africa/4"));
        ImageView map = activity.findViewById(R.id.maps_view);
        // Up to 300 rounds of a 10 ms sleep then an idle, so the background image load has time to
        // post its drawable.
        for (int i = 0; i < 300 && map.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(map.getDrawable());
    }

    @Test
    public void leavingTheStormAnimationHidesItsControls() {
        LocalMapImages.start();
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.maps_list);
        // getView builds a row only to pass as the clicked view; position 5 is the entry whose
        // title reads Storms, and position 0 is the first map type.
        list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
        assertEquals("Storms", ((TextView) activity.findViewById(R.id.map_type)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.animation_settings).getVisibility());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.animation_settings).getVisibility());
    }

    @Test
    public void provinceMapsNeedPremium() {
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        activity.findViewById(R.id.province_button).performClick();
        // LocalMapImages is not started here; the toolbar still reading the maps title is how the
        // test sees that province maps did not open.
        assertEquals(app.getString(R.string.title_maps), ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
    }
}

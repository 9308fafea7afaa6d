/*
 * Checks that radar setting changes reach the caller: the settings activity's result turns from
 * cancelled to OK once a radar preference changes, and the zoom and layer dialogs store the choice
 * in default shared preferences and pass it to their listener. The dialogs are shown in a bare
 * FragmentActivity and driven by clicking rows of their AlertDialog lists.
 */
package au.com.garvilor.android.weatherzonelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import au.com.garvilor.android.weatherzonelib.fragments.RadarLayersDialogFragment;
import au.com.garvilor.android.weatherzonelib.fragments.RadarZoomLevelDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RadarSettingsTest {

    @Test
    public void settingsReportAChangeToTheRadar() {
        ActivityController<RadarSettingsActivity> controller = Robolectric.buildActivity(RadarSettingsActivity.class).setup();
        RadarSettingsActivity activity = controller.get();
        // Opening the settings alone leaves the result cancelled.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        // A change written to the default preferences, even from outside the screen, is enough to
        // set the result to OK.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("RadarSpeed", "fast").commit();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void zoomAndLayerChoicesAreStoredAndReported() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // An AppCompat theme lets the androidx AlertDialog the fragments build be created in a
        // plain FragmentActivity.
        host.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        List<String> zooms = new ArrayList<>();
        RadarZoomLevelDialogFragment zoom = new RadarZoomLevelDialogFragment();
        zoom.setListener(zooms::add);
        zoom.show(host.getSupportFragmentManager(), "zoom");
        shadowOf(Looper.getMainLooper()).idle();
        ListView zoomList = ((AlertDialog) zoom.getDialog()).getListView();
        // Clicking the fourth row picks the zoom level stored as wzstate.
        zoomList.performItemClick(zoomList.getChildAt(3), 3, 3);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("wzstate", zooms.get(0));
        assertEquals("wzstate", PreferenceManager.getDefaultSharedPreferences(host).getString("RadarZoomLevel", null));

        List<Integer> layers = new ArrayList<>();
        RadarLayersDialogFragment layersDialog = new RadarLayersDialogFragment();
        // The listener records a hidden layer as its negated id, so one list holds both id and
        // visibility; this tells the two apart only for a non-zero id.
        layersDialog.setListener((layer, visible) -> layers.add(visible ? layer : -layer));
        layersDialog.show(host.getSupportFragmentManager(), "layers");
        shadowOf(Looper.getMainLooper()).idle();
        ListView layerList = ((AlertDialog) layersDialog.getDialog()).getListView();
        // Clicking the first row turns the terrain layer off.
        layerList.performItemClick(layerList.getChildAt(0), 0, 0);

        // The listener gets the terrain layer as hidden, and the preference now holds false; the
        // default true would only apply if nothing were stored.
        assertEquals(-Constants.Preferences.RADAR_LAYER_TERRAIN, (int) layers.get(0));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host).getBoolean("RadarLayerTerrainVisible", true));
    }
}

/*
 * Checks that the manifest's launcher intent targets LocalWeatherActivity, and that the activity,
 * started with that intent, inflates a layout containing the drawer.
 */
package au.com.garvilor.android.weatherzonefreeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Test
    public void launcherStartsTheHomeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        assertEquals(LocalWeatherActivity.class.getName(), launch.getComponent().getClassName());
        // Built with the launcher intent itself, so the activity sees the same action and category
        // as a real launch.
        Activity home = Robolectric.buildActivity(LocalWeatherActivity.class, launch).setup().get();
        assertNotNull(home.findViewById(R.id.drawer_layout));
    }
}

/*
 * Gives fragment tests a bare AppCompat screen: show builds and sets one up, adds the fragment
 * into its content view at once with commitNow, then idles the main looper so posted work finishes
 * before returning.
 */
package au.com.garvilor.android.weatherzonefreeapp.subscriptions;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** A plain screen that shows one fragment, as the home shows its pages. */
public class HostActivity extends AppCompatActivity {
    static <T extends Fragment> T show(T fragment) {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }
}

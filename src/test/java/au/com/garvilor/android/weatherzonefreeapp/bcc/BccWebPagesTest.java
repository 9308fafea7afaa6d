/*
 * Checks which URL the alert and portal screens load, read from the shadow WebView's last loaded
 * URL.
 */
package au.com.garvilor.android.weatherzonefreeapp.bcc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.bcc.alert.BccAlertActivity;
import au.com.garvilor.android.weatherzonefreeapp.bcc.portal.BccPortalActivity;

/** The council alert and portal pages load the URLs that their code builds. */
@RunWith(RobolectricTestRunner.class)
public class BccWebPagesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Both activities must have a WebView with id web_view, or the cast or the shadow lookup
     * fails.
     */
    private static String loadedUrl(android.app.Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    /**
     * A non-empty URL passed to createIntent is loaded as given; an empty one falls back to the
     * site root.
     */
    @Test
    public void alertPageLoadsTheGivenUrlOrTheSiteRoot() {
        Intent intent = BccAlertActivity.createIntent(app, "https://alerts.example/alert/7");
        assertEquals("https://alerts.example/alert/7", loadedUrl(Robolectric.buildActivity(BccAlertActivity.class, intent).setup().get()));

        intent = BccAlertActivity.createIntent(app, "");
        assertEquals("https://bswa.brisbane.qld.gov.au/", loadedUrl(Robolectric.buildActivity(BccAlertActivity.class, intent).setup().get()));
    }

    @Test
    public void portalOpensLoginOrPasswordResetInTheUsersLanguage() {
        // With no extras the portal loads the login path, and the lang parameter comes out as en
        // under the test's default configuration.
        BccPortalActivity login = Robolectric.buildActivity(BccPortalActivity.class).setup().get();
        assertEquals("https://bswa.brisbane.qld.gov.au/login?lang=en", loadedUrl(login));

        // With the ACTION extra set to 2, the portal loads the reset path instead of the login
        // path, keeping the same lang parameter.
        Intent reset = new Intent(app, BccPortalActivity.class)
                .putExtra("au.com.garvilor.android.weatherzonefreeapp.bcc.portal.ACTION", 2);
        assertEquals("https://bswa.brisbane.qld.gov.au/resetpw/pre?lang=en",
                loadedUrl(Robolectric.buildActivity(BccPortalActivity.class, reset).setup().get()));
    }
}

/*
 * Robolectric checks of four simple screens. Each test builds the activity and reads back either
 * the URL that the WebView's shadow last loaded or the text a view shows. The two live blog tests
 * meet through the stored UserPrefs setting: one writes it through the radio group, and the other
 * seeds it first and expects it restored with no page loaded.
 */
package au.com.garvilor.android.weatherzonefreeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

import prefs.UserPrefs;

/** The privacy, licences and live blog pages load the URLs that their code builds. */
@RunWith(RobolectricTestRunner.class)
public class ContentPagesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void privacyPolicyPageLoadsThePrivacyUrl() {
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.web_view);
        assertEquals("https://www.garvilor.com.au/privacy", shadowOf(webView).getLastLoadedUrl());
        // The privacy page needs JavaScript enabled in its WebView settings, not only the right
        // URL.
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void licencesPageLoadsTheBundledLicences() throws Exception {
        OpenSourceLicensesActivity activity = Robolectric.buildActivity(OpenSourceLicensesActivity.class).setup().get();
        String url = shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals("file:///android_asset/open_source_licenses.html", url);
        try (InputStream page = app.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("Open source licences"));
        }
    }

    @Test
    public void supportInformationShowsTheAppVersion() {
        SupportInformation activity = Robolectric.buildActivity(SupportInformation.class,
                new Intent(app, SupportInformation.class)).setup().get();
        String info = String.valueOf(((TextView) activity.findViewById(R.id.text_supportInformation)).getText());
        // Passing the whole text as the assertion message shows what the screen held if the
        // version line is missing.
        assertTrue(info, info.contains("App Version:\n1.0 - 3047"));
    }

    @Test
    public void liveBlogLoadsTheGivenUrlAndStoresTheChosenLabel() {
        Intent intent = new Intent(app, LiveBlogActivity.class).putExtra("liveappurl", "https://live.example/blog/42");
        LiveBlogActivity activity = Robolectric.buildActivity(LiveBlogActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.web_view);
        assertEquals("https://live.example/blog/42", shadowOf(webView).getLastLoadedUrl());
        // The loading indicator is still visible right after the page load is started.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_indicator).getVisibility());

        ((RadioGroup) activity.findViewById(R.id.radio_group)).check(R.id.radioOff);
        assertEquals(app.getString(R.string.label_live_blog_off), UserPrefs.getLiveBlogSetting(app));
    }

    @Test
    public void liveBlogRestoresTheSavedChoiceWithoutExtras() {
        UserPrefs.setLiveBlogSetting(app, app.getString(R.string.label_live_blog_off));
        LiveBlogActivity activity = Robolectric.buildActivity(LiveBlogActivity.class).setup().get();
        assertEquals(R.id.radioOff, ((RadioGroup) activity.findViewById(R.id.radio_group)).getCheckedRadioButtonId());
        // With no "liveappurl" extra nothing is loaded, so the shadow reports null and the
        // indicator is GONE.
        assertEquals(null, shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_indicator).getVisibility());
    }
}

/*
 * Checks the subscriptions page against a billing client that reports no purchases unless a test
 * sets them with setPurchasesForTest. One test reaches the page from the home screen's drawer and
 * keeps it across leaving and returning; the others show the page in HostActivity and read the
 * ad-free status in user preferences, which is expected to stay 0 unless a signed purchase is
 * loaded. The store is emptied after each test so purchases do not carry into the next.
 */
package au.com.garvilor.android.weatherzonefreeapp.subscriptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import au.com.garvilor.android.weatherzonefreeapp.LocalWeatherActivity;
import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.prefs.UserPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.Collections;

/** The store answers unpaid; only a purchase that a test puts in counts, and only when signed. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void clearStore() {
        BillingClient.setPurchasesForTest(Collections.emptyList());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The drawer's "Remove advertising" shows the page and opens nothing by itself; a purchase keeps it open. */
    @Test
    public void removeAdvertisingShowsThePanelsAndStaysOpenDuringAPurchase() {
        // The package's launch intent opens the home screen as the launcher would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<LocalWeatherActivity> controller = Robolectric.buildActivity(LocalWeatherActivity.class, launch).setup();
        LocalWeatherActivity home = controller.get();
        home.findViewById(R.id.remove_advertising).performClick();
        // idleFor moves the clock on a second, so delayed work such as drawer animations runs, not
        // only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int panel : new int[] {R.id.button_buy_ad_free, R.id.button_buy_pro, R.id.login_button}) {
            assertEquals(View.VISIBLE, home.findViewById(panel).getVisibility());
        }
        // Showing the page starts no other activity.
        assertNull(shadowOf(home).getNextStartedActivity());

        // the store's purchase screen takes the user out of the app and back
        home.findViewById(R.id.button_buy_ad_free).performClick();
        idle();
        // Pausing, stopping, restarting and resuming mirrors the trip to the store's purchase
        // screen; the page must still be the fragment in the home container afterwards.
        controller.pause().stop().restart().resume();
        idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.local_weather_container) instanceof SubscriptionsFragment);
        controller.pause().stop().destroy();
    }

    @Test
    public void buyingAdFreeStaysUnpaid() {
        SubscriptionsFragment page = HostActivity.show((SubscriptionsFragment) SubscriptionsFragment.newInstance());
        idle();
        page.getView().findViewById(R.id.button_buy_ad_free).performClick();
        idle();

        // With no purchase in the store, tapping buy leaves the ad-free status at 0, the default
        // panel visible and the expiry line hidden.
        assertEquals(0, UserPreferences.getSubscriptionAdFreeStatus(app));
        View adFree = page.getView();
        assertEquals(View.VISIBLE, adFree.findViewById(R.id.default_layout).getVisibility());
        assertEquals(View.GONE, page.getView().findViewById(R.id.ad_free_expiry).getVisibility());
    }

    @Test
    public void aSignedPurchaseFromTheTestMakesAdFreeActive() throws Exception {
        // A fresh RSA key pair lets the test sign its own purchase; the public half is given to
        // the page below.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        String json = "{\"productId\":\"wzappadfree\",\"purchaseState\":1,\"purchaseTime\":1765584000000,\"autoRenewing\":true,\"orderId\":\"GPA.1\"}";
        // The purchase JSON is signed with SHA1withRSA and Base64-encoded without line breaks, the
        // same encoding the page's key is given in.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(json.getBytes());
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        BillingClient.setPurchasesForTest(Collections.singletonList(new Purchase(json, signature)));

        SubscriptionsFragment page = new SubscriptionsFragment();
        HostActivity.show(page);
        // The key is set after the page is shown, so purchases are queried again to be checked
        // against the generated key.
        page.base64EncodedPublicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        page.mHelper.initializeAndQueryPurchases();
        idle();

        // The checked purchase sets the status to 1 and shows the expiry line; the purchase is
        // auto-renewing and the line is expected to mention renewal.
        assertEquals(1, UserPreferences.getSubscriptionAdFreeStatus(app));
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.ad_free_expiry).getVisibility());
        assertTrue(page.adFreeExpiry.getText().toString().contains("renew"));
    }

    @Test
    public void anUnsignedPurchaseDoesNotCount() throws Exception {
        String json = "{\"productId\":\"wzappadfree\",\"purchaseState\":1,\"purchaseTime\":1765584000000}";
        // The same kind of purchase with an empty signature is expected to leave the status at 0.
        BillingClient.setPurchasesForTest(Collections.singletonList(new Purchase(json, "")));
        SubscriptionsFragment page = HostActivity.show((SubscriptionsFragment) SubscriptionsFragment.newInstance());
        idle();
        assertEquals(0, UserPreferences.getSubscriptionAdFreeStatus(app));
    }
}

package au.com.garvilor.android.weatherzonefreeapp.subscriptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.prefs.UserPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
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

    @Test
    public void buyingAdFreeStaysUnpaid() {
        SubscriptionsFragment page = HostActivity.show((SubscriptionsFragment) SubscriptionsFragment.newInstance());
        idle();
        page.getView().findViewById(R.id.button_buy_ad_free).performClick();
        idle();

        assertEquals(0, UserPreferences.getSubscriptionAdFreeStatus(app));
        View adFree = page.getView();
        assertEquals(View.VISIBLE, adFree.findViewById(R.id.default_layout).getVisibility());
        assertEquals(View.GONE, page.getView().findViewById(R.id.ad_free_expiry).getVisibility());
    }

    @Test
    public void aSignedPurchaseFromTheTestMakesAdFreeActive() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        String json = "{\"productId\":\"wzappadfree\",\"purchaseState\":1,\"purchaseTime\":1765584000000,\"autoRenewing\":true,\"orderId\":\"GPA.1\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(json.getBytes());
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        BillingClient.setPurchasesForTest(Collections.singletonList(new Purchase(json, signature)));

        SubscriptionsFragment page = new SubscriptionsFragment();
        HostActivity.show(page);
        page.base64EncodedPublicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        page.mHelper.initializeAndQueryPurchases();
        idle();

        assertEquals(1, UserPreferences.getSubscriptionAdFreeStatus(app));
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.ad_free_expiry).getVisibility());
        assertTrue(page.adFreeExpiry.getText().toString().contains("renew"));
    }

    @Test
    public void anUnsignedPurchaseDoesNotCount() throws Exception {
        String json = "{\"productId\":\"wzappadfree\",\"purchaseState\":1,\"purchaseTime\":1765584000000}";
        BillingClient.setPurchasesForTest(Collections.singletonList(new Purchase(json, "")));
        SubscriptionsFragment page = HostActivity.show((SubscriptionsFragment) SubscriptionsFragment.newInstance());
        idle();
        assertEquals(0, UserPreferences.getSubscriptionAdFreeStatus(app));
    }
}

// Stand-in for Google Play Billing's BillingClient. The billing service cannot be reached and
// nothing is ever paid: the connection sets up, queries answer only what a test has put in with
// setPurchasesForTest / setSkuDetailsForTest (nothing by default), and every purchase flow ends
// with BILLING_UNAVAILABLE.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private static List<Purchase> testPurchases = Collections.emptyList();
    private static List<SkuDetails> testSkuDetails = Collections.emptyList();

    /** Test hook: the purchases the store answers with from now on. */
    public static void setPurchasesForTest(List<Purchase> purchases) {
        testPurchases = new ArrayList<>(purchases);
    }

    /** Test hook: the products the store answers with from now on. */
    public static void setSkuDetailsForTest(List<SkuDetails> skuDetails) {
        testSkuDetails = new ArrayList<>(skuDetails);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even when no listener was set; the library's build() throws
         * IllegalArgumentException without one.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        // Ready at once, and setup always reports OK with no service behind it, so
        // onBillingServiceDisconnected is never called.
        ready = true;
        handler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * skuType is ignored: in-app and subscription queries get the same test purchases.
     */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>(testPurchases);
        handler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : testSkuDetails) {
            if (params.getSkusList().contains(details.getSku())) {
                found.add(details);
            }
        }
        handler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    /**
     * Never opens a purchase screen; the listener also gets BILLING_UNAVAILABLE, with null
     * purchases.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult unavailable = result(BillingResponseCode.BILLING_UNAVAILABLE);
        if (purchasesUpdatedListener != null) {
            handler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(unavailable, null));
        }
        return unavailable;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        handler.post(() -> listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK)));
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "billing service unavailable");
    }
}

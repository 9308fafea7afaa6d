/*
 * Wraps a Play Billing client for two subscription products. initializeAndQueryPurchases connects
 * when needed, then queryPurchases loads the product details into the Inventory and queries the
 * owned subscriptions, and both go to the query listener; every failure along the way reports
 * (null, null). initiatePurchase reads its SkuDetails from that Inventory, so a successful query
 * has to come first. Purchase results arrive through the client's listener and are passed to the
 * purchase listener set at that moment, and acknowledgePurchase confirms a purchase afterwards.
 */
package au.com.garvilor.android.weatherzonefreeapp.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Connects to the store's billing client, queries the user's subscriptions with the products'
 * details, and runs and acknowledges purchases.
 */
public class BillingClientHelper {
    private static final String TAG = "BillingClientHelper";
    /**
     * Both product ids are queried as subscriptions (SkuType.SUBS).
     */
    static final List<String> SKUS = Arrays.asList("wzappadfree", "wzapppromonthly");

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(List<Purchase> purchases, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(BillingResult result, List<Purchase> purchases);
    }

    private final BillingClient billingClient;
    /**
     * Filled by queryPurchases and kept for the helper's lifetime so that initiatePurchase can
     * find product details.
     */
    private final Inventory inventory = new Inventory();
    private QueryInventoryFinishedListener queryInventoryFinishedListener;
    private OnIabPurchaseFinishedListener purchaseFinishedListener;

    public BillingClientHelper(Context context) {
        billingClient = BillingClient.newBuilder(context)
                .setListener((result, purchases) -> {
                    if (purchaseFinishedListener != null) {
                        purchaseFinishedListener.onIabPurchaseFinished(result, purchases);
                    }
                })
                .enablePendingPurchases()
                .build();
    }

    public void setQueryInventoryFinishedListener(QueryInventoryFinishedListener listener) {
        queryInventoryFinishedListener = listener;
    }

    public void setOnIabPurchaseFinishedListener(OnIabPurchaseFinishedListener listener) {
        purchaseFinishedListener = listener;
    }

    /** Answers the query listener with the purchases and the inventory, or (null, null) on an error. */
    public void initializeAndQueryPurchases() {
        // A client that is already connected goes straight to the query.
        if (billingClient.isReady()) {
            queryPurchases();
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // A failed setup answers the listener with (null, null), the same as a failed
                // query.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryPurchases();
                } else {
                    queryFinished(null, null);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logs; nothing reconnects here, but a later initializeAndQueryPurchases call
                // sees isReady false and starts a new connection.
                Log.w(TAG, "billing service disconnected");
            }
        });
    }

    private void queryPurchases() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(SKUS).setType(BillingClient.SkuType.SUBS).build();
        // Product details come first because purchases are queried only inside this callback,
        // after the details are stored.
        billingClient.querySkuDetailsAsync(params, (detailsResult, detailsList) -> {
            if (detailsResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                queryFinished(null, null);
                return;
            }
            for (SkuDetails details : detailsList) {
                inventory.addSkuDetails(details.getSku(), details);
            }
            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (result, purchases) -> {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The purchases are copied into a new list before they reach the listener.
                    queryFinished(new ArrayList<>(purchases), inventory);
                } else {
                    queryFinished(null, null);
                }
            });
        });
    }

    private void queryFinished(List<Purchase> purchases, Inventory result) {
        // Without a listener the query result is discarded.
        if (queryInventoryFinishedListener != null) {
            queryInventoryFinishedListener.onQueryInventoryFinished(purchases, result);
        }
    }

    public void initiatePurchase(Activity activity, String sku) {
        // Uses the SkuDetails stored by an earlier successful query for this sku.
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSkuDetails(inventory.getSkuDetails(sku)).build();
        billingClient.launchBillingFlow(activity, params);
    }

    public void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build();
        // The result is only logged, with the order id and response code.
        billingClient.acknowledgePurchase(params, result ->
                Log.d(TAG, "acknowledged " + purchase.getOrderId() + ": " + result.getResponseCode()));
    }

    public void endBillingClientConnection() {
        // Closes the connection; isReady is false afterwards.
        billingClient.endConnection();
    }
}

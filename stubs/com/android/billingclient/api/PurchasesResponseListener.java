// Stand-in for Google Play Billing's PurchasesResponseListener (answer to queryPurchasesAsync).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases);
}

// Stand-in for Google Play Billing (not served by any registry): a billing callback.
package com.android.billingclient.api;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult result, java.util.List<Purchase> list);
}

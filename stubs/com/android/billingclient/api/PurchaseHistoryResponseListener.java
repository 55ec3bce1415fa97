// Stand-in for Play Billing: the answer to BillingClient.queryPurchaseHistoryAsync (every purchase ever made).
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    /**
     * The library passes PurchaseHistoryRecord objects here, not Purchase objects.
     */
    void onPurchaseHistoryResponse(BillingResult billingResult, List<Purchase> purchases);
}

// Stand-in for Play Billing: one purchase of a product, known by its token.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    private final String sku;
    private final String purchaseToken;

    /**
     * The library's Purchase is built from the purchase JSON and its signature; this one holds
     * only a product id and a token.
     */
    Purchase(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /** isAcknowledged: nothing here acknowledges a purchase; it is consumed instead. */
    public boolean e() {
        return false;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}

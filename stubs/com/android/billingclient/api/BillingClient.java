// Stand-in for the Play Billing client: the store answers at once and nothing is paid, unless a test calls completeNextPurchase().
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Answers go to the listeners on the main thread, as the store's would. Response codes: 0 OK,
 * 1 user cancelled, 8 item not owned. The purchases made (only through the test hook) are kept
 * for the whole process, like a store account: bought and not yet consumed ones are owned.
 */
public class BillingClient {

    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<Purchase> history = new ArrayList<>();
    private static boolean payNextPurchase;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /**
     * Test hook, for tests only: the next launchBillingFlow (of any client) is paid. Its listener
     * gets onPurchasesUpdated(OK, [a purchase of the product in the flow]), the purchase is owned
     * until consumeAsync uses it up (answering OK), and it stays in the purchase history.
     */
    public static void completeNextPurchase() {
        payNextPurchase = true;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** The connection always succeeds. */
    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> listener.onBillingSetupFinished(new BillingResult(0)));
    }

    /** The stand-in holds no connection, so there is nothing to close. */
    public void endConnection() {
    }

    /** Every product asked about is on sale. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku));
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(new BillingResult(0), details));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(owned));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>(history);
        mainHandler.post(() -> listener.onPurchaseHistoryResponse(new BillingResult(0), purchases));
    }

    /** The flow opens (OK); the user cancels it, unless a test called completeNextPurchase(). */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (payNextPurchase) {
            payNextPurchase = false;
            Purchase purchase = new Purchase(params.skuDetails.getSku(), UUID.randomUUID().toString());
            owned.add(purchase);
            history.add(purchase);
            mainHandler.post(() -> purchasesListener.onPurchasesUpdated(new BillingResult(0), Collections.singletonList(purchase)));
        } else {
            mainHandler.post(() -> purchasesListener.onPurchasesUpdated(new BillingResult(1), null));
        }
        return new BillingResult(0);
    }

    /** OK if the token is of an owned purchase, which is then no longer owned; 8 otherwise. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        boolean wasOwned = owned.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
        mainHandler.post(() -> listener.onConsumeResponse(new BillingResult(wasOwned ? 0 : 8), params.purchaseToken));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        /** Every purchase here completes at once, so none is ever pending. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            // This stub builds a client with no listener and without enablePendingPurchases; the
            // library's build throws IllegalArgumentException in both cases.
            return new BillingClient(listener);
        }
    }
}

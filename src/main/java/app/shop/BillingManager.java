/*
 * Sells in-app packs through the Play Billing library and turns completed purchases into in-game
 * coins, bombs and boosters. A MarketDialog creates it: one shared BillingClient is connected,
 * product details are loaded, and purchases the user still owns are handled again. The dialog
 * starts a store flow with purchase(index). Each purchase, whether from onPurchasesUpdated or from
 * the setup query, is consumed first. Only a successful consume records a starter-pack marker,
 * removes ads, credits the Wallet and asks the dialog to close. The product lists, details and
 * rewards are static, so every instance shares them.
 */
package app.shop;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import app.graphics.CellType;
import app.graphics.Tool;
import app.util.GameConfig;
import app.util.Wallet;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dralavia.crazymonsters.activities.ClassicGameActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingManager implements PurchasesUpdatedListener {

    private FirebaseAnalytics analytics;
    private Activity activity;
    /**
     * Static and rebuilt by every init(), which ends the previous connection first, so purchase
     * updates reach the most recently initialised manager.
     */
    private static BillingClient billingClient;
    /**
     * The ids offered for sale, which purchase(index) indexes. restorePurchases() removes
     * persisted ids from it, so every index after a removed id shifts down by one.
     */
    private static final List<String> productIds = new ArrayList<String>(13) {{
        add("com.dralavia.crazymonsters.starter.pack");
        add("com.dralavia.crazymonsters.buy.booster1");
        add("com.dralavia.crazymonsters.buy.boosterx3");
        add("com.dralavia.crazymonsters.buy.super1");
        add("com.dralavia.crazymonsters.buy.super.booster.coins");
        add("com.dralavia.crazymonsters.superx3");
        add("com.dralavia.crazymonsters.superx5");
        add("com.dralavia.crazymonsters.buy250");
        add("com.dralavia.crazymonsters.buy550");
        add("com.dralavia.crazymonsters.buy1300");
        add("com.dralavia.crazymonsters.buy2000");
        add("com.dralavia.crazymonsters.buy4500");
        add("com.dralavia.crazymonsters.buy10000");
    }};
    /**
     * The same ids in the same order, but never altered, so getProductId(index) always addresses
     * the full catalogue.
     */
    private static final List<String> allProductIds = new ArrayList<String>(13) {{
        add("com.dralavia.crazymonsters.starter.pack");
        add("com.dralavia.crazymonsters.buy.booster1");
        add("com.dralavia.crazymonsters.buy.boosterx3");
        add("com.dralavia.crazymonsters.buy.super1");
        add("com.dralavia.crazymonsters.buy.super.booster.coins");
        add("com.dralavia.crazymonsters.superx3");
        add("com.dralavia.crazymonsters.superx5");
        add("com.dralavia.crazymonsters.buy250");
        add("com.dralavia.crazymonsters.buy550");
        add("com.dralavia.crazymonsters.buy1300");
        add("com.dralavia.crazymonsters.buy2000");
        add("com.dralavia.crazymonsters.buy4500");
        add("com.dralavia.crazymonsters.buy10000");
    }};

    /**
     * Null until the first successful setup, then filled asynchronously by queryProducts().
     */
    private static List<SkuDetails> productDetails;
    private MarketDialog callback;
    /**
     * Built during static initialisation after productIds is filled, so get(0) to get(12) address
     * the full list. Each reward adds its items in the initialiser block of a PackReward subclass,
     * and the last six ids grant coins only. An id missing from this map is skipped by
     * onPurchasesUpdated and gets no reward in handlePurchase.
     */
    private static final Map<String, PackReward> productRewards = new HashMap<String, PackReward>(productIds.size()) {{
        put(productIds.get(0), new PackReward(500) {{
            addBomb(CellType.BOMB, 3);
            addBomb(CellType.VERTICAL_BOMB, 3);
            addBooster(Tool.SNIPER, 3);
            addBooster(Tool.HAMMER, 3);
        }});
        put(productIds.get(1), new PackReward(500) {{
            addBomb(CellType.BOMB, 1);
            addBomb(CellType.HORIZONTAL_BOMB, 1);
            addBomb(CellType.VERTICAL_BOMB, 1);
            addBomb(CellType.COUNT_DOWN_BOMB, 1);
        }});
        put(productIds.get(2), new PackReward(250) {{
            addBooster(Tool.SNIPER, 1);
            addBooster(Tool.HAMMER, 1);
            addBooster(Tool.BRUSH, 1);
            addBooster(Tool.DEATH_LINE, 1);
        }});
        put(productIds.get(3), new PackReward(1000) {{
            addBomb(CellType.BOMB, 3);
            addBomb(CellType.HORIZONTAL_BOMB, 3);
            addBomb(CellType.VERTICAL_BOMB, 3);
            addBomb(CellType.COUNT_DOWN_BOMB, 3);
        }});
        put(productIds.get(4), new PackReward(1000) {{
            addBooster(Tool.SNIPER, 3);
            addBooster(Tool.HAMMER, 3);
            addBooster(Tool.BRUSH, 3);
            addBooster(Tool.DEATH_LINE, 3);
        }});
        put(productIds.get(5), new PackReward(2000) {{
            addBooster(Tool.SNIPER, 3);
            addBooster(Tool.HAMMER, 3);
            addBooster(Tool.BRUSH, 3);
            addBooster(Tool.DEATH_LINE, 3);
            addBomb(CellType.BOMB, 3);
            addBomb(CellType.HORIZONTAL_BOMB, 3);
            addBomb(CellType.VERTICAL_BOMB, 3);
            addBomb(CellType.COUNT_DOWN_BOMB, 3);
        }});
        put(productIds.get(6), new PackReward(3000) {{
            addBooster(Tool.SNIPER, 5);
            addBooster(Tool.HAMMER, 5);
            addBooster(Tool.BRUSH, 5);
            addBooster(Tool.DEATH_LINE, 5);
            addBomb(CellType.BOMB, 5);
            addBomb(CellType.HORIZONTAL_BOMB, 5);
            addBomb(CellType.VERTICAL_BOMB, 5);
            addBomb(CellType.COUNT_DOWN_BOMB, 5);
        }});
        put(productIds.get(7), new PackReward(250));
        put(productIds.get(8), new PackReward(550));
        put(productIds.get(9), new PackReward(1300));
        put(productIds.get(10), new PackReward(2000));
        put(productIds.get(11), new PackReward(4500));
        put(productIds.get(12), new PackReward(10000));
    }};

    /**
     * init() must run before restorePurchases(), because the latter reads preferences through the
     * activity that init() stores.
     */
    BillingManager(MarketDialog callback) {
        this.callback = callback;
        init(callback.getActivity());
        restorePurchases();
    }

    /**
     * Sets the ads-removed flag in the private preference file and hides the banner when the
     * current activity is a ClassicGameActivity. It runs after every consumed purchase and
     * whenever purchase history is non-empty.
     */
    private void removeAds() {
        SharedPreferences.Editor editor = activity.
                getSharedPreferences("com.dralavia.crazymonsters.utils.SHARED_PREF_NAME", Context.MODE_PRIVATE).edit();
        editor.putBoolean("com.dralavia.crazymonsters.NEED_TO_REMOVE_ADS", true);
        editor.apply();
        GameConfig.musicEnabled = false;
        if (activity instanceof ClassicGameActivity) {
            ((ClassicGameActivity) activity).hideBannerAd();
        }
    }

    /**
     * if the user has already purchased a pack and it can be bought only once or the purchased price packs
     * they will remove from the list of products
     */
    private void restorePurchases() {
        SharedPreferences pref = activity.getSharedPreferences("com.dralavia.crazymonsters.utils.SHARED_PREF_NAME", Context.MODE_PRIVATE);
        Set<String> starterPackId = pref.getStringSet("com.dralavia.crazymonsters.utils.Constants.PURCHASED_PACKS_PREF_KEY", null);
        // A null set means nothing was persisted, and both collections stay whole. Otherwise each
        // stored id leaves productIds and productRewards for the rest of the process, so the pack
        // can no longer be bought or rewarded.
        if (starterPackId != null) {
            for (String id : starterPackId) {
                productIds.remove(id);
                productRewards.remove(id);
            }
        }
    }

    /**
     * productDetails is replaced with an empty list before the async query, so a purchase() made
     * before the reply finds no details and does nothing. Details are added only on an OK response
     * code (0) with a non-null list. A failure leaves the list empty until the next init().
     */
    private void queryProducts() {
        ArrayList<String> products = new ArrayList<>(productIds);
        productDetails = new ArrayList<>();
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(products);
        params.setType("inapp");
        billingClient.querySkuDetailsAsync(params.build(), (billingResult, details) -> {
            if (billingResult.getResponseCode() == 0 && details != null) {
                productDetails.addAll(details);
            }
        });
    }

    /**
     * Reads the unaltered catalogue, so an index keeps naming the same id after productIds
     * shrinks. An index outside 0..12 throws.
     */
    public static String getProductId(int index) {
        return allProductIds.get(index);
    }

    /**
     * Stores the activity for preferences and billing flows. It then replaces the shared client
     * with one that has pending purchases enabled and this instance as its purchase listener.
     */
    public void init(Activity activity) {
        this.activity = activity;
        analytics = FirebaseAnalytics.getInstance(this.activity.getApplicationContext());
        if (billingClient != null) {
            billingClient.endConnection();
        }
        BillingClient.Builder billingBuilder = BillingClient.newBuilder(this.activity);
        billingBuilder.enablePendingPurchases();
        billingBuilder.setListener(this);
        billingClient = billingBuilder.build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On a successful setup the dialog is notified and product details are requested.
                // Purchases still owned go through handlePurchase, so an unconsumed purchase is
                // consumed and rewarded, and any purchase history at all removes ads.
                if (billingResult.getResponseCode() == 0) {
                    if (callback != null) {
                        callback.onMarketUpdated();
                    }
                    queryProducts();
                    Purchase.PurchasesResult result = billingClient.queryPurchases("inapp");
                    if (result.getPurchasesList() != null) {
                        for (Purchase purchase : result.getPurchasesList()) {
                            if(purchase != null) {
                                handlePurchase(purchase);
                            }
                        }
                    }

                    // History includes consumed purchases, so a single earlier purchase is enough
                    // to keep ads removed.
                    billingClient.queryPurchaseHistoryAsync("inapp", (queryResult, purchases) -> {
                        if(purchases != null && !purchases.isEmpty()) {
                            removeAds();
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Retries with the same listener, so a successful reconnect runs the whole setup
                // sequence again.
                billingClient.startConnection(this);
            }
        });
    }

    /**
     * Finds the details whose sku matches the index-th entry of productIds and launches the store
     * flow with them. If no details are loaded or none match, nothing happens. An index past the
     * current list size throws IndexOutOfBoundsException. The outcome arrives in
     * onPurchasesUpdated.
     */
    void purchase(int index) {
        SkuDetails foundDetail = null;
        if (productDetails != null) {
            for (SkuDetails detail : productDetails) {
                if (detail != null && productIds.get(index).equals(detail.getSku())) {
                    foundDetail = detail;
                    break;
                }
            }

            if (foundDetail != null) {
                BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder();
                flowParams.setSkuDetails(foundDetail);
                BillingFlowParams flowParam = flowParams.build();
                billingClient.launchBillingFlow(activity, flowParam);
            }
        }
    }

    /**
     * The reward is granted only inside the consume callback and only on an OK result, so a failed
     * consume grants nothing.
     */
    private void handlePurchase(final Purchase purchase) {
        ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
            if (billingResult.getResponseCode() == 0) {
                String packId = purchase.getSku();
                PackReward reward = productRewards.get(packId);
                // The starter pack is the only id persisted as bought. restorePurchases() below
                // then drops it from the catalogue and the rewards, which makes it a one-time
                // offer.
                if (packId.equals("com.dralavia.crazymonsters.starter.pack")) {
                    SharedPreferences pref = activity.getSharedPreferences("com.dralavia.crazymonsters.utils.SHARED_PREF_NAME", Context.MODE_PRIVATE);
                    Set<String> starterPackId = pref.getStringSet("com.dralavia.crazymonsters.utils.Constants.PURCHASED_PACKS_PREF_KEY", null);
                    if (starterPackId == null) {
                        starterPackId = new HashSet<>();
                    }
                    starterPackId.add(packId);
                    pref.edit().putStringSet("com.dralavia.crazymonsters.utils.Constants.PURCHASED_PACKS_PREF_KEY", starterPackId).apply();

                    System.out.println("PURCHASE_ = " + "addedStarterPackId");
                }
                // Every consumed purchase removes ads, even one whose id has no reward left.
                removeAds();
                // reward is null for ids that restorePurchases() has already removed.
                if(reward != null) {
                    grantReward(reward);
                }
                restorePurchases();
            }
        };
        if (!purchase.e()) {
            ConsumeParams.Builder acknowledgePurchaseParams = ConsumeParams.newBuilder();
            acknowledgePurchaseParams.setPurchaseToken(purchase.getPurchaseToken());
            ConsumeParams acknowledgePurchaseParam = acknowledgePurchaseParams.build();
            // Consuming lets a coin or booster pack be bought again. The starter pack is held back
            // by the persisted set instead.
            billingClient.consumeAsync(acknowledgePurchaseParam, listener);
        }
    }

    /**
     * Calls Wallet.init2(activity), credits the coins and every bomb and booster count, saves the
     * booster types in the pack, and then calls the dialog's perform(), which dismisses it.
     * Example: the pack at index 5 adds 2000 coins and 3 of each of four boosters and four bombs,
     * then saves those four booster types.
     */
    private void grantReward(PackReward reward) {
        Wallet.init2(activity);
        Wallet.addCoins2(reward.getCoins());
        for(Map.Entry<CellType, Integer> bomb : reward.getBombs().entrySet()) {
            Wallet.addBomb(bomb.getKey(), bomb.getValue());
        }
        for(Map.Entry<Tool, Integer> booster : reward.getBoosters().entrySet()) {
            Wallet.addSuperPower(booster.getKey(), booster.getValue());
        }
        Wallet.saveSuperPowers(activity, reward.getBoosters().keySet());
        callback.perform();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Only an OK result with a non-null list is handled, so cancelled or failed flows change
        // nothing. A sku with no reward entry, such as an already-bought starter pack, is skipped
        // without being consumed.
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            System.out.println("BILLING updated");
            for (Purchase purchase : purchases) {
                if (productRewards.containsKey(purchase.getSku())) {
                    handlePurchase(purchase);
                }
            }
        }
    }
}

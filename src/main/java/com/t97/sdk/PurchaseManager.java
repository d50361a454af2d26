/*
 * Wraps Google Play Billing for one-time in-app items. init builds a billing client on the
 * application context and starts connecting. pay runs on the UI thread: it launches the purchase
 * at once when the item's details are cached, and otherwise queues the item id and asks for its
 * details. The details callback fills the cache and launches every queued item it can. Completed
 * purchases, from the update callback or from flushUncompletedPayments, go to the listener as
 * product id plus purchase token, and accquirePay consumes a token. All state is static, so init
 * must run before any other call.
 */
package com.t97.sdk;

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
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.t97.app.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseManager {
    private static BillingClient billingClient;
    private static PurchaseListener listener;
    /**
     * Both callbacks are empty and no readiness flag is kept, so pay decides only from
     * billingClient.isReady() at the moment it runs.
     */
    private static BillingClientStateListener BillingClientStateListenerImpl = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
        }
        @Override
        public void onBillingServiceDisconnected() {
        }
    };
    private static SkuDetailsResponseListener SkuDetailsResponseListenerImpl = new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
            // On a non-OK result neither the cache nor the queue changes, so queued ids wait until
            // a later successful details response.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // 保存道具详细信息
                for (SkuDetails sku : skuDetailsList) {
                    // The cache is keyed by product id, so later pay calls for the same item
                    // launch directly without another query.
                    itemDetailMap.put(sku.getSku(), sku);
                }
                // 尝试支付延迟的操作
                performDelayPurchases();
            }
        }
    };
    private static PurchasesUpdatedListener PurchasesUpdatedListenerImpl = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // Non-OK results, such as a cancelled flow, reach no listener at all.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                notifyPurchases(purchases);
            }
        }
    };
    /**
     * The consume result is ignored, so callers of accquirePay get no success or failure signal.
     */
    private static ConsumeResponseListener ConsumeResponseListenerImpl = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String outToken) {
        }
    };

    /**
     * Item ids waiting for details. Duplicates are kept, and each entry launches one billing flow
     * when its details arrive.
     */
    private static List<String> delayPurchaseItems = new ArrayList<String>();
    /**
     * Details by product id. Entries are only added, never removed.
     */
    private static Map<String,SkuDetails> itemDetailMap = new HashMap<String,SkuDetails>();

    /**
     * Calling init again replaces both the client and the listener. Calls made before init fail on
     * the null client.
     */
    public static void init(PurchaseListener listener) {
        PurchaseManager.listener = listener;
        billingClient = BillingClient.newBuilder(MainActivity.instance.getApplication())
            .setListener(PurchasesUpdatedListenerImpl)
            .enablePendingPurchases()
            .build();
        // 连接
        billingClient.startConnection(BillingClientStateListenerImpl);
    }

    public static void pay(String item) {
        MainActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When the client is not connected the request is dropped: it is neither queued
                // nor reported.
                if (!billingClient.isReady()) {
                    return;
                }
                SkuDetails sku = itemDetailMap.get(item);
                if (sku != null) {
                    performPurchaseAsync(sku);
                }
                else {
                    // The id is queued before the query is sent, so the details callback finds it
                    // and launches the purchase.
                    delayPurchaseItems.add(item);
                    queryItemDetailsAsync(item);
                }
            }
        });
    }

    public static void flushUncompletedPayments() {
        // Synchronous and on the caller's thread. Every cached INAPP purchase in PURCHASED state
        // is reported again, so bought but unconsumed items reach the listener once more. A null
        // result reports nothing.
        Purchase.PurchasesResult r = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (r != null) {
            notifyPurchases(r.getPurchasesList());
        }
    }

    /**
     * The token is the second argument that onPurchaseCompleted delivered. Consuming it lets the
     * same item be bought again.
     */
    public static void accquirePay(String token) {
        MainActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Consume the purchase
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(token)
                    .build();
                billingClient.consumeAsync(consumeParams, ConsumeResponseListenerImpl);
            }
        });
    }

    /**
     * Each request asks for exactly one product id.
     */
    private static void queryItemDetailsAsync(String sku) {
        List<String> skuList = new ArrayList<String>();
        skuList.add(sku);
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
            .setType(BillingClient.SkuType.INAPP)
            .setSkusList(skuList)
            .build();
        billingClient.querySkuDetailsAsync(params, SkuDetailsResponseListenerImpl);
    }

    private static void performPurchaseAsync(SkuDetails sku) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(sku)
            .build();
        // Needs the activity, not the application context, because the billing flow shows UI over
        // it.
        billingClient.launchBillingFlow(MainActivity.instance, billingFlowParams);
    }

    /**
     * The index only advances past items that stay queued, because remove(i) shifts the next item
     * into slot i. Example: with queue [a,b,c] and only b cached, a stays and i becomes 1; b is
     * launched and removed, leaving [a,c]; c at index 1 stays and i becomes 2, which ends the
     * loop.
     */
    private static void performDelayPurchases() {
        int i = 0;
        while (i < delayPurchaseItems.size()) {
            String item = delayPurchaseItems.get(i);
            SkuDetails sku = itemDetailMap.get(item);
            if (sku != null) {
                performPurchaseAsync(sku);
                delayPurchaseItems.remove(i);
            }
            else {
                ++i;
            }
        }
    }

    /**
     * Purchases in any state other than PURCHASED, such as pending ones, are skipped. They are
     * reported only if a later update or flush returns them as PURCHASED. With no listener set,
     * nothing is reported.
     */
    private static void notifyPurchases(List<Purchase> purchases) {
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase != null && listener != null
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // 通知应用程序
                    listener.onPurchaseCompleted(purchase.getSku(), purchase.getPurchaseToken());
                }
            }
        }
    }
}

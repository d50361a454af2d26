package com.t97.sdk;

/**
 * Callers receive the SKU as account and the purchase token as orderId.
 */
public interface PurchaseListener {
    /**
     * 通知调用者支付操作已完成。
     * @param account 道具ID（SKU）
     * @param orderId 购买令牌
     */
    void onPurchaseCompleted(String account, String orderId);
}

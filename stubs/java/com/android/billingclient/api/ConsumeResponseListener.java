/*
 * Stand-in for Google Play billing (billingclient), which no registry reached here serves.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}

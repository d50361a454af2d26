/*
 * Checks what SdkManager does after a Google sign-in: it keeps the account and token, puts the
 * engine's layout and surface in the content view, and passes paid purchases to the engine until
 * they are consumed.
 */
package com.t97.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.t97.app.AppDriver;
import com.t97.app.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.SDL;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerTest {
    private final ActivityController<MainActivity> app = AppDriver.start();

    @After
    public void finish() {
        AppDriver.finish(app);
    }

    @Test
    public void signInKeepsAccountAndShowsGameView() {
        AppDriver.signIn(app.get(), "player@example.com");

        assertEquals("player@example.com", SdkManager.getLoginAccount());
        // The expected token is the one AppDriver.signIn supplies for this account.
        assertEquals("id-token-of-player@example.com", SdkManager.getLoginToken());
        ViewGroup content = app.get().findViewById(android.R.id.content);
        assertSame(SDL.m_Layout, content.getChildAt(0));
        assertSame(SDL.m_Surface, SDL.m_Layout.getChildAt(0));
    }

    @Test
    public void paidPurchaseReachesEngineUntilConsumed() {
        AppDriver.signIn(app.get(), "player@example.com");

        SdkManager.purchase("gems_10");
        // No SKU has been recorded as paid, so the stub's billing flow ends canceled and nothing
        // reaches the engine.
        assertFalse(String.join("\n", AppDriver.engineLog()).contains("notifyPurchaseCompleted"));

        String token = BillingClient.recordPaidPurchase("gems_50");
        String completed = "notifyPurchaseCompleted(gems_50, " + token + ")";
        SdkManager.purchase("gems_50");
        assertEquals(1, count(completed));
        // The purchase is not consumed yet, so flushing sends it to the engine a second time.
        SdkManager.flushUncompletedPurchases();
        assertEquals(2, count(completed));

        SdkManager.accquirePurchase(token);
        // After accquirePurchase with the token, a flush sends nothing more, so the purchase no
        // longer counts as uncompleted.
        SdkManager.flushUncompletedPurchases();
        assertEquals(2, count(completed));
    }

    /**
     * Counts exact matches of the whole line, unlike the substring check above.
     */
    private static int count(String line) {
        int count = 0;
        for (String logged : AppDriver.engineLog()) {
            count += logged.equals(line) ? 1 : 0;
        }
        return count;
    }
}

/*
 * Starts the activity and checks what is in place before sign-in: the startup layout's background
 * color, the values loaded into GameSettings, a Google sign-in request, a ready billing client and
 * a loaded engine library.
 */
package com.t97.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.t97.sdk.PurchaseManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.SDL;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final ActivityController<MainActivity> app = AppDriver.start();

    @After
    public void finish() {
        AppDriver.finish(app);
    }

    @Test
    public void startShowsStartupLayoutReadsSettingsAndAsksForSignIn() throws Exception {
        MainActivity activity = app.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first child of the content view carries the startup color, which shows the game view
        // has not replaced it yet.
        assertEquals(activity.getColor(R.color.startup_background),
            ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());

        assertEquals("1", GameSettings.appId);
        assertEquals("GameApp", GameSettings.appName);
        assertEquals("main", GameSettings.routine);
        assertEquals("game-server-client-id", GameSettings.googleKey);

        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, signIn.intent.getAction());
        // The server client id sent with sign-in is the same googleKey value read from settings
        // above.
        assertEquals("game-server-client-id", signIn.intent.getStringExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID));
        assertTrue(signIn.intent.getBooleanExtra(GoogleSignIn.EXTRA_REQUEST_EMAIL, false));

        // The billing client is a private static field of PurchaseManager, read by reflection; the
        // billing stub connects at once, so it is already ready.
        Field billingClient = PurchaseManager.class.getDeclaredField("billingClient");
        billingClient.setAccessible(true);
        assertTrue(((com.android.billingclient.api.BillingClient) billingClient.get(null)).isReady());

        // the engine library is loaded: its methods answer
        assertNull(SDL.nativeGetHint("SDL_HINT_ORIENTATIONS"));
        // A native method whose library is not loaded throws UnsatisfiedLinkError; the logged call
        // shows this one reached the library.
        assertTrue(AppDriver.engineLog().contains("nativeGetHint(SDL_HINT_ORIENTATIONS)"));
    }
}

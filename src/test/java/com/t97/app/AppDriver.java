package com.t97.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.libsdl.app.SDL;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric as a player, the sign-in screen and the window system would.
 */
public final class AppDriver {
    public static ActivityController<MainActivity> start() {
        // setup runs create, start and resume; window focus is then given as the window system
        // would.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.windowFocusChanged(true);
        return controller;
    }

    /** Starts the app, signs in and shows the game, the engine's main running. */
    public static ActivityController<MainActivity> startGame() {
        ActivityController<MainActivity> controller = start();
        signIn(controller.get(), "player@example.com");
        showSurface(800, 480);
        return controller;
    }

    /** Answers the sign-in screen that the app asked for: the account chosen, or none for null. */
    public static void signIn(Activity activity, String email) {
        ShadowActivity shadow = shadowOf(activity);
        // Takes the sign-in request the app started; if the app started none, this throws.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        Intent result = new Intent();
        if (email != null) {
            // The token is built from the e-mail, so tests can tell accounts apart. With a null
            // e-mail the result carries no account.
            result.putExtra(GoogleSignIn.EXTRA_EMAIL, email).putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "id-token-of-" + email);
        }
        shadow.receiveResult(request.intent, Activity.RESULT_OK, result);
    }

    /** Creates and sizes the game surface, then waits until the engine's main runs. */
    public static void showSurface(int width, int height) {
        // Lets posted UI work run first, so SDL.m_Surface exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(SDL.m_Surface).getFakeSurfaceHolder();
        // Iterates over a copy, so callbacks can add or remove callbacks while being called.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
        }
        await(() -> engineLog().contains("nativeInit()"));
    }

    /** Pauses, stops and destroys the activity, the game surface going with its window. */
    public static void finish(ActivityController<MainActivity> controller) {
        // Already destroyed: do nothing, so both a test and @After can call this.
        if (controller.get().isDestroyed()) {
            return;
        }
        // The surface is destroyed only while it is ready, after pause and stop and before
        // destroy.
        controller.pause().stop();
        if (SDL.m_Surface != null && SDL.m_IsSurfaceReady) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(SDL.m_Surface).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceDestroyed(holder);
            }
        }
        controller.destroy();
    }

    /** What reached the engine, one call a line. */
    public static List<String> engineLog() {
        List<String> lines = new ArrayList<>();
        // Only the "GameApp" tag counts as engine traffic.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameApp")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** Runs the main looper's posted work until the condition holds, for five seconds at most. */
    public static void await(BooleanSupplier condition) {
        // Measured in wall time. Each round runs the posted work, then sleeps 5 ms so other
        // threads can progress.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Misc.sleep(5);
        }
    }
}

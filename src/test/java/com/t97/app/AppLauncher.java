/*
 * Launches the app under Robolectric for a person to watch. It takes the sign-in account from the
 * email system property and streams log output to standard out. It prints the title and view tree
 * after start-up, after sign-in and once the game surface runs, then closes the activity.
 */
package com.t97.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.libsdl.app.SDL;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Starts the app as a player does, under Robolectric; not part of the test run. The README gives
 * the command: mvn test -Dtest=AppLauncher -Demail=someone@example.com
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() {
        String email = System.getProperty("email");
        // A missing or empty property stops the run before anything starts.
        if (Misc.isEmptyString(email)) {
            throw new IllegalArgumentException("Give the player's e-mail: -Demail=someone@example.com");
        }
        ShadowLog.stream = System.out;

        ActivityController<MainActivity> controller = AppDriver.start();
        MainActivity activity = controller.get();
        show("Startup screen", activity);

        AppDriver.signIn(activity, email);
        show("Signed in as " + com.t97.sdk.SdkManager.getLoginAccount(), activity);

        // Uses the size layout gave the surface view rather than a fixed one.
        AppDriver.showSurface(SDL.m_Surface.getWidth(), SDL.m_Surface.getHeight());
        show("Game running", activity);

        AppDriver.finish(controller);
        System.out.println("== Activity destroyed");
    }

    private static void show(String heading, MainActivity activity) {
        // Idling 100 ms first lets posted UI work finish, so the printout shows the settled
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        System.out.println("== " + heading + "; title: " + activity.getTitle());
        print(activity.findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        // Views without an id print no name. Each level indents two more spaces, so a child of the
        // content view prints with four.
        String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
        System.out.println(indent + view.getClass().getName() + id + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}

/*
 * Starts the shop server in-process, points base_url at its port, builds SplashScreenActivity and
 * then steps the Robolectric main looper until that activity starts another one. The started
 * screen is built from its own intent, and the depth-first dump of its visible views goes to
 * standard output before the server stops.
 */
package com.cysavex.edukaan;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.ShopBackend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start here: the backend stand-in on 127.0.0.1, then SplashScreenActivity
 * launched under Robolectric (the host), followed to the first screen a user sees, which is
 * printed. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the OS pick a free port, and getPort reports the one bound.
        ShopBackend server = ShopBackend.start(0);
        System.setProperty("base_url", "http://127.0.0.1:" + server.getPort() + "/app");
        Activity screen = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = null;
        // Each pass runs main-looper work due within the next 100 ms of simulated time, so 200
        // passes bound the wait at 20 seconds.
        for (int i = 0; i < 200 && next == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            next = shadowOf(screen).getNextStartedActivity();
        }
        // When no activity was started, the splash screen itself is printed.
        if (next != null) {
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        System.out.println("\n=== " + screen.getClass().getSimpleName() + " ===");
        print(screen.getWindow().getDecorView(), screen);
        server.stop();
    }

    private static void print(View view, Activity activity) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), activity);
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [text] " + ((TextView) view).getText());
        } else if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] "
                    + activity.getResources().getResourceEntryName(view.getId()));
        }
    }
}

package com.cysavex.edukaan;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cysavex.edukaan.Helper.AppConstants;
import com.cysavex.edukaan.Volley.AppController;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.Callable;

import backend.ShopBackend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the backend stand-in once, points base_url at it, and resets the app's static state. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {
    static ShopBackend server;

    @Before
    public void resetState() {
        synchronized (BackendTestBase.class) {
            if (server == null) {
                server = ShopBackend.start(0);
                System.setProperty("base_url", "http://127.0.0.1:" + server.getPort() + "/app");
            }
        }
        server.reset();
        AppController.productMap.clear();
        AppController.merchant_id = "";
        AppConstants.isAdmin = false;
    }

    /** Idles the main looper until the condition holds (Volley delivers there), or fails. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            if (condition.call()) return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Waits for the next screen the activity starts and returns its intent. */
    static Intent waitForNext(Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the screen the intent names, as the system would. */
    static <T extends Activity> T open(Intent intent, Class<T> type) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

package com.cysavex.edukaan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import com.cysavex.edukaan.Helper.AppConstants;
import com.cysavex.edukaan.Volley.AppController;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.net.HttpURLConnection;
import java.net.URL;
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
        // a device has an ANDROID_ID (the app's device_id); Robolectric leaves it null, which Volley cannot post
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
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

    /**
     * Logs the mobile in on the backend as the app's OTP screens do (OTP, verify, login with this
     * device's id) and stores what the app keeps: the session cookie, the mobile and isUser.
     * Returns the login reply's "user".
     */
    static JSONObject login(String mobile) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String device = UtilityComman.getDeviceId(app);
        call("GET", "/getOTP?mobile=" + mobile, null, null);
        call("POST", "/user/OTP/verify", new JSONObject().put("mobile", mobile)
                .put("otp", server.otp(mobile)).put("device_id", device), null);
        HttpURLConnection login = call("POST", "/login",
                new JSONObject().put("mobile", mobile).put("device_id", device), null);
        String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Cookie", cookie)
                .putString("mobile", mobile).putBoolean(AppConstants.keyIsUserVerified, true).commit();
        return new JSONObject(read(login)).getJSONObject("user");
    }

    /** A request straight to the backend, e.g. to set up what another user did. */
    static HttpURLConnection call(String method, String path, JSONObject body, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/app" + path).openConnection();
        c.setRequestMethod(method);
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        }
        c.getResponseCode();
        return c;
    }

    static String read(HttpURLConnection c) throws Exception {
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The app's progress dialog is up. */
    static boolean busy() {
        return UtilityComman.progressDialog != null && UtilityComman.progressDialog.isShowing();
    }
}

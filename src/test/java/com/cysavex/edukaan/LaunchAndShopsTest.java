/*
 * Drives the launch and buyer screens under Robolectric against the backend of BackendTestBase,
 * with GeoShadow answering Geocoder lookups from its static address list. Each test builds
 * activities, acts on their views, and checks the started Intent, toasts, dialogs and default
 * shared preferences. Static fields on VerifyOtpActivity and SavedAddressActivity and the
 * GeoShadow list outlive a test, so setUp resets them before each one. Network replies are awaited
 * through the base class's waitFor and busy, while the splash timer is stepped on the main looper.
 */
package com.cysavex.edukaan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysavex.edukaan.Helper.AppConstants;
import com.cysavex.edukaan.Volley.AppController;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Launch, welcome, shops near a location or an address, calling a shop, the buyer drawer. */
@Config(shadows = GeoShadow.class)
public class LaunchAndShopsTest extends BackendTestBase {
    /**
     * The application context, used for preferences and the location and connectivity services of
     * every helper.
     */
    Context app;

    /**
     * Clears shared static state so that a verification code, an option flag or an address left by
     * an earlier test cannot steer this one.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        GeoShadow.addresses.clear();
        VerifyOtpActivity.verifyStatusCode = 0;
        SavedAddressActivity.disableOptions = false;
    }

    /**
     * commit writes synchronously, so an activity built on the next line already sees the value.
     */
    void pref(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
    }

    /**
     * Gives null for a key never written, which is how tests assert that nothing was stored.
     */
    String pref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(app).getString(key, null);
    }

    static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Sets the shadow LocationManager's last known GPS fix, which ShopListActivity reads when it
     * opens.
     */
    void lastLocation(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** The shop list opened at a last known location near the seeded shops, once its rows are there. */
    ShopListActivity shopsNearMarketRoad() throws Exception {
        // The address sits exactly at the fix set next, so GeoShadow.getFromLocation picks it as
        // the nearest and the bar shows its lines joined by ", ".
        GeoShadow.add(28.6139, 77.2090, "12 Market Road", "Connaught Place, New Delhi");
        lastLocation(28.6139, 77.2090);
        final ShopListActivity shops = Robolectric.buildActivity(ShopListActivity.class).setup().get();
        // The adapter is set only once the shop reply has been bound, so rows can be read right
        // after this.
        waitFor(() -> shops.lvStores.getAdapter() != null);
        return shops;
    }

    static View row(ListView list, int i) {
        // Builds a fresh row from the adapter with no recycled view, so the row reflects the bound
        // data whether or not the list has laid it out.
        return list.getAdapter().getView(i, null, list);
    }

    /** The drawer entry showing this text. */
    static TextView drawerItem(View view, String text) {
        // Depth-first search giving the first view in child order whose text matches exactly,
        // spaces included, or null when none does, which lets tests assert an entry is absent.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = drawerItem(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    // A new user sees the welcome screen after 2 s
    @Test
    public void newUserReachesWelcomeAfterTwoSeconds() {
        // setup runs create, start and resume, which schedules the splash's delayed hand-off on
        // the paused main looper.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // At 1900 ms the delay has not yet run, so no activity has started.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The further 100 ms reaches 2000 ms in all, the point at which Welcome starts and the
        // splash finishes.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(WelcomeActivity.class.getName(), target(shadowOf(splash).getNextStartedActivity()));
        assertTrue(splash.isFinishing());
    }

    // A verified user is logged in again silently, keeps the new session, then sees Welcome
    @Test
    public void verifiedUserIsLoggedInSilently() throws Exception {
        // login comes from the base class and leaves the user verified with a stored cookie, which
        // is the state the splash re-logs in from.
        JSONObject user = login("5550100100");
        String oldCookie = pref("Cookie");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(WelcomeActivity.class.getName(), target(waitForNext(splash)));
        assertEquals(user.getString("user_id"), pref("merchant_id"));
        assertEquals("Green Basket Grocery", pref("user_name"));
        assertEquals("Green Basket Grocery", AppConstants.objSellerInfo.getName());
        // The splash replaces the stored cookie with the one from its own login reply.
        assertNotEquals(oldCookie, pref("Cookie"));
        // The new cookie is accepted by the backend: an authenticated order list answers 200.
        assertEquals(200, call("GET", "/customer/orders", null, pref("Cookie")).getResponseCode());
    }

    // Launch rules: a refused re-login and a 401 send the user to mobile registration; other errors leave the splash
    @Test
    public void refusedOrUnauthorisedReLoginGoesToRegistration() throws Exception {
        // A stored mobile plus the verified flag makes the splash try a silent re-login, which the
        // backend refuses for this number.
        pref("mobile", "5550199999");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(AppConstants.keyIsUserVerified, true).commit();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(UserMobileRegisterationActivity.class.getName(), target(waitForNext(splash)));
        assertEquals("Mobile not verified on this device. please Login", latestToast());
        // The refusal also sets the verification mode that the registration screen reads.
        assertEquals(AppConstants.loginVerification, VerifyOtpActivity.verifyStatusCode);

        // Reset so that the next assertion shows the 401 path sets the mode again by itself.
        VerifyOtpActivity.verifyStatusCode = 0;
        // The same login request pointed at /customer/orders yields the 401 case of the launch
        // rules.
        AppController.getInstance().addToRequestQueue(splash.getLoginRequest(AppConstants.base_url + "/customer/orders"));
        assertEquals(UserMobileRegisterationActivity.class.getName(), target(waitForNext(splash)));
        assertEquals(AppConstants.loginVerification, VerifyOtpActivity.verifyStatusCode);

        // An unknown path yields an error that is neither a refusal nor a 401, the case the splash
        // must ignore.
        final com.android.volley.Request<?> notFound = splash.getLoginRequest(AppConstants.base_url + "/no/such/path");
        // A one-element array lets the lambda set a flag; the listener fires for every finished
        // request, so the flag is raised only when the finished one is this request.
        final boolean[] done = {false};
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(
                (com.android.volley.RequestQueue.RequestFinishedListener<Object>) r -> done[0] |= r == notFound);
        AppController.getInstance().addToRequestQueue(notFound);
        waitFor(() -> done[0]);
        // Once that reply has been handled, nothing was started and the splash is still open.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    // Buyer opens the shop list and is remembered as a buyer
    @Test
    public void buyerOpensShopList() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.ivbuyer).performClick();
        assertEquals(ShopListActivity.class.getName(), target(shadowOf(welcome).getNextStartedActivity()));
        // The buyer choice stores user_type "0", the value a later launch routes on.
        assertEquals("0", pref("user_type"));
        assertTrue(welcome.isFinishing());
    }

    // Welcome rules: Seller stops at the check while not admin; a returning user is routed by the stored user_type
    @Test
    public void welcomeRoutesSellerAndReturningUsers() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Without admin rights the seller choice stops at an alert, and neither starts a screen
        // nor stores a user type.
        welcome.findViewById(R.id.ivseller).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertTrue(shadowOf(alert).getMessage().toString().startsWith("To become a seller"));
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertNull(pref("user_type"));

        // With user_type "0" already stored, Welcome goes straight to the shop list while it is
        // being created, with no click.
        pref("user_type", "0");
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(ShopListActivity.class.getName(), target(shadowOf(welcome).getNextStartedActivity()));

        // user_type "1" routes to mobile registration in seller verification mode.
        pref("user_type", "1");
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(UserMobileRegisterationActivity.class.getName(), target(shadowOf(welcome).getNextStartedActivity()));
        assertEquals(AppConstants.sellerVerification, VerifyOtpActivity.verifyStatusCode);
    }

    // The last known location, its address in the bar, and the shops delivering there
    @Test
    public void shopListShowsShopsNearLastKnownLocation() throws Exception {
        ShopListActivity shops = shopsNearMarketRoad();
        assertEquals("12 Market Road, Connaught Place, New Delhi", shops.mAutocompleteTextView.getText().toString());
        // The fix is stored as text in preferences, the fallback that storedLocationAndGpsAlert
        // relies on.
        assertEquals("28.6139", pref("latitude"));
        assertEquals(2, shops.lvStores.getAdapter().getCount());
        assertEquals(View.VISIBLE, shops.lvStores.getVisibility());
        View first = row(shops.lvStores, 0);
        // Row titles and addresses keep only their first letter capital: the stored name Green
        // Basket Grocery shows as Green basket grocery.
        assertEquals("Green basket grocery", ((TextView) first.findViewById(R.id.tvStoreTitle)).getText().toString());
        assertEquals("12 market road", ((TextView) first.findViewById(R.id.tvStoreAddress)).getText().toString());
        assertEquals("08:00-21:00", ((TextView) first.findViewById(R.id.tvTiming)).getText().toString());
        // Built from the shop's minimum_order of 200 with a rupee sign.
        assertEquals("Min order-\u20B9200", ((TextView) first.findViewById(R.id.tvBill)).getText().toString());
        assertEquals("Daily needs store", ((TextView) row(shops.lvStores, 1).findViewById(R.id.tvStoreTitle)).getText().toString());

        // a shop without an address is listed too
        login("5550100200");
        // Logged in as the second shop, its address is blanked through the backend, and reopening
        // the list shows that row with an empty address.
        call("POST", "/updateUser", new JSONObject().put("name", "Daily Needs Store").put("address", ""), pref("Cookie"));
        shops = shopsNearMarketRoad();
        assertEquals("", ((TextView) row(shops.lvStores, 1).findViewById(R.id.tvStoreAddress)).getText().toString());
    }

    // Shop list rules: without a location the stored lat/long is used (here no shop: the empty message); with neither, no
    // loading left up, and with GPS off the GPS alert; offline, the location icon leaves no loading up
    @Test
    public void storedLocationAndGpsAlert() throws Exception {
        // No fix is set, so the list falls back to the stored latitude and longitude; no shop
        // delivers near these coordinates, so the empty message shows and the list stays
        // invisible.
        GeoShadow.add(19.0760, 72.8777, "Marine Drive", "Mumbai");
        pref("latitude", "19.0760");
        pref("longitude", "72.8777");
        final ShopListActivity shops = Robolectric.buildActivity(ShopListActivity.class).setup().get();
        waitFor(() -> shops.tvEmptyMessage.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, shops.lvStores.getVisibility());
        assertEquals("Marine Drive, Mumbai", shops.mAutocompleteTextView.getText().toString());

        // With preferences cleared there is neither a fix nor a stored location, and the list must
        // not leave a loading dialog up.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        Robolectric.buildActivity(ShopListActivity.class).setup();
        assertFalse(busy());
        // With the GPS provider disabled, opening the list raises the GPS settings alert instead.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Robolectric.buildActivity(ShopListActivity.class).setup();
        assertEquals("GPS Settings", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        pref("latitude", "19.0760");
        pref("longitude", "72.8777");
        // Marks the active network disconnected, so the location icon tap below cannot reach the
        // backend.
        shadowOf(((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo()).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        shops.mAutocompleteTextView.setText("");
        // An ACTION_UP at x 10000 stands for the tap on the bar's location icon named in this
        // test's rule comment.
        shops.mAutocompleteTextView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10000, 10, 0));
        // The offline tap must end with no loading dialog left up.
        waitFor(() -> !busy());
    }

    // A blank address is refused; a picked suggestion or a typed address (search key) lists the shops there
    @Test
    public void findShopsAtTypedAddress() throws Exception {
        GeoShadow.add(19.0760, 72.8777, "Marine Drive", "Mumbai");
        GeoShadow.add(28.6200, 77.2150, "45 Janpath Lane", "New Delhi");
        GeoShadow.add(28.6139, 77.2090, "12 Market Road", "Connaught Place, New Delhi");
        // Starting in Mumbai gives an empty list, so a later visible list can only come from the
        // address searches below.
        lastLocation(19.0760, 72.8777);
        final ShopListActivity shops = Robolectric.buildActivity(ShopListActivity.class).setup().get();
        final AutoCompleteTextView bar = shops.mAutocompleteTextView;
        waitFor(() -> shops.tvEmptyMessage.getVisibility() == View.VISIBLE);
        bar.requestFocus();
        // Robolectric's getCurrentFocus answers only what it is told, so the bar is also
        // registered as the activity's focus.
        shadowOf(shops).setCurrentFocus(bar);

        // A single space counts as blank and is refused with a toast.
        bar.setText(" ");
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("No address entered", latestToast());

        bar.setText("janpath");
        waitFor(() -> bar.getAdapter().getCount() == 1);
        bar.showDropDown();
        // Lets the drop-down attach its list before an item is selected from it.
        ShadowLooper.idleMainLooper();
        bar.setListSelection(0);
        bar.performCompletion();
        assertEquals("45 Janpath Lane, New Delhi", bar.getText().toString());
        waitFor(() -> shops.lvStores.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, shops.tvEmptyMessage.getVisibility());
        assertEquals("Daily needs store", ((TextView) row(shops.lvStores, 0).findViewById(R.id.tvStoreTitle)).getText().toString());

        // No address contains "Atlantis", so the lookup fails with a toast and the list is
        // emptied.
        bar.setText("Atlantis");
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> "Could not find Location".equals(latestToast()));
        assertEquals(0, shops.lvStores.getAdapter().getCount());

        // "market road" matches 12 Market Road ignoring case, the spot where both shops deliver.
        bar.setText("market road");
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> shops.lvStores.getAdapter().getCount() == 2);
        assertEquals("Green basket grocery", ((TextView) row(shops.lvStores, 0).findViewById(R.id.tvStoreTitle)).getText().toString());
    }

    // The phone icon dials the shop's delivery number
    @Test
    public void phoneIconDialsShop() throws Exception {
        ShopListActivity shops = shopsNearMarketRoad();
        // Row 1 is the second shop, whose delivery number the dial Intent carries.
        row(shops.lvStores, 1).findViewById(R.id.ivPhone).performClick();
        Intent dial = shadowOf(shops).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100201", dial.getDataString());
    }

    // Drawer entries, logged out (login first) and logged in
    @Test
    public void buyerDrawer() throws Exception {
        // Logged out, the drawer has no Switch to Seller entry; the entry texts must match
        // exactly, trailing space of "My orders " included.
        ShopListActivity shops = Robolectric.buildActivity(ShopListActivity.class).setup().get();
        assertNull(drawerItem(shops.mDrawerList, "Switch to Seller"));
        drawerItem(shops.mDrawerList, "My orders ").performClick();
        assertEquals("Please Login First", latestToast());
        assertEquals(UserMobileRegisterationActivity.class.getName(), target(shadowOf(shops).getNextStartedActivity()));
        // The order entry sends a logged-out user to registration in login mode.
        assertEquals(AppConstants.loginVerification, VerifyOtpActivity.verifyStatusCode);
        drawerItem(shops.mDrawerList, "Saved address").performClick();
        assertEquals(UserMobileRegisterationActivity.class.getName(), target(shadowOf(shops).getNextStartedActivity()));
        drawerItem(shops.mDrawerList, "Login").performClick();
        assertEquals(UserMobileRegisterationActivity.class.getName(), target(shadowOf(shops).getNextStartedActivity()));
        drawerItem(shops.mDrawerList, "Contact us").performClick();
        assertEquals(ContactUsActivity.class.getName(), target(shadowOf(shops).getNextStartedActivity()));

        login("5550123456");
        shops = Robolectric.buildActivity(ShopListActivity.class).setup().get();
        // Logged in, the drawer shows the user's number with a leading space.
        assertNotNull(drawerItem(shops.mDrawerList, " 5550123456"));
        drawerItem(shops.mDrawerList, "My orders ").performClick();
        assertEquals(BuyerMyOrdersActivity.class.getName(), target(shadowOf(shops).getNextStartedActivity()));
        drawerItem(shops.mDrawerList, "Saved address").performClick();
        assertEquals(SavedAddressActivity.class.getName(), target(shadowOf(shops).getNextStartedActivity()));
        // Saved address from the drawer sets the static option flag that SavedAddressActivity
        // reads.
        assertTrue(SavedAddressActivity.disableOptions);
    }

    // About us from the drawer shows its words; Up closes it
    @Test
    public void aboutUs() throws Exception {
        ShopListActivity shops = Robolectric.buildActivity(ShopListActivity.class).setup().get();
        drawerItem(shops.mDrawerList, "About us").performClick();
        AboutUs about = open(shadowOf(shops).getNextStartedActivity(), AboutUs.class);
        assertEquals("ABOUT US", text(about, R.id.tvTbTitle));
        assertTrue(text(about, R.id.tvAboutUs).startsWith("eDukaan brings the shops"));
        // Up is the home menu item, and it finishes the screen.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    // Share hands the app's link to a share intent
    @Test
    public void shareApplication() throws Exception {
        ShopListActivity shops = Robolectric.buildActivity(ShopListActivity.class).setup().get();
        drawerItem(shops.mDrawerList, "Share Application").performClick();
        Intent share = shadowOf(shops).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text carries the app's store listing link for this package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com/store/apps/details?id=com.cysavex.edukaan"));
    }
}

/*
 * Robolectric tests that drive the seller's screens against a live backend, checking the screens'
 * routing, validation toasts, list contents and what the server stored afterwards. resetSeller
 * clears the static fields the activities share, so each test starts from the same state. seller()
 * stores a seller login the way verification leaves one, and must run before a seller screen is
 * built. order() places a buyer's order through the HTTP API with its own session cookie. Because
 * seller() reads the login reply, it is called again after order() wherever the screens route on
 * the login's counts.
 */
package com.cysavex.edukaan;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cysavex.edukaan.Helper.AppConstants;
import com.cysavex.edukaan.Helper.AppGlobal;
import com.cysavex.edukaan.Helper.Utility;
import com.cysavex.edukaan.Model.ProductInfo;
import com.cysavex.edukaan.Model.SellerInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The seller's jobs, begun behind the purchase check from a stored seller login. */
@Config(shadows = GeoShadow.class)
public class SellerTest extends BackendTestBase {
    /**
     * Mobile of the seeded seller, whose merchant id the OTP test expects to be "1" and whose shop
     * receives every order() call.
     */
    static final String SELLER = "5550100100";
    Context app;

    @Before
    public void resetSeller() {
        // The activities keep their state in static fields, which outlive any activity instance,
        // so each value is put back here; without this, a flag set by one test would steer the
        // routing or edit mode of the next.
        app = RuntimeEnvironment.getApplication();
        GeoShadow.addresses.clear();
        // -1 means no verification route is chosen yet; the welcome test checks that
        // WelcomeActivity sets it to the seller code.
        VerifyOtpActivity.verifyStatusCode = -1;
        VerifyOtpActivity.moblieNumber = "";
        AppConstants.objSellerInfo = new SellerInfo();
        AppGlobal.isOrderScreenLaunch = true;
        SellerAddProducts1.isNewUser = false;
        SellerProductsActivity1.isNewUser = false;
        // The products screen starts on the available-products status rather than any filter an
        // earlier test left.
        SellerProductsActivity1.showProductStatusCode = AppConstants.productAvailStatusCode;
        SellerProfileDetailActivity.isUpdateProfile = false;
        SellerProfileDetailActivity.strImageUrl = "";
        SellerAddCustomProductActivity.isProductEdit = false;
        SellerAddCustomProductActivity.strImageUrl = "";
        // Cleared so a custom product screen does not start with a bitmap from an earlier pick.
        SellerAddCustomProductActivity.productBitmap = null;
        SellerOrdersActivity.statusCode = 1;
        // Dropped so a progress dialog left over from an earlier test is not taken for the current
        // one.
        UtilityComman.progressDialog = null;
    }

    /** The seed's seller as VerifyOtpActivity leaves a seller login: objSellerInfo, merchant_id and the flags. */
    void seller() throws Exception {
        // getUserInfo reads the login reply from under a "user" key, so the backend's login object
        // is wrapped in that key first.
        AppConstants.objSellerInfo = Utility.getUserInfo(new JSONObject().put("user", login(SELLER)));
        Utility.saveStringPreference(app, "user_type", "1");
        // The merchant id comes from the parsed login, so it tracks the seeded seller rather than
        // a fixed value.
        Utility.saveStringPreference(app, "merchant_id", AppConstants.objSellerInfo.getId());
        // With both flags true, WelcomeActivity goes past the verification and profile screens, as
        // the welcome test shows step by step.
        Utility.saveBooleanPreference(app, "isSellerVerified", true);
        Utility.saveBooleanPreference(app, "isSellerProfileSaved", true);
    }

    /** A buyer (another mobile, its own session) orders [product_id, quantity] pairs from shop 1; returns the order id. */
    static int order(String mobile, int[][] items) throws Exception {
        // The buyer needs its own OTP round: request a code, verify with the code the test server
        // issued, then log in.
        call("GET", "/getOTP?mobile=" + mobile, null, null);
        call("POST", "/user/OTP/verify", new JSONObject().put("mobile", mobile).put("otp", server.otp(mobile)).put("device_id", "b"), null);
        // Only the first "name=value" part of Set-Cookie is kept; the attributes after the first
        // semicolon would break the Cookie header.
        String cookie = call("POST", "/login", new JSONObject().put("mobile", mobile).put("device_id", "b"), null)
                .getHeaderField("Set-Cookie").split(";")[0];
        JSONArray data = new JSONArray();
        // Each pair becomes a two-element JSON array; for example {1, 2} is sent as [1,2], product
        // 1 with quantity 2.
        for (int[] i : items) data.put(new JSONArray().put(i[0]).put(i[1]));
        // The buyer's cookie is sent instead of the app's session, so the order belongs to the
        // buyer and goes to shop 1; the reply's order_id is returned for later lookups.
        return new JSONObject(read(call("POST", "/customer/Order/new", new JSONObject().put("merchant_id", 1).put("data", data)
                .put("name", "asha rao").put("address", "7 Park Street").put("city", "New Delhi").put("mobile", mobile), cookie)))
                .getInt("order_id");
    }

    /** A GET on the backend with the app's session. */
    JSONObject get(String path) throws Exception {
        // Uses whatever session the app stored under "Cookie", or none if it stored nothing, so
        // the backend answers as the app's logged-in user.
        return new JSONObject(read(call("GET", path, null,
                PreferenceManager.getDefaultSharedPreferences(app).getString("Cookie", ""))));
    }

    static String next(Activity a) throws Exception {
        // Waits for the next activity start and returns the class name of its target.
        return waitForNext(a).getComponent().getClassName();
    }

    static View row(ListView lv, int i) throws Exception {
        // getChildAt counts from the first visible row, not from the adapter position, so the wait
        // is on laid-out children and i is a visible-row index.
        waitFor(() -> lv.getChildCount() > i);
        return lv.getChildAt(i);
    }

    /**
     * Sets the text directly, with no key events, so only text-change listeners see it.
     */
    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Picks a small PNG from the gallery through the screen's "Upload Photo" dialog. */
    static void pickPhoto(Activity a, int photo) throws Exception {
        a.findViewById(photo).performClick();
        // Item 1 of the photo dialog is the gallery, as the ACTION_PICK check below confirms; item
        // 0 is the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        File png = File.createTempFile("photo", ".png");
        // A real 8×8 PNG is written so the screen has a decodable file behind the returned Uri.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // Removes the same start from the plain queue too, so a later next() or
        // getNextStartedActivity does not return the picker.
        shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Delivering the result on the picked intent lets onActivityResult match its request code.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    static void pickTime(Activity a, int field, int hour, int minute) {
        a.findViewById(field).performClick();
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Setting the time and pressing OK runs the dialog's listener, which writes the field;
        // idling the main looper runs any work it posted. For example, 21:30 shows as "9:30 PM".
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    String welcomeOpens() {
        // setup() runs create, start and resume, and WelcomeActivity picks its route during
        // startup, so the first started activity is the route.
        Activity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        return shadowOf(w).getNextStartedActivity().getComponent().getClassName();
    }

    // A returning seller is routed by the stored flags and the counts of the login.
    @Test
    public void welcomeRoutesSellerByFlagsAndCounts() throws Exception {
        // With only the seller user type stored, the seller must still register a mobile, and the
        // verification code is set for the seller path.
        Utility.saveStringPreference(app, "user_type", "1");
        assertEquals(UserMobileRegisterationActivity.class.getName(), welcomeOpens());
        assertEquals(AppConstants.sellerVerification, VerifyOtpActivity.verifyStatusCode);
        Utility.saveBooleanPreference(app, "isSellerVerified", true);
        assertEquals(SellerProfileDetailActivity.class.getName(), welcomeOpens());
        Utility.saveBooleanPreference(app, "isSellerProfileSaved", true);
        // A login for a seller with no products leads to Add products in new-user mode.
        AppConstants.objSellerInfo = Utility.getUserInfo(new JSONObject().put("user", login("5550100990")));
        assertEquals(SellerAddProducts1.class.getName(), welcomeOpens());
        assertTrue(SellerAddProducts1.isNewUser);
        seller();
        assertEquals(SellerProductsActivity1.class.getName(), welcomeOpens());
        order("5550100500", new int[][]{{1, 1}});
        // seller() runs again because the order count comes from the login reply; the earlier
        // reply predates the order.
        seller();
        assertEquals(SellerOrdersActivity.class.getName(), welcomeOpens());
    }

    String otpLogin(String mobile) throws Exception {
        // Set as the registration screen leaves it for a seller, so verification follows the
        // seller path.
        VerifyOtpActivity.verifyStatusCode = AppConstants.sellerVerification;
        // The OTP is requested first so that server.otp has a code to return for this mobile.
        call("GET", "/getOTP?mobile=" + mobile, null, null);
        Activity v = open(new Intent(app, VerifyOtpActivity.class).putExtra("mobile", mobile), VerifyOtpActivity.class);
        type(v, R.id.etOtp, server.otp(mobile));
        v.findViewById(R.id.ivSubmit).performClick();
        return next(v);
    }

    // After the OTP login a seller goes to the profile (no shop name yet), add products (none), products or orders.
    @Test
    public void sellerOtpLoginRoutesByProfileAndCounts() throws Exception {
        // The seeded seller has a shop name and products but no orders, so it lands on the
        // products list; verification stores both flags and the merchant id.
        assertEquals(SellerProductsActivity1.class.getName(), otpLogin(SELLER));
        assertTrue(Utility.getBooleanPreferences(app, "isSellerVerified", false));
        assertTrue(Utility.getBooleanPreferences(app, "isSellerProfileSaved", false));
        assertEquals("1", Utility.getPreferences(app, "merchant_id", ""));
        assertEquals("Green Basket Grocery", AppConstants.objSellerInfo.getName());
        order("5550100500", new int[][]{{1, 1}});
        assertEquals(SellerOrdersActivity.class.getName(), otpLogin(SELLER));

        // Clearing the preferences drops the session and the flags, so the next mobile logs in as
        // a fresh seller.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        assertEquals(SellerProfileDetailActivity.class.getName(), otpLogin("5550100991"));
        assertFalse(Utility.getBooleanPreferences(app, "isSellerProfileSaved", false));
        // The name is set on the backend with the session the last OTP login stored; the next
        // login then passes the profile screen and, having no products, goes to Add products.
        call("PUT", "/updateUser", new JSONObject().put("name", "New Shop"), Utility.getPreferences(app, "Cookie", ""));
        assertEquals(SellerAddProducts1.class.getName(), otpLogin("5550100991"));
        assertTrue(SellerAddProducts1.isNewUser);
    }

    /**
     * Fills the profile fields in screen order; an empty string leaves a field blank for the
     * validation checks.
     */
    void fillProfile(Activity p, String name, String city, String line1, String line2, String contact, String min, String range) {
        type(p, R.id.etName, name);
        type(p, R.id.etCity, city);
        type(p, R.id.etAddressLine1, line1);
        type(p, R.id.etAddressLine2, line2);
        type(p, R.id.etContact, contact);
        type(p, R.id.etMinimumOrder, min);
        type(p, R.id.etRange, range);
    }

    // A new shop's profile with photo, times and its geocoded address; then adding products.
    @Test
    public void newShopProfileIsSavedWithPhotoTimesAndPlace() throws Exception {
        // The user id is kept to fetch the saved profile afterwards.
        int id = login("5550100992").getInt("user_id");
        // The registered text equals the fields joined as first line, two spaces, second line, a
        // comma and the city, which is how the search at these coordinates later finds the shop.
        GeoShadow.add(28.6304, 77.2177, "4 Park Lane  Near Gate 3,New Delhi");
        Activity p = Robolectric.buildActivity(SellerProfileDetailActivity.class).setup().get();
        fillProfile(p, "Corner Store", "New Delhi", "4 Park Lane", "Near Gate 3", "5550100993", "150", "4");
        pickTime(p, R.id.tvOpeningTime, 9, 0);
        pickTime(p, R.id.tvClosingTime, 21, 30);
        assertEquals("9:30 PM", text(p, R.id.tvClosingTime));
        pickPhoto(p, R.id.ivProductImage);
        // The upload runs in the background; saving before the URL arrives would store the profile
        // without its image.
        waitFor(() -> !SellerProfileDetailActivity.strImageUrl.isEmpty());
        p.findViewById(R.id.btnCheckout).performClick();
        assertEquals(SellerAddProducts1.class.getName(), next(p));
        assertEquals("Profile has been Sucessfully Craeted", latestToast());
        assertTrue(Utility.getBooleanPreferences(app, "isSellerProfileSaved", false));
        JSONObject shop = get("/user/profile/" + id).getJSONArray("message").getJSONObject(0);
        assertEquals("Corner Store", shop.getString("name"));
        // Shown in 12-hour form on screen, the times are stored as 24-hour HH:mm:ss, so 21:30
        // becomes "21:30:00".
        assertEquals("09:00:00", shop.getString("opening_time"));
        assertEquals("21:30:00", shop.getString("closing_time"));
        assertEquals(SellerProfileDetailActivity.strImageUrl, shop.getString("image_link"));
        JSONArray near = get("/searchMerchant?lat=28.6304&long=77.2177").getJSONArray("records");
        assertEquals("Corner Store", near.getJSONObject(0).getString("name"));
    }

    // The profile opened for update shows the shop and saves a change; an unknown address is refused.
    @Test
    public void shopProfileUpdates() throws Exception {
        seller();
        // In update mode the screen fills its fields from the stored shop, with times shown as
        // stored, for example "08:00:00".
        SellerProfileDetailActivity.isUpdateProfile = true;
        Activity p = Robolectric.buildActivity(SellerProfileDetailActivity.class).setup().get();
        assertEquals("Green Basket Grocery", text(p, R.id.etName));
        assertEquals("08:00:00", text(p, R.id.tvOpeningTime));
        type(p, R.id.etMinimumOrder, "250");
        // One picked time is checked against the other's stored value (closing 21:00:00).
        pickTime(p, R.id.tvOpeningTime, 23, 45);
        // 23:45 is after the stored closing time of 21:00:00, so the save is refused before any
        // address lookup.
        assertEquals("Please select valid time , start time should be less than closing time", submitProfile(p));
        pickTime(p, R.id.tvOpeningTime, 9, 15);
        p.findViewById(R.id.btnCheckout).performClick();
        // No address is registered yet, so the lookup of the shop's address fails and the screen
        // stays open.
        waitFor(() -> "Please enter valid address".equals(latestToast()));
        GeoShadow.add(28.6139, 77.2090, "12 Market Road  Block A, Connaught Place,New Delhi");
        p.findViewById(R.id.btnCheckout).performClick();
        // The save is asynchronous; the screen finishing marks its end.
        waitFor(p::isFinishing);
        assertEquals("Profile has been Successfully updated", latestToast());
        // The in-memory seller info is updated along with the backend.
        assertEquals("250", AppConstants.objSellerInfo.getMinimum_order());
        JSONObject shop = get("/user/profile/1").getJSONArray("message").getJSONObject(0);
        assertEquals("250", shop.getString("minimum_order"));
        assertEquals("09:15:00", shop.getString("opening_time"));
        assertEquals("21:00:00", shop.getString("closing_time"));
        Activity s = Robolectric.buildActivity(SellerProductsActivity1.class).setup().get();
        // The drawer header shows the shop name with only its first letter capitalised, followed
        // by the mobile.
        assertEquals("Green basket grocery 5550100100", entry(s, "5550100100").getText().toString());
        // Opened again, the opening time stands as this screen saved it ("9:15 AM").
        Activity again = Robolectric.buildActivity(SellerProfileDetailActivity.class).setup().get();
        pickTime(again, R.id.tvClosingTime, 8, 30);
        // 8:30 AM is before the 9:15 AM opening saved above, so the new closing time is refused.
        assertEquals("Please select valid time , start time should be less than closing time", submitProfile(again));
    }

    String submitProfile(Activity p) {
        p.findViewById(R.id.btnCheckout).performClick();
        return latestToast();
    }

    // Rule: the shop profile's validation messages, in the order they are checked.
    @Test
    public void shopProfileValidationMessages() throws Exception {
        Activity p = Robolectric.buildActivity(SellerProfileDetailActivity.class).setup().get();
        // The checks run in a fixed order and stop at the first failure, so each step fixes one
        // field and exposes the next message.
        assertEquals("Name is required", submitProfile(p));
        fillProfile(p, "A shop name that runs on well past fifty characters!", "", "", "", "", "", "");
        // The name here is 52 characters, over the 50 allowed.
        assertEquals("Name should be less than 50 characters", submitProfile(p));
        type(p, R.id.etName, "Corner Store");
        assertEquals("City is required", submitProfile(p));
        type(p, R.id.etCity, "New Delhi");
        assertEquals("ADDRESS is required", submitProfile(p));
        type(p, R.id.etAddressLine1, "4 Park Lane");
        assertEquals("Contact No. is required", submitProfile(p));
        type(p, R.id.etContact, "5550100993555555");
        // A 16-digit contact is refused; the 10-digit one below passes.
        assertEquals("Please enter valid Contact No.", submitProfile(p));
        type(p, R.id.etContact, "5550100993");
        assertEquals("Enter Opening Time of Store", submitProfile(p));
        pickTime(p, R.id.tvOpeningTime, 22, 0);
        // With only the opening time picked, the closing time is reported next.
        assertEquals("Enter Closing Time of Store", submitProfile(p));
        // A 22:00 opening with a 9:00 closing passes the presence checks; their order is judged
        // only after minimum order and range.
        pickTime(p, R.id.tvClosingTime, 9, 0);
        type(p, R.id.etMinimumOrder, "1234567");
        // Seven digits exceed the six-character limit on the minimum order.
        assertEquals("Minimum order should be less than 6 characters", submitProfile(p));
        type(p, R.id.etMinimumOrder, "150");
        type(p, R.id.etRange, "12");
        // 12 km is over the 10 km limit; 4 passes.
        assertEquals("Store can serve max of 10km delivery range.", submitProfile(p));
        type(p, R.id.etRange, "4");
        // Every field now passes, so the 22:00 opening against the 9:00 closing is refused.
        assertEquals("Please select valid time , start time should be less than closing time", submitProfile(p));
        // A closing time in the 12 o'clock hour is after an 11 o'clock opening; the address is looked up next.
        pickTime(p, R.id.tvOpeningTime, 11, 0);
        pickTime(p, R.id.tvClosingTime, 12, 30);
        p.findViewById(R.id.btnCheckout).performClick();
        // No address is registered, so the lookup is the last check to fail.
        waitFor(() -> "Please enter valid address".equals(latestToast()));
    }

    /** The row's views (the adapter renumbers the ids of its checkbox and edit icon). */
    static SellerAddProducts1.ViewHolder holder(ListView lv, int i) throws Exception {
        return (SellerAddProducts1.ViewHolder) row(lv, i).getTag();
    }

    // Catalog products the shop lacks; select all, untick one, edit the other's price, add.
    @Test
    public void catalogProductIsAddedAtEditedPrice() throws Exception {
        seller();
        // New-user mode starts the catalog list of products the shop does not yet have.
        SellerAddProducts1.isNewUser = true;
        ActivityController<SellerAddProducts1> ac = Robolectric.buildActivity(SellerAddProducts1.class).setup();
        Activity a = ac.get();
        ListView lv = a.findViewById(R.id.lvProducts);
        // The seeded catalog has two products this shop lacks.
        waitFor(() -> lv.getCount() == 2);
        holder(lv, 0).cbAdd.performClick();
        ac.pause().stop().restart().resume(); // back from another screen: the list comes again, nothing ticked
        waitFor(() -> lv.getCount() == 2);
        a.findViewById(R.id.btnAdd).performClick();
        // A tick made before the screen was stopped does not count once it resumes.
        assertEquals(" Please Select any Product", latestToast());
        CheckBox all = a.findViewById(R.id.cbSelectAll);
        // Select-all ticks every row, which the wait on row 1 confirms.
        all.performClick();
        waitFor(() -> holder(lv, 1).cbAdd.isChecked());
        holder(lv, 1).cbAdd.performClick();
        // Unticking any single row clears select-all.
        assertFalse(all.isChecked());
        holder(lv, 0).ivEditPrice.performClick();
        EditText price = holder(lv, 0).tvProductPrice;
        // The edit icon makes the price field editable, starting at the catalog price of 85.
        assertEquals("85", price.getText().toString());
        price.setText("80");
        // The Done action commits the typed 80 to the product; without it the add would send 85.
        price.onEditorAction(EditorInfo.IME_ACTION_DONE);
        a.findViewById(R.id.btnAdd).performClick();
        assertEquals(SellerProductsActivity1.class.getName(), next(a));
        assertEquals("Selected Products added", latestToast());
        JSONObject added = get("/listMerchantProducts?merchant_id=1&product_name=hand").getJSONArray("data").getJSONObject(0);
        assertEquals("Liquid Hand Wash", added.getString("name"));
        assertEquals(80, added.getInt("selling_price"));
        // One of the two catalog products is still missing from the shop: the unticked one.
        assertEquals(1, get("/listProducts?base=0").getJSONArray("data").length());
    }

    // A custom product with an uploaded photo; Copy adds it and keeps the form, Add adds the next and closes.
    @Test
    public void customProductIsCreatedCopiedAndAdded() throws Exception {
        seller();
        Activity c = Robolectric.buildActivity(SellerAddCustomProductActivity.class).setup().get();
        type(c, R.id.etProductName, "Rose Soap");
        type(c, R.id.etProductQty, "100");
        type(c, R.id.etProductPrice, "45");
        ((Spinner) c.findViewById(R.id.spUnits)).setSelection(2);
        c.findViewById(R.id.ivProductImage).performClick(); // the camera comes back without a picture
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent shot = shadowOf(c).getNextStartedActivityForResult().intent;
        // The camera result has no picture in its extras, so no upload starts and no progress
        // dialog stays up.
        shadowOf(c).receiveResult(shot, Activity.RESULT_OK, new Intent().putExtras(new Bundle()));
        assertFalse(busy());
        pickPhoto(c, R.id.ivProductImage);
        waitFor(() -> "Image uploaded.".equals(latestToast()));
        // Kept to check that both saved products carry this image.
        String image = SellerAddCustomProductActivity.strImageUrl;
        c.findViewById(R.id.ivCopy).performClick();
        waitFor(() -> "product added".equals(latestToast()));
        // Copy saves the product and leaves the form filled, so only the name and price change for
        // the second product.
        assertFalse(c.isFinishing());
        type(c, R.id.etProductName, "Rose Soap Large");
        type(c, R.id.etProductPrice, "80");
        c.findViewById(R.id.btnAdd).performClick();
        waitFor(c::isFinishing);
        JSONArray soaps = get("/listMerchantProducts?merchant_id=1&product_name=rose").getJSONArray("data");
        // Two products are found: the copy at 45 and the one added at 80, both in grams and with
        // the same image, since unit, quantity and photo stayed on the form.
        assertEquals(2, soaps.length());
        assertEquals(45, soaps.getJSONObject(0).getInt("selling_price"));
        assertEquals(80, soaps.getJSONObject(1).getInt("selling_price"));
        assertEquals("grams", soaps.getJSONObject(1).getString("unit"));
        assertEquals(image, soaps.getJSONObject(0).getString("coverimage"));
        assertEquals(image, soaps.getJSONObject(1).getString("coverimage"));

        // A copy leaves its photo; a product begun afresh from Add products goes without it.
        SellerAddCustomProductActivity.strImageUrl = image;
        Activity a = Robolectric.buildActivity(SellerAddProducts1.class).setup().get();
        a.findViewById(R.id.ivAddCustomProduct).performClick();
        Activity n = open(shadowOf(a).getNextStartedActivity(), SellerAddCustomProductActivity.class);
        type(n, R.id.etProductName, "Lemon Soap");
        type(n, R.id.etProductQty, "100");
        type(n, R.id.etProductPrice, "40");
        ((Spinner) n.findViewById(R.id.spUnits)).setSelection(2);
        n.findViewById(R.id.btnAdd).performClick();
        waitFor(n::isFinishing);
        // The product begun from Add products is saved with an empty cover image.
        assertEquals("", get("/listMerchantProducts?merchant_id=1&product_name=lemon").getJSONArray("data")
                .getJSONObject(0).getString("coverimage"));
    }

    String submitProduct(Activity c) {
        c.findViewById(R.id.btnAdd).performClick();
        return latestToast();
    }

    // Rule: the custom product's validation messages.
    @Test
    public void customProductValidationMessages() {
        Activity c = Robolectric.buildActivity(SellerAddCustomProductActivity.class).setup().get();
        // The fields are checked in a fixed order, one message per submit: name, quantity, its
        // length, price, its length, then the name's length.
        assertEquals("Product name is required", submitProduct(c));
        type(c, R.id.etProductName, "Rose Soap");
        assertEquals("Product Quantity Required", submitProduct(c));
        type(c, R.id.etProductQty, "12345678901");
        // Eleven characters fail the limit; "100" passes.
        assertEquals("Product Qty should be less than 10 character", submitProduct(c));
        type(c, R.id.etProductQty, "100");
        assertEquals("Product Price is required", submitProduct(c));
        type(c, R.id.etProductPrice, "12345678901");
        assertEquals("Product price should be less than 10 character", submitProduct(c));
        type(c, R.id.etProductPrice, "45");
        type(c, R.id.etProductName, "A soap name that runs on well past fifty characters!");
        // A 52-character name gets this message only after quantity and price pass.
        assertEquals("Product name should be max of 100 characters", submitProduct(c));
    }

    // The shop's products in pages; disabling one; the menu's two entries.
    @Test
    public void shopProductsPageDisableAndMenu() throws Exception {
        seller();
        Activity s = Robolectric.buildActivity(SellerProductsActivity1.class).setup().get();
        ListView lv = s.findViewById(R.id.lvProducts);
        // The first page holds 20 products.
        waitFor(() -> lv.getCount() == 20);
        // The list shows titles with only the first letter capitalised, while the edit screen
        // shows the stored name.
        assertEquals("Basmati rice", ((TextView) row(lv, 0).findViewById(R.id.tvProductTitle)).getText().toString());
        assertEquals("110", ((TextView) row(lv, 0).findViewById(R.id.tvProductPrice)).getText().toString());
        row(lv, 0).findViewById(R.id.btnDisable).performClick();
        // Disabling removes the row from the list, so the next product's price of 520 moves up to
        // row 0.
        waitFor(() -> lv.getCount() == 19);
        assertEquals("520", ((TextView) row(lv, 0).findViewById(R.id.tvProductPrice)).getText().toString());
        lv.setSelection(18);
        // Scrolling near the end of the 19 rows fetches the next page, bringing the count to 22.
        waitFor(() -> lv.getCount() == 22);
        assertEquals(0, get("/listMerchantProducts?merchant_id=1&product_name=basmati").getJSONArray("data")
                .getJSONObject(0).getInt("available"));

        shadowOf(s).clickMenuItem(R.id.action_settings);
        assertEquals(SellerAddProducts1.class.getName(), next(s));
        // From the menu, Add products opens out of new-user mode, and the custom product screen
        // opens out of edit mode.
        assertFalse(SellerAddProducts1.isNewUser);
        shadowOf(s).clickMenuItem(R.id.action_add_custom_products);
        assertEquals(SellerAddCustomProductActivity.class.getName(), next(s));
        assertFalse(SellerAddCustomProductActivity.isProductEdit);

        Utility.saveStringPreference(app, "Cookie", "session=ended"); // the request fails
        row(lv, 0).findViewById(R.id.btnDisable).performClick();
        // After a failed request the screen shows the error toast and takes its progress dialog
        // down.
        waitFor(() -> "An error occur please try again.".equals(latestToast()));
        assertFalse(busy());
        shadowOf(s.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false); // offline: no request, no dialog
        row(lv, 0).findViewById(R.id.btnDisable).performClick();
        assertFalse(busy());
    }

    // A typed word suggests names and becomes a tag filtering the list; removing the tag lists all again.
    @Test
    public void shopProductsSearchByTag() throws Exception {
        seller();
        Activity s = Robolectric.buildActivity(SellerProductsActivity1.class).setup().get();
        ListView lv = s.findViewById(R.id.lvProducts);
        waitFor(() -> lv.getCount() >= 20);
        s.findViewById(R.id.ivSearchTags).performClick();
        AutoCompleteTextView search = s.findViewById(R.id.autoCompleteTextView);
        search.setText("100%"); // sent encoded: no product has it
        // "100%" gets no suggestions; "butter" matches two names.
        waitFor(() -> search.getAdapter() != null && search.getAdapter().getCount() == 0);
        search.setText("butter");
        waitFor(() -> search.getAdapter() != null && search.getAdapter().getCount() == 2);
        lv.setSelection(19); // the next page follows the 20 shown, whatever the searches
        waitFor(() -> lv.getCount() > 20);
        // The next page adds 3 products to the 20 shown.
        assertEquals(23, lv.getCount());
        lv.performItemClick(row(lv, 0), 0, 0); // the list still shows the shop's products
        waitForNext(s);
        // The tapped row's product is handed to the edit screen through a static field.
        assertEquals("Basmati Rice", SellerAddCustomProductActivity.objProductInfo.getName());
        shadowOf(s).setCurrentFocus(search); // Robolectric's Activity.getCurrentFocus reports only what is set here
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search action turns the typed word into a tag and reloads the list filtered by it,
        // leaving 3 products.
        waitFor(() -> lv.getCount() == 3);
        LinearLayout tags = s.findViewById(R.id.llsearchTags);
        // Each tag is a row whose first child is the label and whose second child is its remove
        // button.
        assertEquals("butter", ((TextView) ((LinearLayout) tags.getChildAt(0)).getChildAt(0)).getText().toString());
        ((LinearLayout) tags.getChildAt(0)).getChildAt(1).performClick();
        // With the tag removed, the unfiltered list returns.
        waitFor(() -> lv.getCount() >= 20);
    }

    // A product opened from the list for edit; its new price is saved.
    @Test
    public void shopProductOpensForEditAndPriceUpdates() throws Exception {
        seller();
        Activity s = Robolectric.buildActivity(SellerProductsActivity1.class).setup().get();
        ListView lv = s.findViewById(R.id.lvProducts);
        waitFor(() -> lv.getCount() >= 20);
        lv.performItemClick(row(lv, 0), 0, 0);
        Intent edit = waitForNext(s);
        // The list sets edit mode before the edit screen is created, so that screen fills its form
        // from the product.
        assertTrue(SellerAddCustomProductActivity.isProductEdit);
        Activity c = open(edit, SellerAddCustomProductActivity.class);
        assertEquals("Basmati Rice", text(c, R.id.etProductName));
        assertEquals("110", text(c, R.id.etProductPrice));
        // In edit mode the add button reads "Update" and saves over the product instead of
        // creating one.
        assertEquals("Update", text(c, R.id.btnAdd));
        type(c, R.id.etProductPrice, "105");
        c.findViewById(R.id.btnAdd).performClick();
        waitFor(c::isFinishing);
        assertEquals("Product updated successfully", latestToast());
        assertEquals(105, get("/listMerchantProducts?merchant_id=1&product_name=basmati").getJSONArray("data")
                .getJSONObject(0).getInt("selling_price"));
    }

    static String status(View row) {
        return ((TextView) row.findViewById(R.id.tvOrderStatus)).getText().toString();
    }

    /** Opens the order of the list's row as the list does. */
    static Activity detail(Activity list, ListView lv, int i) throws Exception {
        // The click goes through the list's own item listener, which starts the detail screen;
        // waiting for the items adapter makes sure the order's items have loaded.
        lv.performItemClick(row(lv, i), i, 0);
        Activity d = open(waitForNext(list), SellerOrderDetailActivity.class);
        ListView items = d.findViewById(R.id.lvProducts);
        waitFor(() -> items.getAdapter() != null);
        return d;
    }

    // New orders; out for delivery, then delivered; the completed and cancelled filters.
    @Test
    public void shopOrderGoesOutAndIsDeliveredThenFiltered() throws Exception {
        int first = order("5550100501", new int[][]{{1, 2}});
        int id = order("5550100502", new int[][]{{3, 1}});
        seller();
        ActivityController<SellerOrdersActivity> list = Robolectric.buildActivity(SellerOrdersActivity.class).setup();
        Activity o = list.get();
        ListView lv = o.findViewById(R.id.lvOrders);
        waitFor(() -> lv.getCount() == 2);
        // Row 0 is the later order, as the status check on id shows; new orders show as
        // "Processing".
        assertEquals("Processing", status(row(lv, 0)));
        Activity d = detail(o, lv, 0);
        // A new order's action button sends it out for delivery; the server then stores status 3.
        assertEquals("Out for Delivery", text(d, R.id.ibRepeatOrder));
        d.findViewById(R.id.ibRepeatOrder).performClick();
        waitFor(d::isFinishing);
        assertEquals("order status changed", latestToast());
        assertEquals(3, get("/order/details/" + id).getJSONObject("data").getInt("status"));

        Object shown = lv.getAdapter();
        list.pause().stop().restart().resume(); // back on the list, which reloads
        // A new adapter instance shows the list reloaded from the server.
        waitFor(() -> lv.getAdapter() != shown);
        d = detail(o, lv, 0);
        // For an order that is out, the same button marks it delivered, status 2.
        assertEquals("Delivered", text(d, R.id.ibRepeatOrder));
        d.findViewById(R.id.ibRepeatOrder).performClick();
        waitFor(d::isFinishing);
        assertEquals(2, get("/order/details/" + id).getJSONObject("data").getInt("status"));
        // Tapped before its items have loaded, the other order still goes out; the server keeps its item count.
        lv.performItemClick(row(lv, 1), 1, 0);
        // Built with create() only, the screen is not resumed and its items never load, yet
        // sending the order out keeps the server's item count of 1.
        d = Robolectric.buildActivity(SellerOrderDetailActivity.class, waitForNext(o)).create().get();
        d.findViewById(R.id.ibRepeatOrder).performClick();
        waitFor(d::isFinishing);
        JSONObject out = get("/order/details/" + first).getJSONObject("data");
        assertEquals(3, out.getInt("status"));
        assertEquals(1, out.getInt("item_count"));

        o.findViewById(R.id.ivFilter).performClick();
        // Filter item 1 lists completed orders, which is just the delivered one.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> lv.getCount() == 1 && "Delivered".equals(status(row(lv, 0))));
        o.findViewById(R.id.ivFilter).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Filter item 2 lists cancelled orders; there are none, so the list is hidden and the
        // empty message shows.
        waitFor(() -> lv.getVisibility() == View.INVISIBLE);
        assertEquals("No order found .", text(o, R.id.tvEmptyProductMessage));
    }

    // An item removed from an order lowers its total, which goes out with the order; another order is cancelled.
    @Test
    public void shopOrderItemRemovedAndOrderCancelled() throws Exception {
        int id = order("5550100503", new int[][]{{1, 2}, {3, 1}});
        int other = order("5550100504", new int[][]{{7, 1}});
        seller();
        Activity o = Robolectric.buildActivity(SellerOrdersActivity.class).setup().get();
        ListView lv = o.findViewById(R.id.lvOrders);
        waitFor(() -> lv.getCount() == 2);
        // The first order is at row 1, since the list puts the later order first.
        Activity d = detail(o, lv, 1);
        assertEquals("\u20B9 360", text(d, R.id.tvTotal));
        ListView items = d.findViewById(R.id.lvProducts);
        ProductInfo kept = (ProductInfo) items.getItemAtPosition(1);
        kept.setSelling_price(""); // as a reply with an empty selling price gives it
        row(items, 0).findViewById(R.id.ivOrderDelete).performClick();
        // Removing row 0 drops the total from 360 to 140, so the removed line was worth 220.
        assertEquals("\u20B9 140", text(d, R.id.tvTotal));
        waitFor(() -> items.getChildCount() == 1);
        // With an empty selling price the row shows the item's price instead.
        assertEquals(kept.getPrice(), ((TextView) row(items, 0).findViewById(R.id.tvPrice)).getText().toString());
        row(items, 0).findViewById(R.id.ivOrderDelete).performClick();
        // The last item cannot be removed.
        assertEquals("order list cant be empty", latestToast());
        d.findViewById(R.id.ibRepeatOrder).performClick();
        waitFor(d::isFinishing);
        JSONObject sent = get("/order/details/" + id).getJSONObject("data");
        // The lowered total and item count go to the server with the order when it is sent out.
        assertEquals(140, sent.getInt("amount"));
        assertEquals(1, sent.getInt("item_count"));

        d = detail(o, lv, 0);
        d.findViewById(R.id.ibCancelOrder).performClick();
        // Cancel asks for confirmation first; confirming stores status -1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(d::isFinishing);
        assertEquals(-1, get("/order/details/" + other).getJSONObject("data").getInt("status"));
    }

    static TextView entry(Activity a, String label) {
        ArrayList<View> found = new ArrayList<View>();
        // findViewsWithText matches views whose text contains the label, so the header is found by
        // the mobile alone; the first match is returned.
        a.findViewById(R.id.drawer_list).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        return (TextView) found.get(0);
    }

    static Intent clickEntry(Activity a, String label) {
        entry(a, label).performClick();
        // Returns null when the entry starts nothing, as for the entry of the screen already
        // shown.
        return shadowOf(a).getNextStartedActivity();
    }

    // The seller drawer on the products screen (no orders yet) and on the orders screen.
    @Test
    public void sellerDrawerEntries() throws Exception {
        seller();
        Activity s = Robolectric.buildActivity(SellerProductsActivity1.class).setup().get();
        TextView header = entry(s, "5550100100");
        assertEquals("Green basket grocery 5550100100", header.getText().toString());
        assertEquals(SellerProfileDetailActivity.class.getName(), clickEntry(s, "Profile").getComponent().getClassName());
        // The Profile entry opens the profile in update mode.
        assertTrue(SellerProfileDetailActivity.isUpdateProfile);
        assertNull(clickEntry(s, "Products"));
        assertEquals(SellerOrdersActivity.class.getName(), clickEntry(s, "My orders").getComponent().getClassName());
        Intent share = clickEntry(s, "Share Application");
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.cysavex.edukaan"));
        assertEquals(AboutUs.class.getName(), clickEntry(s, "About us").getComponent().getClassName());
        assertEquals(ContactUsActivity.class.getName(), clickEntry(s, "Contact us").getComponent().getClassName());
        assertEquals(ShopListActivity.class.getName(), clickEntry(s, "Switch to Buyer").getComponent().getClassName());

        AppGlobal.isOrderScreenLaunch = true;
        Activity o = Robolectric.buildActivity(SellerOrdersActivity.class).setup().get();
        // On the orders screen, Products opens the products list and My orders starts nothing.
        assertEquals(SellerProductsActivity1.class.getName(), clickEntry(o, "Products").getComponent().getClassName());
        assertNull(clickEntry(o, "My orders"));
    }
}


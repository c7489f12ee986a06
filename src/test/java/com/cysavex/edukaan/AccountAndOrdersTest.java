/*
 * Robolectric tests drive the buyer screens against the local backend that BackendTestBase starts:
 * they click views, then check toasts, started intents and the backend's own state through direct
 * HTTP calls. Each test sets up state either as the app would (the static cart, static screen
 * flags, and the session cookie that login writes to the default preferences) or straight on the
 * backend with call. Volley replies arrive asynchronously on the main looper, so every check of a
 * reply's effect goes through waitFor, rows or waitForNext. The screen statics are reset before
 * every test because the screens read them and a previous test may have changed them.
 */
package com.cysavex.edukaan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.JsonRequest;
import com.cysavex.edukaan.Helper.AppConstants;
import com.cysavex.edukaan.Helper.AppGlobal;
import com.cysavex.edukaan.Model.Merchant;
import com.cysavex.edukaan.Model.OrderInfo;
import com.cysavex.edukaan.Model.ProductInfo;
import com.cysavex.edukaan.Model.SellerInfo;
import com.cysavex.edukaan.Volley.AppController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Mobile registration and OTP, saved addresses, delivery details and order, my orders, contact us. */
public class AccountAndOrdersTest extends BackendTestBase {
    /**
     * The buyer's mobile in most tests; placeOrder and address put it in the bodies they post, and
     * login takes it to get the buyer's cookie.
     */
    static final String MOBILE = "5557770001";

    @Before
    public void resetStatics() {
        VerifyOtpActivity.verifyStatusCode = -1;
        VerifyOtpActivity.moblieNumber = "";
        SavedAddressActivity.disableOptions = false;
        UserDetailsActivity.isEditMode = false;
        UserDetailsActivity.isSelectedMode = false;
        UserDetailsActivity.objBuyer = null;
        BuyerMyOrdersActivity.isOrderPlace = false;
        SellerAddProducts1.isNewUser = false;
        AppGlobal.isOrderScreenLaunch = true;
        AppConstants.objSellerInfo = new SellerInfo();
    }

    // ---- End to end: a new mobile orders two products and sees the order

    @Test
    public void newMobileVerifiesOrdersAndSeesTheOrder() throws Exception {
        // Set before the OTP screen opens, so a successful verify is handled as a buyer
        // verification, which this test expects to lead to the saved addresses screen.
        VerifyOtpActivity.verifyStatusCode = AppConstants.buyerVerification;
        cart(1, 2, 3, 1); // 2 x Basmati Rice at min(MRP 120, selling 110) + 1 x Toor Dal at MRP 140 = 360
        UserMobileRegisterationActivity reg = Robolectric.buildActivity(UserMobileRegisterationActivity.class).setup().get();
        set(reg, R.id.etMobile, MOBILE);
        reg.findViewById(R.id.btnSubmit).performClick();
        // The registration screen starts the OTP screen once the OTP request succeeds, so the "OTP
        // sent" toast is already there when the new screen is checked.
        VerifyOtpActivity otp = open(waitForNext(reg), VerifyOtpActivity.class);
        assertEquals("OTP sent", latestToast());
        set(otp, R.id.etOtp, server.otp(MOBILE));
        otp.findViewById(R.id.ivSubmit).performClick();
        Intent next = waitForNext(otp);
        assertEquals(SavedAddressActivity.class.getName(), next.getComponent().getClassName());
        // A successful verify marks the user verified and keeps the mobile in the default
        // preferences; login reproduces the same values for the other tests.
        assertTrue(prefs().getBoolean(AppConstants.keyIsUserVerified, false));
        assertEquals(MOBILE, prefs().getString("mobile", ""));

        SavedAddressActivity saved = open(next, SavedAddressActivity.class);
        // A new mobile has no saved address, so the screen shows the empty label and offers to
        // enter an address.
        waitFor(() -> text(saved, R.id.tvOr).equals("No Saved Address"));
        assertEquals("Enter Delivery Address", text(saved, R.id.tvChangeAddress));
        saved.findViewById(R.id.tvChangeAddress).performClick();
        UserDetailsActivity details = open(waitForNext(saved), UserDetailsActivity.class);
        fill(details, "asha", MOBILE, "7 Park Street", "Flat 2", "New Delhi");
        // Confirm saves the typed address and places the order from the static cart; the empty
        // productMap below shows the cart was cleared once the order went through.
        details.findViewById(R.id.btnConfirm).performClick();
        BuyerMyOrdersActivity orders = open(waitForNext(details), BuyerMyOrdersActivity.class);
        assertEquals("Order placed Successfully", latestToast());
        assertTrue(AppController.productMap.isEmpty());

        ListView lv = (ListView) orders.findViewById(R.id.lvOrders);
        rows(lv, 1);
        // From the cart: 2 x 110 + 1 x 140 = 360, shown without decimals; a new order shows
        // "Processing".
        assertEquals("360", rowText(lv, 0, R.id.tvPrice));
        assertEquals("Processing", rowText(lv, 0, R.id.tvOrderStatus));
        // the new delivery address was saved
        assertEquals("7 Park Street", addresses().getJSONObject(0).getString("address"));
    }

    // ---- Registration rules: mobile and OTP validation, a wrong OTP, resend, login and seller routing

    @Test
    public void mobileAndOtpRules() throws Exception {
        UserMobileRegisterationActivity reg = Robolectric.buildActivity(UserMobileRegisterationActivity.class).setup().get();
        reg.findViewById(R.id.btnSubmit).performClick();
        // An empty mobile and a five-digit one are both refused by toast alone; no screen is
        // started.
        assertEquals(AppConstants.CONTACTNO_REQUIRED, latestToast());
        set(reg, R.id.etMobile, "98765");
        reg.findViewById(R.id.btnSubmit).performClick();
        assertEquals(AppConstants.INVALID_CONTACT, latestToast());
        assertNull(shadowOf(reg).getNextStartedActivity());

        // A login verification finishes the OTP screen instead of starting another, which the
        // isFinishing wait and null next intent below check.
        VerifyOtpActivity.verifyStatusCode = AppConstants.loginVerification;
        VerifyOtpActivity otp = otpScreen(MOBILE);
        otp.findViewById(R.id.ivSubmit).performClick();
        assertEquals("please Enter OTP", latestToast());
        set(otp, R.id.etOtp, "0000");
        otp.findViewById(R.id.ivSubmit).performClick();
        // A wrong OTP is sent to the backend and refused; the screen stays open so the OTP can be
        // resent and typed again.
        waitFor(() -> "Invalid OTP".equals(latestToast()));
        otp.findViewById(R.id.tvResendOtp).performClick();
        waitFor(() -> "OTP sent".equals(latestToast()));
        set(otp, R.id.etOtp, server.otp(MOBILE));
        otp.findViewById(R.id.ivSubmit).performClick();
        // a login verification goes back to where it came from
        waitFor(otp::isFinishing);
        assertNull(shadowOf(otp).getNextStartedActivity());
        assertTrue(prefs().getBoolean(AppConstants.keyIsUserVerified, false));

        // a seller verification of a mobile without a shop profile opens the profile screen
        VerifyOtpActivity.verifyStatusCode = AppConstants.sellerVerification;
        // A second number with no shop profile on the backend, so the seller verification must
        // open the profile form.
        VerifyOtpActivity seller = otpScreen("5557770002");
        set(seller, R.id.etOtp, server.otp("5557770002"));
        seller.findViewById(R.id.ivSubmit).performClick();
        assertEquals(SellerProfileDetailActivity.class.getName(), waitForNext(seller).getComponent().getClassName());
        // Seller verification keeps its own preference flag, separate from keyIsUserVerified.
        assertTrue(prefs().getBoolean("isSellerVerified", false));

        // an OTP screen left before verifying shows no "session expired" alert later
        Robolectric.buildActivity(VerifyOtpActivity.class, new Intent().putExtra("mobile", MOBILE)).setup().destroy();
        // Advances the main looper by 300 seconds after the unverified OTP screen is destroyed; no
        // alert may appear, even from a delayed one.
        ShadowLooper.idleMainLooper(300, TimeUnit.SECONDS);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // ---- Saved addresses

    @Test
    public void savedAddressesSelectEditDelete() throws Exception {
        login(MOBILE);
        // Added straight on the backend in this order, and the list keeps it: Office is row 1.
        address("Home", "1 First Lane");
        address("Office", "2 Second Lane");
        SavedAddressActivity saved = Robolectric.buildActivity(SavedAddressActivity.class).setup().get();
        ListView lv = (ListView) saved.findViewById(R.id.lvAddress);
        rows(lv, 2);
        assertEquals("Office", rowText(lv, 1, R.id.tvUserName));

        // Select opens the details screen editable, in selected mode, with that row's address in
        // UserDetailsActivity.objBuyer; Edit below opens it editable without selected mode.
        row(lv, 0).findViewById(R.id.ivBtnSelect).performClick();
        Intent next = shadowOf(saved).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("isEditable", false));
        assertTrue(UserDetailsActivity.isSelectedMode);
        assertEquals("Home", UserDetailsActivity.objBuyer.getName());
        row(lv, 1).findViewById(R.id.ivBtnEdit).performClick();
        assertTrue(shadowOf(saved).getNextStartedActivity().getBooleanExtra("isEditable", false));
        assertFalse(UserDetailsActivity.isSelectedMode);
        assertEquals("Office", UserDetailsActivity.objBuyer.getName());

        row(lv, 0).findViewById(R.id.ivBtnDelete).performClick();
        // Waits for both the shorter list and the toast, since both come from the delete reply.
        waitFor(() -> lv.getAdapter().getCount() == 1 && "Address deleted".equals(latestToast()));
        assertEquals("Office", rowText(lv, 0, R.id.tvUserName));
        assertEquals(1, addresses().length());

        // a first reply whose later entry lacks a field (address2) lists both
        JSONArray two = addresses().put(new JSONObject().put("name", "Shop").put("mobile", MOBILE)
                .put("address", "3 Third Lane").put("city", "New Delhi").put("address_id", "9"));
        // Built with create() alone; the reply is then handed by reflection to the request that
        // customerAddressRequest builds, so the list shows exactly the array two, whose added
        // entry has no address2.
        SavedAddressActivity first = Robolectric.buildActivity(SavedAddressActivity.class).create().get();
        // deliverResponse is protected in Volley's JsonRequest; setAccessible lets the test call
        // it with a reply object and skip the network.
        Method deliver = JsonRequest.class.getDeclaredMethod("deliverResponse", Object.class);
        deliver.setAccessible(true);
        deliver.invoke(first.customerAddressRequest(""), new JSONObject().put("success", true).put("addresses", two));
        ListView lv3 = (ListView) first.findViewById(R.id.lvAddress);
        // Row 1 is the entry without address2, so a missing field does not stop that entry from
        // being listed.
        assertEquals("Shop", rowText(lv3, 1, R.id.tvUserName));
    }

    @Test
    public void savedAddressesFromDrawerHideOptions() throws Exception {
        login(MOBILE);
        address("Home", "1 First Lane");
        // Set before the screen is built, so the screen reads it during setup.
        SavedAddressActivity.disableOptions = true;
        SavedAddressActivity saved = Robolectric.buildActivity(SavedAddressActivity.class).setup().get();
        ListView lv = (ListView) saved.findViewById(R.id.lvAddress);
        rows(lv, 1);
        assertEquals("Saved Addresses", text(saved, R.id.tvDeliveryAddress));
        // With options disabled the change-address link is hidden, and so are all three buttons in
        // each row.
        assertEquals(View.GONE, saved.findViewById(R.id.tvChangeAddress).getVisibility());
        for (int id : new int[]{R.id.ivBtnDelete, R.id.ivBtnEdit, R.id.ivBtnSelect})
            assertEquals(View.GONE, row(lv, 0).findViewById(id).getVisibility());
    }

    // ---- Delivery details

    @Test
    public void orderFromEditedAndSelectedAddress() throws Exception {
        login(MOBILE);
        address("Home", "1 First Lane");
        cart(1, 1);
        SavedAddressActivity saved = Robolectric.buildActivity(SavedAddressActivity.class).setup().get();
        ListView lv = (ListView) saved.findViewById(R.id.lvAddress);
        rows(lv, 1);
        row(lv, 0).findViewById(R.id.ivBtnEdit).performClick();
        UserDetailsActivity edit = open(shadowOf(saved).getNextStartedActivity(), UserDetailsActivity.class);
        assertEquals("1 First Lane", text(edit, R.id.etAddress));
        set(edit, R.id.etAddress, "9 New Lane");
        // Confirm from the edit screen updates the saved address on the backend rather than adding
        // a second one.
        edit.findViewById(R.id.btnConfirm).performClick();
        waitForNext(edit);
        // the saved address took the edit, no new one was added
        JSONArray a = addresses();
        assertEquals(1, a.length());
        assertEquals("9 New Lane", a.getJSONObject(0).getString("address"));

        // Second order: 2 x Toor Dal at 140 = 280. Orders come back newest first, so index 0 below
        // is this order.
        cart(3, 2);
        SavedAddressActivity again = Robolectric.buildActivity(SavedAddressActivity.class).setup().get();
        ListView lv2 = (ListView) again.findViewById(R.id.lvAddress);
        rows(lv2, 1);
        row(lv2, 0).findViewById(R.id.ivBtnSelect).performClick();
        UserDetailsActivity select = open(shadowOf(again).getNextStartedActivity(), UserDetailsActivity.class);
        // In selected mode the details are read-only, so the name field cannot take focus.
        assertFalse(select.findViewById(R.id.etName).isFocusable());
        select.findViewById(R.id.btnConfirm).performClick();
        waitForNext(select);
        JSONArray orders = orders(cookie());
        assertEquals(2, orders.length());
        assertEquals("9 New Lane", orders.getJSONObject(0).getString("address"));
        assertEquals(280, orders.getJSONObject(0).getInt("amount"));
        // Ordering from a selected address adds no saved address.
        assertEquals(1, addresses().length());
    }

    @Test
    public void deliveryDetailsRulesAndRefusedOrder() throws Exception {
        login(MOBILE);
        cart(24, 1); // listed by the shop but disabled
        UserDetailsActivity details = Robolectric.buildActivity(UserDetailsActivity.class).setup().get();
        // address2 is optional, so it stays empty, and its null entry in errors skips it in the
        // loop.
        String[] values = {"asha", MOBILE, "7 Park Street", "", "New Delhi"};
        String[] errors = {AppConstants.NAME_REQUIRED_ERROR, AppConstants.CONTACTNO_REQUIRED,
                AppConstants.ADDRESS_REQUIRED, null, AppConstants.CITY_REQUIRED_ERROR};
        for (int i = 0; i < values.length; i++) {
            if (errors[i] == null) continue;
            String[] partial = values.clone();
            // Each required field in turn holds a single space, so its check must trim the text
            // before it counts as filled; the matching error toast must appear.
            partial[i] = " ";
            fill(details, partial);
            details.findViewById(R.id.btnConfirm).performClick();
            assertEquals(errors[i], latestToast());
        }
        fill(details, values);
        details.findViewById(R.id.btnConfirm).performClick();
        // The backend refuses the order and names the disabled product; the screen stays open, the
        // cart keeps its one item, and no order is stored.
        waitFor(() -> "Product Mild Shampoo is not available".equals(latestToast()));
        assertNull(shadowOf(details).getNextStartedActivity());
        assertEquals(1, AppController.productMap.size());
        assertEquals(0, orders(cookie()).length());
    }

    @Test
    public void backFromMyOrdersAfterAnOrderGoesToShopList() throws Exception {
        login(MOBILE);
        // After an order, back goes to the shop list; without the flag, back only finishes the
        // screen.
        BuyerMyOrdersActivity.isOrderPlace = true;
        BuyerMyOrdersActivity placed = Robolectric.buildActivity(BuyerMyOrdersActivity.class).setup().get();
        placed.onBackPressed();
        assertEquals(ShopListActivity.class.getName(), shadowOf(placed).getNextStartedActivity().getComponent().getClassName());

        BuyerMyOrdersActivity.isOrderPlace = false;
        BuyerMyOrdersActivity plain = Robolectric.buildActivity(BuyerMyOrdersActivity.class).setup().get();
        plain.onBackPressed();
        assertTrue(plain.isFinishing());
        assertNull(shadowOf(plain).getNextStartedActivity());
    }

    // ---- My orders

    @Test
    public void myOrdersShowStatusLabels() throws Exception {
        // Logs in as the shop's number first and keeps that cookie, because status updates need
        // the shop's session. The next login replaces the stored cookie with the buyer's.
        login("5550100100");
        String shop = cookie();
        login(MOBILE);
        BuyerMyOrdersActivity empty = Robolectric.buildActivity(BuyerMyOrdersActivity.class).setup().get();
        // With no orders the empty message is shown once the reply arrives.
        waitFor(() -> empty.findViewById(R.id.tvEmptyProductMessage).getVisibility() == View.VISIBLE);

        int[] ids = new int[4];
        // Four orders with rising ids, so ids[3] is the newest.
        for (int i = 0; i < 4; i++) ids[i] = placeOrder();
        // ids[1] is cancelled by the buyer, ids[2] and ids[3] get status 2 and 3 from the shop,
        // and ids[0] stays new.
        call("DELETE", "/customer/order/cancel/" + ids[1], null, cookie());
        call("POST", "/updateOrderStatus/" + ids[2], new JSONObject().put("status", 2), shop);
        call("POST", "/updateOrderStatus/" + ids[3], new JSONObject().put("status", 3), shop);
        BuyerMyOrdersActivity orders = Robolectric.buildActivity(BuyerMyOrdersActivity.class).setup().get();
        ListView lv = (ListView) orders.findViewById(R.id.lvOrders);
        rows(lv, 4);
        // newest first: out for delivery, delivered, cancelled, new
        String[] labels = {"In progress", "Delivered", "Cancelled", "Processing"};
        for (int i = 0; i < 4; i++) {
            // Row i holds ids[3 - i]: status 3 shows "In progress", status 2 "Delivered", the
            // cancelled order "Cancelled" and the untouched one "Processing".
            assertEquals(labels[i], rowText(lv, i, R.id.tvOrderStatus));
            assertEquals("Order # " + ids[3 - i], rowText(lv, i, R.id.tvOrderId));
        }
    }

    @Test
    public void orderDetailShowsItemsAddressesTotalsAndCancels() throws Exception {
        login(MOBILE);
        int id = placeOrder();
        BuyerMyOrderDetail detail = openDetail();
        // The seller address comes in the same reply as the rest of the detail, so its heading
        // showing means the screen is filled.
        waitFor(() -> shown(detail).contains("SELLER ADDRESS"));
        String s = shown(detail);
        // Each part is a run of texts joined by '|' as shown builds them; line totals are price
        // times quantity, 110 x 2 = 220.0 and 140 x 1 = 140.0, and Payable is their sum, 360.
        for (String part : new String[]{"Order #" + id, "SHIPPING ADDRESS|Asha|New Delhi,7 Park Street\nFlat 2|" + MOBILE,
                "Green Basket Grocery|New Delhi,12 Market Road\nBlock A, Connaught Place|5550100100",
                "Total   Rs. 360", "Basmati Rice|1 kg|₹ |110| x |2|220.0", "Toor Dal|1 kg|₹ |140| x |1|140.0", "Payable|360"})
            assertTrue(part + " in " + s, s.contains(part));

        // Cancel asks for confirmation first; only the dialog's positive button sends the cancel
        // request.
        detail.findViewById(R.id.ibCancelOrder).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(detail::isFinishing);
        assertEquals("order cancelled", latestToast());
        // A cancelled order is stored with status -1.
        assertEquals(-1, orders(cookie()).getJSONObject(0).getInt("status"));
    }

    @Test
    public void cancelledOrderCannotBeCancelledButRepeats() throws Exception {
        login(MOBILE);
        // Cancelled on the backend before the screen opens, so the detail loads already cancelled.
        call("DELETE", "/customer/order/cancel/" + placeOrder(), null, cookie());
        BuyerMyOrderDetail detail = openDetail();
        waitFor(() -> shown(detail).contains("Payable"));
        // A cancelled order cannot be cancelled again: the button is disabled.
        assertFalse(detail.findViewById(R.id.ibCancelOrder).isEnabled());
        // Repeat places the same order again after confirmation: a new order with status 1, the
        // same 360 and the same address.
        detail.findViewById(R.id.ibRepeatOrder).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(detail::isFinishing);
        assertEquals("Order placed Successfully", latestToast());
        JSONObject repeat = orders(cookie()).getJSONObject(0);
        assertEquals(1, repeat.getInt("status"));
        assertEquals(360, repeat.getInt("amount"));
        assertEquals("7 Park Street", repeat.getString("address"));
    }

    // ---- Contact us

    @Test
    public void contactUsSendsFeedbackAndRefusesBadInput() throws Exception {
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        // Each row holds the email, the message and the expected toast; a message of only spaces
        // counts as empty, and an email without a dot after '@' is refused.
        String[][] bad = {{"", "Hi", "email is required"}, {"asha@mail", "Hi", "Please enter valid email-id"},
                {"asha@mail.com", "  ", "Message can't be empty"}};
        for (String[] b : bad) {
            set(contact, R.id.etEmail, b[0]);
            set(contact, R.id.etMessage, b[1]);
            contact.findViewById(R.id.btnSend).performClick();
            assertEquals(b[2], latestToast());
        }
        // No bad input starts a screen or sends anything.
        assertNull(shadowOf(contact).getNextStartedActivity());
        set(contact, R.id.etMessage, "Please add more shops");
        // The email field still holds the last bad row's valid address, so only the message was
        // changed before this send.
        contact.findViewById(R.id.btnSend).performClick();
        waitFor(contact::isFinishing);
        assertEquals("Email Sent", latestToast());
        // The backend got exactly one message, with the email and text typed.
        assertEquals(1, server.contacts().size());
        assertEquals("asha@mail.com", server.contacts().get(0).get("email").getAsString());
        assertEquals("Please add more shops", server.contacts().get(0).get("message").getAsString());
    }

    // ---- helpers

    /** The cart as ProductListActivity fills it: shop 1, [product id, quantity] pairs. */
    static void cart(int... idQty) {
        // Every cart belongs to shop 1, the merchant whose products these ids name on the backend.
        AppController.merchant_id = "1";
        // Reads [id, quantity] pairs; an odd number of arguments throws when idQty[i + 1] is read.
        for (int i = 0; i < idQty.length; i += 2) {
            ProductInfo p = new ProductInfo();
            p.setProduct_id(String.valueOf(idQty[i]));
            p.setUserSelectedQuantity(idQty[i + 1]);
            // Keyed by product id, so a repeated id replaces the earlier entry instead of adding
            // to its quantity; the Merchant is empty.
            AppController.productMap.put(p.getProduct_id(), new OrderInfo(p, new Merchant()));
        }
    }

    /** The OTP screen as the registration screen opens it, after the OTP went out. */
    static VerifyOtpActivity otpScreen(String mobile) throws Exception {
        // The OTP is requested directly, as the registration screen would have done, so server.otp
        // has a code for this mobile.
        call("GET", "/getOTP?mobile=" + mobile, null, null);
        // The screen reads the mobile both from this static and from the intent extra, so both are
        // set.
        VerifyOtpActivity.moblieNumber = mobile;
        return open(new Intent(RuntimeEnvironment.getApplication(), VerifyOtpActivity.class).putExtra("mobile", mobile),
                VerifyOtpActivity.class);
    }

    /** An order of 2 Basmati Rice and 1 Toor Dal from shop 1 (360), placed by the logged-in buyer. */
    static int placeOrder() throws Exception {
        // data holds [product id, quantity] pairs: 2 x 110 + 1 x 140 = 360, the same order as the
        // end-to-end test.
        JSONObject body = new JSONObject().put("merchant_id", "1")
                .put("data", new JSONArray("[[1,2],[3,1]]")).put("name", "asha").put("mobile", MOBILE)
                .put("address", "7 Park Street").put("address2", "Flat 2").put("city", "New Delhi");
        // Returns the new order's id from the reply, which the tests use to find or change the
        // order.
        return new JSONObject(read(call("POST", "/customer/Order/new", body, cookie()))).getInt("order_id");
    }

    /** My orders, then a tap on the first (newest) order. */
    static BuyerMyOrderDetail openDetail() throws Exception {
        BuyerMyOrdersActivity orders = Robolectric.buildActivity(BuyerMyOrdersActivity.class).setup().get();
        ListView lv = (ListView) orders.findViewById(R.id.lvOrders);
        // Waits for at least one row, since the list fills only when the orders reply arrives.
        waitFor(() -> lv.getAdapter().getCount() > 0);
        lv.performItemClick(row(lv, 0), 0, 0);
        return open(waitForNext(orders), BuyerMyOrderDetail.class);
    }

    /**
     * address2 is sent empty; the entry belongs to the buyer whose cookie is stored.
     */
    static void address(String name, String address) throws Exception {
        call("POST", "/customer/address", new JSONObject().put("name", name).put("mobile", MOBILE)
                .put("address", address).put("address2", "").put("city", "New Delhi"), cookie());
    }

    static JSONArray addresses() throws Exception {
        return new JSONObject(read(call("GET", "/customer/address", null, cookie()))).getJSONArray("addresses");
    }

    static JSONArray orders(String cookie) throws Exception {
        // Orders are under "data" in the reply, while addresses are under "addresses".
        return new JSONObject(read(call("GET", "/customer/orders", null, cookie))).getJSONArray("data");
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static String cookie() {
        // Null until a login or a verify has stored a session cookie.
        return prefs().getString("Cookie", null);
    }

    static void set(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    static void fill(Activity a, String... v) {
        // The arguments follow this field order; fewer than five throws.
        int[] ids = {R.id.etName, R.id.etMobile, R.id.etAddress, R.id.etAddress2, R.id.etCity};
        for (int i = 0; i < ids.length; i++) set(a, ids[i], v[i]);
    }

    /** Waits until the list's adapter holds n rows. */
    static void rows(ListView lv, int n) throws Exception {
        // The adapter is null until the screen's first reply sets it, so the null check comes
        // first.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == n);
    }

    /** A row as the list's adapter builds it (the list shows only what fits on the screen). */
    static View row(ListView lv, int i) {
        // getView with a null convertView builds a fresh row, so rows that do not fit on the
        // screen can still be read.
        return lv.getAdapter().getView(i, null, lv);
    }

    static String rowText(ListView lv, int i, int id) {
        return ((TextView) row(lv, i).findViewById(id)).getText().toString();
    }

    /** The texts the screen's order detail shows, in order, each followed by '|'. */
    static String shown(BuyerMyOrderDetail a) {
        return shown(a.findViewById(R.id.llMain));
    }

    static String shown(View v) {
        // Any TextView, Buttons and EditTexts included, adds its text and a '|' and is not
        // searched further.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        // Other groups are searched depth-first in child order; views that are neither add
        // nothing.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(shown(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }
}

/*
 * Drives a shop's product list, its sizes screens and the cart against the backend of
 * BackendTestBase, with each test opening shop 1 as the shop list would. openShop reads the
 * searchMerchant reply with MerchantDeserializer, sets the static merchant id and opens
 * ProductListActivity. From there the tests change quantities and check the totals, the cart count
 * and AppController.productMap, the cart that ProductMoreActivity, ProductDetail and CartActivity
 * also read and change. resetStatics runs before and after each test, clearing the sizes screens'
 * static maps, the option flag and the verification code, so no state passes from one test to the
 * next.
 */
package com.cysavex.edukaan;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import com.cysavex.edukaan.Helper.AppConstants;
import com.cysavex.edukaan.Model.Merchant;
import com.cysavex.edukaan.Model.ProductInfo;
import com.cysavex.edukaan.Volley.AppController;
import com.android.volley.toolbox.NetworkImageView;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Products of a shop, their variants, the cart. Shop 1 (minimum order 200) lists 21 top-level rows. */
public class ProductsAndCartTest extends BackendTestBase {

    /**
     * Both annotations make the same reset run on entry and on exit.
     */
    @Before
    @After
    public void resetStatics() {
        SavedAddressActivity.disableOptions = false;
        ProductMoreActivity.productMapTemp.clear();
        ProductMoreActivity.productMapLocal.clear();
        ProductDetail.productMapTemp.clear();
        ProductDetail.productMapLocal.clear();
        VerifyOtpActivity.verifyStatusCode = -1;
    }

    /** The shop as ShopListActivity gets it (searchMerchant read by MerchantDeserializer) and opens it. */
    static ProductListActivity openShop(String id) throws Exception {
        // Uses the same coordinates as the shop list tests, so the Merchant object comes from the
        // same reply.
        String reply = read(call("GET", "/searchMerchant?lat=28.6139&long=77.2090", null, null));
        for (Merchant m : Deserializers.MerchantDeserializer(reply))
            if (m.getUser_id().equals(id)) {
                // Set before the activity opens, because product requests are made for the static
                // merchant id.
                AppController.merchant_id = m.getUser_id();
                final ProductListActivity a = open(new Intent().putExtra("merchant_object", m), ProductListActivity.class);
                // Returns only once at least one row has been laid out, so the row helpers can
                // find views.
                waitFor(() -> list(a).getChildCount() > 0);
                return a;
            }
        // Reached only if no shop in the reply has this id.
        throw new AssertionError("no shop " + id);
    }

    static ListView list(ProductListActivity a) {
        return (ListView) a.findViewById(R.id.lvProducts);
    }

    /** The visible row showing this product name. */
    static View row(ListView lv, String name) {
        // Looks only at laid-out children, so a name scrolled out of view fails, and the match is
        // exact, so a list's own casing must be used.
        for (int i = 0; i < lv.getChildCount(); i++)
            if (((TextView) lv.getChildAt(i).findViewById(R.id.tvProductTitle)).getText().toString().equals(name))
                return lv.getChildAt(i);
        throw new AssertionError("no row " + name);
    }

    static void click(View row, int id, int times) {
        for (int i = 0; i < times; i++) row.findViewById(id).performClick();
    }

    /**
     * Requests an OTP for the seller's number, logs in with the code the server holds, and keeps
     * only the name=value part before the first ";" of Set-Cookie.
     */
    static String sellerCookie() throws Exception {
        call("GET", "/getOTP?mobile=5550100100", null, null);
        return call("POST", "/login", new JSONObject().put("mobile", "5550100100").put("otp", server.otp("5550100100")), null)
                .getHeaderField("Set-Cookie").split(";")[0];
    }

    @Test
    public void productListPagesOnScroll() throws Exception {
        // The shop lists two more products, so page two holds the disabled shampoo (dropped), the hand wash and
        // the shop's own jam with a photo.
        String cookie = sellerCookie(), photo = "http://127.0.0.1:" + server.getPort() + "/app/images/jam.png";
        // addProduct answers with the new product's id, which is then attached to the shop
        // together with product 25.
        int jam = new JSONObject(read(call("POST", "/addProduct", new JSONObject().put("name", "Mango Jam")
                .put("price", 90).put("coverimage", photo), cookie))).getInt("id");
        call("POST", "/addMerchantProduct", new JSONObject().put("product_id", new JSONArray().put(25).put(jam)), cookie);
        ProductListActivity a = openShop("1");
        final ListView lv = list(a);
        assertEquals("Green Basket Grocery Products", text(a, R.id.tvTbTitle));
        assertTrue(a.findViewById(R.id.tvTbTitle).getWidth() > 0);
        // The first page holds 20 rows, although the shop now lists more top-level products.
        assertEquals(20, lv.getAdapter().getCount());
        // Rice has sizes and shows its More button; Toor dal has none, so the button is gone.
        assertEquals(View.VISIBLE, row(lv, "Basmati rice").findViewById(R.id.btnMore).getVisibility());
        assertEquals(View.GONE, row(lv, "Toor dal").findViewById(R.id.btnMore).getVisibility());
        // Selecting the last row of page one triggers the next page: 20 rows, plus the hand wash
        // and the jam, gives 22.
        lv.setSelection(19);
        waitFor(() -> lv.getAdapter().getCount() == 22);
        assertEquals("Liquid Hand Wash", ((ProductInfo) lv.getAdapter().getItem(20)).getName());
        // 23 matches the 20 rows of page one plus the three items of page two, the dropped shampoo
        // among them.
        assertEquals(23, a.base);
        // A row recycled from the jam to the hand wash (no photo) drops the jam's image.
        View recycled = lv.getAdapter().getView(21, null, lv);
        assertEquals(photo, ((NetworkImageView) recycled.findViewById(R.id.ivProductThumbnail)).getImageURL());
        // Rebinding that view to position 20, the hand wash, must clear the URL to null.
        lv.getAdapter().getView(20, recycled, lv);
        assertNull(((NetworkImageView) recycled.findViewById(R.id.ivProductThumbnail)).getImageURL());
    }

    @Test
    public void quantityIntoCartAndCheckout() throws Exception {
        // Toor dal's selling price is set above its MRP (140): the total takes the MRP.
        call("POST", "/merchant/product", new JSONObject().put("product_id", 3).put("selling_price", 150), sellerCookie());
        ProductListActivity a = openShop("1");
        ListView lv = list(a);
        a.findViewById(R.id.ibCheckout).performClick();
        assertEquals("No items in cart", latestToast());
        View rice = row(lv, "Basmati rice"), dal = row(lv, "Toor dal");
        click(rice, R.id.ivIncreaseQty, 1);
        click(dal, R.id.ivIncreaseQty, 2);
        // The count is of distinct products, 2, while the total is 110 + 2 × 140 = 390.
        assertEquals("2", text(a, R.id.tvCartItemsCount));
        assertEquals("₹ 390", text(a, R.id.tvValue));
        // Three decreases from 2 stop at 0; the dal leaves the cart, leaving 1 item and 110.
        click(dal, R.id.ivDecreaseQty, 3);
        assertEquals("0", ((TextView) dal.findViewById(R.id.tvQty)).getText().toString());
        assertEquals("1", text(a, R.id.tvCartItemsCount));
        assertEquals("₹ 110", text(a, R.id.tvValue));
        a.findViewById(R.id.ivCart).performClick();
        // Short by 200 − 110 = 90, so the cart icon shows this alert and opens nothing.
        assertEquals("The Minimum Order value for this store is ₹200. You need to add more products worth ₹90",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
        // A second rice brings the total to 220, at least the 200 minimum, so checkout opens the
        // cart.
        click(rice, R.id.ivIncreaseQty, 1);
        a.findViewById(R.id.ibCheckout).performClick();
        assertEquals(CartActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchSuggestionsAndTags() throws Exception {
        ProductListActivity a = openShop("1");
        final ListView lv = list(a);
        final AutoCompleteTextView search = (AutoCompleteTextView) a.findViewById(R.id.autoCompleteTextView);
        // Six names hold "te"; the drop-down narrows them to those with a word starting so.
        search.setText("te");
        waitFor(() -> search.getAdapter().getCount() == 6);
        search.refreshAutoCompleteResults();
        // After the refresh only names with a word starting with "te" stay: 2, of which item 1 is
        // Green Tea.
        waitFor(() -> search.getAdapter().getCount() == 2);
        assertEquals("Green Tea", search.getAdapter().getItem(1));
        // Only words longer than three letters of the chosen suggestion become tags.
        search.showDropDown();
        waitFor(search::isPopupShowing);
        search.setListSelection(1);
        // "Tea" has three letters, so picking Green Tea adds the single tag Green, and the list
        // narrows to 1 product.
        search.performCompletion();
        final LinearLayout chips = (LinearLayout) a.findViewById(R.id.llsearchTags);
        assertEquals(1, chips.getChildCount());
        assertEquals("Green", ((TextView) ((LinearLayout) chips.getChildAt(0)).getChildAt(0)).getText().toString());
        waitFor(() -> lv.getAdapter().getCount() == 1);
        // The tag icon puts focus back on the search field.
        a.findViewById(R.id.ivSearchTags).performClick();
        waitFor(search::hasFocus);
        shadowOf(a).setCurrentFocus(search); // Robolectric's getCurrentFocus answers only what it is told
        search.setText("leaves");
        waitFor(() -> search.getAdapter().getCount() == 1);
        // The search key adds "leaves" as a second tag; no product matches both tags, so the empty
        // message shows and the list has no rows.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(2, chips.getChildCount());
        waitFor(() -> a.findViewById(R.id.tvEmptyProductMessage).getVisibility() == View.VISIBLE);
        assertEquals(0, lv.getCount());
        ((LinearLayout) chips.getChildAt(0)).getChildAt(1).performClick();
        // The second child of the first tag removes Green, leaving "leaves", which matches Assam
        // Tea Leaves alone.
        waitFor(() -> lv.getVisibility() == View.VISIBLE && lv.getAdapter().getCount() == 1);
        assertEquals("Assam Tea Leaves", ((ProductInfo) lv.getAdapter().getItem(0)).getName());
    }

    @Test
    public void variantsTickIntoCartCloseKeepsCart() throws Exception {
        ProductListActivity a = openShop("1");
        // More opens ProductMoreActivity with the row's product id as text.
        click(row(list(a), "Basmati rice"), R.id.btnMore, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("1", next.getStringExtra("product_id"));
        final ProductMoreActivity m = open(next, ProductMoreActivity.class);
        final ViewPager pager = (ViewPager) m.findViewById(R.id.pager);
        // Ready once the pager has its adapter and the first size, 1 kg, is shown.
        waitFor(() -> pager.getAdapter() != null && "1 kg".equals(text(m, R.id.tvItemWeight)));
        assertEquals(2, pager.getAdapter().getCount());
        // Two of the first size, then one plus and one minus on the second size, leave 5 kg at 0
        // and 1 kg at 2.
        click(m.getWindow().getDecorView(), R.id.ivItemIncrease, 2);
        pager.setCurrentItem(1, false);
        waitFor(() -> "5 kg".equals(text(m, R.id.tvItemWeight)));
        click(m.getWindow().getDecorView(), R.id.ivItemIncrease, 1);
        click(m.getWindow().getDecorView(), R.id.ivItemDecrease, 1);
        assertEquals("0", text(m, R.id.tvUserSelectedQuantity));
        // The tick closes the screen and leaves one cart entry, keyed "1", with quantity 2.
        m.findViewById(R.id.ivTick).performClick();
        assertTrue(m.isFinishing());
        assertEquals(1, AppController.productMap.size());
        assertEquals(2, AppController.productMap.get("1").getProduct().getUserSelectedQuantity());
        // Opened again the screen shows the cart's quantity; closed (back) it leaves the cart as it was.
        final ProductMoreActivity again = open(next, ProductMoreActivity.class);
        // Reopened, the screen starts from the cart's quantity of 2.
        waitFor(() -> "2".equals(text(again, R.id.tvUserSelectedQuantity)));
        click(again.getWindow().getDecorView(), R.id.ivItemIncrease, 1);
        // Back throws away the unsaved plus, so the cart still holds 2.
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertEquals(1, AppController.productMap.size());
        assertEquals(2, AppController.productMap.get("1").getProduct().getUserSelectedQuantity());
        // Sunflower oil + then close: a later tick on another product's sizes does not bring it in.
        final ProductMoreActivity oil = open(new Intent(next).putExtra("product_id", "4"), ProductMoreActivity.class);
        waitFor(() -> "1 lt".equals(text(oil, R.id.tvItemWeight)));
        click(oil.getWindow().getDecorView(), R.id.ivItemIncrease, 1);
        oil.findViewById(R.id.ivClose).performClick();
        final ProductMoreActivity rice = open(next, ProductMoreActivity.class);
        waitFor(() -> "2".equals(text(rice, R.id.tvUserSelectedQuantity)));
        rice.findViewById(R.id.ivTick).performClick();
        // A tick on the rice screen must not bring in the oil left from the closed screen: the
        // cart keys are only "1".
        assertEquals(Collections.singleton("1"), AppController.productMap.keySet());
        // Rebuilt on a rotation the screen keeps the rice it lifted; closed before its reply, it lifts nothing.
        ActivityController<ProductMoreActivity> turned = Robolectric.buildActivity(ProductMoreActivity.class, next).setup();
        waitFor(() -> "2".equals(text(turned.get(), R.id.tvUserSelectedQuantity)));
        synchronized (server) { // the backend answers once the screen is closed
            // recreate stands for a rotation; the rebuilt screen is closed before its reply
            // arrives.
            turned.recreate().get().onBackPressed();
        }
        waitFor(() -> !busy());
        // The late reply to the closed screen leaves the rice quantity at 2.
        assertEquals(2, AppController.productMap.get("1").getProduct().getUserSelectedQuantity());
        // No sizes come for an unknown product: plus and minus do nothing.
        final ProductMoreActivity none = open(new Intent(next).putExtra("product_id", "999"), ProductMoreActivity.class);
        waitFor(() -> !busy());
        click(none.getWindow().getDecorView(), R.id.ivItemIncrease, 1);
        click(none.getWindow().getDecorView(), R.id.ivItemDecrease, 1);
        assertEquals(Collections.singleton("1"), AppController.productMap.keySet());
    }

    /** ProductDetail, the older sizes screen (declared, opened by no flow): back keeps the cart, each visit starts afresh. */
    @Test
    public void productDetailBackAndNextVisit() throws Exception {
        ProductListActivity a = openShop("1");
        View rice = row(list(a), "Basmati rice");
        click(rice, R.id.ivIncreaseQty, 1);
        // ProductDetail takes the shop under merchant_obj, passed here from the open list.
        Intent detail = new Intent().putExtra("product_id", "1").putExtra("merchant_obj", a.merchantObj);
        final ProductDetail d = open(detail, ProductDetail.class);
        // The quantity view is set only once the sizes have loaded, so it serves as the ready
        // signal.
        waitFor(() -> d.tvUserQtySelected != null);
        d.onBackPressed();
        // Back leaves the quantity of 1 set on the list.
        assertEquals(1, AppController.productMap.get("1").getProduct().getUserSelectedQuantity());
        // The rice leaves the cart; the next visit's tick does not bring it back.
        click(rice, R.id.ivDecreaseQty, 1);
        final ProductDetail oil = open(new Intent(detail).putExtra("product_id", "4"), ProductDetail.class);
        waitFor(() -> oil.tvUserQtySelected != null);
        // The tick on a fresh visit must not restore the rice from the earlier one, so the cart
        // stays empty.
        oil.findViewById(R.id.ivTick).performClick();
        assertTrue(AppController.productMap.isEmpty());
        // An unknown product: the reply (success false) takes the loading dialog down.
        open(new Intent(detail).putExtra("product_id", "999"), ProductDetail.class);
        waitFor(() -> !busy());
    }

    @Test
    public void cartRowsTotalsAndCheckout() throws Exception {
        ProductListActivity a = openShop("1");
        ListView lv = list(a);
        // Two rice at 110 and one dal at 140 give 360.
        click(row(lv, "Basmati rice"), R.id.ivIncreaseQty, 2);
        click(row(lv, "Toor dal"), R.id.ivIncreaseQty, 1);
        a.findViewById(R.id.ibCheckout).performClick();
        final CartActivity c = open(shadowOf(a).getNextStartedActivity(), CartActivity.class);
        final ListView rows = (ListView) c.findViewById(R.id.lvProducts);
        waitFor(() -> rows.getChildCount() == 2);
        // Toor dal has no selling price: the list filled it with the MRP.
        assertEquals("₹ 360", text(c, R.id.tvTotalAmount));
        assertEquals("360", text(c, R.id.tvPayable));
        // The cart titles are cased differently from the list, so Toor Dal is matched here.
        View dal = row(rows, "Toor Dal");
        assertEquals("140", ((TextView) dal.findViewById(R.id.tvPrice)).getText().toString());
        click(dal, R.id.ivIncreaseQty, 1);
        // One more dal makes 360 + 140 = 500.
        assertEquals("500", text(c, R.id.tvTotal));
        // Two decreases from 2 reach 0: dal (product 3) leaves the cart and the total falls to
        // 220.
        click(dal, R.id.ivDecreaseQty, 2);
        assertEquals("0", ((TextView) dal.findViewById(R.id.tvQty)).getText().toString());
        assertEquals("₹ 220", text(c, R.id.tvTotalAmount));
        assertFalse(AppController.productMap.containsKey("3"));
        // Logged out, checkout sends the buyer to registration in buyer verification mode.
        c.findViewById(R.id.ibCheckout).performClick();
        assertEquals(UserMobileRegisterationActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
        assertEquals(AppConstants.buyerVerification, VerifyOtpActivity.verifyStatusCode);
        login("5550199999");
        // Set beforehand so that the assertion below shows checkout itself clears the flag.
        SavedAddressActivity.disableOptions = true;
        c.findViewById(R.id.ibCheckout).performClick();
        assertEquals(SavedAddressActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SavedAddressActivity.disableOptions);
        // Rice down to 0 empties the cart, so checkout shows a toast and opens nothing.
        click(row(rows, "Basmati Rice"), R.id.ivDecreaseQty, 2);
        c.findViewById(R.id.ibCheckout).performClick();
        assertEquals("No items in cart", latestToast());
        assertNull(shadowOf(c).getNextStartedActivity());
    }
}

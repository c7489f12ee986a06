/*
 * Loads the variants of one product from the server and shows each one as a page the user can
 * swipe to, with buttons to raise or lower a chosen count. onCreate reads the merchant and product
 * id from the intent, empties the shared static maps on a fresh open and, when online, queues a
 * GET request. The response handler deserializes the variant list and calls createView to build
 * the pages. The plus and minus buttons keep productMapTemp to the variants with a count above
 * zero. Cart entries already in AppController.productMap are moved into it as pages are built.
 * Leaving by tick, back icon or system back wraps each productMapTemp entry in an OrderInfo with
 * the merchant and writes it back to AppController.productMap.
 */
package com.cysavex.edukaan;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.cysavex.edukaan.Model.Merchant;
import com.cysavex.edukaan.Model.OrderInfo;
import com.cysavex.edukaan.Model.ProductInfo;
import com.cysavex.edukaan.Volley.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.cysavex.edukaan.Helper.AppConstants;

/**
 * Shows the variants of a product of a merchant and lets the user pick quantities
 **/
public class ProductDetail extends Activity {
    /**
     * Holds the deserialized variants once the response arrives. createView reads it by index, so
     * page i, its highlighted indicator bar and entry i of lstQtyView all refer to element i.
     */
    ArrayList alProducts;
    /**
     * These maps are static, so they are shared by every instance of this screen; they are emptied
     * each time the screen opens (not when it is rebuilt, as they hold the lifted cart entries).
     */
    public static HashMap<String, ProductInfo> productMapTemp = new HashMap<String, ProductInfo>();
    /**
     * Receives each cart OrderInfo lifted during createView, keyed by product id. This class only
     * fills and clears it.
     */
    public static HashMap<String, OrderInfo> productMapLocal = new HashMap<String, OrderInfo>();
    LinearLayout llDealDetailView;
    /**
     * Pages in variant order, handed to CustomPagerAdapter once every page is built.
     */
    Vector<View> viewProductDetail;
    /**
     * Points at the unit-and-quantity label of the page in view. It stays null until createView
     * runs with at least one variant.
     */
    TextView tvUserQtySelected;
    ViewPager vpProductDetail;
    CustomPagerAdapter tableViewPagerAdapter;
    /**
     * One unit-and-quantity label per variant, added in page order so that a pager position
     * indexes it directly.
     */
    ArrayList<TextView> lstQtyView = new ArrayList<TextView>();
    Merchant merchantObj;

    /**
     * Builds the request but does not queue it; the caller adds it to the Volley queue. The body
     * is an empty JSON object made from an empty map, and the session cookie goes into the headers
     * so the server sees the logged-in session.
     */
    JsonObjectRequest getProductVariant(String URL) {
        HashMap<String, JSONArray> params = new HashMap<String, JSONArray>();
        Gson gson = new Gson();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, URL, new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismisses the progress dialog from onCreate first, so it closes whether
                        // or not the payload parses.
                        hidePDialog();
                        try {
                            // getString throws JSONException if "success" is absent. That
                            // exception is caught below, and nothing is drawn. A screen already
                            // closed lifts no cart entry, as nothing would put it back.
                            if (!isFinishing() && response.getString("success").equals("true")) {
                                alProducts = Deserializers.productDeserializerServerProduct(response);
                                Log.d("main activity", "" + alProducts.size());
                                createView();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure nothing is drawn. Leaving still hands back whatever productMapTemp
                // holds, which is nothing on a fresh open.
                hidePDialog();
                Log.d("Product List Activity", "Error: " + error.getMessage());
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                AppController.getInstance().addSessionCookie(headers);
                return headers;
            }
        };
        return jsonObjReq;
    }

    private void hidePDialog() {

        UtilityComman.dismissProgressDialog();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.deal_detail);
        if (savedInstanceState == null) {
            productMapTemp.clear();
            productMapLocal.clear();
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                (AppConstantComman.deviceWidth * 90 / 100, AppConstantComman.deviceHeight * 8 / 100);
        lp.setMargins(AppConstantComman.deviceWidth / 50, 0, AppConstantComman.deviceWidth / 50, 0);
        LinearLayout llTitelBar = (LinearLayout) findViewById(R.id.llProductDetail);
        llTitelBar.setBackgroundColor(Color.WHITE);
        TextView tvTbTitle = (TextView) findViewById(R.id.tvTbTitle);
        ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
        ImageView ivTick = (ImageView) findViewById(R.id.ivTick);
        ivTick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each selected variant becomes a new OrderInfo tied to this screen's merchant. It
                // is written into the app-wide cart under its product id, overwriting any entry
                // with that id. Variants brought down to zero were already removed from
                // productMapTemp, so they stay out of the cart.
                Set<String> set = productMapTemp.keySet();
                Iterator<String> iterator = set.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    ProductInfo objProductInfo = productMapTemp.get(key);
                    OrderInfo objOrderInfo = new OrderInfo();
                    objOrderInfo.setProduct(objProductInfo);
                    objOrderInfo.setMerchant(merchantObj);
                    AppController.productMap.put(objProductInfo.getProduct_id(), objOrderInfo);
                }
                finish();
            }
        });
        tvTbTitle.setText("Product Detail");
        // Back does the same hand-over as the tick, so leaving by either icon (or the system back)
        // keeps the user's choices.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Set<String> set = productMapTemp.keySet();
                Iterator<String> iterator = set.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    ProductInfo objProductInfo = productMapTemp.get(key);
                    OrderInfo objOrderInfo = new OrderInfo();
                    objOrderInfo.setProduct(objProductInfo);
                    objOrderInfo.setMerchant(merchantObj);
                    AppController.productMap.put(objProductInfo.getProduct_id(), objOrderInfo);
                }
                finish();
            }
        });

        llDealDetailView = (LinearLayout) findViewById(R.id.llDealDetail);
        // The merchant from the intent is attached to every cart entry written on exit. Clicks can
        // only run after onCreate returns, so it is set before either listener uses it.
        merchantObj = (Merchant) getIntent().getSerializableExtra("merchant_obj");
        alProducts = new ArrayList<ProductInfo>();
        // With no connection, no request is made and no dialog is shown, so the screen stays
        // empty.
        if (NetworkConnectionDetector.isConnected(ProductDetail.this)) {
            UtilityComman.showProgressDialog(this, "Loading...");
            // The URL is the base URL followed by /getProductVariant/ and the product id extra; a
            // product id of 42 gives base/getProductVariant/42.
            AppController.getInstance().addToRequestQueue(getProductVariant(AppConstants.base_url + "/getProductVariant/" + getIntent().getStringExtra("product_id")));
        }
    }


    @Override
    public void onBackPressed() {
        // Sends the system back key through the back icon's listener, so the same hand-over to the
        // cart runs. That listener calls finish itself, so super is not needed.
        findViewById(R.id.ivBack).performClick();
    }

    /**
     * Builds one vertical page per variant and adds all of them to a new ViewPager placed in
     * llDealDetailView. From top to bottom, each page holds a cover image, a row of indicator
     * bars, the name, a unit-and-price row, the description and a minus/count/plus selector.
     */
    void createView() {
        viewProductDetail = new Vector<View>();
        vpProductDetail = new ViewPager(ProductDetail.this);
        vpProductDetail.setLayoutParams(AppConstantComman.lpMM);
        llDealDetailView.addView(vpProductDetail);
        for (int i = 0; i < alProducts.size(); i++) {
            ProductInfo objProductInfo = (ProductInfo) alProducts.get(i);
            LinearLayout llProductDetailMainView = new LinearLayout(ProductDetail.this);
            llProductDetailMainView.setLayoutParams(AppConstantComman.lpMM);
            llProductDetailMainView.setWeightSum(100);
            llProductDetailMainView.setOrientation(LinearLayout.VERTICAL);
            viewProductDetail.add(llProductDetailMainView);
            NetworkImageView ivProduct = new NetworkImageView(ProductDetail.this);
            ivProduct.setLayoutParams(UtilityComman.createVerticalLayoutParam(40));
            ImageLoader imageLoader = AppController.getInstance().getImageLoader();
            ivProduct.setImageUrl(objProductInfo.getCoverimage(), imageLoader);
            ivProduct.setDefaultImageResId(R.drawable.placeholder);
            ivProduct.setScaleType(ImageView.ScaleType.FIT_CENTER);
            llProductDetailMainView.addView(ivProduct);
            HorizontalScrollView hsv = new HorizontalScrollView(ProductDetail.this);
            hsv.setLayoutParams(UtilityComman.createVerticalLayoutParam(8));
            llProductDetailMainView.addView(hsv);
            LinearLayout llScrollImages = UtilityComman.createLinearLayoutView(
                    ProductDetail.this, AppConstantComman.lpMM, 0, false);
            hsv.setForegroundGravity(Gravity.CENTER_HORIZONTAL);
            // Every page draws one indicator bar per variant and uses the selected image only at
            // index i. With three variants, page 1 shows plain, selected, plain.
            for (int j = 0; j < alProducts.size(); j++) {
                ImageView ivLine = UtilityComman.createImageVIiew(ProductDetail.this,
                        AppConstantComman.lpWW, R.drawable.scrollh);
                if (j == i) {

                    ivLine.setImageResource(R.drawable.scrollselectedh);
                }
                ivLine.setPadding(AppConstantComman.deviceWidth / 50, 0, 0, 0);
                llScrollImages.addView(ivLine);
            }
            llScrollImages.setLayoutParams(new LinearLayout.LayoutParams(AppConstantComman.deviceWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            // The indicator row is one screen wide and padded on the left by 30% of that width to
            // push the bars toward the centre, for example 324 px on a 1080 px screen.
            llScrollImages.setPadding(AppConstantComman.deviceWidth * 3 / 10, 0, 0, 0);
            hsv.addView(llScrollImages);
            final TextView tvDescription = UtilityComman.createTextView(ProductDetail.this,
                    UtilityComman.createVerticalLayoutParam(22), objProductInfo.getDescription() + "",
                    Color.BLACK, 20, Gravity.LEFT);
            final TextView tvPrice = UtilityComman.createTextView(ProductDetail.this, AppConstantComman.lpMM, "Rs. " + objProductInfo.getPrice(), Color.BLACK, 20, Gravity.RIGHT);
            TextView tvQty = UtilityComman.createTextView(ProductDetail.this, AppConstantComman.lpWM, objProductInfo.getUnit() + " " + objProductInfo.getQuantity(), Color.BLACK, 20, Gravity.LEFT);
            String productName = objProductInfo.getName();
            // Capitalises only the first letter, so "rICE BAG" becomes "Rice bag". substring(0, 1)
            // needs a name of at least one character.
            productName = productName.substring(0, 1).toUpperCase() + productName.substring(1).toLowerCase();
            TextView tvProdcutName = UtilityComman.createTextView(ProductDetail.this, UtilityComman.createVerticalLayoutParam(10), productName, Color.BLACK, 20, Gravity.LEFT);
            tvDescription.setPadding(AppConstantComman.deviceWidth / 20, 0, 0, 0);
            tvPrice.setPadding(0, 0, AppConstantComman.deviceWidth / 20, 0);
            tvQty.setPadding(AppConstantComman.deviceWidth / 20, 0, 0, 0);
            tvProdcutName.setPadding(AppConstantComman.deviceWidth / 20, 0, 0, 0);

            LinearLayout llProductQtyPrice = new LinearLayout(ProductDetail.this);
            llProductQtyPrice.setLayoutParams(UtilityComman.createVerticalLayoutParam(10));
            llProductQtyPrice.setOrientation(LinearLayout.HORIZONTAL);
            tvProdcutName.setGravity(Gravity.CENTER);

            LinearLayout llUserSelectQtyView = UtilityComman.createLinearLayoutView(ProductDetail.this,
                    UtilityComman.createVerticalLayoutParam(12), 0, false);
            llUserSelectQtyView.setGravity(Gravity.CENTER);

            llProductDetailMainView.addView(tvProdcutName);
            llProductDetailMainView.addView(llProductQtyPrice);
            llProductQtyPrice.addView(tvQty);
            llProductQtyPrice.addView(tvPrice);
            llProductDetailMainView.addView(tvDescription);

            llProductDetailMainView.addView(llUserSelectQtyView);
            lstQtyView.add(tvQty);
            final ImageView ivMinue = UtilityComman.createImageVIiew(ProductDetail.this, AppConstantComman.lpWM, R.drawable.minus);
            final TextView tvUserSelectedQty = UtilityComman.createTextView(ProductDetail.this, AppConstantComman.lpWM, "0", Color.BLACK, 16, Gravity.CENTER);
            final ImageView ivPlus = UtilityComman.createImageVIiew(ProductDetail.this, AppConstantComman.lpWM, R.drawable.plus);

            // Each button carries its variant as a tag, so the listeners read the product from the
            // clicked view rather than from the loop.
            ivMinue.setTag(objProductInfo);
            ivPlus.setTag(objProductInfo);
            ivPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProductInfo objProductInfo = (ProductInfo) view.getTag();
                    if (objProductInfo != null) {
                        // Both branches store the product, so every plus click leaves it in
                        // productMapTemp before the count rises by one.
                        if (objProductInfo.getUserSelectedQuantity() == 0) {
                            productMapTemp.put(objProductInfo.getProduct_id(), objProductInfo);
                        } else {
                            productMapTemp.put(objProductInfo.getProduct_id(), objProductInfo);
                        }
                        objProductInfo.setUserSelectedQuantity(objProductInfo.getUserSelectedQuantity() + 1);
                        if (tvUserSelectedQty != null) {
                            tvUserSelectedQty.setText(objProductInfo.getUserSelectedQuantity() + "");
                        } else {
                            UtilityComman.showToastMessage(ProductDetail.this, "tv null");
                        }

                    } else {
                        UtilityComman.showToastMessage(ProductDetail.this, "objProduct null");
                    }

                }
            });
            ivMinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProductInfo objProductInfo = (ProductInfo) view.getTag();
                    // Minus does nothing at zero, so counts never go below it. Reaching zero
                    // removes the product from productMapTemp, so leaving does not write it to the
                    // cart. A count of 1 becomes 0 and the key is removed; 3 becomes 2 and the
                    // entry stays.
                    if (objProductInfo.getUserSelectedQuantity() != 0) {
                        int qty = objProductInfo.getUserSelectedQuantity() - 1;
                        if (qty == 0) {
                            productMapTemp.remove(objProductInfo.getProduct_id());
                        } else {
                            productMapTemp.put(objProductInfo.getProduct_id(), objProductInfo);
                        }
                        objProductInfo.setUserSelectedQuantity(qty);
                        tvUserSelectedQty.setText(objProductInfo.getUserSelectedQuantity() + "");
                    }
                }
            });

            ivMinue.setPadding(AppConstantComman.deviceWidth / 50, 0, 0, 0);
            tvUserSelectedQty.setPadding(AppConstantComman.deviceWidth / 50, 0, 0, 0);
            ivPlus.setPadding(AppConstantComman.deviceWidth / 50, 0, 0, 0);
            // restore a quantity already chosen for this product
            if (AppController.productMap.containsKey(objProductInfo.getProduct_id())) {
                // The saved count is copied onto this page's new object, and the cart entry is
                // lifted out of AppController.productMap into the local maps. productMapTemp gets
                // the cart's own ProductInfo, so leaving without a click writes back the same
                // count. A plus or minus click replaces it with this page's object under the same
                // key. A variant brought down to zero here is therefore gone from the cart after
                // exit.
                objProductInfo.setUserSelectedQuantity(AppController.productMap.get(objProductInfo.getProduct_id()).getProduct().getUserSelectedQuantity());
                tvUserSelectedQty.setText(String.valueOf(AppController.productMap.get(objProductInfo.getProduct_id()).getProduct().getUserSelectedQuantity()));
                productMapLocal.put(objProductInfo.getProduct_id(), AppController.productMap.get(objProductInfo.getProduct_id()));
                productMapTemp.put(objProductInfo.getProduct_id(), AppController.productMap.get(objProductInfo.getProduct_id()).getProduct());
                AppController.productMap.remove(objProductInfo.getProduct_id());
            }
            llUserSelectQtyView.addView(ivMinue);
            llUserSelectQtyView.addView(tvUserSelectedQty);
            llUserSelectQtyView.addView(ivPlus);


        }
        // With no variants, no adapter is set and lstQtyView is empty, so the get(0) below runs
        // only when at least one page exists.
        if (alProducts.size() != 0) {
            tableViewPagerAdapter = new CustomPagerAdapter(ProductDetail.this, viewProductDetail);
            vpProductDetail.setAdapter(tableViewPagerAdapter);
            vpProductDetail.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int postion) {
                    vpProductDetail.setCurrentItem(postion);
                    // Moves tvUserQtySelected to the label of the page now shown. This relies on
                    // lstQtyView having one entry per page, in the same order.
                    tvUserQtySelected = lstQtyView.get(postion);

                }
            });
            // Opens on the first variant and points tvUserQtySelected at its label directly,
            // rather than waiting for a page change to set it.
            vpProductDetail.setCurrentItem(0);
            tvUserQtySelected = lstQtyView.get(0);
        }
    }
}

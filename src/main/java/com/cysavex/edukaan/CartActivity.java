/*
 * Shows the cart kept in the shared AppController.productMap (product id to OrderInfo) as a list,
 * lets the user change each item's quantity, and keeps the total labels in step. onCreate copies
 * the map's values into the adapter's list once and then computes the total. Each row's plus and
 * minus buttons call increaseQty or decreaseQty, which change the ProductInfo inside the row's
 * OrderInfo, write it back to or remove it from the map, and recompute the total from the map. The
 * checkout listener sends the user to the saved-address screen or to mobile registration,
 * depending on a stored preference. A separate GET path asks the server for current prices of the
 * cart's ids and hands the parsed list to resetList.
 */
package com.cysavex.edukaan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.cysavex.edukaan.Helper.AppConstants;
import com.cysavex.edukaan.Helper.Utility;
import com.cysavex.edukaan.Model.Order;
import com.cysavex.edukaan.Model.OrderInfo;
import com.cysavex.edukaan.Model.Product;
import com.cysavex.edukaan.Model.ProductInfo;
import com.cysavex.edukaan.Volley.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartActivity extends ActionBarActivity
{
    ListView listView;
    ArrayList<Product>productsList;
    ArrayAdapter adapter;
    Order order;
    TextView tvTotalAmount,tvTotal, tvPayableLabel, tvPayable, btnCheckout, btnApplyCoupon,tvTbTitle;
    ImageView ivBack;
    int price = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        setToolbar();
        listView=(ListView)findViewById(R.id.lvProducts);
        btnCheckout=(TextView)findViewById(R.id.ibCheckout);
        // The adapter's list is a new ArrayList filled from the map's values in map iteration
        // order. It is not rebuilt later, so rows stay on screen even after their entry leaves the
        // map.
        ArrayList<OrderInfo> alOrder=getOrderList();
        adapter = new OrdersListAdapter(this,
                R.layout.layout_order_item1,alOrder);
        listView.setAdapter(adapter);
        tvTotalAmount=(TextView)findViewById(R.id.tvTotalAmount);

        tvTbTitle=(TextView)findViewById(R.id.tvTbTitle);
        btnCheckout.setOnClickListener(listener);
        tvTotal=(TextView)findViewById(R.id.tvTotal);
        tvPayable=(TextView)findViewById(R.id.tvPayable);
        tvPayableLabel=(TextView)findViewById(R.id.tvPayableLabel);
        TextView tvShoppingBag=(TextView)findViewById(R.id.tvShoppingBag);
        btnApplyCoupon=(TextView)findViewById(R.id.btnApplyCoupon);

        Utility.setTypefaceRegular(this, tvPayableLabel);
        Utility.setTypefaceRegular(this,tvShoppingBag);
        Utility.setTypeface(this,tvTotalAmount);
        Utility.setTypeface(this,btnCheckout);
        Utility.setTypeface(this,btnApplyCoupon);
        Utility.setTypefaceRegular(this,tvPayable);
        Utility.setTypeface(this,tvTotalAmount);
        Utility.setHeaderProperty(tvTbTitle, this);
        // This must run after all three total views are looked up, because resetTotalAmount writes
        // to tvTotalAmount, tvTotal and tvPayable.
        resetTotalAmount();




    }

    /**
     * Runs only when a connection is detected; otherwise it does nothing and queues no request.
     */
    protected void sendProductListRequest()
    {
        if(NetworkConnectionDetector.isConnected(this)){
            Iterator<Map.Entry<String,OrderInfo>> it = AppController.productMap.entrySet().iterator();
            String url="";
            String products="";
            boolean first=true;
            // comma-separated list of product ids in the cart
            while (it.hasNext()) {
                Map.Entry pair = it.next();
               // The first key is written without a leading comma, so keys 12 and 40 give
               // products="12,40".
               if(first) {
                   products = products + pair.getKey();
                   first=false;
               }
                else
                   products = products + "," + pair.getKey();

            }
            // The ids are appended to the query string exactly as built, after the merchant id
            // held in AppController.
            url=AppConstants.base_url + "/merchant/product/info?merchant_id="+AppController.merchant_id+"&products="+products;
            AppController.getInstance().addToRequestQueue(getProductInfoRequest(url));
        }
    }

    protected void setToolbar()
    {
        android.support.v7.widget.Toolbar mToolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    protected ArrayList<OrderInfo> getOrderList()
    {
        ArrayList<OrderInfo>list=new ArrayList<OrderInfo>();

        Iterator<Map.Entry<String,OrderInfo>> it = AppController.productMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String,OrderInfo> pair = it.next();
            OrderInfo orderInfo=pair.getValue();
            list.add(orderInfo);
        }
        return list;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Builds a GET request whose JSON body comes from an empty map, so the body is "{}". The
     * caller must add the returned request to the queue itself.
     */
    JsonObjectRequest getProductInfoRequest(String url)
    {
        Map<String, JSONArray> params = new HashMap<String, JSONArray>();

        Log.d("cart activity", url);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response)
                    {
                        ArrayList<ProductInfo> alProduct = new ArrayList<ProductInfo>();
                        UtilityComman.dismissProgressDialog();
                        Log.d("cart activity", response.toString());
                        // Only a true "success" flag leads to parsing. Otherwise the dialog is
                        // closed and nothing else happens.
                        if(response.optBoolean("success"))
                        {
                            JSONArray data=response.optJSONArray("data");
                            for(int i=0;i<data.length();i++){
                                JSONObject object=data.optJSONObject(i);
                                ProductInfo productInfo=new ProductInfo();
                                productInfo.setProduct_id(object.optString("product_id"));
                                // The server's "price" string is stored as the selling price,
                                // which resetTotalAmount and the rows prefer over the plain price.
                                productInfo.setSelling_price(object.optString("price"));
                                alProduct.add(productInfo);
                            }
                            resetList(alProduct);
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the only effect is closing the progress dialog; the cart is
                // left unchanged.
                UtilityComman.dismissProgressDialog();
            }
        })
        {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // AppController adds the session cookie to the header map, so the price lookup is
                // sent as the logged-in session.
                AppController.getInstance().addSessionCookie(headers);
                return headers;
            }
        };

        return jsonObjReq;

    }

    protected void resetList(ArrayList<ProductInfo>alProduct)
    {
        Iterator<Map.Entry<String,OrderInfo>> it = AppController.productMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String,OrderInfo> entry = it.next();
        }
    }

    /**
     * Sums unit price times selected quantity over every entry in the map, not over the adapter's
     * list. The selling price is used when it is non-null, and the plain price otherwise. For
     * example, selling "50" with quantity 2 plus price "30" with quantity 1 (no selling price)
     * gives 130. The first label then reads "₹ 130" and the other two read "130". An empty map
     * gives 0. Prices must be whole-number strings, because Integer.parseInt throws on values such
     * as "49.50".
     */
    protected void resetTotalAmount()
    {
        int price=0;
        Iterator<Map.Entry<String,OrderInfo>> it = AppController.productMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String,OrderInfo> pair = it.next();
            OrderInfo orderInfo=pair.getValue();
            if(orderInfo.getProduct().getSelling_price()!=null) {
                price = price + Integer.parseInt(orderInfo.getProduct().getSelling_price()) * orderInfo.getProduct().getUserSelectedQuantity();
            }else
                price = price + Integer.parseInt(orderInfo.getProduct().getPrice()) * orderInfo.getProduct().getUserSelectedQuantity();
        }

        tvTotalAmount.setText("\u20B9 "+String.valueOf(price));
        tvTotal.setText(String.valueOf(price));
        tvPayable.setText(String.valueOf(price));

    }

    /**
     * Binds each OrderInfo in the list to a row showing name, pack size, price, image and a
     * quantity counter with plus and minus buttons.
     */
    public class OrdersListAdapter extends ArrayAdapter {

        ArrayList<OrderInfo> alOrder;
        Context context;
        int resource;
        ImageLoader imageLoader;

        public OrdersListAdapter(Context context, int resource,
                                 ArrayList<OrderInfo> object) {
            super(context, resource, object);
            this.context = context;
            this.resource = resource;
            this.alOrder = object;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rView = convertView;
            // The shared Volley image loader is fetched on every bind and used for the row's
            // NetworkImageView.
            imageLoader = AppController.getInstance().getImageLoader();
            // A row is inflated and its child views are looked up only when the list has no
            // recycled view to offer. After that, the holder stored in the tag is reused.
            if (rView == null) {
                LayoutInflater inflater = (LayoutInflater)context

                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rView = inflater.inflate(resource, null);
                ViewHolder viewholder = new ViewHolder();
                viewholder.tvProductName = (TextView) rView
                        .findViewById(R.id.tvProductTitle);
                viewholder.tvProductQuantity = (TextView) rView
                        .findViewById(R.id.tvProductQuantity);


                viewholder.tvProductPrice = (TextView) rView
                        .findViewById(R.id.tvPrice);
                viewholder.productImage = (NetworkImageView) rView
                        .findViewById(R.id.civProduct);
                viewholder.ivRupee1 = (TextView)rView.findViewById(R.id.ivRupee1);
                viewholder.ivRupee = (TextView)rView.findViewById(R.id.ivRupee1);
                viewholder.ivQtyIncrease=(ImageView)rView.findViewById(R.id.ivIncreaseQty);
                viewholder.ivQtyDecrease=(ImageView)rView.findViewById(R.id.ivDecreaseQty);
                viewholder.tvQty=(TextView)rView.findViewById(R.id.tvQty);


                Utility.setTypefaceRegular(CartActivity.this, viewholder.tvProductName);
                Utility.setTypefaceRegular(CartActivity.this, viewholder.ivRupee1);
                Utility.setTypefaceRegular(CartActivity.this, viewholder.ivRupee);
                Utility.setTypefaceRegular(CartActivity.this, viewholder.tvProductQuantity);
                Utility.setTypefaceRegular(CartActivity.this, viewholder.tvProductPrice);
                Utility.setTypefaceRegular(CartActivity.this, viewholder.tvQty);

                rView.setTag(viewholder);

            }

            final ViewHolder holder = (ViewHolder) rView.getTag();

            ProductInfo productInfo = alOrder.get(position).getProduct();

            holder.tvProductName.setText(productInfo.getName());
            holder.tvQty.setText(String.valueOf(productInfo.getUserSelectedQuantity()));
            // If the product is still in the cart map, the map's quantity is copied onto this
            // row's ProductInfo and displayed. After a decrease removes the product, the row keeps
            // showing its own last value, which is 0.
            if(AppController.productMap.containsKey(productInfo.getProduct_id())){
               productInfo.setUserSelectedQuantity(AppController.productMap.get(productInfo.getProduct_id()).getProduct().getUserSelectedQuantity());
                holder.tvQty.setText(String.valueOf(AppController.productMap.get(productInfo.getProduct_id()).getProduct().getUserSelectedQuantity()));

            }
            // Shows pack size as quantity then unit separated by a space, e.g. 500 and "g" give
            // "500 g".
            holder.tvProductQuantity.setText(productInfo.getQuantity()+" "+productInfo.getUnit());
            if(productInfo.getSelling_price()!=null)
                holder.tvProductPrice.setText(productInfo.getSelling_price());
            else
                holder.tvProductPrice.setText(productInfo.getPrice());
            holder.productImage.setImageUrl(productInfo.getCoverimage(),  imageLoader);
            holder.productImage.setDefaultImageResId(R.drawable.placeholder);
            // Both buttons are tagged with the OrderInfo currently bound to this position. A
            // recycled row therefore acts on its new item, not on the one it was first inflated
            // for.
            holder.ivQtyIncrease.setTag(alOrder.get(position));

            holder.ivQtyDecrease.setTag(alOrder.get(position));
            holder.ivQtyIncrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   OrderInfo orderInfo= (OrderInfo) holder.ivQtyIncrease.getTag();
                    increaseQty(orderInfo,holder);
                }
            });

            holder.ivQtyDecrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The handler reads the increase button's tag. Both tags are set to the same
                    // OrderInfo just above, so it resolves to the same item.
                    OrderInfo orderInfo=(OrderInfo)holder.ivQtyIncrease.getTag();
                    decreaseQty(orderInfo, holder);
                }
            });


            return rView;
        }
    }

    /**
     * The handler is only attached to the checkout button in onCreate. Checkout needs at least one
     * entry in the map; otherwise it just shows a toast.
     */
    View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.ivBack:
                    finish();
                    break;

                case R.id.ibCheckout:
                    if(AppController.productMap.size()>0) {
                        // The "isUser" preference defaults to false, so a missing value sends the
                        // user to registration.
                        boolean isVerified = UtilityComman.getBooleanPreferences(CartActivity.this, "isUser", false);
                        if(isVerified) {
                            SavedAddressActivity.disableOptions = false;
                            Intent intent = new Intent(CartActivity.this,
                                    SavedAddressActivity.class);
                            startActivity(intent);

                        }
                        else
                        {
                            // A static field on VerifyOtpActivity is set before registration
                            // starts, so that screen chain runs with the buyer-verification code.
                            VerifyOtpActivity.verifyStatusCode= AppConstants.buyerVerification;
                            Intent intent=new Intent(CartActivity.this,UserMobileRegisterationActivity.class);
                            startActivity(intent);

                        }
                    }
                    else
                        Utility.showToast(CartActivity.this, "No items in cart");
                    break;

            }

        }
    };
    /**
     * Caches a row's child views in the row's tag, so lookups run once per inflated view instead
     * of on every bind.
     */
    class  ViewHolder{
        private TextView tvQuantity,tvPriceTotal;
        private TextView tvQty;
        private TextView tvProductName,tvProductPrice ,tvProductQuantity, ivRupee1,ivRupee;
        private NetworkImageView productImage;
        public ImageView ivQtyIncrease,ivQtyDecrease;


    }
    /**
     * Adds one to the shared ProductInfo and puts the OrderInfo back under its product id. A row
     * that a decrease had dropped to 0 and removed is therefore re-added, e.g. 0 becomes 1 and the
     * entry returns to the map and the total.
     */
    public void increaseQty(OrderInfo orderInfo, ViewHolder holder)
    {

        ProductInfo productInfo= orderInfo.getProduct();
        productInfo.setUserSelectedQuantity(productInfo.getUserSelectedQuantity()+1);
        AppController.productMap.put(productInfo.getProduct_id(),orderInfo);
        holder.tvQty.setText(String.valueOf(productInfo.getUserSelectedQuantity()));
        resetTotalAmount();
    }

    /**
     * Does nothing at quantity 0, so the count never goes negative. For example, 3 becomes 2 and
     * the entry is kept, while 1 becomes 0 and the entry is removed. Either way the row text and
     * the total are refreshed.
     */
    public void decreaseQty(OrderInfo orderInfo, ViewHolder holder)
    {

        ProductInfo productInfo= orderInfo.getProduct();
        if(productInfo.getUserSelectedQuantity()>0) {
            productInfo.setUserSelectedQuantity(productInfo.getUserSelectedQuantity() - 1);
            int qty=productInfo.getUserSelectedQuantity();
            // a quantity of zero removes the product from the cart
            if(qty==0){
                AppController.productMap.remove(productInfo.getProduct_id());
            }
            else
                AppController.productMap.put(productInfo.getProduct_id(), orderInfo);
            holder.tvQty.setText(String.valueOf(productInfo.getUserSelectedQuantity()));
            resetTotalAmount();
        }
    }


}

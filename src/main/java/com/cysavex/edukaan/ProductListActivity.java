/*
 * Shows one merchant's products in a paged list, lets the buyer filter it by search tags, and
 * keeps a shared cart as the buyer changes quantities. The merchant comes in as a serialized
 * intent extra; onCreate wires the views and listeners, and onResume loads the first page through
 * sendRequest. Every load goes through productListRequest, whose reply either replaces or appends
 * to alProducts or, for a search, rebuilds the autocomplete suggestions, and keeps the base paging
 * offset in step. Quantity taps in the row adapter write to the static AppController.productMap,
 * after which resetCart and resetPrice recompute the badge and total_price that checkCart tests
 * against the minimum order. initializeVIews has to run before the other methods, since it creates
 * the lists, adapters and views they use.
 */
package com.cysavex.edukaan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.cysavex.edukaan.Helper.Utility;
import com.cysavex.edukaan.Model.Merchant;
import com.cysavex.edukaan.Model.OrderInfo;
import com.cysavex.edukaan.Model.ProductInfo;
import com.cysavex.edukaan.Volley.AppController;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import com.cysavex.edukaan.Helper.AppConstants;

public class ProductListActivity extends ActionBarActivity{
    Toolbar toolbar;
    ListView lvProducts;
    ArrayList<ProductInfo> alProducts;
    /**
     * The cart badge of this screen.
     */
    private TextView tvCartItems;
    ImageView ivCart,ivCheckout;
    /**
     * The merchant's user id, sent as the merchant_id query parameter of every listing request.
     */
    String merchant_id;
    ProductListAdapter productListAdapter;
    TextView tvTitleBar,tvQty,tvValue,tvEmptyProductMsg;
    Merchant merchantObj;
    /**
     * Offset of the next page: the number of products loaded into alProducts by list requests
     * since the last replacing load.
     */
    int base=0;
    /**
     * products holds the URL-encoded tags joined by commas, kept so that onLoadMore pages through
     * the same filter that sendRequest last used.
     */
    String urlProductList,products="";
    ArrayAdapter adapter;
    /**
     * Search tags shown as removable chips; their order is the order of the product_name
     * parameter.
     */
    ArrayList<String> alTags;
    /**
     * Names offered by the search drop-down; each search reply replaces this list and its adapter.
     */
    ArrayList<String> alfileteredProducts;
    HorizontalScrollView hsv;
    LinearLayout llSearchTags, llhsv;
    AutoCompleteTextView tvAutoCompleteSearch;
    Gson gson;
    ActionBarDrawerToggle mDrawerToggle;
    /**
     * The badge shows this value in onCreate; resetCart in onResume then overwrites it with the
     * cart size.
     */
    private static int cart_items=0;
    /**
     * Cart value in rupees, recomputed by resetPrice and read by checkCart.
     */
    int total_price=0;
    /**
     * Tracks which right-hand icon the search field shows; onTouch treats a tap on that icon as a
     * clear only while it holds CROSS_ICON.
     */
    int drawable_icon=AppConstants.SEARCH_ICON;
    /**
     * Tests, in order, an empty cart, the minimum order, then connectivity. The minimum defaults
     * to 500 when the merchant's value is an empty string; with a minimum of 500 and total_price
     * 320, the alert asks for ₹180 more. Offline, nothing happens.
     */
    void checkCart(){
        int minimum_order=500;
        if(merchantObj.getMinimum_order().length()>0){
            minimum_order=Integer.parseInt(merchantObj.getMinimum_order());
        }
        if (AppController.productMap.size()<1){
            Utility.showToast(ProductListActivity.this, "No items in cart");
        }
        else if (total_price<minimum_order){
            int remaining=minimum_order-total_price;
            UtilityComman.showAlertMessage(this, "Minimum Order", "The Minimum Order value for this store is ₹" + minimum_order + ". You need to add more products worth ₹" + remaining);
        }
        else if (NetworkConnectionDetector.isConnected(ProductListActivity.this)){
            startActivity(new Intent(ProductListActivity.this, CartActivity.class));
        }

    }
    /**
     * Shared by three views: the checkout and cart icons both go through checkCart, and the search
     * icon reloads with the current tags and opens the text field.
     */
    View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.ibCheckout:
                   checkCart();
                    break;
                case R.id.ivSearchTags:
                    if (NetworkConnectionDetector.isConnected(ProductListActivity.this)) {
                        sendRequest();
                    }
                    // The text field opens with the clear icon even when no request could be sent.
                    llhsv.setVisibility(View.GONE);
                    tvAutoCompleteSearch.setVisibility(View.VISIBLE);
                    tvAutoCompleteSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_close_clear_cancel, 0);
                    tvAutoCompleteSearch.requestFocus();
                    drawable_icon=AppConstants.CROSS_ICON;
                    break;
                case R.id.ivCart:
                    checkCart();
                    break;
            }

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buyer_products);
        initializeVIews();
        setToolbar();
        tvCartItems.setText(String.valueOf(cart_items));
    }
    /**
     * The built-in title is hidden because tvTitleBar shows the merchant name.
     */
    protected void setToolbar(){
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Home closes the screen; every item, home or not, is reported as handled.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
    /**
     * Requires the "merchant_object" extra; merchantObj and merchant_id are read first because the
     * title and the scroll listener use them.
     */
    protected void initializeVIews(){
        merchantObj = (Merchant)  getIntent().getSerializableExtra("merchant_object");
        merchant_id=merchantObj.getUser_id();
        llhsv = (LinearLayout) findViewById(R.id.llhsv);
        toolbar=(Toolbar) findViewById(R.id.appbar);
        ivCart=(ImageView) findViewById(R.id.ivCart);
        ImageView ivSearchTags=(ImageView) findViewById(R.id.ivSearchTags);
        ivCheckout=(ImageView) findViewById(R.id.ibCheckout);
        tvCartItems=(TextView) findViewById(R.id.tvCartItemsCount);
        tvTitleBar=(TextView) findViewById(R.id.tvTbTitle);
        tvTitleBar.setText(merchantObj.getName() + " Products");
        tvAutoCompleteSearch=(AutoCompleteTextView) findViewById(R.id.autoCompleteTextView);
        tvQty=(TextView) findViewById(R.id.tvQty);
        tvValue=(TextView) findViewById(R.id.tvValue);
        tvEmptyProductMsg=(TextView) findViewById(R.id.tvEmptyProductMessage);
        alTags=new ArrayList<String>();
        alfileteredProducts=new ArrayList<String>();
        alProducts=new ArrayList<ProductInfo>();
        lvProducts= (ListView) findViewById(R.id.lvProducts);
        adapter = new ArrayAdapter(this,R.layout.location_name_list_item, alfileteredProducts);
        tvAutoCompleteSearch.setAdapter(adapter);
        hsv=(HorizontalScrollView) findViewById(R.id.hsv);
        llSearchTags=(LinearLayout) findViewById(R.id.llsearchTags);
        ivSearchTags.setOnClickListener(listener);
        ivCheckout.setOnClickListener(listener);
        ivCart.setOnClickListener(listener);
        Utility.setHeaderProperty(tvTitleBar,ProductListActivity.this);
        Utility.setTypeface(this, tvValue);
        Utility.setTypeface(this, tvAutoCompleteSearch);
        // Loading more pages sends base and products from the last load and appends the reply
        // (addToList true), with no progress dialog and no connectivity check.
        lvProducts.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                Log.d("Product List Activity", "" + totalItemsCount);
                String reqUrl=AppConstants.base_url + "/listMerchantProducts?base="+base+"&merchant_id="+merchant_id+"&product_name="+products;
                AppController.getInstance().addToRequestQueue(productListRequest(reqUrl, false, true));
            }
        });
        productListAdapter=new ProductListAdapter(this, R.layout.buyer_product_list_item, alProducts);
        lvProducts.setAdapter(productListAdapter);
        tvAutoCompleteSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen suggestion (read from the drop-down, which may show fewer names than
                // alfileteredProducts) is split on commas and spaces, and only words longer than
                // three characters become tags. For example, "Blue Gel Pen, 0.5mm" adds "Blue" and
                // "0.5mm"; the empty piece left by ", " is skipped.
                String tags[] = ((String) parent.getItemAtPosition(position)).replace(",", " ").split(" ");
                for (String str : tags) {
                    if (!alTags.contains(str)&&str.length()>3) {
                       alTags.add(str);
                    }
                }
                addTagsToView();
                llhsv.setVisibility(View.VISIBLE);
                tvAutoCompleteSearch.setVisibility(View.GONE);
                sendRequest();
            }
        });
        // Unlike a picked suggestion, text typed before the search key becomes one tag unsplit. A
        // blank field still consumes the action, so the keyboard stays open.
        tvAutoCompleteSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchText=tvAutoCompleteSearch.getText().toString();
                    if(!searchText.trim().equals("")) {
                        View view = ProductListActivity.this.getCurrentFocus();
                        InputMethodManager imm = (InputMethodManager) ProductListActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        // Duplicate tags are skipped, so a repeated search only reloads.
                        if(!alTags.contains(tvAutoCompleteSearch.getText().toString().trim()))
                        alTags.add(tvAutoCompleteSearch.getText().toString().trim());
                        sendRequest();
                        addTagsToView();

                    }
                    handled = true;
                }
                return handled;
            }
        });
        // Gaining focus shows the clear icon and keyboard; losing it hides the field and shows the
        // tag strip whether or not any tags exist.
        tvAutoCompleteSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tvAutoCompleteSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_close_clear_cancel, 0);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(tvAutoCompleteSearch, 0);
                    drawable_icon=AppConstants.CROSS_ICON;
                }
                else {
                    llhsv.setVisibility(View.VISIBLE);
                    tvAutoCompleteSearch.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(tvAutoCompleteSearch.getWindowToken(), 0);
                }
            }
        });
        tvAutoCompleteSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;
                // A tap on the right-hand clear icon empties the text or closes the search field
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Compound drawables come back in the order left, top, right, bottom. The tap
                    // counts only while drawable_icon is CROSS_ICON, the value set whenever the
                    // clear icon is showing.
                    if (event.getRawX() >= (tvAutoCompleteSearch.getRight() - tvAutoCompleteSearch.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())&&drawable_icon==AppConstants.CROSS_ICON) {
                        // With an empty field, the tap either returns to the tag chips or, when
                        // there are none, restores the search icon and drops focus. With text
                        // present, it only empties the field.
                        if(tvAutoCompleteSearch.getText().toString().equals("")) {
                            if(alTags.size()>0){
                                llhsv.setVisibility(View.VISIBLE);
                                tvAutoCompleteSearch.setVisibility(View.GONE);
                            }
                            else {
                                tvAutoCompleteSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_search, 0);
                                // setFocusable(false) clears the current focus, and
                                // setFocusableInTouchMode(true) makes the field focusable again,
                                // so a later tap can focus it; sendRequest and resetSearchBar use
                                // the same pair.
                                tvAutoCompleteSearch.setFocusable(false);
                                tvAutoCompleteSearch.setFocusableInTouchMode(true);
                                llhsv.setVisibility(View.GONE);
                                tvAutoCompleteSearch.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            tvAutoCompleteSearch.setText("");
                            tvAutoCompleteSearch.requestFocus();
                        }
                            return true;
                    }

                }
                return false;
            }
        });
        // Added last, so the setText calls in the listeners above also fire it; clearing the field
        // sends a search with an empty product_name.
        tvAutoCompleteSearch.addTextChangedListener(textWatcher);
    }
    /**
     * Drives the suggestions: each text change sends a search request, and only onTextChanged does
     * any work.
     */
    TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every keystroke searches from the first page. The request is a search, so its reply
            // rebuilds the suggestions only.
            String query = s.toString();
            try {
                query = URLEncoder.encode(query, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // base=0 is written into the URL directly, so the base field that list paging uses is
            // not touched.
            urlProductList=AppConstants.base_url + "/listMerchantProducts?base=0&merchant_id="+merchant_id+"&product_name="+query;
            if (NetworkConnectionDetector.isConnected(ProductListActivity.this)) {
                AppController.getInstance().addToRequestQueue(productListRequest(urlProductList, true, false));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Does nothing offline. Online, it shows a progress dialog that the reply or error handler
     * dismisses. Tags "pen" and "blue ink" give products "pen,blue+ink", since URLEncoder turns a
     * space into a plus.
     */
    protected void sendRequest(){
        if (NetworkConnectionDetector.isConnected(ProductListActivity.this)) {
            UtilityComman.showProgressDialog(ProductListActivity.this, "Loading..");
            tvAutoCompleteSearch.setFocusable(false);
            tvAutoCompleteSearch.setFocusableInTouchMode(true);
            // The list is replaced, so the request starts from the first page.
            base=0;
            products="";
            for(int i=0;i<alTags.size();i++) {
                try {
                    products += URLEncoder.encode(alTags.get(i), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Commas go between tags only, never after the last.
                if(alTags.size()!=i+1)
                    products+=",";
            }
            urlProductList = AppConstants.base_url + "/listMerchantProducts?base=" + base + "&merchant_id=" + merchant_id + "&product_name=" + products;
            AppController.getInstance().addToRequestQueue(productListRequest(urlProductList, false, false));
        }
    }
    /**
     * The two flags give three modes: (false, false) replaces the list, (false, true) appends a
     * page, and (true, false) rebuilds the suggestions. The caller queues the returned request.
     */
    JsonObjectRequest productListRequest(String url,final boolean search,final boolean addToList){
        // The map is empty, so the request body is an empty JSON object.
        HashMap<String,JSONArray> params=new HashMap<String,JSONArray>();
        gson = new Gson();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.GET, url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        UtilityComman.dismissProgressDialog();
                        try{
                            // A reply without success true changes nothing beyond dismissing the
                            // dialog.
                            if(response.optBoolean("success")) {
                                JSONArray data=response.getJSONArray("data");
                                // The deserializer reads the whole response; data is pulled out
                                // separately only to count the page for base.
                                ArrayList<ProductInfo> list = Deserializers.productDeserializer(response);
                                if (!addToList && !search) {
                                    alProducts.clear();
                                }
                                if (!search)
                                    alProducts.addAll(list);
                                if (search) {
                                    // A new list and adapter are built because the field now
                                    // points at a new list; the item click listener reads the
                                    // name from the adapter the drop-down shows. Repeated names
                                    // are kept once.
                                    alfileteredProducts = new ArrayList<String>();
                                    for (ProductInfo product : list) {
                                        if (!alfileteredProducts.contains(product.getName())) {
                                            alfileteredProducts.add(product.getName());
                                        }
                                    }
                                    adapter = new ArrayAdapter(ProductListActivity.this, R.layout.location_name_list_item, alfileteredProducts);
                                    tvAutoCompleteSearch.setAdapter(adapter);
                                } else {
                                    // The adapter was built on alProducts itself, so notifying it
                                    // is enough to show the cleared or extended list. An empty
                                    // result swaps the list for the empty message.
                                    productListAdapter.notifyDataSetChanged();
                                    if(alProducts.size()==0) {
                                        lvProducts.setVisibility(View.INVISIBLE);
                                        tvEmptyProductMsg.setVisibility(View.VISIBLE);
                                    }
                                    else{
                                        lvProducts.setVisibility(View.VISIBLE);
                                        tvEmptyProductMsg.setVisibility(View.INVISIBLE);
                                    }
                                }
                                // The paging offset follows what has been loaded. For example, a
                                // first page of 20 sets base to 20, and one more page of 20
                                // appended makes it 40. A replacing load resets it to the size of
                                // the new page; a search leaves it.
                                if(addToList)
                                    base+=data.length();
                                else if(!search)
                                base=data.length();
                                Log.d("product list", "" + data.length());
                            }
                        }
                        catch (Exception e) {
                            // A failure while parsing leaves base unchanged.
                            UtilityComman.dismissProgressDialog();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only dismisses the dialog; the list stays as it was.
                UtilityComman.dismissProgressDialog();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                AppController.getInstance().addSessionCookie(headers);
                return headers;
            }
        };
        return jsonObjReq;
    }

    /**
     * Rebuilds every chip from alTags on each call, so chips always match the list. Each chip
     * holds the tag text and a cross icon whose view tag is the tag string, with a left padding of
     * one fiftieth of the device width.
     */
    protected void addTagsToView(){
        llSearchTags.removeAllViews();
        for(int i=0;i<alTags.size();i++) {
            LinearLayout linearLayout= new LinearLayout(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity= Gravity.CENTER_VERTICAL;
            linearLayout.setPadding(AppConstantComman.deviceWidth/50, 5, 5, 5);
            linearLayout.setLayoutParams(params);
            TextView textView=new TextView(this);
            textView.setLayoutParams(params);
            textView.setText(alTags.get(i));
            textView.setPadding(0, 0, 0, 0);
            textView.setTextColor(getResources().getColor(R.color.white));
            Utility.setTypeface(this, textView);
            linearLayout.addView(textView);
            final ImageView ivCross=new ImageView(this);
            ivCross.setLayoutParams(params);
            ivCross.setImageResource(R.drawable.cross);
            ivCross.setTag(alTags.get(i));
            ivCross.setScaleType(ImageView.ScaleType.FIT_START);
            ivCross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Removing the tag reloads the list with the remaining tags; removing the last
                    // one reloads the unfiltered list.
                    if (alTags.contains(ivCross.getTag())) {
                        alTags.remove(ivCross.getTag());
                        if (NetworkConnectionDetector.isConnected(ProductListActivity.this)) {
                            sendRequest();
                        }
                    }
                    if (alTags.size() > 0) {
                        addTagsToView();
                    } else {
                        llSearchTags.removeAllViews();
                        llhsv.setVisibility(View.GONE);
                        // Clearing the text also fires textWatcher, which requests suggestions for
                        // an empty query.
                        tvAutoCompleteSearch.setText("");
                        tvAutoCompleteSearch.setVisibility(View.VISIBLE);
                        tvAutoCompleteSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_search, 0);
                        drawable_icon=AppConstants.SEARCH_ICON;
                    }
                }
            });
            linearLayout.addView(ivCross);
            llSearchTags.addView(linearLayout);
        }

    }


    /**
     * Row adapter over the same alProducts list; each row reads and writes its quantity through
     * AppController.productMap and links to the variants screen.
     */
    public class ProductListAdapter extends ArrayAdapter<ProductInfo> {
        ArrayList<ProductInfo> list;
        Context context;
        int resource;
        ImageLoader imageLoader;

        public ProductListAdapter(Context context, int resource, ArrayList<ProductInfo> list) {
            super(context, resource, list);
            this.list = list;
            this.context = context;
            this.resource = resource;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rView = convertView;
            // The shared image loader is fetched once, on the first row.
            if (imageLoader == null)
                imageLoader = AppController.getInstance().getImageLoader();
            ViewHolder viewholder;
            if (rView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rView = layoutInflater.inflate(resource, null);
                viewholder = new ViewHolder();
                viewholder.ivProductThumbNail = (NetworkImageView) rView.findViewById(R.id.ivProductThumbnail);
                viewholder.tvProductName = (TextView) rView.findViewById(R.id.tvProductTitle);
                viewholder.tvProductQty = (TextView) rView.findViewById(R.id.tvProductQuantity);
                viewholder.tvSPH=(TextView) rView.findViewById(R.id.ivRupee1);
                viewholder.tvMore = (TextView) rView.findViewById(R.id.btnMore);
                viewholder.tvQty = (TextView) rView.findViewById(R.id.tvQty);
                viewholder.tvProductPrice = (TextView) rView.findViewById(R.id.tvProductPrice);
                viewholder.tvSellingPrice = (TextView) rView.findViewById(R.id.tvSellingPrice);
                viewholder.ivQtyIncrease = (ImageView) rView.findViewById(R.id.ivIncreaseQty);
                viewholder.ivQtyDecrease = (ImageView) rView.findViewById(R.id.ivDecreaseQty);
                Utility.setTypefaceRegular(ProductListActivity.this, viewholder.tvProductName);
                Utility.setTypeface(ProductListActivity.this, viewholder.tvProductPrice);
                Utility.setTypeface(ProductListActivity.this, viewholder.tvSellingPrice);
                Utility.setTypeface(ProductListActivity.this, viewholder.tvMore);
                Utility.setTypeface(ProductListActivity.this, viewholder.tvQty);
                Utility.setTypeface(ProductListActivity.this, viewholder.tvProductQty);
                rView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) rView.getTag();
            }
            ProductInfo product = list.get(position);
            // Same holder as viewholder, kept final so that the click listeners below can reach
            // it.
            final ViewHolder holder = (ViewHolder) rView.getTag();
            if (product.getCoverimage().length() > 0) {
                holder.ivProductThumbNail.setImageUrl(product.getCoverimage(), imageLoader);
            } else {
                // A recycled row drops the previous product's image.
                holder.ivProductThumbNail.setImageUrl(null, imageLoader);
            }
            holder.ivProductThumbNail.setDefaultImageResId(R.drawable.placeholder);
            holder.ivProductThumbNail.setErrorImageResId(R.drawable.placeholder);
            String productName = product.getName();
            // Only the first letter is capitalized: "bLUE PEN" is shown as "Blue pen".
            productName = productName.substring(0, 1).toUpperCase() + productName.substring(1).toLowerCase();
            holder.tvProductName.setText(productName);
            holder.tvProductPrice.setText(product.getPrice());
            // An empty selling price is copied from the price, so the row shows no discount and
            // resetPrice sums the price.
            if(product.getSelling_price()==null||product.getSelling_price().equalsIgnoreCase("")){
                product.setSelling_price(product.getPrice());
            }
            holder.tvSellingPrice.setText(product.getSelling_price());
            holder.tvProductQty.setText(product.getQuantity() + " " + product.getUnit());
            holder.tvQty.setText(String.valueOf(product.getUserSelectedQuantity()));
            // Products reloaded from the server are new objects, so the cart's quantity is copied
            // onto them to keep rows in step with the cart.
            if (AppController.productMap.containsKey(product.getProduct_id())) {
                product.setUserSelectedQuantity(AppController.productMap.get(product.getProduct_id()).getProduct().getUserSelectedQuantity());
                holder.tvQty.setText(String.valueOf(AppController.productMap.get(product.getProduct_id()).getProduct().getUserSelectedQuantity()));
            }
            // Tags are reset on every bind because rows are recycled; the click listeners read the
            // product from the tag at click time.
            holder.ivQtyIncrease.setTag(product);
            holder.ivQtyDecrease.setTag(product);
            holder.tvMore.setTag(product);
            // A hasVariant of "0" hides the More link; any other value shows it.
            if(product.gethasVariant().equals("0")){
                holder.tvMore.setVisibility(View.GONE);
            }
            else{
                holder.tvMore.setVisibility(View.VISIBLE);
            }
            holder.ivQtyIncrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductInfo product = (ProductInfo) holder.ivQtyIncrease.getTag();
                    increaseQty(product, holder);
                }
            });
            holder.ivQtyDecrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductInfo product = (ProductInfo) holder.ivQtyDecrease.getTag();
                    decreaseQty(product, holder);
                }
            });
            holder.tvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i=new Intent(ProductListActivity.this, ProductMoreActivity.class);
                    i.putExtra("product_id", ((ProductInfo) v.getTag()).getProduct_id());
                    i.putExtra("merchant_obj",merchantObj);
                    startActivity(i);
                }
            });

            // With price 100 and selling price 80, 100 is struck through and 80 is shown with its
            // rupee label; equal prices clear the strike, which a recycled row might still carry.
            if (product.getSelling_price() != null) {
                if (product.getPrice() != null) {
                    int mrp = Integer.parseInt((product.getPrice()));
                    int sellingPrice = Integer.parseInt(product.getSelling_price());
                    if (mrp != sellingPrice) {
                        holder.tvProductPrice.setPaintFlags(holder.tvProductPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        holder.tvSellingPrice.setVisibility(View.VISIBLE);
                        viewholder.tvSPH.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        holder.tvProductPrice.setPaintFlags(holder.tvProductPrice.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
                        holder.tvSellingPrice.setVisibility(View.INVISIBLE);
                        viewholder.tvSPH.setVisibility(View.INVISIBLE);
                    }
                }
            }

            return rView;
        }

    }

    /**
     * There is no upper limit. The cart entry is replaced with a new OrderInfo holding the product
     * and the merchant, then the badge and total are recomputed.
     */
    public void increaseQty(ProductInfo product, ViewHolder holder) {
        product.setUserSelectedQuantity(product.getUserSelectedQuantity() + 1);
        AppController.productMap.put(product.getProduct_id(), new OrderInfo(product, merchantObj));
        holder.tvQty.setText(String.valueOf(product.getUserSelectedQuantity()));
        resetCart();
        resetPrice();
    }

    /**
     * Taps at zero are ignored. At zero the entry is removed, so the cart only holds products with
     * a quantity above zero, and checkCart and the badge count those alone.
     */
    public void decreaseQty(ProductInfo product, ViewHolder holder) {
        if (product.getUserSelectedQuantity() > 0) {
            int qty = product.getUserSelectedQuantity() - 1;
            product.setUserSelectedQuantity(qty);
            if (qty == 0) {
                AppController.productMap.remove(product.getProduct_id());
            } else {
                AppController.productMap.put(product.getProduct_id(), new OrderInfo(product, merchantObj));
            }
            holder.tvQty.setText(String.valueOf(product.getUserSelectedQuantity()));
            resetCart();
            resetPrice();
        }
    }

    /**
     * The badge counts distinct products, not units: three of one product and one of another show
     * 2.
     */
    protected void resetCart() {
        if (AppController.productMap.size() == 0) {
            tvCartItems.setVisibility(View.INVISIBLE);
        } else {
            tvCartItems.setVisibility(View.VISIBLE);
        }
        tvCartItems.setText(String.valueOf(AppController.productMap.size()));
    }

    /**
     * Each cart line adds the lower of price and selling price times quantity: price 100, selling
     * 80, quantity 3 adds 240, and price 100, selling 120, quantity 2 adds 200. A null selling
     * price uses the price.
     */
    protected void resetPrice() {
        int price = 0;
        for (Map.Entry<String, OrderInfo> pair : AppController.productMap.entrySet()) {
            OrderInfo orderInfo = pair.getValue();
            if (orderInfo.getProduct().getSelling_price() != null) {
                if (orderInfo.getProduct().getSelling_price() != null) {
                    if (orderInfo.getProduct().getPrice() != null) {
                        int mrp = Integer.parseInt(orderInfo.getProduct().getPrice());
                        int sellingPrice = Integer.parseInt(orderInfo.getProduct().getSelling_price());
                        if (sellingPrice > mrp)
                            price += Integer.parseInt(orderInfo.getProduct().getPrice()) * orderInfo.getProduct().getUserSelectedQuantity();
                        else
                            price += Integer.parseInt(orderInfo.getProduct().getSelling_price()) * orderInfo.getProduct().getUserSelectedQuantity();
                    }
                }
            } else {
                price += Integer.parseInt(orderInfo.getProduct().getPrice()) * orderInfo.getProduct().getUserSelectedQuantity();
            }
        }
        total_price=price;
        tvValue.setText("₹ " + String.valueOf(price));
    }
    /**
     * Reloads the first page each time the screen comes back, using the tags still in alTags, then
     * refreshes the total and badge from the shared cart.
     */
    @Override
    protected void onResume() {
        super.onResume();
        base=0;
        sendRequest();
        resetPrice();
        resetCart();
        resetSearchBar();
    }
    /**
     * Shows the search field with its search icon and hides the chip strip, while alTags keeps its
     * tags.
     */
    protected void resetSearchBar(){
        tvAutoCompleteSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_search, 0);
        tvAutoCompleteSearch.setFocusable(false);
        tvAutoCompleteSearch.setFocusableInTouchMode(true);
        llhsv.setVisibility(View.GONE);
        tvAutoCompleteSearch.setVisibility(View.VISIBLE);
    }
    /**
     * Caches the row's views between binds; tvSPH is the label beside the selling price and is
     * shown or hidden with it.
     */
    class ViewHolder {
        public NetworkImageView ivProductThumbNail;
        public ImageView ivQtyIncrease, ivQtyDecrease;
        public TextView tvProductName,tvSPH, tvProductQty, tvQty, tvMore, tvProductPrice, tvSellingPrice;
    }

}

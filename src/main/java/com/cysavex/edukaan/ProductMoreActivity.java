/*
 * Shows the variants of one product in a swipeable pager and lets the user change how many of each
 * go into the cart. onCreate binds the views, then queues a GET for the variants of the product id
 * passed in the intent. The response fills alProducts, lifts matching cart entries out of
 * AppController.productMap through checkMapForItem, and adds one indicator image per variant.
 * Swiping sets itemPosition and the detail texts, while plus and minus edit that variant's
 * quantity and productMapTemp. Tick turns productMapTemp into cart entries; close or back puts the
 * lifted entries back.
 */
package com.cysavex.edukaan;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.cysavex.edukaan.Helper.AppConstants;

public class ProductMoreActivity extends FragmentActivity{

	/**
	 * The products whose quantity changed on this screen, keyed by product id; emptied each time the
	 * screen opens (not when it is rebuilt). The tick button copies them into AppController.productMap.
	 */
	public static HashMap<String,ProductInfo> productMapTemp = new HashMap<String,ProductInfo>();
	/**
	 * Keeps the OrderInfo entries that checkMapForItem lifts out of AppController.productMap; the
	 * close button puts them back.
	 */
	public static HashMap<String , OrderInfo> productMapLocal = new HashMap<String, OrderInfo>();
	/**
	 * Built only once the variants arrive; null until then.
	 */
	ViewPagerAdapter adapter;
	/**
	 * Empty until the response replaces it, so the plus and minus guards do nothing before then;
	 * index i matches pager page i and indicator child i.
	 */
	ArrayList<ProductInfo> alProducts;
	/**
	 * Read from the "merchant_obj" intent extra; every OrderInfo written by the tick button
	 * carries it.
	 */
	Merchant merchantObj;
	ViewPager viewPager;
	/**
	 * Index of the page onPageScrolled last reported; starts at 0, the first variant.
	 */
	int itemPosition = 0;
	TextView tvItemPrice,tvWeightQty,tvUserSelectedQuantity,tvItemName,tvDescription;
	ImageView ivClose,ivPlus,ivMinus,ivTick;
	LinearLayout  llScrollImages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_product_more);
		// A screen rebuilt (e.g. on a rotation) keeps them, as the cart entries it lifted are held only there.
		if (savedInstanceState == null) {
			productMapTemp.clear();
			productMapLocal.clear();
		}
		
		initializeViews();
		sendRequest();
	}

	/**
	 * Lowers the quantity by one but never below zero: at zero the call does nothing. Reaching
	 * zero drops the product from productMapTemp, so the tick writes no cart entry for it, and any
	 * old entry was already lifted, so the product leaves the cart. E.g. 3 becomes 2 and stays
	 * mapped; 1 becomes 0 and is removed.
	 */
	protected void decreaseQty(ProductInfo objProductInfo ) {
		if(objProductInfo.getUserSelectedQuantity() != 0 ) {
			int qty = objProductInfo.getUserSelectedQuantity() - 1 ;
			if(qty == 0){
				productMapTemp.remove(objProductInfo.getProduct_id());
			} else{
				productMapTemp.put(objProductInfo.getProduct_id(),objProductInfo);
			}
			objProductInfo.setUserSelectedQuantity(qty);
			tvUserSelectedQuantity.setText(objProductInfo.getUserSelectedQuantity()+"");
		}
	}
	
	/**
	 * When the product is already in the cart, its quantity is copied onto the fresh server object
	 * and the cart entry is moved out of AppController.productMap until the screen closes: the tick
	 * button writes it back as changed here, the close button as it was.
	 */
	protected void checkMapForItem(ProductInfo objProductInfo) {
		if(AppController.productMap.containsKey(objProductInfo.getProduct_id())){
			// The fresh object takes the cart's quantity so plus and minus continue from it, e.g.
			// a cart quantity of 2 shows 2 and one plus makes 3.
			objProductInfo.setUserSelectedQuantity(AppController.productMap.get(objProductInfo.getProduct_id()).getProduct().getUserSelectedQuantity());
			tvUserSelectedQuantity.setText(String.valueOf(AppController.productMap.get(objProductInfo.getProduct_id()).getProduct().getUserSelectedQuantity()));
			productMapLocal.put(objProductInfo.getProduct_id(),AppController.productMap.get(objProductInfo.getProduct_id()));
			// The cart's own ProductInfo stays in productMapTemp until plus or minus replaces it
			// with the fresh object, so ticking without any change writes the old product back.
			productMapTemp.put(objProductInfo.getProduct_id(),AppController.productMap.get(objProductInfo.getProduct_id()).getProduct());
			
			AppController.productMap.remove(objProductInfo.getProduct_id());
		}
	}

	/**
	 * Raises the quantity by one with no upper limit and maps the product by id in productMapTemp,
	 * so the object stored there is the one whose quantity changes. A null product or quantity
	 * view shows a toast instead of throwing.
	 */
	protected void increaseQty(ProductInfo objProductInfo) {
		if(objProductInfo != null){
		    if(objProductInfo.getUserSelectedQuantity() == 0) {
			    productMapTemp.put(objProductInfo.getProduct_id(), objProductInfo);
		    } else{
			    productMapTemp.put(objProductInfo.getProduct_id(),objProductInfo);
		}
			objProductInfo.setUserSelectedQuantity(objProductInfo.getUserSelectedQuantity() + 1);
		if(tvUserSelectedQuantity != null){
		   tvUserSelectedQuantity.setText(objProductInfo.getUserSelectedQuantity()+"");
	     }else {
	    	 UtilityComman.showToastMessage(ProductMoreActivity.this, "tv null");
	     }
		}else {
			UtilityComman.showToastMessage(ProductMoreActivity.this, "objProduct null");
		}
	}
	/**
	 * For each id in productMapTemp, replaces the cart entry with a new OrderInfo holding that
	 * product and merchantObj; ids not in productMapTemp are left as they are in the cart.
	 */
	protected void addProductToMap() {
		Set<String> keys = productMapTemp.keySet();
		for(String key : keys){
			ProductInfo objProductInfo = productMapTemp.get(key);
			OrderInfo objOrderInfo = new OrderInfo();
			objOrderInfo.setProduct(objProductInfo);
			objOrderInfo.setMerchant(merchantObj);
			AppController.productMap.put(objProductInfo.getProduct_id(),objOrderInfo);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back goes through the close branch, so lifted cart entries are restored before the
		// screen finishes.
		listener.onClick(ivClose);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
	
	protected void initializeViews() {
		// Stretches the window to fill the screen both ways; the attributes read first are written
		// back afterwards.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);
		getWindow().setAttributes(params);
		merchantObj = (Merchant)getIntent().getSerializableExtra("merchant_obj");
		alProducts = new ArrayList<ProductInfo>();
		viewPager = (ViewPager)findViewById(R.id.pager);
		tvItemPrice = (TextView)findViewById(R.id.tvItemPrice);
		tvWeightQty = (TextView)findViewById(R.id.tvItemWeight);
		tvUserSelectedQuantity = (TextView)findViewById(R.id.tvUserSelectedQuantity);
		tvItemName = (TextView) findViewById(R.id.tvItemName);
		ivClose = (ImageView) findViewById(R.id.ivClose);
		ivPlus = (ImageView) findViewById(R.id.ivItemIncrease);
		ivMinus = (ImageView) findViewById(R.id.ivItemDecrease);
		ivTick = (ImageView)findViewById(R.id.ivTick);
		tvDescription = (TextView) findViewById(R.id.tvItemDescription);
		llScrollImages = (LinearLayout)findViewById(R.id.llScrollImages);
		// One shared listener handles all four buttons, told apart by view id.
		ivClose.setOnClickListener(listener);
		ivPlus.setOnClickListener(listener);
		ivMinus.setOnClickListener(listener);
		ivTick.setOnClickListener(listener);
	}
	
	/**
	 * Plus and minus act on the product at itemPosition, which onPageScrolled keeps current; they do
	 * nothing while no product has arrived. Tick commits the changes and then closes; close (or back)
	 * puts the lifted cart entries back unchanged.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivClose:
				// putAll overwrites any cart entry with the same id, so quantity edits made on
				// this screen are dropped.
				AppController.productMap.putAll(productMapLocal);
				finish();
				break;
			case R.id.ivItemIncrease:
				if(itemPosition < alProducts.size())
					increaseQty(alProducts.get(itemPosition));
				break;
			case R.id.ivItemDecrease:
				if(itemPosition < alProducts.size())
					decreaseQty(alProducts.get(itemPosition));
				break;
			case R.id.ivTick:
				// Commits the edits before finishing; productMapLocal is not put back here, so a
				// product lowered to zero stays out of the cart.
				addProductToMap();
				finish();
			default:
				break;
			}
		}
	};
	
	//-------------------------- View Pager Adapter
	class ViewPagerAdapter extends PagerAdapter {
		Context context;
		ArrayList<ProductInfo> list;
		LayoutInflater inflater;

		public ViewPagerAdapter(Context context, ArrayList<ProductInfo> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are the inflated item views themselves, so this is a reference check; the
			// cast, like the one in destroyItem, needs the item layout's root to be a
			// RelativeLayout.
			return view == ((RelativeLayout) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as gone on a data change and rebuild
			// it.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageLoader imageLoader = AppController.getInstance().getImageLoader();
			final ProductInfo productInfo = list.get(position);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without attaching, so the view can be added to the pager just below and
			// returned as the page's key object.
			View itemView = inflater.inflate(R.layout.view_pager_item, container,false);
			NetworkImageView ivProduct = (NetworkImageView) itemView.findViewById(R.id.productImage);
			// The image view carries its ProductInfo as a tag and loads the cover image URL
			// through the shared Volley image loader.
			ivProduct.setTag(productInfo);
			ivProduct.setImageUrl(productInfo.getCoverimage(), imageLoader);
			((ViewPager) container).addView(itemView);
			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((RelativeLayout) object);
		}
	}
//------------------------------view pager adapter end	
	
	protected void sendRequest() {
		UtilityComman.showProgressDialog(ProductMoreActivity.this, "Loading..");
		// The product id comes from the "product_id" intent extra and is appended as the last path
		// segment.
		AppController.getInstance().addToRequestQueue(getProductVariant(AppConstants.base_url + "/getProductVariant/"+ getIntent().getStringExtra("product_id")));
	}

	JsonObjectRequest getProductVariant(String url) {
		HashMap<String, JSONArray> params = new HashMap<>();
		Gson gson = new Gson();
		// The empty params map becomes an empty JSON object sent as the body of this GET.
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,url, new JSONObject(params),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response){
						UtilityComman.dismissProgressDialog();
						try {
							// "success" is compared as a string. A missing key throws
							// JSONException, which is only logged, so the screen stays empty. A
							// screen already closed lifts no cart entry, as nothing would put it back.
							if (!isFinishing() && response.getString("success").equals("true")) {
								alProducts = Deserializers.productDeserializerServerProduct(response);
								for(int i=0;i<alProducts.size();i++) {
								   // Runs before the adapter is set, so each variant already holds
								   // its cart quantity when its page is first reported.
								   checkMapForItem(alProducts.get(i));
								   // One 100 by 50 pixel indicator per variant, added in list
								   // order, so child index equals page index in onPageScrolled.
								   LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(100, 50);
								   final ImageView ivLine = UtilityComman.createImageVIiew(ProductMoreActivity.this, params, R.drawable.scroll);
								   ivLine.setPadding(5, 5, 5, 5);
								   llScrollImages.addView(ivLine);
								}
								adapter = new ViewPagerAdapter(ProductMoreActivity.this,alProducts);
								viewPager.setAdapter(adapter);
								viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
									
									@Override
									public void onPageSelected(int position) {	
									}
									
									@Override
									public void onPageScrolled(int pos , float positionOffset, int positionOffsetPixels) {
										// During a swipe the pager reports the leftmost visible
										// page, so plus and minus act on that variant.
										itemPosition = pos;
										Log.d("pageScrolled","pos:"+pos);
										// Resets every indicator, then highlights only the one at
										// pos.
										for(int i=0;i<llScrollImages.getChildCount();i++){
											final ImageView ivSrcoll = (ImageView) llScrollImages.getChildAt(i);
											ivSrcoll.setImageResource(R.drawable.scroll);
									    }
										final ImageView ivScroll = (ImageView) llScrollImages.getChildAt(pos);
										ivScroll.setImageResource(R.drawable.scroll_selected);
										Utility.setTypefaceRegular(ProductMoreActivity.this, tvItemName);
										Utility.setTypeface(ProductMoreActivity.this, tvItemPrice);
										Utility.setTypeface(ProductMoreActivity.this, tvWeightQty);	
										Utility.setTypeface(ProductMoreActivity.this, tvDescription);
										// Each scroll callback refreshes the detail texts,
										// including the selected quantity, from the variant at
										// pos; the price is prefixed with a currency symbol.
										tvItemPrice.setText("\u20B9 "+alProducts.get(pos).getPrice()+"");
										tvWeightQty.setText(alProducts.get(pos).getQuantity()+" "+alProducts.get(pos).getUnit());
										tvItemName.setText(alProducts.get(pos).getName());
										tvDescription.setText(alProducts.get(pos).getDescription());
										tvUserSelectedQuantity.setText(String.valueOf(alProducts.get(pos).getUserSelectedQuantity()));
										
									}
									
									@Override
									public void onPageScrollStateChanged(int state) {
									}
								});
								
								Log.d("main activity", "" + alProducts.size());
							}
						}
						catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure only the dialog closes and the error is logged, leaving an
						// empty pager.
						UtilityComman.dismissProgressDialog();
						Log.d("Product List Activity", "Error: " + error.getMessage());
					}
				}) {

			/**
			 * Passing some request headers
			 * */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<>();
				// Each request carries the session cookie that AppController adds to the headers.
				AppController.getInstance().addSessionCookie(headers);
				return headers;
			}

		};
		return jsonObjReq;
	}
}

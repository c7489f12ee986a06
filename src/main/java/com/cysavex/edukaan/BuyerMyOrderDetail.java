/*
 * Shows the full detail screen for one buyer order and lets the buyer cancel it or place it again.
 * The order arrives as a serialized intent extra, and onCreate builds a fixed skeleton of
 * containers, then queues a request for the order's line items. When that response is parsed into
 * alProductInfo, a second request fetches the merchant profile, and only that response calls
 * createView, which fills the containers. Cancel and repeat each ask for confirmation in a dialog
 * before sending a DELETE or POST request. All four requests carry the session cookie, and a
 * success response closes the activity.
 */
package com.cysavex.edukaan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.cysavex.edukaan.Helper.Utility;
import com.cysavex.edukaan.Model.Buyer;
import com.cysavex.edukaan.Model.BuyerOrder;
import com.cysavex.edukaan.Model.Merchant;
import com.cysavex.edukaan.Model.ProductInfo;
import com.cysavex.edukaan.Volley.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.cysavex.edukaan.Helper.AppConstants;

public class BuyerMyOrderDetail extends ActionBarActivity {

	ImageView ivBack;
    /**
     * Deserialized from the "buyerOrder" extra and read right away by initializeView, so the extra
     * must be present; it supplies the order id, status, price, timestamp, buyer and merchant id.
     */
    BuyerOrder order;
	

	/**
	 * Background for the two header strips, the one with the order id and date and the one headed
	 * "Items In order".
	 */
	int headerColorCode = Color.LTGRAY;
	
	TextView tvHeader,tvName,tvAddress,tvMobile,tvTitleBar;
    /**
     * llDealDetailView comes from the layout; the other three are built in code and appended in
     * this vertical order: header and addresses, spacer, item rows, spacer, totals.
     */
    LinearLayout llDealDetailView,llItemView, llMainView,llMainView1;
    /**
     * Text size passed to createTextView for address, label and total rows; both header strips use
     * 14 or 18 instead.
     */
    int sizze = 16;
    Toolbar toolbar;
    /**
     * Filled only by the order detail response and then read twice: by udpateItemDetail to draw
     * rows, and by placeOrder to build the repeat order payload.
     */
    ArrayList<ProductInfo> alProductInfo;
    
    /**
     * Stays null until the merchant profile response arrives; the seller column in
     * createAddressView dereferences it, which is why createView is called only from that
     * response.
     */
    private Merchant merchant;
    
        
        
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_buyer_myorder_detail);
			
			order = (BuyerOrder) getIntent().getSerializableExtra("buyerOrder");
			// Starts empty each time the activity is created; the detail response appends to it
			// and nothing here clears it.
			alProductInfo = new ArrayList<ProductInfo>();
			initializeView();
			
			setToolbar();
		}


		void initializeView(){
			
			
			tvTitleBar = (TextView) findViewById(R.id.tvTbTitle);
			tvTitleBar.setText("ORDER DETAILS");
			Utility.setHeaderProperty(tvTitleBar, this);
			
	        llDealDetailView = (LinearLayout) findViewById(R.id.llMain);

	        // Each container is added to the layout root as soon as it is created, so the order of
	        // these calls fixes the order on screen.
	        llMainView = UtilityComman.createLinearLayoutView(this, AppConstantComman.lpMW, LinearLayout.VERTICAL,false);
	        llDealDetailView.addView(llMainView);
	        // Spacer whose height is 3 percent of the device height (see createEmptyView).
	        createEmptyView(3, llDealDetailView);
	        
	        llItemView = UtilityComman.createLinearLayoutView(this, AppConstantComman.lpMW, LinearLayout.VERTICAL,false);
	        llItemView.setBackgroundColor(Color.WHITE);
	        llDealDetailView.addView(llItemView);
	        
	        
	        
	        createEmptyView(3, llDealDetailView);
	        
	        llMainView1 = UtilityComman.createLinearLayoutView(this, AppConstantComman.lpMW, LinearLayout.VERTICAL,false);
	        llDealDetailView.addView(llMainView1);
	        llMainView1.setBackgroundColor(Color.WHITE);
	        
	        TextView ibCancelOrder,ibRepeatOrder;
			ibCancelOrder = (TextView) findViewById(R.id.ibCancelOrder);
			ibRepeatOrder = (TextView) findViewById(R.id.ibRepeatOrder);
			
			ibCancelOrder.setOnClickListener(listener);
			ibRepeatOrder.setOnClickListener(listener);

			Utility.setTypeface(this, ibCancelOrder);
			Utility.setTypeface(this, ibRepeatOrder);
			
			// Disabling cancel order button for order which are already cancelled
			if(order.getStatus().equals("-1")){
				ibCancelOrder.setBackgroundColor(getResources().getColor(R.color.disable));
				ibCancelOrder.setTextColor(getResources().getColor(R.color.disable_text_color));
				ibCancelOrder.setEnabled(false);
			}
			
	        // The loading dialog is shown only when a connection is detected, but the request
	        // below is queued in both cases.
	        if (NetworkConnectionDetector.isConnected(this)) {

				UtilityComman.showProgressDialog(this, "Loading..");
				
				
	        }
	        
	        // Starts the chain that leads to createView; for an order id of 42 the path ends in
	        // "/order/details/42".
	        AppController.getInstance().addToRequestQueue(orderDetailRequest(AppConstants.base_url + "/order/details/" + order.getOrderId()));
			
		}
		
		/**
		 * Both bottom buttons share this listener, and it dispatches on the id of the clicked
		 * view.
		 */
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ibCancelOrder:
					
					// Only opens the confirmation dialog; no request is sent until the buyer taps
					// Yes.
					cancelOrder("");
					break;
					
				case R.id.ibRepeatOrder:
					repeatOrder();
					break;
				}
			}
		}; 
		
		
		/*
		 *   Requests which fetch the order Details
		 */
		JsonObjectRequest orderDetailRequest(String url)
		{
			// The map is empty, so the GET request carries an empty JSON object as its body.
			HashMap<String, String> params = new HashMap<String, String>();

			JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.GET,
					url, new JSONObject(params), new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {

							Log.d("buyer my order", response.toString());

							try {
								// Expects the shape {"data":{"orderDetails":[...]}}; if either key
								// is missing, a JSONException jumps to the catch, and no merchant
								// request or view follows.
								JSONObject OrderDetailjDataObject = response.getJSONObject("data");
								JSONArray jArrayOrderDetail = OrderDetailjDataObject.getJSONArray("orderDetails");
								for(int i=0;i<jArrayOrderDetail.length();i++){
									JSONObject orderObj = jArrayOrderDetail.getJSONObject(i);
									ProductInfo products = new ProductInfo();
									// getString throws if name, product_id, weight, price,
									// selling_price or quantity is absent, so an item missing one
									// of them stops the loop, with earlier items already added.
									products.setName(orderObj.getString("name"));
									products.setProduct_id(orderObj.getString("product_id"));
									products.setWeight(orderObj.getString("weight"));
									products.setPrice(orderObj.getString("price"));
									products.setSelling_price(orderObj.getString("selling_price"));
									products.setQuantity(orderObj.getString("quantity"));
									// Unit and cover image are optional; optString yields an empty
									// string when they are missing.
									products.setUnit(orderObj.optString("unit"));
									products.setCoverimage(orderObj.optString("coverimage"));
									// Quantity is stored twice: as the raw string, which
									// placeOrder sends, and as an int for display and line totals,
									// which optInt makes 0 if the value cannot be read as a
									// number.
									products.setUserSelectedQuantity(orderObj.optInt("quantity"));
									
									alProductInfo.add(products);
									
								}
								
								// The merchant profile is requested only after every item has been
								// parsed, because createView needs both. When offline, the dialog
								// is simply dismissed and the screen stays empty.
								if (NetworkConnectionDetector
										.isConnected(BuyerMyOrderDetail.this)) {
									
									AppController.getInstance()
											.addToRequestQueue(
													getMerchantInfo(AppConstants.base_url + "/user/profile/"
															+ order.getMerchant_id()));
								} else {
									UtilityComman.dismissProgressDialog();
								}
								
							} catch (JSONException e) {
								// Dismisses the dialog itself because createView, which would
								// otherwise close it through createLine, will not run.
								UtilityComman.dismissProgressDialog();
								Utility.showToast(BuyerMyOrderDetail.this, "Could not load order details. please try again");
								e.printStackTrace();
							}

							Log.d("response", response.toString());
							

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.d("Seller Add Product", "Error: " + error.getMessage());

							// The Volley error message is joined to "Please try again" with no
							// space between them.
							Utility.showToast(BuyerMyOrderDetail.this,
									"Error: " + error.getMessage()
											+ "Please try again");
							UtilityComman.dismissProgressDialog();
						}
					}) {

				/**
				 * Passing some request headers
				 */
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					// Every request in this activity adds the session cookie here, so the server
					// can tie each call to the logged-in user.
					AppController.getInstance().addSessionCookie(headers);

					return headers;
				}

			};

			return jsonObjReq;
			
		}
		
		/**
		 *Function to get the merchant info for a particular order
		 */
		JsonObjectRequest getMerchantInfo(String url)
		{
			HashMap<String, String> params = new HashMap<String, String>();

			JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.GET,
					url, new JSONObject(params), new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {

							// Deserializers builds the Merchant from the profile response;
							// createView runs next and reads it for the seller column.
							merchant = Deserializers
									.MerchantDetailDeserializer(response);
							Log.d("response", response.toString());
							createView();

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.d("BuyerMyOrder",
									"Error: " + error.getMessage());
							// On failure merchant stays null and createView is not called, so only
							// the empty containers remain.
							UtilityComman.dismissProgressDialog();
							Utility.showToast(BuyerMyOrderDetail.this, "Error: "
									+ error.getMessage()
									+ "Please try again");
						}
					}) {

				/**
				 * Passing some request headers
				 */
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
		 * Fills llMainView with the header strip, the address row, a spacer and a divider, then
		 * the item rows, then the totals in llMainView1. The first createLine call also dismisses
		 * the loading dialog.
		 */
		void createView(){
			
			/*
			 * Creating different section of the orderDetail View
			 */
			createOrderIdHeaderView();
			createAddresVIew();
			createEmptyView(1, llMainView);
			createLine(llMainView);
			udpateItemDetail();
			createEmptyView(2, llMainView1);
			// Total and Payable both show order.getPrice(), and Shipping and Coupon Applied are
			// fixed at "0", so the two amounts always match.
			createLabelVie("Total", ""+order.getPrice(), false);
			createLabelVie("Shipping", "0", false);
			createLabelVie("Coupon Applied", "0", false);
			createLabelVie("Payable", order.getPrice(), false);
			
			createEmptyView(2, llMainView);
			createEmptyView(2, llMainView1);
			
		}
		
		
		
		/**
		 * Adds the header strip, then one inflated row and one divider per product; with an empty
		 * list only the header strip appears.
		 */
		void udpateItemDetail(){
			
			createOrderItemHeaderView();
			
			for(int i =0;i<alProductInfo.size();i++){
				ProductInfo objProductInfo = alProductInfo.get(i);
				
				LayoutInflater inflater =(LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);  

				// The row is inflated without a parent and appended to llItemView at the end of
				// the iteration.
				View rView=inflater.inflate(R.layout.layout_order_item2, null); 
				
				NetworkImageView ivProductThumbNail = (NetworkImageView)rView.findViewById(R.id.civProduct);
				
				TextView tvProductName = (TextView)rView.findViewById(R.id.tvProductName);
				TextView tvProductQty = (TextView)rView.findViewById(R.id.tvProductQuantity);
				TextView tvProductPrice = (TextView)rView.findViewById(R.id.tvPrice);
				TextView tvQuantity = (TextView)rView.findViewById(R.id.tvQuantity);
				ImageView ivOrderDelete = (ImageView)rView.findViewById(R.id.ivOrderDelete);

				
				// INVISIBLE hides the delete icon but keeps its space, so the columns line up with
				// layouts that show it.
				ivOrderDelete.setVisibility(View.INVISIBLE);

				TextView tvPriceTotal = (TextView)rView.findViewById(R.id.tvPriceTotal);
				TextView ivRupee1 = (TextView)rView.findViewById(R.id.ivRupee1);
				
				ImageLoader imageLoader = AppController.getInstance().getImageLoader();
				// Loaded through the shared Volley ImageLoader; the placeholder resource is shown
				// until the image arrives or when it fails.
				ivProductThumbNail.setImageUrl(objProductInfo.getCoverimage(), imageLoader);
	            ivProductThumbNail.setDefaultImageResId(R.drawable.placeholder);
	            
	            tvProductName.setText(objProductInfo.getName());
	            // Weight and unit joined with a space, for example "500 g"; a missing unit leaves
	            // "500 ".
	            tvProductQty.setText(""+objProductInfo.getWeight()+" "+objProductInfo.getUnit());
	            
	            
	            // Selling price wins unless the field holds the text "null", in which case the
	            // list price is shown.
	            if(!objProductInfo.getSelling_price().equals("null")){
	            	tvProductPrice.setText(objProductInfo.getSelling_price());	
				}else{
					tvProductPrice.setText(objProductInfo.getPrice());
				}
	            
	            
	            
	            tvQuantity.setText(String.valueOf(objProductInfo.getUserSelectedQuantity()));
	            
	            if(!objProductInfo.getSelling_price().equals("null")){
	            	// Line total is unit price times quantity as a double, for example "45.5" and
	            	// 2 give "91.0"; a price that is not numeric throws NumberFormatException
	            	// here.
	            	tvPriceTotal.setText(""+(Double.parseDouble(objProductInfo.getSelling_price())*objProductInfo.getUserSelectedQuantity()));
	            }else{
	            	tvPriceTotal.setText(""+(Double.parseDouble(objProductInfo.getPrice())*objProductInfo.getUserSelectedQuantity()));
				}
	            
	            // Changing the font style 
				
				Utility.setTypeface(this, tvProductName);
				Utility.setTypeface(this, tvProductQty);
				Utility.setTypeface(this, tvProductPrice);
				Utility.setTypeface(this, tvQuantity);
				Utility.setTypeface(this, tvPriceTotal);
				
				// Each row is followed by a divider, so the list ends with a line under the last
				// item.
				llItemView.addView(rView);
				createLine(llItemView);
			}
			
		}
		
		
	
		
		void createItemDetail(String header,String value,boolean isBold){
			// Creating Horizontal Layout View
			LinearLayout llLabelView = UtilityComman.createLinearLayoutView(this, AppConstantComman.lpMW, LinearLayout.HORIZONTAL,false);
			llItemView.addView(llLabelView);
			
			
			// Builds a label on the left and a value filling the rest of the row, right-aligned,
			// inside llItemView.
			TextView tvHeader = UtilityComman.createTextView(this, AppConstantComman.lpWM, header, Color.BLACK, sizze, Gravity.LEFT);
			TextView tvValue = UtilityComman.createTextView(this, AppConstantComman.lpMM, value, Color.BLACK, sizze, Gravity.RIGHT);
			// Padding scales with the screen; on a 1080 by 1920 display this is 19 px top and
			// bottom and 21 px on the right.
			tvValue.setPadding(0, AppConstantComman.deviceHeight/100, AppConstantComman.deviceWidth/50, AppConstantComman.deviceHeight/100);
			tvHeader.setPadding(AppConstantComman.deviceWidth/50, AppConstantComman.deviceHeight/100, 0, AppConstantComman.deviceHeight/100);
			
			llLabelView.addView(tvHeader);
			llLabelView.addView(tvValue);
			
			// Changing the Order Detail Font
			Utility.setTypeface(this, tvHeader);
			Utility.setTypeface(this, tvValue);
			
		}
		
		/**
		 * Grey strip above the item rows: "Items In order" on the left and the order total on the
		 * right.
		 */
		void createOrderItemHeaderView(){
			
			LinearLayout llOrderIdVIew = UtilityComman.createLinearLayoutView(this, AppConstantComman.lpMW, LinearLayout.HORIZONTAL,false);
			llOrderIdVIew.setBackgroundColor(headerColorCode);
			llItemView.addView(llOrderIdVIew);
			
			llItemView.setBackgroundColor(Color.WHITE);
			
			TextView tvDate = UtilityComman.createTextView(this, AppConstantComman.lpWM, "Items In order", Color.BLACK,18, Gravity.LEFT);
			llOrderIdVIew.addView(tvDate);
			
			// For a price of 250 the right-hand text reads "Total   Rs. 250".
			TextView tvOrderId = UtilityComman.createTextView(this, AppConstantComman.lpMM, "Total   "+"Rs. "+order.getPrice(), Color.BLACK,18, Gravity.RIGHT);
			tvOrderId.setPadding(0, AppConstantComman.deviceHeight/50, AppConstantComman.deviceWidth/50, AppConstantComman.deviceHeight/50);
			tvDate.setPadding(AppConstantComman.deviceWidth/50, AppConstantComman.deviceHeight/50, 0, AppConstantComman.deviceHeight/50);
			
			llOrderIdVIew.addView(tvOrderId);
			
			
			// Changing the Order Detail Font
			Utility.setTypefaceRegular(this, tvDate);
			Utility.setTypefaceRegular(this, tvOrderId);
			
		}
		
		
		/**
		 * Grey strip at the top: the order timestamp on the left and "Order #" plus the id on the
		 * right.
		 */
		void createOrderIdHeaderView(){
			
			LinearLayout llOrderIdVIew = UtilityComman.createLinearLayoutView(this, AppConstantComman.lpMW, LinearLayout.HORIZONTAL,false);
			llMainView.addView(llOrderIdVIew);
			llMainView.setBackgroundColor(Color.WHITE);
			
			llOrderIdVIew.setBackgroundColor(headerColorCode);
			
			TextView tvDate = UtilityComman.createTextView(this, AppConstantComman.lpWM, order.getTimeStamp(), Color.BLACK,14, Gravity.LEFT);
			llOrderIdVIew.addView(tvDate);
			
			TextView tvOrderId = UtilityComman.createTextView(this, AppConstantComman.lpMM, "Order #"+order.getOrderId(), Color.BLACK,14, Gravity.RIGHT);
			tvOrderId.setPadding(0, AppConstantComman.deviceHeight/50, AppConstantComman.deviceWidth/50, AppConstantComman.deviceHeight/50);
			tvDate.setPadding(AppConstantComman.deviceWidth/50, AppConstantComman.deviceHeight/50, 0, AppConstantComman.deviceHeight/50);
			
			llOrderIdVIew.addView(tvOrderId);
			
			
			// Changing the Order Detail Font
			Utility.setTypefaceRegular(this, tvDate);
			Utility.setTypefaceRegular(this, tvOrderId);
			
		}
		
		/**
		 * One horizontal row holding two columns side by side, buyer shipping address first and
		 * seller address second.
		 */
		void createAddresVIew(){
			
			
			LinearLayout llAddress = UtilityComman.createLinearLayoutView(this, AppConstantComman.lpMW, LinearLayout.HORIZONTAL,true);
			llAddress.setBackgroundColor(Color.WHITE);
			
			llMainView.addView(llAddress);
			
			// Fixed 5 px left padding, not scaled to the screen like the other paddings.
			llAddress.setPadding(5, 0, 0, 0);
				// For Buyer
			createAddressView("SHIPPING ADDRESS", llAddress,true);
			
			
			// For Seller
			createAddressView("SELLER ADDRESS", llAddress,false);
				
			
		
		}
		
		/**
		 * Draws a 3 px grey bar whose side margins are a fiftieth of the device width each, for
		 * example 21 px on a 1080 px wide screen.
		 */
		void createLine(LinearLayout llParent){
			LinearLayout llLineViw = new LinearLayout(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 3);
			lp.setMargins(AppConstantComman.deviceWidth/50, 0, AppConstantComman.deviceWidth/50, 0);
			llLineViw.setLayoutParams(lp);
			llLineViw.setBackgroundColor(Color.GRAY);
			llParent.addView(llLineViw);
			
			// Every divider also dismisses the progress dialog, so the dialog closes at the first
			// divider drawn by createView.
			UtilityComman.dismissProgressDialog();
			
		}
		
		/**
		 * Builds one address column from either the buyer on the order or the fetched merchant. It
		 * assigns the shared tvHeader, tvName, tvAddress and tvMobile fields, so a second call
		 * replaces those references, but both columns stay on screen because their views are added
		 * before returning.
		 */
		void createAddressView(String headerLabel,LinearLayout llParent,boolean isBuyer){
			
			// createHorizontalLayoutParam(50) is given to each of the two columns so they split
			// the row between them.
			LinearLayout llAddress = UtilityComman.createLinearLayoutView(this, UtilityComman.createHorizontalLayoutParam(50), LinearLayout.VERTICAL,false);
			// Padding to view
			llAddress.setPadding(AppConstantComman.deviceWidth/50, AppConstantComman.deviceHeight/100, 0, AppConstantComman.deviceHeight/100);
			llParent.addView(llAddress);
			
			Buyer buyer = order.getBuyer();
			
			 if(isBuyer){
				String name = buyer.getName();
				// Capitalizing the first letter of the buyer name, the rest in lower case
				 name = name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase();

				tvHeader = UtilityComman.createTextView(this, AppConstantComman.lpMW, headerLabel, Color.BLACK,sizze, Gravity.LEFT);
				tvName = UtilityComman.createTextView(this, AppConstantComman.lpMW, name, Color.BLACK,sizze, Gravity.LEFT);
				// Address reads "city,address" on one line and address2 on the next.
				tvAddress = UtilityComman.createTextView(this, AppConstantComman.lpMW, buyer.getCity()+","+buyer.getAddress()+"\n"+buyer.getAddress2(), Color.BLACK,sizze, Gravity.LEFT);
				
				tvMobile = UtilityComman.createTextView(this, AppConstantComman.lpMW, buyer.getPhone(), Color.BLACK,sizze, Gravity.LEFT);
			 } 
				else{
					
					// Right gravity positions the seller column's children, while each text inside
					// stays left-aligned.
					llAddress.setGravity(Gravity.RIGHT);
					
					tvHeader = UtilityComman.createTextView(this, AppConstantComman.lpMW, headerLabel, Color.BLACK,sizze, Gravity.LEFT);
					tvName = UtilityComman.createTextView(this, AppConstantComman.lpMW, merchant.getName(), Color.BLACK,sizze, Gravity.LEFT);
					tvAddress = UtilityComman.createTextView(this, AppConstantComman.lpMW, merchant.getCity()+","+merchant.getAddress()+"\n"+merchant.getAddress2(), Color.BLACK,sizze, Gravity.LEFT);
					
					tvMobile = UtilityComman.createTextView(this, AppConstantComman.lpMW, merchant.getMobile(), Color.BLACK,sizze, Gravity.LEFT);
				}
			
			
			// Vertical padding of the address lines
			tvHeader.setPadding(0, AppConstantComman.deviceHeight/100, 0, AppConstantComman.deviceHeight/100);
			tvName.setPadding(0, AppConstantComman.deviceHeight/100, 0, AppConstantComman.deviceHeight/100);
			tvAddress.setPadding(0, AppConstantComman.deviceHeight/100, 0, AppConstantComman.deviceHeight/100);
			tvMobile.setPadding(0, AppConstantComman.deviceHeight/100, 0, AppConstantComman.deviceHeight/100);
			
			
			/* Add views to parent View*/
			llAddress.addView(tvHeader);
			llAddress.addView(tvName);
			llAddress.addView(tvAddress);
			llAddress.addView(tvMobile);
			
			
			// Changing the Order Detail Font
			Utility.setTypefaceRegular(this, tvHeader);
			Utility.setTypeface(this, tvName);
			Utility.setTypeface(this, tvAddress);
			Utility.setTypeface(this, tvMobile);
		}
		
		
		/**
		 * Spacer height is deviceHeight times weight over 100 in integer math, so weight 3 on a
		 * 1920 px screen gives 5760 / 100 = 57 px.
		 */
		void createEmptyView(int weight,LinearLayout llPaent){
			LinearLayout llLineViw = new LinearLayout(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppConstantComman.deviceHeight*weight/100);
			llLineViw.setLayoutParams(lp);
			
			llPaent.addView(llLineViw);
		}
		
		/**
		 * Builds a label and value row inside llMainView1; createView uses it for the four totals
		 * lines.
		 */
		void createLabelVie(String header,String value,boolean isBold){
			// Creating Horizontal Layout View
			LinearLayout llLabelView = UtilityComman.createLinearLayoutView(this, AppConstantComman.lpMW, LinearLayout.HORIZONTAL,false);
			llMainView1.addView(llLabelView);
			
			
			// Header takes its own width and the value fills the rest of the row, right-aligned,
			// so amounts line up at the right edge.
			TextView tvHeader = UtilityComman.createTextView(this, AppConstantComman.lpWM, header, Color.BLACK, sizze, Gravity.LEFT);
			TextView tvValue = UtilityComman.createTextView(this, AppConstantComman.lpMM, value, Color.BLACK, sizze, Gravity.RIGHT);
			tvValue.setPadding(0, AppConstantComman.deviceHeight/100, AppConstantComman.deviceWidth/50, AppConstantComman.deviceHeight/100);
			tvHeader.setPadding(AppConstantComman.deviceWidth/50, AppConstantComman.deviceHeight/100, 0, AppConstantComman.deviceHeight/100);
			
			llLabelView.addView(tvHeader);
			llLabelView.addView(tvValue);
			
			// Changing the Order Detail Font
			Utility.setTypeface(this, tvHeader);
			Utility.setTypeface(this, tvValue);
			
		}
		
		/**
		 * Installs the layout toolbar as the action bar with an Up arrow and no title text, since
		 * the title is the custom tvTbTitle view.
		 */
		protected void setToolbar() {
			Toolbar toolbar = (Toolbar) findViewById(R.id.appbar);
			setSupportActionBar(toolbar);
			
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			
		}
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Handle presses on the action bar items
			if(item.getItemId() == android.R.id.home)
				finish();	
			
			// Returns true for every item, but only the home (Up) item closes the screen.
			return true;
		}
		
		
		/**
		 * Method to cancel an buyer order
		 */
		JsonObjectRequest cancelOrderRequest(String url) {

			// Empty map, so the DELETE carries an empty JSON body and the order id travels only in
			// the URL path.
			HashMap<String, String> params = new HashMap<String, String>();

			JsonObjectRequest jsonObjReq = new JsonObjectRequest(
					Method.DELETE, url, new JSONObject(params),
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							
							// The dialog is dismissed before the result is checked, so it closes
							// whether or not the cancel succeeded.
							hidePDialog();
							
							try {
								// optBoolean gives false when "success" is missing, and that case
								// is reported as a failed cancel. On success the activity finishes
								// and the previous screen shows again.
								if (response.optBoolean("success")) {
									Utility.showToast(BuyerMyOrderDetail.this, "order cancelled");
									BuyerMyOrderDetail.this.finish();
								} else {
									Utility.showToast(BuyerMyOrderDetail.this, "Could not cancel order. please try again");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							Log.d("response", response.toString());
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							
							// Network or HTTP errors only show a toast; the screen and the order
							// stay as they were.
							hidePDialog();
							
							Log.d("Seller Add Product",
									"Error: " + error.getMessage());
							Utility.showToast(BuyerMyOrderDetail.this, "Could not cancel order. please try again");
							
						}
					}) {

				/**
				 * Passing some request headers
				 */
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					
					HashMap<String, String> headers = new HashMap<String, String>();
					AppController.getInstance().addSessionCookie(headers);
					return headers;
				}

			};

			return jsonObjReq;
		}
		
		void cancelOrder(String msg) {
			// Non-cancelable, so back or an outside tap cannot close it and the buyer must choose
			// Yes or No.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Are you sure you want to cancel order?")
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									

									// When no connection is detected, tapping Yes only closes the
									// dialog, and no request or message follows.
									if (NetworkConnectionDetector
											.isConnected(BuyerMyOrderDetail.this)) {
										/**
										 * Show dialog while loading the data
										 */
										UtilityComman.showProgressDialog(BuyerMyOrderDetail.this, "Loading...");
										
										/**
										 * Send Request to Server
										 */
										AppController.getInstance()
												.addToRequestQueue(
														cancelOrderRequest(AppConstants.base_url + "/customer/order/cancel/"+order.getOrderId()));
										
									}
									
									

									
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// No dismisses the dialog and leaves the order untouched.
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
		
		void repeatOrder() {

			// Same confirmation pattern as cancelOrder; Yes sends placeOrder for a new order built
			// from this order's items and buyer.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Are you sure you want to Repeat the order?")
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									// The progress dialog and the request are both skipped when
									// offline.
									if (NetworkConnectionDetector
											.isConnected(BuyerMyOrderDetail.this)) {
										/**
										 * Show dialog while loading the data
										 */
										UtilityComman.showProgressDialog(
												BuyerMyOrderDetail.this, "Loading...");
										/**
										 * Send Request to Server
										 */
										
										AppController.getInstance()
												.addToRequestQueue(
														placeOrder(AppConstants.base_url + "/customer/Order/new"));
									}
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();

								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
		
		
		/**
		 * Sending place order request here
		 */
		JsonObjectRequest placeOrder(String url) {
			// Values are Objects because the payload mixes strings, a JSON array and the int
			// addressIsNew.
			HashMap<String, Object> params = new HashMap<String, Object>();

			
			JSONArray rootArray = new JSONArray();
        	// Each product becomes a two-item array of id and quantity string, for example
        	// [["p12","3"],["p7","1"]].
        	for(ProductInfo productInfo:alProductInfo){
	        	JSONArray productArray = new JSONArray();
	        	productArray.put(productInfo.getProduct_id());
	        	productArray.put(productInfo.getQuantity());
	        	rootArray.put(productArray);
        	}
        	
        	// Name, phone and address come from the original order's buyer, so the repeat goes to
        	// the same shipping address.
        	Buyer buyer = order.getBuyer();
        	
        	params.put("merchant_id", order.getMerchant_id());
        	params.put("data", rootArray);
				    
        	params.put("name", buyer.getName());
        	params.put("mobile", buyer.getPhone());
        	// Sends 0 for addressIsNew along with the buyer's saved city and address fields.
        	params.put("addressIsNew", 0);
        	params.put("city", buyer.getCity());
        	params.put("address", buyer.getAddress());
        	params.put("address2", buyer.getAddress2());

			JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.POST,
					url, new JSONObject(params), new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							// Dismissed first, so the dialog closes on every server reply; a true
							// "success" flag then finishes the activity.
							hidePDialog();
							
							Log.d("Seller Add Product", response.toString());
							
							try {
								if(response.optBoolean("success")){
									
									Utility.showToast(BuyerMyOrderDetail.this, "Order placed Successfully");
									BuyerMyOrderDetail.this.finish();
								}else{
									Utility.showToast(BuyerMyOrderDetail.this, "Could not place order");
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							
							// On error the dialog closes and a toast is shown; the activity stays
							// open so the buyer can retry.
							UtilityComman.dismissProgressDialog();
							Utility.showToast(BuyerMyOrderDetail.this, "Could not place order");
							Log.d("Seller Add Product", "Error: " + error.getMessage());

						}
					}) {

				/**
				 * Passing some request headers
				 */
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
		 * Thin wrapper used by the cancel and place order listeners; the other paths call
		 * UtilityComman.dismissProgressDialog directly.
		 */
		private void hidePDialog() {
			UtilityComman.dismissProgressDialog();
		}

}

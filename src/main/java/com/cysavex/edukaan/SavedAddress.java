/*
 * Lists the buyer's saved delivery addresses and opens UserDetailsActivity to edit one or add a
 * new one. onCreate builds the whole layout in code (header, scrollable address card, add button)
 * and, only when a network connection is found, queues a GET for the customer's addresses. The
 * response parses each address into a Buyer in alBuyerAddress, then either adds one clickable
 * block per address or, when none were parsed, starts UserDetailsActivity directly.
 * UserDetailsActivity learns its mode through its static isEditMode and objBuyer fields as well as
 * the "isEditable" extra.
 */
package com.cysavex.edukaan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cysavex.edukaan.Model.Buyer;
import com.cysavex.edukaan.Volley.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.cysavex.edukaan.Helper.AppConstants;

public class SavedAddress extends Activity {
	/**
	 * llSavedAddress is the root holding header, scroll view and add button in that order;
	 * llSavedAddressInfo is the card inside the scroll view that address blocks are appended to.
	 */
	LinearLayout llSavedAddress , llSavedAddressInfo;
	/**
	 * Filled by the response listener; its size decides between showing the list and jumping to
	 * the address form.
	 */
	ArrayList<Buyer> alBuyerAddress;
	//------------------ on create
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		llSavedAddress = UtilityComman.createBlankScreenLayout(this);
		setContentView(llSavedAddress);
		createHeaderView();
		createScrollView();
		addNewAddressLayout();
		// Created before the request is queued, since the response listener appends to it.
		alBuyerAddress = new ArrayList<>();
		// Without a connection no request or dialog starts, so only the empty card and the add
		// button show.
		if(NetworkConnectionDetector.isConnected(this)){
			UtilityComman.showProgressDialog(SavedAddress.this, "loading...");
			AppController.getInstance().addToRequestQueue(customerAddressRequest(AppConstants.base_url + "/customer/address"));
		}
	}
	//--------------------------- create Heading Layout
	void createHeaderView(){
		LinearLayout llHeaderView = UtilityComman.createLinearLayoutView(SavedAddress.this, UtilityComman.createVerticalLayoutParam(10), LinearLayout.HORIZONTAL, true);
		llHeaderView.setBackgroundColor(Color.parseColor("#374d64"));
		llSavedAddress.addView(llHeaderView);
		ImageView ivBack = UtilityComman.createImageVIiew(SavedAddress.this, UtilityComman.createHorizontalLayoutParam(15), R.drawable.back);
		// Padding scales with the screen, e.g. a 1080 by 1920 screen gives 21 px left and right
		// and 19 px top and bottom.
		ivBack.setPadding(AppConstantComman.deviceWidth/50, AppConstantComman.deviceHeight/100, AppConstantComman.deviceWidth/50, AppConstantComman.deviceHeight/100);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		llHeaderView.addView(ivBack);
		TextView tvHeader = UtilityComman.createTextView(SavedAddress.this, UtilityComman.createHorizontalLayoutParam(70), "Choose Address", Color.WHITE, 20, Gravity.CENTER);
		llHeaderView.addView(tvHeader);
		// Empty space with the same argument as the back button, 15, balances the row around the
		// 70 given to the title.
		UtilityComman.createEmptyViewHorizontal(SavedAddress.this, 15, llHeaderView);
	}
	//----------------------------- create scrollView
	void createScrollView(){
		ScrollView svAddresses = new ScrollView(SavedAddress.this);
		svAddresses.setLayoutParams(UtilityComman.createVerticalLayoutParam(80));
		svAddresses.setPadding(AppConstantComman.deviceWidth/50, AppConstantComman.deviceWidth/50, AppConstantComman.deviceWidth/50, AppConstantComman.deviceWidth/50);
		llSavedAddress.addView(svAddresses);
		// The card's first child is the delivery header; address blocks are appended after it.
		llSavedAddressInfo = UtilityComman.createLinearLayoutView(SavedAddress.this, AppConstantComman.lpMM, LinearLayout.VERTICAL , false);
		UtilityComman.roundCornerView(SavedAddress.this, llSavedAddressInfo, Color.LTGRAY, Color.WHITE, 3, true);
		svAddresses.addView(llSavedAddressInfo);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(3, 3, 3, 0);
		TextView tvSavedAddressHeader = UtilityComman.createTextView(SavedAddress.this, lp, "Delivery Address", Color.BLACK, 16, Gravity.LEFT);
		tvSavedAddressHeader.setBackgroundColor(Color.parseColor("#eeeeee"));
		tvSavedAddressHeader.setPadding(AppConstantComman.deviceWidth/50, AppConstantComman.deviceHeight/100, AppConstantComman.deviceWidth/50, AppConstantComman.deviceHeight/100);
		llSavedAddressInfo.addView(tvSavedAddressHeader);
	}
	//----------------------------- addNewAddressView
	void addNewAddressLayout(){
		TextView tvAddNewAddress = UtilityComman.createTextView(SavedAddress.this, UtilityComman.createVerticalLayoutParam(10), "Add New Address", Color.WHITE, 18, Gravity.CENTER);
		tvAddNewAddress.setBackgroundColor(Color.parseColor("#374d64"));
		tvAddNewAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Add mode: isEditMode is set false on the static field and the same value goes in
				// the "isEditable" extra.
				UserDetailsActivity.isEditMode = false;
				Intent intent = new Intent(SavedAddress.this, UserDetailsActivity.class);
				intent.putExtra("isEditable", UserDetailsActivity.isEditMode);
				startActivity(intent);
			}
		});
		llSavedAddress.addView(tvAddNewAddress);
	}
	//------------------------ if address already saved
	void updateAddressView(){
		for(int i=0;i<alBuyerAddress.size();i++){
			final Buyer buyer = alBuyerAddress.get(i);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout llCurrentAddressInfo = UtilityComman.createLinearLayoutView(SavedAddress.this, lp, LinearLayout.VERTICAL, false);
			// The Buyer rides on the view's tag, so the click handler reads the tapped block's own
			// address.
			llCurrentAddressInfo.setTag(buyer);
			llCurrentAddressInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Buyer buyer = (Buyer)v.getTag();
					// Edit mode: the chosen Buyer is handed over through the static objBuyer
					// before the activity starts.
					UserDetailsActivity.objBuyer = buyer;
					UserDetailsActivity.isEditMode = true;
					Intent intent = new Intent(SavedAddress.this, UserDetailsActivity.class);
					intent.putExtra("isEditable", UserDetailsActivity.isEditMode);
					startActivity(intent);
				}
			});
			llSavedAddressInfo.addView(llCurrentAddressInfo);
			TextView tvName = UtilityComman.createTextView(SavedAddress.this, AppConstantComman.lpMW, buyer.getName(), Color.BLACK, 16, Gravity.LEFT);
			tvName.setPadding(AppConstantComman.deviceWidth/50, AppConstantComman.deviceHeight/50, AppConstantComman.deviceWidth/50, AppConstantComman.deviceHeight/50);
			llCurrentAddressInfo.addView(tvName);
			// City and address are joined with a comma and no space.
			TextView tvAddress = UtilityComman.createTextView(SavedAddress.this,AppConstantComman.lpMW, buyer.getCity()+","+buyer.getAddress(), Color.BLACK, 16, Gravity.LEFT);
			tvAddress.setPadding(AppConstantComman.deviceWidth/50, 0, AppConstantComman.deviceWidth/50, AppConstantComman.deviceHeight/50);
			llCurrentAddressInfo.addView(tvAddress);
			TextView tvMobileNumber = UtilityComman.createTextView(SavedAddress.this, AppConstantComman.lpMW, buyer.getPhone(), Color.BLACK, 16, Gravity.LEFT);
			tvMobileNumber.setPadding(AppConstantComman.deviceWidth/50, 0, AppConstantComman.deviceWidth/50, AppConstantComman.deviceHeight/50);
			llCurrentAddressInfo.addView(tvMobileNumber);
			// Each block ends with a 3 px light-grey separator line.
			createLine(llCurrentAddressInfo);
		}
	}
	//----------------------------- create Line
	void createLine(LinearLayout llParent){
		LinearLayout llLineViw = new LinearLayout(SavedAddress.this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3);
		llLineViw.setLayoutParams(lp);
		llLineViw.setBackgroundColor(Color.LTGRAY);
		llParent.addView(llLineViw);
	}
	//----------------- network request
	JsonObjectRequest customerAddressRequest(String url) {
		HashMap<String, String> params = new HashMap<>();
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url,new JSONObject(params),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						UtilityComman.dismissProgressDialog();
						Log.d("saved address", response.toString());
						try {
							// "success" is compared as text; any other value adds nothing and
							// leads to the empty-list branch below.
							if(response.getString("success").equals("true")){
								JSONArray addresses = response.getJSONArray("addresses");
								for(int i=0;i<addresses.length();i++){
									JSONObject object = addresses.getJSONObject(i);
									Buyer buyer =  new Buyer();
									// A missing key throws JSONException, which ends the loop;
									// addresses parsed before it stay in the list.
									buyer.setName(object.getString("name"));
									buyer.setAddress(object.getString("address"));
									// The server's "mobile" field becomes the Buyer's phone.
									buyer.setPhone(object.getString("mobile"));
									buyer.setCity(object.getString("city"));
									alBuyerAddress.add(buyer);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after the try, so an empty array, a failed flag or a parse error on
						// the first address each open the address form instead of the list.
						if(alBuyerAddress.size() == 0){
							UtilityComman.startNewActivity(SavedAddress.this, UserDetailsActivity.class, true);
						} else{
							updateAddressView();
						}
					}
				},new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure only the dialog closes; neither the list nor the form appears.
				UtilityComman.dismissProgressDialog();
				Log.d("saved address", "Error: " + error.getMessage());
			}
		}){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<>();
				// The session cookie added by AppController goes with the request.
				AppController.getInstance().addSessionCookie(headers);
				return headers;
			}
		};
		return jsonObjReq;
	}
}

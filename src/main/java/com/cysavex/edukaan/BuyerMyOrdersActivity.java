/*
 * Shows the signed-in buyer's order list from the server and opens a detail screen for the tapped
 * order. onCreate sets up the toolbar and views and binds an adapter to an empty list. onStart
 * then queues a GET to /customer/orders with session headers. The response either shows the empty
 * message or rebinds a fresh adapter to the deserialized orders. Back navigation goes through
 * backPressTask, which either restarts the shop list or just finishes, depending on the static
 * isOrderPlace flag.
 */
package com.cysavex.edukaan;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cysavex.edukaan.Helper.Utility;
import com.cysavex.edukaan.Model.BuyerOrder;
import com.cysavex.edukaan.Model.OrderInfo;
import com.cysavex.edukaan.Volley.AppController;
import com.cysavex.edukaan.Volley.CustomJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import com.cysavex.edukaan.Helper.AppConstants;

public class BuyerMyOrdersActivity extends ActionBarActivity
{

	String                    totalPrice = "700";
	BuyerMyOrdersAdapter      buyerOrdersAdapter;
	ArrayList<BuyerOrder>     alBuyerOrder;
	ArrayList<OrderInfo>      alOrderInfo;
	/**
	 * Static, so its value is shared by all instances of this activity and outlives any one of
	 * them. When true, back navigation opens ShopListActivity instead of only finishing.
	 */
	static boolean isOrderPlace=false;
	ListView                  lvOrders;
	TextView                  tvTitleBar,
			tvEmptyMessage;
	Toolbar                   toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_buyer_myorders);
		setToolbar();
		// Must exist before initializeViews, because the first adapter there wraps this list. It
		// stays empty until a successful response arrives.
		alBuyerOrder = new ArrayList<>();
		initializeViews();
	}

	protected void initializeViews()
	{
		toolbar = (Toolbar)findViewById(R.id.appbar);
		tvTitleBar = (TextView)findViewById(R.id.tvTbTitle);
		tvTitleBar.setText("MY ORDERS");
		Utility.setHeaderProperty(tvTitleBar, this);

		lvOrders = (ListView)findViewById(R.id.lvOrders);
		alOrderInfo=new ArrayList<>();

		// Bound to the initial empty list; a successful response assigns alBuyerOrder a different
		// list object, so this adapter is replaced later rather than notified.
		buyerOrdersAdapter = new BuyerMyOrdersAdapter(this, R.layout.layout_buyer_myorder_item, alBuyerOrder);
		lvOrders.setAdapter(buyerOrdersAdapter);
		lvOrders.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent=new Intent(BuyerMyOrdersActivity.this,BuyerMyOrderDetail.class);
				// Reads alBuyerOrder at click time, which after a response is the same list the
				// current adapter shows, so the position maps to the tapped row.
				intent.putExtra("buyerOrder",alBuyerOrder.get(position));
				startActivity(intent);
			}
		});
		tvEmptyMessage=(TextView)findViewById(R.id.tvEmptyProductMessage);
		tvEmptyMessage.setTextColor(Color.WHITE);
		Utility.setHeaderProperty(tvEmptyMessage,this);

	}

	protected void setToolbar()
	{
		Toolbar toolbar = (Toolbar) findViewById(R.id.appbar);
		setSupportActionBar(toolbar);
		// The up arrow this enables is handled in onOptionsItemSelected.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == android.R.id.home)
		{
			backPressTask();
		}
		// Returns true for every item, so all menu selections count as handled here.
		return true;
	}
	void backPressTask()
	{
		if(isOrderPlace) {
			UtilityComman.startNewActivity(BuyerMyOrdersActivity.this, ShopListActivity.class, true);

		}
		else{
			finish();
		}
	}

	// Preparing request of Customer Order
	CustomJsonObjectRequest customerOrderRequest()
	{
		// The GET sends no parameters; the params map stays empty.
		HashMap<String, String> params = new HashMap<>();

		CustomJsonObjectRequest ordersReq = new CustomJsonObjectRequest(Method.GET, AppConstants.base_url + "/customer/orders", params,

				new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject response) {
						// Dismissed before parsing, so the dialog closes even if deserialization
						// throws.
						UtilityComman.dismissProgressDialog();
						try {
							// optBoolean gives false when "success" is missing or not a boolean,
							// and in that case the list and views are left unchanged.
							if(response.optBoolean("success"))
							{
								alBuyerOrder = Deserializers.customerOrderDeserializer(response);
								// With zero orders, the list is hidden and the empty-state message
								// is shown in its place.
								if(alBuyerOrder.size()==0){
									lvOrders.setVisibility(View.INVISIBLE);
									tvEmptyMessage.setVisibility(View.VISIBLE);
									Utility.setTypeface(BuyerMyOrdersActivity.this,tvEmptyMessage);
								}else{
									lvOrders.setVisibility(View.VISIBLE);
									tvEmptyMessage.setVisibility(View.INVISIBLE);
									/** System out of response ***/
								Log.d("customer",response.toString());

								// A new adapter is needed because alBuyerOrder now points to a
								// different list than the one the earlier adapter holds.
								buyerOrdersAdapter = new BuyerMyOrdersAdapter(	BuyerMyOrdersActivity.this,	R.layout.layout_buyer_myorder_item, alBuyerOrder );
								lvOrders.setAdapter(buyerOrdersAdapter);

								}
							}
						} catch (Exception e) {
							// Any parsing failure is only printed; the screen keeps what it showed
							// before.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{

				// On a network or server error only the dialog is closed, and the list keeps its
				// previous contents.
				UtilityComman.dismissProgressDialog();
			}
		})
		{

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				// Headers are built fresh for each request and filled by
				// AppController.addSessionCookie.
				Map<String, String> headers = new HashMap<String, String>();
				AppController.getInstance().addSessionCookie(headers);
				return headers;
			}

		};

		return ordersReq;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// onStart runs every time the activity becomes visible, for example on return from the
		// detail screen, so the orders are fetched again. When offline, no request is sent and no
		// dialog appears.
		if(NetworkConnectionDetector.isConnected(this))
		{
			UtilityComman.showProgressDialog(this,"Loading...");
			AppController.getInstance().addToRequestQueue(customerOrderRequest());
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		backPressTask();
	}
}

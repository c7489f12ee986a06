/*
 * Shows a merchant's orders in a list filtered by a status code, reloading them from the server
 * each time the screen starts. onStart calls loadOrderList, which shows a progress dialog and
 * queues customerOrderRequest; its listener deserializes the response, rebuilds the adapter and
 * toggles between the list and the empty message. The filter dialog changes the static statusCode
 * and reloads, and tapping a row opens the detail screen with that order. getOtp chains into
 * getLoginRequest, whose success chains into the orders request. Every request attaches the
 * session cookie from AppController.
 */
package com.cysavex.edukaan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cysavex.edukaan.Helper.AppConstants;
import com.cysavex.edukaan.Helper.AppGlobal;
import com.cysavex.edukaan.Helper.Utility;
import com.cysavex.edukaan.Model.BuyerOrder;
import com.cysavex.edukaan.Model.Merchant;
import com.cysavex.edukaan.Model.OrderInfo;
import com.cysavex.edukaan.Model.ProductInfo;
import com.cysavex.edukaan.Volley.AppController;
import com.cysavex.edukaan.Volley.CustomJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerOrdersActivity extends ActionBarActivity {
	TextView tvTitleBar, tvEmptyMessage;
	ImageView ivBack;
	ListView lvOrders;
	/**
	 * Static, so the chosen filter is shared by all instances and survives the activity being
	 * recreated in the same process; it starts at new orders.
	 */
	static int statusCode = AppConstants.NewOrderStatusCode;
	/**
	 * Replaced by the "subtotal" value when orderDetailRequest succeeds.
	 */
	String totalPrice = "700";
	SellerMyOrdersAdapter buyerOrdersAdapter;
	/**
	 * Appended to by orderDetailRequest, one entry per product in the response.
	 */
	ArrayList<OrderInfo> alOrderInfo;
	/**
	 * Backs the adapter and is read by position in the row click listener, so each time it is
	 * replaced the adapter must be rebuilt on the new list.
	 */
	ArrayList<BuyerOrder> alBuyerOrder;
	DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	LinearLayout mDrawerList;
	Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller_myorder);
		// Must exist before initializeViews, which builds the first adapter on it.
		alBuyerOrder = new ArrayList<BuyerOrder>();
		// Runs before initializeDrawer because that method reads the toolbar field assigned here.
		initializeViews();
		// Launched as the orders screen it gets the navigation drawer; otherwise it gets a toolbar
		// whose up button finishes the activity.
		if (AppGlobal.isOrderScreenLaunch) {
			initializeDrawer();
			Utility.bindCategoriesList(mDrawerList, this, mDrawerLayout);
		} else {
			setToolbar();

		}

	}

	protected void setToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.appbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item is consumed by returning true, but only home closes the screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	protected void initializeViews() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (LinearLayout) findViewById(R.id.drawer_list);
		ImageView ivFilter = (ImageView) findViewById(R.id.ivFilter);
		ivFilter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectFilterOption();
			}
		});

		toolbar = (Toolbar) findViewById(R.id.appbar);
		tvTitleBar = (TextView) findViewById(R.id.tvTbTitle);
		tvTitleBar.setText("MY ORDERS");
		Utility.setHeaderProperty(tvTitleBar, this);
		lvOrders = (ListView) findViewById(R.id.lvOrders);
		tvEmptyMessage = (TextView) findViewById(R.id.tvEmptyProductMessage);
		tvEmptyMessage.setText("NO NEW ORDER FOUND.");
		Utility.setHeaderProperty(tvEmptyMessage, this);
		alOrderInfo = new ArrayList<OrderInfo>();
		// Starts on an empty list with the buyer item layout; a successful load swaps in an
		// adapter using the seller_my_order layout.
		buyerOrdersAdapter = new SellerMyOrdersAdapter(this,
				R.layout.layout_buyer_myorder_item, alBuyerOrder);
		lvOrders.setAdapter(buyerOrdersAdapter);
		lvOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(SellerOrdersActivity.this,
						SellerOrderDetailActivity.class);
				// For this putExtra overload to compile, BuyerOrder must be Serializable or
				// Parcelable.
				intent.putExtra("buyerOrder", alBuyerOrder.get(position));
				startActivity(intent);
			}
		});
	}

	/**
	 * Posts the stored mobile and otp with the session cookie (empty when none is stored). On
	 * success it chains the orders request if a connection is still present.
	 */
	CustomJsonObjectRequest getLoginRequest(String url) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", Utility.getPreferences(this, "mobile", ""));
		params.put("otp", Utility.getPreferences(this, "otp", ""));
		CustomJsonObjectRequest loginReq = new CustomJsonObjectRequest(
				Method.POST, url, params, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						hidePDialog();
						try {
							// getString turns a JSON boolean true into "true" as well; a missing
							// key throws and is only logged, so nothing further is queued.
							if (response.getString("success").equals("true")) {
								Log.d("login", response.toString());
								// Re-checked here because the network may have dropped while the
								// login was in flight.
								if (NetworkConnectionDetector
										.isConnected(SellerOrdersActivity.this)) {
									AppController.getInstance().addToRequestQueue(
											customerOrderRequest());
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hidePDialog();
						Log.d("user details activity", error.getMessage() + "");
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				AppController.getInstance().addSessionCookie(headers);
				return headers;
			}
		};

		return loginReq;

	}

	/**
	 * The status query is built from statusCode when the request is created, so changing the
	 * filter later does not change a request already queued.
	 */
	CustomJsonObjectRequest customerOrderRequest() {
		HashMap<String, String> params = new HashMap<String, String>();
		CustomJsonObjectRequest ordersReq = new CustomJsonObjectRequest(
				Method.GET, AppConstants.base_url + "/merchant/orders?status="
						+ statusCode,
				params, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						hidePDialog();
						try {
							// A missing or false "success" leaves the list and empty message as
							// they were; only the progress dialog is hidden.
							if (response.optBoolean("success")) {
								Log.d("seller orders", response.toString());
								// Replaces the list reference, so the old adapter still points at
								// the previous list until it is rebuilt below.
								alBuyerOrder = Deserializers
										.customerOrderDeserializer(response);
								Log.d("customer", response.toString());
								tvEmptyMessage.setText("No order found .");
								tvEmptyMessage
										.setBackgroundColor(Color.WHITE);
								// An empty result hides the list and shows the message; the
								// adapter is not replaced, so taps on the invisible list cannot
								// reach the new empty list.
								if (alBuyerOrder.size() == 0) {
									lvOrders.setVisibility(View.INVISIBLE);
									tvEmptyMessage.setVisibility(View.VISIBLE);

								} else {
									lvOrders.setVisibility(View.VISIBLE);
									tvEmptyMessage.setVisibility(View.INVISIBLE);
									buyerOrdersAdapter = new SellerMyOrdersAdapter(
											SellerOrdersActivity.this,
											R.layout.seller_my_order, alBuyerOrder);
									lvOrders.setAdapter(buyerOrdersAdapter);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hidePDialog();
						Log.d("user details activity", error.getMessage() + "");
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				AppController.getInstance().addSessionCookie(headers);
				return headers;
			}
		};

		return ordersReq;

	}

	/**
	 * Parses data.orderDetails into products, each paired with a blank Merchant, then stores the
	 * subtotal. If the second of two entries lacks "price", the JSONException stops the loop: the
	 * first entry stays in alOrderInfo and totalPrice keeps its previous value.
	 */
	JsonObjectRequest orderDetailRequest(String url) {
		HashMap params = new HashMap();
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.GET, url, new JSONObject(
				params), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONObject data = response.getJSONObject("data");
					JSONArray orderDetails = data.getJSONArray("orderDetails");
					for (int i = 0; i < orderDetails.length(); i++) {
						JSONObject object = orderDetails.getJSONObject(i);
						ProductInfo productInfo = new ProductInfo();
						productInfo.setName(object.getString("name"));
						productInfo.setProduct_id(object.getString("product_id"));
						productInfo.setPrice(object.getString("price"));
						productInfo.setQuantity(object.getString("quantity"));
						Merchant merchant = new Merchant();
						alOrderInfo.add(new OrderInfo(productInfo, merchant));
					}
					totalPrice = data.getString("subtotal");
					Log.d("totalPrice", totalPrice);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.d("response", response.toString());

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("Seller Add Product", "Error: " + error.getMessage());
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

	/**
	 * Dismisses the shared progress dialog shown by loadOrderList; every listener here calls it,
	 * success or error.
	 */
	private void hidePDialog() {
		UtilityComman.dismissProgressDialog();
	}

	/**
	 * Any successful response, whatever its content, queues the login request.
	 */
	JsonObjectRequest getOtp(String url) {
		HashMap params = new HashMap();
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.GET, url, new JSONObject(
				params), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d("response", response.toString());
				AppController.getInstance().addToRequestQueue(getLoginRequest(AppConstants.USER_LOGIN_URL));
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("Seller Add Product", "Error: " + error.getMessage());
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

	/**
	 * Runs whenever the screen becomes visible, including on return from the detail screen, so the
	 * list is refreshed each time.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		loadOrderList();
	}

	void loadOrderList() {
		// When offline, no dialog is shown and nothing is queued, so the list keeps its previous
		// content.
		if (NetworkConnectionDetector.isConnected(this)) {
			UtilityComman.showProgressDialog(SellerOrdersActivity.this, "Loading...");
			AppController.getInstance().addToRequestQueue(customerOrderRequest());
		}
	}

	void selectFilterOption() {
		final CharSequence[] items = { " New Orders ", " Completed orders ", "Cancelled orders" };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Order filter");
		// With -1 no item is preselected; each tap sets statusCode, reloads, and then dismisses
		// the dialog.
		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// reload the list filtered by the chosen order status
				switch (item) {
				case 0:
					statusCode = AppConstants.NewOrderStatusCode;
					loadOrderList();
					break;
				case 1:
					statusCode = AppConstants.deliverOrderStatusCode;
					loadOrderList();
					break;

				case 2:
					statusCode = AppConstants.cancelledOrderStatusCode;
					loadOrderList();
					break;

				case 3:
					statusCode = AppConstants.cancelledOrderStatusCode;
					loadOrderList();
					break;

				default:
					break;
				}

				dialog.dismiss();
			}
		});
		AlertDialog filterDialog = builder.create();
		filterDialog.show();
	}

	/**
	 * The toggle binds the drawer to the toolbar assigned in initializeViews.
	 */
	protected void initializeDrawer() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
				R.string.drawer_open, R.string.drawer_close) {
			// Called when a drawer has settled in a completely open state.
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
			}

			// Called when a drawer has settled in a completely closed state.
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
			}
		};

		// Registers the toggle so it receives the open and close events overridden above.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// sync the toggle so the drawer indicator icon is shown
		mDrawerToggle.syncState();
	}

}

/*
 * Shows a merchant's product list with paging and a tag-based search bar, and lets the merchant
 * open a product for editing or switch it between enabled and disabled. Every list fetch goes
 * through productListRequest, which builds a Volley GET. Two flags decide whether its reply
 * replaces the list, appends a page to it, or only feeds the autocomplete suggestions. Search
 * state lives in alTags, which sendRequest joins into the products query value; the paging offset
 * lives in base, which the reply handler advances and which sendRequest, onStart and the toggle
 * callbacks reset to 0. initializeVIews must run before bindSearchListListener and onStart, since
 * both use the views, lists and merchant_id it sets up.
 */
package com.cysavex.edukaan;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.cysavex.edukaan.Helper.AppConstants;
import com.cysavex.edukaan.Helper.AppGlobal;
import com.cysavex.edukaan.Helper.Utility;
import com.cysavex.edukaan.Model.Merchant;
import com.cysavex.edukaan.Model.ProductInfo;
import com.cysavex.edukaan.Model.SearchProductDetails;
import com.cysavex.edukaan.Volley.AppController;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class SellerProductsActivity1 extends ActionBarActivity {

	/**
	 * App bar set as the support action bar in initializeVIews, and handed to the drawer toggle so
	 * the drawer icon appears in it.
	 */
	Toolbar toolbar;

	DrawerLayout mDrawerLayout;
	/**
	 * Created only on the drawer path of onCreate, so it stays null when the toolbar shows a back
	 * arrow instead.
	 */
	private ActionBarDrawerToggle mDrawerToggle;
	LinearLayout mDrawerList, llSearchTags;
	Gson gson;

	/**
	 * Last list URL built; the text watcher, sendRequest, onStart and both toggle callbacks each
	 * rewrite it just before queuing a request.
	 */
	private String urlProductList;

	/**
	 * Sent with every list request; read from preferences, falling back to the stored seller info
	 * when the preference is empty.
	 */
	String merchant_id;
	TextView tvEmptyProductMessage;
	TextView tvTitleBar;
	ProductListAdapter productListAdapter;
	/**
	 * Backing list shared with productListAdapter, so changes here show after
	 * notifyDataSetChanged; the row click handler indexes it by position.
	 */
	ArrayList<ProductInfo> alProducts;
	ListView lvProducts;
	HorizontalScrollView hsv;
	private ArrayAdapter<String> adapter;
	ImageView ivSearch, ivAddProduct;
	LinearLayout llhsv;
	boolean isDataBound = false;
	int visibility = 0;
	/**
	 * Comma-joined, URL-encoded tags sent as product_name; for tags "red" and "pen drive" it
	 * becomes "red,pen+drive". It stays empty while there are no tags.
	 */
	String products = "";
	int base = 0;
	private static SearchProductDetails searchProductDetailsObject;
	static int showProductStatusCode = AppConstants.productAvailStatusCode;
	static boolean isNewUser = false;

	/**
	 * Search tags shown as chips; every add checks contains first, so a tag appears once.
	 */
	ArrayList<String> alTags;
	/**
	 * Distinct product names from the latest search reply, in the order given to the suggestion
	 * adapter; the suggestion click handler reads it by position.
	 */
	ArrayList<String> alFilteredProducts;
	Merchant merchantObj;
	/**
	 * Records whether the search box's right icon is the search glass or the cross; the touch
	 * handler acts only while it is the cross.
	 */
	int drawable_icon = AppConstants.SEARCH_ICON;

	AutoCompleteTextView tvAutoCompleteSearch;

	/**
	 * The search icon swaps the chip strip for the search box, shows the cancel icon on the box
	 * and focuses it so typing can start.
	 */
	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivSearchTags:
				llhsv.setVisibility(View.GONE);
				tvAutoCompleteSearch.setVisibility(View.VISIBLE);
				tvAutoCompleteSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						android.R.drawable.ic_menu_close_clear_cancel, 0);
				tvAutoCompleteSearch.requestFocus();
				drawable_icon = AppConstants.CROSS_ICON;
				break;


			}
		}
	};
	/**
	 * Every text change queues a search from offset 0 for the typed text. The results only refill
	 * the suggestions, and the list's paging base stays as it is.
	 */
	TextWatcher textWatcher=new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			urlProductList = AppConstants.base_url + "/listMerchantProducts?base=0"
					+ "&merchant_id=" + merchant_id + "&product_name=" + Uri.encode(s.toString());
			AppController.getInstance().addToRequestQueue(productListRequest(urlProductList, true, false));

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};

	/**
	 * Rebuilds the tag filter and asks for the first page of matching products, replacing the
	 * list. The progress dialog shown here is dismissed by the reply or error handler.
	 */
	protected void sendRequest() {
		// Clearing the text also fires the text watcher, which queues a suggestion search for an
		// empty name.
		tvAutoCompleteSearch.setText("");
		// Turning focusability off drops the box's current focus, and the next call lets a later
		// tap focus it again; losing focus runs the focus listener, which brings the chip strip
		// back.
		tvAutoCompleteSearch.setFocusable(false);
		tvAutoCompleteSearch.setFocusableInTouchMode(true);
		products="";
		base = 0;
		// Adds a comma after every tag except the last, so three tags give "a,b,c".
		for (int i = 0; i < alTags.size(); i++) {
			try {
				products = products + URLEncoder.encode(alTags.get(i), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (alTags.size() != i + 1)
				products = products + ",";
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(tvAutoCompleteSearch.getWindowToken(), 0);
		UtilityComman.showProgressDialog(SellerProductsActivity1.this, "Loading..");
		urlProductList = AppConstants.base_url + "/listMerchantProducts?base=" + base
				+ "&merchant_id=" + merchant_id + "&product_name=" + products;
		// Both flags false: the reply replaces the whole list and sets base to the number of rows
		// received.
		AppController.getInstance().addToRequestQueue(productListRequest(urlProductList, false, false));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller_products1);
		// Must precede bindSearchListListener, which attaches listeners to the search box found
		// here.
		initializeVIews();
		bindSearchListListener();
		// When the order screen is the launch screen, this one gets a back arrow in the toolbar.
		// Otherwise the category drawer is set up here.
		if (AppGlobal.isOrderScreenLaunch) {
			setToolbar();
		} else {
			initializeDrawer();
			Utility.bindCategoriesList(mDrawerList, this, mDrawerLayout);
		}
	}

	/**
	 * Wires the search box's suggestion click, keyboard search action, focus change, cancel-icon
	 * tap and text change handlers.
	 */
	void bindSearchListListener() {
		tvAutoCompleteSearch.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Commas become spaces and the suggestion is split into words; only new words
				// longer than three characters become tags. "Blue Gel Pen, Pack" adds "Blue" and
				// "Pack", while "Gel", "Pen" and the empty piece from the double space are
				// dropped.
				String[] tags = alFilteredProducts.get(position).replace(",", " ").split(" ");
				for (String str : tags)
					if (!alTags.contains(str) && str.length() > 3)
						alTags.add(str);
				addTagsToView();
				llhsv.setVisibility(View.VISIBLE);
				tvAutoCompleteSearch.setVisibility(View.GONE);
				sendRequest();
			}

		});

		// The keyboard's search key adds the whole trimmed text as one tag and reloads; the action
		// is consumed even when the text is blank, and then nothing else happens.
		tvAutoCompleteSearch.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean consumed = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String searchText = tvAutoCompleteSearch.getText().toString();
					if (!searchText.trim().equals("")) {
						View view = getCurrentFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
						// Compared trimmed, so "pen " and "pen" count as the same tag.
						if (!alTags.contains(tvAutoCompleteSearch.getText().toString().trim()))
							alTags.add(tvAutoCompleteSearch.getText().toString().trim());
						sendRequest();
						addTagsToView();
					}
					consumed = true;
				}
				return consumed;
			}
		});

		// Gaining focus shows the cross and the keyboard; losing it hides the box and keyboard and
		// shows the chip strip.
		tvAutoCompleteSearch.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					tvAutoCompleteSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							android.R.drawable.ic_menu_close_clear_cancel, 0);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(tvAutoCompleteSearch, 0);
					drawable_icon = AppConstants.CROSS_ICON;
				} else {
					llhsv.setVisibility(View.VISIBLE);
					tvAutoCompleteSearch.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(tvAutoCompleteSearch.getWindowToken(), 0);
				}
			}
		});

		tvAutoCompleteSearch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int DRAWABLE_RIGHT = 2;
				boolean flag = false;
				// A tap on the right-hand cancel icon clears the text or closes the search box
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// The tap counts as hitting the icon when its x is within the icon's width of
					// the box's right edge, e.g. right edge 700 and icon width 48 accept x from
					// 652 up.
					if (event.getRawX() >= (tvAutoCompleteSearch.getRight() - tvAutoCompleteSearch
							.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())
							&& drawable_icon == AppConstants.CROSS_ICON) {
						// An empty box with tags goes back to the chip strip; with no tags the box
						// stays visible, shows the search glass again and gives up focus.
						if (tvAutoCompleteSearch.getText().toString().equals("")) {
							if (alTags.size() > 0) {
								llhsv.setVisibility(View.VISIBLE);
								tvAutoCompleteSearch.setVisibility(View.GONE);
							} else {
								tvAutoCompleteSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0,
										android.R.drawable.ic_menu_search, 0);
								tvAutoCompleteSearch.setFocusable(false);
								tvAutoCompleteSearch.setFocusableInTouchMode(true);
								llhsv.setVisibility(View.GONE);
								tvAutoCompleteSearch.setVisibility(View.VISIBLE);
							}
						} else {
							// Text present: the tap clears it and keeps focus, so the box stays
							// open for new input.
							tvAutoCompleteSearch.setText("");
							tvAutoCompleteSearch.requestFocus();
						}
						// Returning true consumes the tap so the text field does not also handle
						// it.
						flag = true;
					}

				}
				return flag;
			}
		});

		// Added last, after the other listeners are in place.
		tvAutoCompleteSearch.addTextChangedListener(textWatcher);
	}

	/**
	 * Creates the tag and suggestion lists, finds the views, sets up the list with its click,
	 * paging and adapter, and resolves merchant_id.
	 */
	protected void initializeVIews() {

		alTags = new ArrayList<String>();
		alFilteredProducts = new ArrayList<String>();
		hsv = (HorizontalScrollView) findViewById(R.id.hsv);
		ivSearch = (ImageView) findViewById(R.id.ivSearchTags);
		ivSearch.setOnClickListener(listener);
		llhsv = (LinearLayout) findViewById(R.id.llhsv);
		toolbar = (Toolbar) findViewById(R.id.appbar);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (LinearLayout) findViewById(R.id.drawer_list);
		tvEmptyProductMessage = (TextView) findViewById(R.id.tvEmptyProductMessage);
		alProducts = new ArrayList<ProductInfo>();
		tvTitleBar = (TextView) findViewById(R.id.tvTbTitle);
		tvTitleBar.setText("PRODUCTS");
		tvAutoCompleteSearch = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		lvProducts = (ListView) findViewById(R.id.lvProducts);
		lvProducts.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen product is handed to the edit screen through its static fields, with
				// edit mode on and any leftover bitmap cleared.
				ProductInfo objProductInfo = alProducts.get(position);
				SellerAddCustomProductActivity.objProductInfo = objProductInfo;
				SellerAddCustomProductActivity.isProductEdit = true;
				SellerAddCustomProductActivity.productBitmap = null;
				UtilityComman.startNewActivity(SellerProductsActivity1.this, SellerAddCustomProductActivity.class,
						false);
			}
		});
		// Each load-more asks from the current base with the current tag filter and appends the
		// reply; base then grows by the rows received.
		lvProducts.setOnScrollListener(new EndlessScrollListener() {

			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				Log.d("Product List Activity", "" + totalItemsCount);
				String reqUrl = AppConstants.base_url + "/listMerchantProducts?base=" + base
						+ "&merchant_id=" + merchant_id + "&product_name=" + products;
				AppController.getInstance().addToRequestQueue(productListRequest(reqUrl, false, true));
			}
		});
		
		llSearchTags = (LinearLayout) findViewById(R.id.llsearchTags);
		// Uses alProducts itself as its data, so clearing or filling that list changes what the
		// adapter shows.
		productListAdapter = new ProductListAdapter(this, R.layout.layout_seller_products1_item, alProducts);
		lvProducts.setAdapter(productListAdapter);
		Utility.setHeaderProperty(tvTitleBar, this);
		Utility.setTypeface(this, tvAutoCompleteSearch);
		// An empty preference means none was saved, so the stored seller info supplies the id.
		merchant_id = UtilityComman.getPreferences(this, "merchant_id", "");
		if (merchant_id.equalsIgnoreCase(""))
			merchant_id = AppConstants.objSellerInfo.getId();
	}

	/**
	 * Shows the up arrow; its press arrives as android.R.id.home in onOptionsItemSelected, which
	 * finishes the screen.
	 */
	protected void setToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.appbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	/**
	 * Each handled item sets static state on the target screen before starting it: add-products as
	 * not a new user, custom product as a fresh entry with no image. Every item is still passed to
	 * the superclass.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			SellerAddProducts1.isNewUser = false;
			startActivity(new Intent(this, SellerAddProducts1.class));
		}
		if (id == R.id.action_add_custom_products) {
			SellerAddCustomProductActivity.isProductEdit = false;
			SellerAddCustomProductActivity.strImageUrl = "";
			SellerAddCustomProductActivity.productBitmap = null;
			startActivity(new Intent(this, SellerAddCustomProductActivity.class));
		}
		if (id == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Called by the back key handler to close this screen.
	 */
	void updateScreen() {
		finish();
	}

	/**
	 * Rebuilds the chip row from alTags, clearing it first so chips are not duplicated; each chip
	 * holds the tag text and a cross.
	 */
	protected void addTagsToView() {
		hsv.setVisibility(View.VISIBLE);
		llSearchTags.removeAllViews();
		for (int i = 0; i < alTags.size(); i++) {
			final LinearLayout linearLayout = new LinearLayout(SellerProductsActivity1.this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// Left padding scales with screen width, e.g. 1080 pixels gives 21.
			linearLayout.setPadding(AppConstantComman.deviceWidth / 50, 5, 5, 5);
			linearLayout.setLayoutParams(params);

			final TextView textView = new TextView(SellerProductsActivity1.this);
			textView.setLayoutParams(params);
			textView.setText(alTags.get(i));
			textView.setPadding(0, 5, 0, 0);
			textView.setTextColor(getResources().getColor(R.color.white));
			textView.setGravity(Gravity.CENTER_VERTICAL);
			linearLayout.addView(textView);

			LayoutParams params1 = new LinearLayout.LayoutParams(20, 20);
			final ImageView ivCross = new ImageView(SellerProductsActivity1.this);
			ivCross.setLayoutParams(params);
			ivCross.setImageResource(R.drawable.cross);
			ivCross.setScaleType(ScaleType.FIT_END);
			// The cross keeps its tag text so the click removes that tag by value rather than by
			// position.
			ivCross.setTag(alTags.get(i));
			ivCross.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tag is removed only if still present, and the list reloads only when a
					// network is connected.
					if (alTags.contains(ivCross.getTag())) {
						alTags.remove(ivCross.getTag());
						if (NetworkConnectionDetector.isConnected(SellerProductsActivity1.this)) {
							sendRequest();
						}
					}
					// With tags left the chip row is rebuilt; with none the plain search box with
					// the search glass comes back.
					if (alTags.size() > 0)
						addTagsToView();
					else {
						llhsv.setVisibility(View.GONE);
						tvAutoCompleteSearch.setText("");
						tvAutoCompleteSearch.setVisibility(View.VISIBLE);
						tvAutoCompleteSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								android.R.drawable.ic_menu_search, 0);
						drawable_icon = AppConstants.SEARCH_ICON;
					}
				}
			});
			linearLayout.addView(ivCross);
			llSearchTags.addView(linearLayout);
		}

	}

	/**
	 * Builds the drawer toggle on the toolbar and registers it as the drawer's listener.
	 */
	protected void initializeDrawer() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		mDrawerToggle = new ActionBarDrawerToggle(this, /*
														 * host Activity
														 */
		mDrawerLayout, /* DrawerLayout object */
		toolbar, /* nav drawer image to replace 'Up' caret */
		R.string.drawer_open, /* "open drawer" description for accessibility */
		R.string.drawer_close /* "close drawer" description for accessibility */
		) {
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
			}

			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Syncs the toolbar icon with whether the drawer is open.
		mDrawerToggle.syncState();
	}

	/**
	 * Builds a list request for url. search true only refreshes the autocomplete suggestions;
	 * addToList true appends a page; both false replace the list. Callers queue the returned
	 * request.
	 */
	JsonObjectRequest productListRequest(String url, final boolean search, final boolean addToList) {
		// An empty map, so the request body is an empty JSON object.
		HashMap<String, JSONArray> params = new HashMap<String, JSONArray>();
		gson = new Gson();
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(params),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							UtilityComman.dismissProgressDialog();
							// A missing or false success flag leaves the list and base unchanged;
							// the dialog is still dismissed.
							if (response.optBoolean("success")) {
								ArrayList<ProductInfo> list = Deserializers.productDeserializer(response);
								// Read only for its length to move base; a missing data array
								// throws and is handled by the catch below.
								JSONArray data = response.getJSONArray("data");
								// Only the endless-scroll path passes addToList true. Every other
								// caller but search replaces the whole list with the page just received.
								if (!addToList && !search)
									alProducts.clear();
								if (!search)
									alProducts.addAll(list);
								if (search) {
									// A fresh list per reply, so suggestions hold only names from
									// this search, without repeats.
									alFilteredProducts = new ArrayList<String>();
									for (ProductInfo product : list) {
										if (!alFilteredProducts.contains(product.getName()))
											alFilteredProducts.add(product.getName());
									}
									adapter = new ArrayAdapter<String>(SellerProductsActivity1.this,
											R.layout.location_name_list_item, alFilteredProducts);
									tvAutoCompleteSearch.setAdapter(adapter);

								} else {
									// An empty result hides the list and shows the empty-products
									// message instead.
									if (alProducts.size() == 0) {
										lvProducts.setVisibility(View.INVISIBLE);
										tvEmptyProductMessage.setVisibility(View.VISIBLE);
									} else {
										lvProducts.setVisibility(View.VISIBLE);
										tvEmptyProductMessage.setVisibility(View.INVISIBLE);
										productListAdapter.notifyDataSetChanged();
									}
								}
								// base is the paging offset sent with the next request. An
								// appended page moves it forward by the rows received, and a fresh
								// load resets it to that count; a search reply leaves it. For
								// example, a first load of 20 rows gives base 20, a further page
								// of 20 gives 40, and the next scroll asks from 40.
								if (addToList)
									base += data.length();
								else if (!search)
									base = data.length();
							}
						} catch (Exception e) {
							// The dialog is dismissed here too, so a malformed reply does not
							// leave it on screen.
							UtilityComman.dismissProgressDialog();
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error only the dialog is dismissed; the list and base keep
						// their values.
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

	/**
	 * Posts {"product_id":[id]} to disable one product; on success it clears the list, resets base
	 * and reloads the first page with the current filter. The progress dialog from the row toggle
	 * stays until that reload's reply dismisses it.
	 */
	JsonObjectRequest disableProductsRequest(String url, ProductInfo productInfo) {
		HashMap<String, JSONArray> params = new HashMap<String, JSONArray>();
		JSONArray productsIds = new JSONArray();
		productsIds.put(productInfo.getProduct_id());
		params.put("product_id", productsIds);
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// getString turns a boolean true into "true", so both a boolean and a
							// string flag pass; a missing key throws and is caught.
							if (response.getString("success").equals("true")) {
								Log.d("Seller Products", response.toString());
								alProducts.clear();
								base = 0;
								urlProductList = AppConstants.base_url + "/listMerchantProducts?base=" + base
										+ "&merchant_id=" + merchant_id + "&product_name=" + products;
								if (NetworkConnectionDetector.isConnected(SellerProductsActivity1.this))
									AppController.getInstance().addToRequestQueue(
											productListRequest(urlProductList, false, false));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hidePDialog();
						UtilityComman.showToastMessage(SellerProductsActivity1.this, "An error occur please try again.");
						Log.d("Seller Products", "Error: " + error.getMessage());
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
	 * Same body and reload flow as disableProductsRequest, posted to the add-products URL to
	 * enable the product again.
	 */
	JsonObjectRequest enableProductRequest(String url, ProductInfo productInfo) {
		HashMap<String, JSONArray> params = new HashMap<String, JSONArray>();
		JSONArray productsIds = new JSONArray();
		productsIds.put(productInfo.getProduct_id());
		params.put("product_id", productsIds);
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getString("success").equals("true")) {
								Log.d("Seller Add Product", response.toString());
								alProducts.clear();
								base = 0;
								urlProductList = AppConstants.base_url + "/listMerchantProducts?base=" + base
										+ "&merchant_id=" + merchant_id + "&product_name=" + products;
								if (NetworkConnectionDetector.isConnected(SellerProductsActivity1.this))
									AppController.getInstance().addToRequestQueue(
											productListRequest(urlProductList, false, false));

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hidePDialog();
						UtilityComman.showToastMessage(SellerProductsActivity1.this, "An error occur please try again.");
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
	 * The back key finishes this screen through updateScreen and is consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			updateScreen();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reloads the list on each start, but only when there are no tags; with tags the filtered list
	 * already on screen is kept.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		urlProductList = AppConstants.base_url + "/listMerchantProducts?base=" + base + "&merchant_id="
				+ merchant_id + "&product_name=" + products;
		if (alTags.size() == 0) {
			// When connected, the URL is rebuilt from offset 0 without a product filter; offline,
			// the earlier URL with current base and products is still queued.
			if (NetworkConnectionDetector.isConnected(this)) {
				base = 0;
				urlProductList = AppConstants.base_url + "/listMerchantProducts?base=" + base
						+ "&merchant_id=" + merchant_id;
			}
			AppController.getInstance().addToRequestQueue(productListRequest(urlProductList, false, false));
		}
	}

	/**
	 * Caches a row's child views so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		public ImageView btnDisable;
		public TextView ivMore;
		public NetworkImageView ivProductThumbNail;
		public TextView tvProductName, tvProductQty, tvProductPrice;
		public LinearLayout llchangeQty;
	}

	/**
	 * Renders product rows with thumbnail, capitalised name, price, quantity and an enable/disable
	 * toggle.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View rView = convertView;
			// The shared Volley image loader is fetched on first use and reused for every row.
			if (imageLoader == null)
				imageLoader = AppController.getInstance().getImageLoader();
			// A row is inflated and its holder built only when no recycled view is offered.
			if (rView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rView = inflater.inflate(resource, null);
				ViewHolder viewholder = new ViewHolder();
				viewholder.ivProductThumbNail = (NetworkImageView) rView.findViewById(R.id.ivProductThumbnail);
				viewholder.tvProductName = (TextView) rView.findViewById(R.id.tvProductTitle);
				viewholder.tvProductQty = (TextView) rView.findViewById(R.id.tvProductQuantity);
				viewholder.tvProductPrice = (TextView) rView.findViewById(R.id.tvProductPrice);
				viewholder.ivMore = (TextView) rView.findViewById(R.id.btnMore);
				viewholder.btnDisable = (ImageView) rView.findViewById(R.id.btnDisable);
				Utility.setTypeface(context, viewholder.tvProductName);
				Utility.setTypeface(context, viewholder.tvProductPrice);
				Utility.setTypeface(context, viewholder.tvProductQty);
				Utility.setTypeface(context, viewholder.ivMore);

				rView.setTag(viewholder);
			}

			ProductInfo product = list.get(position);
			final ViewHolder holder = (ViewHolder) rView.getTag();
			holder.ivMore.setTag(product);
			holder.ivMore.setVisibility(View.GONE);
			holder.btnDisable.setTag(product);
			// The toggle image follows the product's status: disabled code shows the off image,
			// any other code the on image.
			if (product.getAvailable() == AppConstants.productDisableStatusCode) {
				holder.btnDisable.setImageResource(R.drawable.toggledisabled);
			} else {
				holder.btnDisable.setImageResource(R.drawable.toggleenabled);
			}
			holder.ivProductThumbNail.setDefaultImageResId(R.drawable.placeholder);
			holder.ivProductThumbNail.setErrorImageResId(R.drawable.placeholder);
			holder.ivMore.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SellerProductsActivity1.this, ProductDetail.class);
					intent.putExtra("product_id", ((ProductInfo) v.getTag()).getProduct_id());
					intent.putExtra("merchant_obj", merchantObj);

					startActivity(intent);
					startActivity(new Intent(SellerProductsActivity1.this, ProductDetail.class));
				}
			});
			// The toggle disables an available product and enables any other; with no network it
			// does nothing.
			holder.btnDisable.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ProductInfo productInfo = (ProductInfo) v.getTag();
					if (NetworkConnectionDetector.isConnected(SellerProductsActivity1.this)) {
						UtilityComman.showProgressDialog(SellerProductsActivity1.this, "Loading...");
						if (productInfo.getAvailable() == AppConstants.productAvailStatusCode) {
							AppController.getInstance().addToRequestQueue(
									disableProductsRequest(AppConstants.base_url + "/disableMerchantProduct",
											(ProductInfo) v.getTag()));
						} else {
							AppController.getInstance().addToRequestQueue(
									enableProductRequest(AppConstants.ADD_PRODUCTS_API_URL,
											(ProductInfo) v.getTag()));
						}
					}
				}
			});
			// An empty cover path clears the URL, and the placeholder is shown.
			if (product.getCoverimage().length() > 0)
				holder.ivProductThumbNail.setImageUrl(product.getCoverimage(), imageLoader);
			else
				holder.ivProductThumbNail.setImageUrl(null, imageLoader);
			holder.ivProductThumbNail.setDefaultImageResId(R.drawable.placeholder);
			holder.ivProductThumbNail.setErrorImageResId(R.drawable.placeholder);
			String productName = product.getName();
			// First letter upper case, the rest lower, e.g. "bLUE pen" becomes "Blue pen".
			productName = productName.substring(0, 1).toUpperCase() + productName.substring(1).toLowerCase();
			holder.tvProductName.setText(productName);
			// An empty selling price falls back to the plain price.
			if (product.getSelling_price().equalsIgnoreCase(""))
				holder.tvProductPrice.setText(product.getPrice());
			else
				holder.tvProductPrice.setText(product.getSelling_price());
			// Quantity and unit joined by a space, e.g. "5 kg".
			holder.tvProductQty.setText(product.getQuantity() + " " + product.getUnit());
			return rView;
		}
	}
}

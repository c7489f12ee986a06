/*
 * Lets a seller pick products from a server catalogue, optionally change each one's price, and
 * post the picked ones back to the server. onCreate wires the views, and onStart rebuilds the list
 * and selection, then starts a GET whose response fills productList through the adapter. Three
 * members change the shared selection list alSelectedProducts: the row checkboxes through
 * addProduct, the "select all" box, and the per-row price editor, which writes into the
 * ProductInfo objects. The add button turns that list into a POST body. Both requests run on the
 * shared Volley queue with the session cookie in their headers, and both dismiss the progress
 * dialog their caller showed.
 */
package com.cysavex.edukaan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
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
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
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
import com.cysavex.edukaan.Model.ProductInfo;
import com.cysavex.edukaan.Volley.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.cysavex.edukaan.Helper.AppConstants;

/**
 * Activity for the add-products screen; its state lives in fields shared between the lifecycle
 * methods, the two request builders and the list adapter's row listeners.
 */
public class SellerAddProducts1 extends ActionBarActivity{

	/**
	 * Backing list handed to the adapter; it is replaced in onStart and filled in place by the
	 * list response.
	 */
	ArrayList<ProductInfo> productList;
	ListView lvProducts;
	/**
	 * Built in onStart from AppConstants.base_url and base.
	 */
	private String urlProductList;
	ProductListAdapter productListAdapter;
	/**
	 * Static, so the value set by whichever screen opens this one is still there in onCreate and
	 * in the add response. When true the up button is not enabled and a successful add opens the
	 * products screen instead of finishing.
	 */
	static boolean isNewUser=false;
	Gson gson;
	/**
	 * Products the seller has ticked, in tick order; its entries are the same ProductInfo objects
	 * held in productList, so price edits made in a row show up in the POST body.
	 */
	ArrayList<ProductInfo> alSelectedProducts;
	Toolbar toolbar;
	DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	LinearLayout mDrawerList;
	ImageButton ibAdd;
	Merchant merchantObj;
	String merchant_id;
	AutoCompleteTextView tvAutoCompleteSearch;
	CheckBox cbSelectAll;
	TextView tvTitleBar;
	TextView tvEmptyMessage;
	/**
	 * Checkbox images swapped onto each row's button to match its checked state.
	 */
	int selectedImage=R.drawable.checkboxtick;
	int unSelectedImage=R.drawable.checkboxunchecked;
	/**
	 * Offset sent as the "base" query parameter; nothing in this class changes it, so the request
	 * always asks for base=0.
	 */
	int base=0;
	/**
	 * Each getView call appends that row's price field here.
	 */
	ArrayList<EditText> lstEditPrice=new ArrayList<EditText>();

	private static TextView tvCartItems;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller_add_product);
		// Views and listeners must exist before onStart, which uses lvProducts and clears
		// alSelectedProducts.
		initializeVIews();
		if(!isNewUser)
		{
			setToolbar();
		}
		// Shows the right-hand drawable only once the search box gains focus; the touch listener
		// below relies on it being there.
		tvAutoCompleteSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) { 
				if(hasFocus)
				{
					tvAutoCompleteSearch.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.ic_action, 0);
				}
			}
		});
		
		 tvAutoCompleteSearch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				boolean flag=false;
				
				// a tap on the right-hand drawable clears the search text
				if(event.getAction()==MotionEvent.ACTION_UP)
				{
					 // Index 2 of getCompoundDrawables is the right drawable, so the hit area is
					 // that icon's width measured in from the view's right edge. Returning true
					 // consumes the tap so it does not also reach the text field.
					 if(event.getRawX() >= (tvAutoCompleteSearch.getRight() - tvAutoCompleteSearch.getCompoundDrawables()[2].getBounds().width())) 
					 {
						 tvAutoCompleteSearch.setText("");
						 flag=true;
					 }
				}
				return flag;
			}
		});
		
				
				
	}
	/**
	 * Fills the drawer panel with a scroll view holding one black row per menu label, with a thin
	 * grey divider after each row.
	 */
	private void bindCategoriesList()
	{
		try
		{
			ScrollView svCategoryList=new ScrollView(this);
			svCategoryList.setLayoutParams(AppConstantComman.lpMM);
			svCategoryList.setVerticalScrollBarEnabled(false);
			mDrawerList.addView(svCategoryList);

			LinearLayout llCategoryScrollView=new LinearLayout(this);
			llCategoryScrollView.setLayoutParams(AppConstantComman.lpMM);
			llCategoryScrollView.setOrientation(LinearLayout.VERTICAL);
			svCategoryList.addView(llCategoryScrollView);
			// Each label's array index becomes its TextView id, and the click switch below uses
			// that id to pick the action.
			String []optionViewArray={"Products","Orders ","Setting"};
			for(int i=0;i<optionViewArray.length;i++)
			{
				LinearLayout llOptionView=new LinearLayout(this);
				llOptionView.setLayoutParams(AppConstantComman.lpMW);
				llOptionView.setWeightSum(100);
				llOptionView.setOrientation(LinearLayout.HORIZONTAL);
				llOptionView.setPadding(UtilityComman.createHorizontalPadding(3), UtilityComman.createVerticalPadding(2), 0, UtilityComman.createVerticalPadding(2));
				llOptionView.setBackgroundColor(Color.BLACK);
				llCategoryScrollView.addView(llOptionView);


				ImageView ivCheckBox=new ImageView(this);
				// Weight 0 for the icon and 100 for the label inside a weight sum of 100, so the
				// label takes all the row's free width.
				ivCheckBox.setLayoutParams(UtilityComman.createHorizontalLayoutParam(0));
				ivCheckBox.setPadding(UtilityComman.createHorizontalPadding(1), UtilityComman.createVerticalPadding(2), 0, UtilityComman.createVerticalPadding(2));
				ivCheckBox.setScaleType(ImageView.ScaleType.CENTER);
				llOptionView.addView(ivCheckBox);

				TextView tvOption=new TextView(this);
				tvOption.setLayoutParams(UtilityComman.createHorizontalLayoutParam(100));
				tvOption.setPadding(UtilityComman.createHorizontalPadding(3), UtilityComman.createVerticalPadding(1), 0, UtilityComman.createVerticalPadding(1));
				tvOption.setGravity(Gravity.CENTER_VERTICAL);
				tvOption.setBackgroundColor(Color.BLACK);
				tvOption.setTextSize(AppConstantComman.textSizeType, 14.0f);
				tvOption.setId(i);
				tvOption.setText(optionViewArray[i]);
				tvOption.setTextColor(Color.WHITE);
				tvOption.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) 
					{
						int id=v.getId();
						// 0 opens the products screen, 1 opens orders, and 2 ("Setting") only
						// closes the drawer.
						switch(id)
						{
						case 0:
							UtilityComman.startNewActivity(SellerAddProducts1.this,  SellerProductsActivity1.class, false);
							mDrawerLayout.closeDrawers();
							break;
						case 1:
							UtilityComman.startNewActivity(SellerAddProducts1.this,  SellerOrdersActivity.class, false);
							mDrawerLayout.closeDrawers();
							break;
						case 2:
							mDrawerLayout.closeDrawers();
							break;
						}


					}
				});

				llOptionView.addView(tvOption);

				LinearLayout llBlank=new LinearLayout(this);
				// Divider height is a fraction of the screen height, using integer division: a
				// 1920 px tall device gives 1920/200 = 9 px.
				llBlank.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppConstantComman.deviceHeight/200));
				llBlank.setBackgroundColor(Color.parseColor("#667179"));
				llCategoryScrollView.addView(llBlank);

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	/**
	 * Looks up the views, hooks up the add, custom-product and select-all listeners, sets the
	 * toolbar as action bar, styles the labels and reads the stored merchant_id.
	 */
	@SuppressWarnings("unchecked")
	protected void initializeVIews() 
	{
		// Created here, not in onStart, because onStart calls clear() on it and the listeners
		// below hold on to it.
		alSelectedProducts=new ArrayList<ProductInfo>();
		toolbar=(Toolbar) findViewById(R.id.appbar);
		mDrawerLayout=(DrawerLayout)findViewById(R.id.drawer_layout);
		mDrawerList=(LinearLayout) findViewById(R.id.drawer_list);
		ibAdd=(ImageButton) findViewById(R.id.btnAdd);
		tvTitleBar=(TextView) findViewById(R.id.tvTbTitle);
		cbSelectAll=(CheckBox) findViewById(R.id.cbSelectAll);
		// Called after cbSelectAll is found, since bindListener puts its listener on that box.
		bindListener();
		tvAutoCompleteSearch=(AutoCompleteTextView)findViewById(R.id.autoCompleteTextView);
		ibAdd.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// When there is no connection the tap does nothing and shows no message.
				if(NetworkConnectionDetector.isConnected(SellerAddProducts1.this))
				{
					if(alSelectedProducts.size()>0)
					{
						UtilityComman.showProgressDialog(SellerAddProducts1.this, "Loading...");
						// The POST body is built now, from whatever is in alSelectedProducts at
						// the moment of the tap.
						AppController.getInstance().addToRequestQueue(addProductsRequest(AppConstants.ADD_PRODUCTS_API_URL));
					}
					else
					{
						UtilityComman.showToastMessage(SellerAddProducts1.this, " Please Select any Product");
					}
				}

			}
		});
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		ImageView ivAddProduct=(ImageView) findViewById(R.id.ivAddCustomProduct);
		ivAddProduct.setVisibility(View.VISIBLE);
		ivAddProduct.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) 
			{
				// These are static fields of the next screen, so they keep values from any earlier
				// use; resetting them before the launch gives that screen a blank state. This
				// screen then finishes, and is rebuilt when it is opened again.
				SellerAddCustomProductActivity.isProductEdit=false;
				SellerAddCustomProductActivity.strImageUrl="";
				SellerAddCustomProductActivity.productBitmap=null;
				startActivity(new Intent(SellerAddProducts1.this ,SellerAddCustomProductActivity.class));
				finish();

			}
		});
		lvProducts=(ListView)findViewById(R.id.lvProducts);
		Utility.setHeaderProperty(tvTitleBar,this);
		tvTitleBar.setText("ADD PRODUCT");
		TextView tvSelectProductsToAdd=(TextView) findViewById(R.id.tvSelectProductsToAdd);
		Utility.setTypefaceRegular(this, tvSelectProductsToAdd);
		TextView tvSelectAllLabel=(TextView) findViewById(R.id.tvSelectAllLabel);
		Utility.setTypeface(this, tvSelectAllLabel);
		Utility.setTypeface(this, tvAutoCompleteSearch);
		// An empty string is returned when no merchant_id has been stored.
		merchant_id=Utility.getPreferences(this, "merchant_id",""); 
		tvEmptyMessage=(TextView) findViewById(R.id.tvEmptyProductMessage);
		Utility.setTypeface(this, tvEmptyMessage);
		tvEmptyMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}
	/**
	 * Also called from a row listener to put the select-all listener back after a silent uncheck,
	 * so it must stay the only place that sets it.
	 */
	void bindListener()
	{
		cbSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{ 
				// Only the selected flag of each product is changed here; refreshing the adapter
				// makes every visible row redraw its checkbox from that flag.
				for(ProductInfo productInfo:productList)
				{
					if(isChecked)
					{
						productInfo.setSelected(true);
					}
					else
					{
						productInfo.setSelected(false);
					}
					productListAdapter.notifyDataSetChanged();
				}
				if(isChecked)
				{
					// The selection is rebuilt as a whole rather than toggled per item, so after
					// select-all it matches productList exactly and after deselect-all it is
					// empty.
					alSelectedProducts.clear();
					alSelectedProducts.addAll(productList);
				}
				else
				{
					alSelectedProducts.clear();
				}
			}
		});
	}
	/**
	 * Only used when isNewUser is false; it adds the up arrow, which onOptionsItemSelected handles
	 * as finish().
	 */
	protected void setToolbar()
	{
		Toolbar toolbar=(Toolbar) findViewById(R.id.appbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}
	@Override

	public boolean onOptionsItemSelected(MenuItem mitem) {

		// The result is true for every item, so no menu item is passed on to the superclass.
		if(mitem.getItemId() == android.R.id.home){

			finish();

		}
		return true;

	}
	@Override
	protected void onStart() {
		super.onStart();
		// The list, adapter and selection are rebuilt each time the screen becomes visible, so
		// returning to it fetches the list from scratch with nothing ticked.
		productList=new ArrayList<ProductInfo>();
		alSelectedProducts.clear();
		// The adapter gets the new productList, so the list response has to add into this same
		// list for the rows to appear.
		productListAdapter=new ProductListAdapter(this, R.layout.layout_seller_add_product_item, productList);
		lvProducts.setAdapter(productListAdapter);
		// When offline the list stays empty and the empty message is not shown either.
		if(NetworkConnectionDetector.isConnected(this))
		{
			UtilityComman.showProgressDialog(this, "Loading...");
			// For example it gives base_url + "/listProducts?base=0".
			urlProductList =AppConstants.base_url + "/listProducts?base="+base;
			AppController.getInstance().addToRequestQueue(productListRequest(urlProductList));
		}
	}
	/**
	 * Links the drawer to the toolbar's hamburger toggle; syncState at the end draws the indicator
	 * to match the drawer's current open or closed state.
	 */
	protected void initializeDrawer()
	{
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,R.string.drawer_open, R.string.drawer_close) {

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// creates call to onPrepareOptionsMenu()
				invalidateOptionsMenu();
			}

			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				// creates call to onPrepareOptionsMenu()
				invalidateOptionsMenu(); 
			}
		};

		// Set the drawer toggle as the DrawerListener
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		mDrawerToggle.syncState();
	}
	/**
	 * Builds the GET for the catalogue. Its body is a JSON object made from an empty map, and the
	 * session cookie goes into its headers.
	 */
	JsonObjectRequest productListRequest(String url)
	{
		   Map<String,JSONArray> params=new HashMap<String, JSONArray>();
		  
		    gson=new Gson();
		    //creating a request
		    JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,url,new JSONObject(params), new Response.Listener<JSONObject>()
		    {	
		        @Override
		        public void onResponse(JSONObject response) 
		        {
		        	
		        	hidePDialog();
		        	try
			        {
		        	// optBoolean gives false when "success" is missing, so such a response leaves
		        	// the list empty and shows no message.
		        	if(response.optBoolean("success"))
					{ 
		        	ArrayList<ProductInfo>alProducts=Deserializers.productDeserializerServerProduct(response);
		        		if(alProducts.size()==0)
		        		{
		        			// With no products the select-all listener is removed, so ticking the
		        			// box can no longer change an empty selection.
		        			cbSelectAll.setOnCheckedChangeListener(null);
		        			tvEmptyMessage.setVisibility(View.VISIBLE);
		        			lvProducts.setVisibility(View.INVISIBLE);
		        		}
		        		else
		        		{
		        			tvEmptyMessage.setVisibility(View.INVISIBLE);
		        			lvProducts.setVisibility(View.VISIBLE);
		        			// Items are added to the list the adapter already holds, not swapped
		        			// for a new list, so notifyDataSetChanged is enough to show them.
		        			productList.addAll(alProducts);
		        			productListAdapter.notifyDataSetChanged();
		        		}
					    
					}
			        }
			        catch(Exception e)
			        {
			        	e.printStackTrace();
			        }
		        }
		    }, new Response.ErrorListener()
		        {
		  
		            @Override
		            public void onErrorResponse(VolleyError error)
		            {
		            	// On a network or HTTP error the dialog is closed and the error is only
		            	// logged, leaving the list empty.
		            	hidePDialog();
		                Log.d("Product List Activity", "Error: " + error.getMessage());
		            }
		        })
		  
		        {
		  
		            @Override
		            public Map<String, String> getHeaders() throws AuthFailureError { 
		                Map<String,String> headers = new HashMap<String,String>(); 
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
	 * Builds the POST that adds alSelectedProducts to the seller's catalogue, reading each
	 * product's price when it is called.
	 */
	JsonObjectRequest addProductsRequest(String url)
	{
		   Map<String,JSONArray> params=new HashMap<String, JSONArray>();
		   // The body sent is {"product_id": [[id, price], ...]}, e.g. two ticked products give
		   // {"product_id":[[id1,price1],[id2,price2]]}. The price is the row's: an edited selling
		   // price, else getPrice().
		   JSONArray rootArray=new JSONArray();
		   // each entry is a [product_id, price] pair
		   for(ProductInfo product:alSelectedProducts)
		   {
			   JSONArray productsIds=new JSONArray();
			   productsIds.put(product.getProduct_id());
			   // Example: a product with selling price "45" and price "50" sends 45; with no
			   // selling price set it sends 50.
			   productsIds.put(product.getSelling_price()!=null ? product.getSelling_price() : product.getPrice());
			   
			   
			   rootArray.put(productsIds);
		   }
		  
			 params.put("product_id",rootArray);
		   
		 
		    //creating a request
		    JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,url,new JSONObject(params), new Response.Listener<JSONObject>()
		    {	
		        @Override
		        public void onResponse(JSONObject response) 
		        {
		        	UtilityComman.dismissProgressDialog();
		        	try 
		        	{
		        		// getString throws when "success" is missing, and the catch below then
		        		// only prints the trace. A value other than "true" closes the dialog and
		        		// does nothing else.
		        		if (response.getString("success").equals("true")) 
						{
							Log.d("Seller Add Product", response.toString());
			        		Utility.showToast(SellerAddProducts1.this, "Selected Products added");
			        		
							// A new user goes on to the products screen with its own new-user flag
							// set. Otherwise the flag there is cleared and this screen closes,
							// showing the screen underneath.
							if(SellerAddProducts1.isNewUser)
							{	
								SellerProductsActivity1.isNewUser=true;
								UtilityComman.startNewActivity(SellerAddProducts1.this, SellerProductsActivity1.class, true);
							}
							else
							{
								SellerProductsActivity1.isNewUser=false;
								finish();
							}
						}
					} 
		        	catch (JSONException e) 
		        	{
						e.printStackTrace();
					}
		        	
		        }
		    }, new Response.ErrorListener()
		        {
		  
		            @Override
		            public void onErrorResponse(VolleyError error)
		            {
		            	
		            	// The message from the Volley error is shown as a toast as well as logged.
		            	UtilityComman.showToastMessage(SellerAddProducts1.this, error.getMessage());
		            	UtilityComman.dismissProgressDialog();
		                Log.d("Seller Add Product", "Error: " + error.getMessage());
		            }
		        })
		  
		        {
		  
		            @Override
		            public Map<String, String> getHeaders() throws AuthFailureError { 
		                Map<String,String> headers = new HashMap<String,String>(); 
		                AppController.getInstance().addSessionCookie(headers);
		                return headers;
		            }
		  
		        };

		return jsonObjReq;
	}
	/**
	 * Toggles the product's membership in the selection, using ProductInfo's equals: if present it
	 * is removed, otherwise it is added. It does not read the checkbox state, so it stays right
	 * only while the list and the checkboxes agree. For example, after select-all fills the list,
	 * unticking one row removes just that product.
	 */
	public void addProduct(ProductInfo product,ViewHolder holder)
	{
		if(alSelectedProducts.contains(product))
		{
			alSelectedProducts.remove(product);
		}
		else
		{
			alSelectedProducts.add(product);
		}

	}
	/**
	 * Binds each ProductInfo to a row holding a thumbnail, name, quantity with unit, an editable
	 * price, an add checkbox and an edit-price icon.
	 */
	public class ProductListAdapter extends ArrayAdapter
    {
    	int resource;
		ArrayList<ProductInfo> list;
		Context context;
		ImageLoader imageLoader;
		
		 public ProductListAdapter(Context context, int resource, ArrayList list)
		    {
		    	super(context, resource, list);
		    	this.list=list;
		    	this.context=context;
		    	this.resource=resource;
		    }

		    public View getView(final int position, View convertView, ViewGroup parent)
		    {
		    	View rView=convertView;
		    	// The shared Volley ImageLoader is fetched once, on the first bind, and kept for
		    	// later rows.
		    	if (imageLoader == null)
		    		imageLoader = AppController.getInstance().getImageLoader();
		    
		    	// New rows are inflated and their child views cached in a ViewHolder kept as the
		    	// row's tag; recycled rows reuse that holder.
		    	if (rView == null)
			    {
		            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		            rView = inflater.inflate(resource, null);
		            
		            ViewHolder viewholder= new ViewHolder();
		            
		            viewholder.ivProductThumbNail=(NetworkImageView) rView.findViewById(R.id.ivProductThumbnail);
		            viewholder.tvProductName=(TextView)rView.findViewById(R.id.tvProductTitle);
		            viewholder.tvProductQty=(TextView)rView.findViewById(R.id.tvProductQuantity);
		            viewholder.tvProductPrice=(EditText)rView.findViewById(R.id.tvProductPrice);
		            viewholder.cbAdd=(CheckBox)rView.findViewById(R.id.cbAdd);
		            viewholder.ivEditPrice=(ImageView)rView.findViewById(R.id.ivEditPrice);
		            Utility.setTypeface(context, viewholder.tvProductName);
		            Utility.setTypeface(context, viewholder.tvProductPrice);
		            Utility.setTypeface(context, viewholder.tvProductQty);
		            rView.setTag(viewholder);
			    }
		    	else
		    	{
		    		ViewHolder tag=(ViewHolder) rView.getTag();
		    	}
		    	final ProductInfo product = list.get( position );
		    	
		    	final ViewHolder holder=(ViewHolder) rView.getTag();
		    	holder.ivProductThumbNail.setImageUrl(product.getCoverimage(),imageLoader);
		    	holder.ivProductThumbNail.setDefaultImageResId(R.drawable.placeholder);
		    	holder.ivProductThumbNail.setErrorImageResId(R.drawable.placeholder);
		    	setEditTextDisabled(holder.tvProductPrice);
		    	holder.tvProductName.setText(product.getName());
		    	// The price field shows the seller's edited price if one is set, otherwise the
		    	// catalogue price.
		    	if(product.getSelling_price()!=null)
		    	{
		    	holder.tvProductPrice.setText(product.getSelling_price());
		    	}
		    	else
		    	{
		    		holder.tvProductPrice.setText(product.getPrice());
		    	}
		    	holder.tvProductQty.setText(product.getQuantity()+" "+product.getUnit());
		    	// Each view carries its product as tag, so listeners read the product through the
		    	// view rather than the position.
		    	holder.cbAdd.setTag(product);
		    	holder.ivEditPrice.setTag(product);
		    	holder.tvProductPrice.setTag(product);
		    	holder.cbAdd.setId(0);
		    	// The old listener is removed before setChecked, because a recycled row still
		    	// carries the previous product's listener and would otherwise toggle that
		    	// product's selection while being rebound.
		    	holder.cbAdd.setOnCheckedChangeListener(null);
		    	holder.cbAdd.setChecked(list.get(position).isSelected());
		    	if(holder.cbAdd.isChecked())
		    	{
		    		holder.cbAdd.setButtonDrawable(selectedImage);
		    	}
		    	else
		    	{
		    		holder.cbAdd.setButtonDrawable(unSelectedImage);
		    	}
		    	holder.cbAdd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
					{
						// addProduct toggles membership instead of following isChecked, so each
						// real change of this box flips the product in or out of
						// alSelectedProducts once.
						addProduct((ProductInfo)holder.cbAdd.getTag(),holder);
						list.get(position).setSelected(isChecked);
						if(isChecked)
						{
							holder.cbAdd.setButtonDrawable(selectedImage);
						}
						else
						{
							// untick "select all" without triggering its listener
							boolean isCheck= cbSelectAll.isChecked();
							if(isCheck)
							{
								cbSelectAll.setOnCheckedChangeListener(null);
								cbSelectAll.setChecked(false);
								SellerAddProducts1.this.bindListener();
							}
							holder.cbAdd.setButtonDrawable(unSelectedImage);
						}
					}
				});
		    	holder.ivEditPrice.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v)
					{
						int idView=v.getId();
						((ProductInfo)v.getTag()).setEnabled(true);
						// The current price text is shown as a toast before editing starts.
						Utility.showToast(SellerAddProducts1.this, holder.tvProductPrice.getText().toString());
						if(((ProductInfo)v.getTag()).isEnabled())
						{
							setEditTextEnabled(holder.tvProductPrice);
						}
						
					}
				});
		    	// Editability follows the product's flag, so a row being edited stays editable
		    	// when the list redraws it.
		    	if(product.isEnabled())
		    	{
		    		setEditTextEnabled(holder.tvProductPrice);
		    	}
		    	else
		    	{
		    		setEditTextDisabled(holder.tvProductPrice);
		    	}
		    	holder.tvProductPrice.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        	    @Override
	        	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        	        boolean handled = false;
	        	        // IME "done" action: store the edited price
	        	        if (actionId == EditorInfo.IME_ACTION_DONE) 
	        	        {
	        	        	InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        	        	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	        	        	setEditTextDisabled(holder.tvProductPrice);
	        	        	ProductInfo productInfo=(ProductInfo)v.getTag();
	        	        	// The trimmed text is stored as the selling price that
	        	        	// addProductsRequest sends. It is stored whether or not the product is
	        	        	// ticked, and the text is not checked to be a number.
	        	        	productInfo.setSelling_price(v.getText().toString().trim());
	        	        	handled = true;
	        	        }
	        	        return handled;
	        	    }
	        	});
		    	// Focus on the edit icon shows the soft keyboard and loss of focus hides it, both
		    	// through the icon's window token.
		    	holder.ivEditPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) 
					{
						if(hasFocus)
						{   
							InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				        	imm.showSoftInputFromInputMethod(v.getWindowToken(), 0); 
						}
						else
						{
							  InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							    imm.hideSoftInputFromInputMethod(v.getWindowToken(), 0);
						}
						
					}
				});
		    	holder.ivEditPrice.setId(position);
		    	lstEditPrice.add(holder.tvProductPrice);
		    	return(rView);
		    }
    }
	/**
	 * Blocks focus both by keyboard and by touch, so tapping the price does not open the keyboard.
	 */
	protected void setEditTextDisabled(EditText edit)
	{
		edit.setFocusable(false);
		edit.setFocusableInTouchMode(false);
	}
	/**
	 * Allows focus again and asks for it, so the field is ready to type into right after the edit
	 * icon is tapped.
	 */
	protected void setEditTextEnabled(EditText edit)
	{
		edit.setFocusable(true);
		edit.setFocusableInTouchMode(true);
        edit.requestFocus();
	}
       /*  Holder Class */
    class ViewHolder
    {
        public NetworkImageView ivProductThumbNail;
    	public TextView tvProductName;
    	public TextView tvProductQty;
    	public EditText tvProductPrice;
    	public CheckBox cbAdd;
    	public ImageView ivEditPrice;
    }
}

/*
 * Shows one order to the seller and lets them cancel it or move it to a later status. onCreate
 * reads the serialized BuyerOrder from the intent, fills the buyer and total fields, sets up the
 * two buttons for the current status, and requests the order's product lines. The response builds
 * OrderDetailAdapter, which also stores its list in the activity's list field. Deleting a row
 * lowers the running Total through setTotalPrice. Either button sends a PUT through
 * updateOrderStatus carrying that Total and the item count, and the screen closes when the server
 * reports success.
 */
package com.cysavex.edukaan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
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
import com.cysavex.edukaan.Helper.Utility;
import com.cysavex.edukaan.Model.Buyer;
import com.cysavex.edukaan.Model.BuyerOrder;
import com.cysavex.edukaan.Model.ProductInfo;
import com.cysavex.edukaan.Volley.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.cysavex.edukaan.Helper.AppConstants;

public class SellerOrderDetailActivity extends ActionBarActivity 
{
	Toolbar toolbar;
	TextView tvTitleBar, tvBuyerAddress, tvBuyerMobile, tvBuyerName, tvDate, tvOrderId, tvTotal, tvTitle, ibCancelOrder, ibRepeatOrder;
	ImageView ivBack;
	ListView lvProducts;
	/**
	 * Set only by the OrderDetailAdapter constructor, so it stays null until the order details
	 * load; it is the same list object as alProductInfo.
	 */
	ArrayList<ProductInfo> list;
	ArrayList<ProductInfo> alProductInfo;
	OrderDetailAdapter adapter;
	BuyerOrder order;
	/**
	 * Running order total in whole units, parsed from the order price and reduced as rows are
	 * deleted; stays 0 when the price is "null".
	 */
	int Total;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buyer_myorder_detail1);
		
		// The order must be passed under the "buyerOrder" key, since initializeViews dereferences
		// it without a null check.
		order = (BuyerOrder)getIntent().getSerializableExtra("buyerOrder");
		initializeViews();
		setToolbar();		
	}

	protected void initializeViews() 
    {
		toolbar = (Toolbar) findViewById(R.id.appbar);
		tvTitleBar = (TextView)findViewById(R.id.tvTbTitle);
		Utility.setHeaderProperty(tvTitleBar, this);
		tvTitleBar.setText("MY ORDERS");
    	
    	tvTotal = (TextView)findViewById(R.id.tvTotal);
    	tvBuyerName = (TextView)findViewById(R.id.tvBuyerName);
    	tvBuyerAddress = (TextView)findViewById(R.id.tvBuyerAddress);
    	tvBuyerMobile = (TextView)findViewById(R.id.tvBuyerMobile);
    	tvDate = (TextView)findViewById(R.id.tvDate);
    	tvOrderId = (TextView)findViewById(R.id.tvOrderId);
    	Utility.setTypeface(this, tvTotal);
    	Utility.setTypeface(this, tvBuyerName);
    	Utility.setTypeface(this, tvBuyerAddress);
    	Utility.setTypeface(this, tvBuyerMobile);
    	Utility.setTypeface(this, tvDate);
    	Utility.setTypeface(this, tvOrderId);
    	
    	String name = order.getBuyer().getName();
		// Capitalises only the first letter, so "aBC dEF" becomes "Abc def"; the name must be
		// non-empty for substring(0, 1) to succeed.
		name = name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase();
		Buyer buyer = order.getBuyer();
		tvBuyerName.setText(name);
		// City and first address line share a line, and the second address line goes below.
		tvBuyerAddress.setText(buyer.getCity() + "," + buyer.getAddress() + "\n" + buyer.getAddress2());
		tvBuyerMobile.setText(buyer.getPhone());
		tvDate.setText(order.getTimeStamp());
		
		tvOrderId.setText("Order id:#" + order.getOrderId());
		// The server's price can be the literal text "null", in which case a dash is shown and
		// Total keeps its default of 0.
		if(order.getPrice().equals("null"))
		{
			tvTotal.setText("_");
		}
		else
		{
			tvTotal.setText("\u20B9 " + order.getPrice());
			// The price must be an integer string, or parseInt throws a NumberFormatException
			// here.
			Total = Integer.parseInt(order.getPrice());
		}
		lvProducts = (ListView)findViewById(R.id.lvProducts);
		alProductInfo = new ArrayList<ProductInfo>();
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		Utility.setTypeface(this, tvTitle);
		
		ibCancelOrder = (TextView)findViewById(R.id.ibCancelOrder);
    	ibRepeatOrder = (TextView)findViewById(R.id.ibRepeatOrder);
    	// The second button is relabelled. Its click sends status 3 (out for delivery), or the
    	// status in its tag once the order is out for delivery.
    	ibRepeatOrder.setText("Out for Delivery");
    	ibCancelOrder.setOnClickListener(listener);
    	ibRepeatOrder.setOnClickListener(new View.OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				if(NetworkConnectionDetector.isConnected(SellerOrderDetailActivity.this))
				{
					// With no tag the request uses 3; once the tag is set for an order already in
					// status 3, the tagged code is sent instead.
					AppController.getInstance().addToRequestQueue(updateOrderStatus(AppConstants.base_url + "/updateOrderStatus/" + order.getOrderId(), v.getTag() == null ? 3 : (Integer) v.getTag()));
				}
				
			}
		});
    	Utility.setTypeface(this, ibCancelOrder);
    	Utility.setTypeface(this, ibRepeatOrder);
    	
    	// Both buttons are hidden for cancelled ("-1"), delivered ("2") and status "4" orders. Any
    	// other status, such as "1", keeps both buttons with the out-for-delivery label.
    	if(order.getStatus().equals("-1") || order.getStatus().equals("2"))
    	{
    		ibCancelOrder.setVisibility(View.INVISIBLE);
    		ibRepeatOrder.setVisibility(View.INVISIBLE);
    		Log.d("status", "cancelled");
    	}
    	else if(order.getStatus().equals("3"))
    	{
    		// For status 3 the second button advances to delivery, and its tag carries the code
    		// that the click handler sends.
    		ibRepeatOrder.setText("Delivered");
    		ibRepeatOrder.setTag(AppConstants.deliverOrderStatusCode);
    	}
    	else if(order.getStatus().equals("4"))
    	{
    		ibCancelOrder.setVisibility(View.INVISIBLE);
    		ibRepeatOrder.setVisibility(View.INVISIBLE);    		
    	}
    	
    	if(NetworkConnectionDetector.isConnected(this))
		{
			// Product lines are fetched only when a connection is present; otherwise the list
			// stays empty and no adapter is set.
			AppController.getInstance().addToRequestQueue(orderDetailRequest(AppConstants.base_url + "/order/details/" + order.getOrderId()));
		}
    }
	
	/**
	 * Only the cancel button uses this listener, and it dispatches on view id.
	 */
	View.OnClickListener listener = new View.OnClickListener() 
	{		
		@Override
		public void onClick(View v) 
		{
			switch(v.getId())
			{				
				case R.id.ibCancelOrder:
					cancelOrder("");
					break;
				default:
					break;			
			}			
		}
	};
	
	/**
	 * Asks for confirmation before sending the cancelled status code. The msg argument is not
	 * used, and "No" only dismisses the dialog.
	 */
	void cancelOrder(final String msg)
	{
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setMessage("Are you sure you want to cancel order?")
		        .setCancelable(false)
		        .setPositiveButton("Yes", new DialogInterface.OnClickListener() 
		        {
		            public void onClick(final DialogInterface dialog, final int id) 
		            {
		            	if(NetworkConnectionDetector.isConnected(SellerOrderDetailActivity.this))
						{
		            		AppController.getInstance().addToRequestQueue(updateOrderStatus(AppConstants.base_url + "/updateOrderStatus/" + order.getOrderId(), AppConstants.cancelledOrderStatusCode));
						}
		            }
		        });
		        builder.setNegativeButton("No", new DialogInterface.OnClickListener()
		        {
		            public void onClick(DialogInterface dialog, int id) 
		            {
		                 dialog.cancel();
		            }
		        });
		  AlertDialog alert = builder.create();
		  alert.show();
	}
	
	/**
	 * Subtracts a removed product's line cost from Total and shows the result. Example: with Total
	 * 500, removing quantity 2 at selling price 100 gives 300.
	 */
	public void setTotalPrice(ProductInfo productInfo)
	{
		int price = 0;
		// The selling price is used unless it is null, empty or the text "null", in which case the
		// regular price applies. Either must parse as an integer.
		if(productInfo.getSelling_price()!= null && !productInfo.getSelling_price().isEmpty() && !productInfo.getSelling_price().equals("null"))
		{
			price = Total - (Integer.parseInt(productInfo.getSelling_price()) * productInfo.getUserSelectedQuantity());
		}
		else
		{
			price = Total - (Integer.parseInt(productInfo.getPrice()) * productInfo.getUserSelectedQuantity());
		}
		Total = price;
		tvTotal.setText("\u20B9 " + String.valueOf(price));
	}
	
	/**
	 * Renders each product line with a thumbnail, name, pack size, unit price, quantity and line
	 * total, and lets the seller drop a line.
	 */
	public class OrderDetailAdapter extends ArrayAdapter<ProductInfo>
	{	
		int resource;
		Context context;
		ImageLoader imageLoader;
		
		public OrderDetailAdapter(Context context, int resource, ArrayList<ProductInfo> list) 
		{
			super(context, resource, list);
			// Publishes the backing list to the activity, which reads it for the item count and
			// for row deletion.
			SellerOrderDetailActivity.this.list = list;
			this.context = context;
			this.resource = resource;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{			
			View rView = convertView;
			// The shared Volley image loader is fetched lazily on the first row and kept for later
			// rows.
			if (imageLoader == null)
			{
				imageLoader = AppController.getInstance().getImageLoader();			
			}
			
			// Recycled rows reuse the ViewHolder stored in their tag; only new rows inflate the
			// layout and look up child views.
			if (rView == null) 
			{
				LayoutInflater inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);				
				rView = inflater.inflate(resource,null);
				ViewHolder viewholder = new ViewHolder();
				viewholder.ivProductThumbNail = (NetworkImageView)rView.findViewById(R.id.civProduct);
				viewholder.tvProductName = (TextView)rView.findViewById(R.id.tvProductName);
				viewholder.tvProductQty = (TextView)rView.findViewById(R.id.tvProductQuantity);				
				viewholder.tvProductPrice = (TextView)rView.findViewById(R.id.tvPrice);
				viewholder.tvQuantity = (TextView)rView.findViewById(R.id.tvQuantity);
				viewholder.ivOrderDelete = (ImageView)rView.findViewById(R.id.ivOrderDelete);
				viewholder.tvPriceTotal = (TextView)rView.findViewById(R.id.tvPriceTotal);
				viewholder.ivRupee = (TextView)rView.findViewById(R.id.ivRupee1);
				Utility.setTypeface(context, viewholder.tvProductName);
				Utility.setTypeface(context, viewholder.tvProductPrice);
				Utility.setTypeface(context, viewholder.tvProductQty);
				
				// The rupee marker in the row layout is always hidden on this screen.
				viewholder.ivRupee.setVisibility(View.INVISIBLE);
				rView.setTag(viewholder);
			}
			
			ProductInfo product = list.get(position);
			ViewHolder holder = (ViewHolder) rView.getTag();
			holder.ivProductThumbNail.setImageUrl(product.getCoverimage(), imageLoader);
			holder.ivProductThumbNail.setDefaultImageResId(R.drawable.placeholder);
			holder.tvProductName.setText(product.getName());
			holder.tvProductQty.setText(product.getQuantity() + " " + product.getUnit());
			holder.tvQuantity.setText(String.valueOf(product.getUserSelectedQuantity()));
			// The delete icon carries its product in its tag, so the shared click handler knows
			// which line to remove.
			holder.ivOrderDelete.setTag(product);
			// An empty or "null" selling price falls back to the regular price. Example: quantity 2
			// at price 150 shows a line total of 300.
			if(!product.getSelling_price().isEmpty() && !product.getSelling_price().equals("null"))
			{
				holder.tvProductPrice.setText(product.getSelling_price());
				holder.tvPriceTotal.setText(String.valueOf(product.getUserSelectedQuantity() *  Integer.parseInt(product.getSelling_price())));
			}
			else
			{
				holder.tvProductPrice.setText(product.getPrice());
				holder.tvPriceTotal.setText(String.valueOf(product.getUserSelectedQuantity() * Integer.parseInt(product.getPrice())));
			}
			// A fresh listener is attached on every bind, so a recycled row acts on its current
			// product.
			holder.ivOrderDelete.setOnClickListener(new View.OnClickListener() 
			{					
				@Override
				public void onClick(View v) 
				{
					// The last remaining line cannot be removed; the seller gets a toast instead.
					if(list.size() == 1)
					{
						UtilityComman.showToastMessage(SellerOrderDetailActivity.this, "order list cant be empty");
					}
					else
					{
						// Removes the line by object identity from the tag, then lowers Total by
						// its cost and refreshes the list through the activity's adapter field.
						list.remove(v.getTag());
						setTotalPrice((ProductInfo)v.getTag());
						adapter.notifyDataSetChanged();
					}
				}
			});
					
			return rView;
		}		
	}
	
	/**
	 * Caches a product row's child views so that recycled rows skip findViewById.
	 */
	class ViewHolder
	{
		public NetworkImageView ivProductThumbNail;
		public TextView ivRupee;
		public TextView tvProductName;
		public TextView tvProductQty;		
		public TextView tvProductPrice;
		public TextView tvQuantity;
		public ImageView ivOrderDelete;
		public TextView tvPriceTotal;
	}
	
	protected void setToolbar() 
	{
		Toolbar toolbar = (Toolbar) findViewById(R.id.appbar);
		setSupportActionBar(toolbar);
		// The up arrow is shown and handled in onOptionsItemSelected, where it finishes the
		// activity.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
	{
        if (item.getItemId() == android.R.id.home) 
        {        	
        	finish();        
        }
        // Every menu item is reported as handled, though only home has an effect.
        return true;  
    }
	
	/**
	 * Builds a PUT that sends the new status, the running Total and the current item count. The
	 * count goes only once the adapter has set the list; before the details load it is left out.
	 */
	JsonObjectRequest updateOrderStatus(String url, final int status)
    {
		// An Object map keeps status, total and count numeric when converted to a JSONObject.
		Map<String, Object> params = new HashMap<>();
    	params.put("status", status);
    	params.put("final_amount", Total);
    	if (list != null) params.put("item_count", list.size());
    	params.put("packed_by", "21:12:2014,12:10:00");
    	params.put("packed_at", "21:12:2014,12:10:00");
    	params.put("expected_delievery_date", "21:12:2014,12:10:00");
    	params.put("delievered_by", "21:12:2014,12:10:00");
    	params.put("delievered_at", "21:12:2014,12:10:00");
    	JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.PUT, url, new JSONObject(params),
                new Response.Listener<JSONObject>() 
                {
                    @Override
                    public void onResponse(JSONObject response) 
                    {
                    	// The progress dialog is dismissed on each outcome, whether success,
                    	// failure or a parse error.
                    	hidePDialog();
                    	try 
                    	{
                            // The screen closes only when "success" reads as "true". Otherwise the
                            // server's message (or a plain one) is shown and the screen stays.
                            if (response.getString("success").equals("true"))
                            {
                            	Utility.showToast(SellerOrderDetailActivity.this, "order status changed");
                            	SellerOrderDetailActivity.this.finish();
                            }
                            else
                            {
                            	Utility.showToast(SellerOrderDetailActivity.this, response.optString("message", "order status not changed"));
                            }
                        }
                        catch (JSONException e) 
                        {
                            e.printStackTrace();
                            Utility.showToast(SellerOrderDetailActivity.this, "order status not changed");
                        }
                        Log.d("response", response.toString());                       
                    }
                }, 
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) 
                    {
                    	// A network or HTTP failure is only logged, and the screen stays open
                    	// without a toast.
                    	hidePDialog();
                    	Log.d("Seller Add Product", "Error: " + error.getMessage());                        
                    }
                })
        {
        	@Override
        	public Map<String, String> getHeaders() throws AuthFailureError 
        	{
        		Map<String, String> headers = new HashMap<String, String>();
        		// The stored session cookie is attached so the server can identify the seller; the
        		// details request uses the same header.
        		AppController.getInstance().addSessionCookie(headers);
        		return headers;
        	}
        };
        return jsonObjReq;
    }
	
	/**
	 * Fetches the order's product lines and installs the adapter once they are parsed.
	 */
	JsonObjectRequest orderDetailRequest(String url)
	{
		 // The params map is empty, so the GET carries an empty JSON body.
		 Map<String, String> params = new HashMap<>();
		 
	     JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(params),
	                new Response.Listener<JSONObject>()
	                {
	                    @Override
	                    public void onResponse(JSONObject response)
	                    {
	                    	try 
	                    	{
	                    		JSONObject objData = response.getJSONObject("data");
	                    		
	                    		// Each entry of data.orderDetails becomes one ProductInfo. Price
	                    		// and selling price are required here, while the other fields fall
	                    		// back to defaults when missing.
	                    		JSONArray arrProduct = objData.getJSONArray("orderDetails");
	                    		for(int i = 0; i < arrProduct.length(); i++)
	                    		{
	                    			JSONObject objInfo = arrProduct.getJSONObject(i);
	                    			ProductInfo productInfo = new ProductInfo();
	                    			productInfo.setCoverimage(objInfo.optString("coverimage"));
	                    			productInfo.setName(objInfo.optString("name"));
	                    			productInfo.setProduct_id(objInfo.optString("product_id"));
	                    			// A missing price or selling_price throws a JSONException,
	                    			// which stops parsing, so no adapter is set for that response.
	                    			productInfo.setPrice(objInfo.getString("price"));
	                    			productInfo.setSelling_price(objInfo.getString("selling_price"));
	                    			// The ordered quantity becomes the user-selected quantity,
	                    			// which setTotalPrice and the line totals multiply by, while
	                    			// the product's weight fills the pack-size field.
	                    			productInfo.setUserSelectedQuantity(objInfo.optInt("quantity"));
	                    			productInfo.setQuantity(objInfo.optString("weight"));
	                    			productInfo.setUnit(objInfo.optString("unit"));
	                    			alProductInfo.add(productInfo);
	                    		}
	                    		// Creating the adapter here is what sets the activity's list
	                    		// field, which enables the item count and row deletion.
	                    		adapter = new OrderDetailAdapter(SellerOrderDetailActivity.this, R.layout.layout_order_item2, alProductInfo);
	                    		lvProducts.setAdapter(adapter);
	                        } 
	                        catch (JSONException e) 
	                        {
	                            e.printStackTrace();
	                        }
	                        Log.d("response", response.toString());
	                    }
	                }, 
	                new Response.ErrorListener() 
	                {
	                    @Override
	                    public void onErrorResponse(VolleyError error)
	                    {
	                        // A failed request only logs the error, so the product list stays
	                        // empty.
	                        Log.d("Seller Add Product", "Error: " + error.getMessage());
	                    }
	                })
        {
        	@Override
        	public Map<String, String> getHeaders() throws AuthFailureError 
        	{
        		Map<String, String> headers = new HashMap<String, String>();
        		AppController.getInstance().addSessionCookie(headers);
        		return headers;
        	}
        };
        return jsonObjReq;
	}
    
    /**
     * Dismisses the progress dialog through the shared UtilityComman helper.
     */
    private void hidePDialog() 
	{
        UtilityComman.dismissProgressDialog();
	}
}

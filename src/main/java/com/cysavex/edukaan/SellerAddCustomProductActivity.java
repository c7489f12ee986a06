/*
 * Lets a seller create a product or, when the static isProductEdit flag is true, change only the
 * price of the product held in objProductInfo. A save first runs validateFields. A new product is
 * then posted to /addProduct, and the id that comes back is sent in a second request that links
 * the product and its price to the merchant. An edit sends a single PUT with the product id and
 * price. Photos come back through onActivityResult, are written to a file and uploaded in the
 * background, and the returned URL is kept in the static strImageUrl for the next add. The static
 * fields outlive each activity instance, so a photo and mode set earlier carry into later screens.
 */
package com.cysavex.edukaan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cysavex.edukaan.Helper.Utility;
import com.cysavex.edukaan.Helper.UtilityService;
import com.cysavex.edukaan.Model.ProductInfo;
import com.cysavex.edukaan.Volley.AppController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.cysavex.edukaan.Helper.AppConstants;

public class SellerAddCustomProductActivity extends ActionBarActivity
{

	TextView btnAdd;
	ImageView ivBack ,civProductPhoto, ivProductPhoto, ivCopy;
	
	EditText etProductName, etProductPrice, etProductQty, etProductUnits;
	
	/**
	 * Filled by validateFields and the units spinner just before a save; productId is set from the
	 * add response and then read by addMerchantRequest.
	 */
	String strProductPrice, strProductName, strProductQty, strProductUnits, productId;
	
	Spinner spUnits;
	
	/**
	 * Static, so shared by every instance; objProductInfo must be non-null whenever isProductEdit
	 * is true, because onCreate and addOrUpdateProduct dereference it without a check.
	 */
	static ProductInfo objProductInfo;
	/**
	 * Stays empty until an upload succeeds, is sent as coverimage, and is reset to empty after an
	 * add that was not a copy.
	 */
	static String strImageUrl="";
	/**
	 * Holds the last picked photo so onCreate can show it again in a later instance, for example
	 * after a copy.
	 */
	static Bitmap productBitmap;
	static boolean isProductEdit = false;
	
	/**
	 * Records which button started the save; both add callbacks read it later to decide whether to
	 * keep the photo and whether to close the screen.
	 */
	boolean isCopied = false;
	
	OnClickListener listener= new OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
			int id = v.getId();
			switch(id)
			{
				case R.id.ivBack:
					finish();
					break;
					
				case R.id.ivProductPhoto:
					Utility.selectImage(SellerAddCustomProductActivity.this);
					break;
					
				case R.id.btnAdd:
					// Add and copy run the same save path and differ only in this flag.
					isCopied = false;
					addOrUpdateProduct();
					break;
					
				case R.id.ivCopy:
					isCopied = true;
					addOrUpdateProduct();
					break;
			}
		}
	};

	/**
	 * In edit mode the new price is copied into objProductInfo first, because updateProductRequest
	 * reads it from there rather than from the text field.
	 */
	void addOrUpdateProduct()
	{
		if(validateFields())
		{
			if(isProductEdit)
			{
				objProductInfo.setSelling_price(strProductPrice);
				sendUpdateProductRequest();	
			}
			else
			{
				sendAddProductRequest();
			}
		}
	}
	
	protected void sendAddProductRequest() 
	{
		// When there is no connection nothing happens: no message and no progress dialog.
		if(NetworkConnectionDetector.isConnected(SellerAddCustomProductActivity.this))
		{
			// The dialog shown here is dismissed by the request's response or error callback.
			UtilityComman.showProgressDialog(SellerAddCustomProductActivity.this, "Loading...");
			String add_products_url = AppConstants.base_url + "/addProduct";
			AppController.getInstance().addToRequestQueue(addProductsRequest(add_products_url));
		}
	}
	
	protected void sendUpdateProductRequest() 
	{
		if(NetworkConnectionDetector.isConnected(SellerAddCustomProductActivity.this))
		{
			UtilityComman.showProgressDialog(SellerAddCustomProductActivity.this, "Loading...");
			
			String update_product_url = AppConstants.base_url + "/merchant/product";
			AppController.getInstance().addToRequestQueue(updateProductRequest(update_product_url));
		}
	}	

	/**
	 * Reads name, quantity and price into fields, then checks them in order; the first failure
	 * shows its toast and returns false. For example, an empty name and an empty quantity give
	 * only "Product name is required". A quantity of 11 characters fails and one of 10 passes; the
	 * unit is not checked.
	 */
	protected boolean validateFields() 
	{
		strProductPrice = etProductPrice.getText().toString().trim();
		strProductQty = etProductQty.getText().toString().trim();
		strProductName = etProductName.getText().toString().trim();
		
		if(strProductName.equals(""))
		{
			Utility.showToast(SellerAddCustomProductActivity.this, "Product name is required");
			return false;
		}
		else if(strProductQty.equals(""))
		{
			Utility.showToast(this, "Product Quantity Required");
			return false;
		}
		else if(strProductQty.length() > 10)
		{
			Utility.showToast(this, "Product Qty should be less than 10 character");
			return false;
		}
		else if(strProductPrice.equals(""))
		{
			Utility.showToast(this, "Product Price is required");
			return false;
		}
		else if(strProductPrice.length() > 10)
		{
			Utility.showToast(this, "Product price should be less than 10 character");
			return false;
		}
		else if(strProductName.length() > 50)
		{
			Utility.showToast(this, "Product name should be max of 100 characters");
			return false;
		}
		
		
		return true;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller_add_custom_product);
		
		// The title view is kept so edit mode can change its text below.
		TextView tvTitleBar = (TextView)findViewById(R.id.tvCreateAccount);
		Utility.setHeaderProperty(tvTitleBar, SellerAddCustomProductActivity.this);
		
		
		etProductName = (EditText)findViewById(R.id.etProductName);
		etProductPrice = (EditText)findViewById(R.id.etProductPrice);
		etProductQty = (EditText)findViewById(R.id.etProductQty);
		etProductUnits = (EditText)findViewById(R.id.etProductUnits);
		Utility.setTypeface(SellerAddCustomProductActivity.this, etProductName);
		Utility.setTypeface(SellerAddCustomProductActivity.this, etProductPrice);
		Utility.setTypeface(SellerAddCustomProductActivity.this, etProductQty);
		Utility.setTypeface(SellerAddCustomProductActivity.this, etProductUnits);
		
		ivBack = (ImageView)findViewById(R.id.ivBack);
		civProductPhoto = (ImageView)findViewById(R.id.civProductImage);
		ivCopy = (ImageView)findViewById(R.id.ivCopy);
		btnAdd = (TextView)findViewById(R.id.btnAdd);
		ivProductPhoto = (ImageView)findViewById(R.id.ivProductImage);
		
		ivProductPhoto.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				Utility.selectImage(SellerAddCustomProductActivity.this);
				
			}
		});
		btnAdd.setOnClickListener(listener);
		ivBack.setOnClickListener(listener);
		ivCopy.setOnClickListener(listener);
		
		// Each list index equals its spinner position, which the selection listener and the
		// edit-mode preselect loop both rely on.
		final ArrayList<String> alSpQty = new ArrayList<String>();
		alSpQty.add("none");
		alSpQty.add("kg");
		alSpQty.add("grams");
		alSpQty.add("ml");
		alSpQty.add("lt");
		
		spUnits = (Spinner)findViewById(R.id.spUnits);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.location_name_list_item,alSpQty);
		spUnits.setAdapter(adapter);
		
		spUnits.setOnItemSelectedListener(new OnItemSelectedListener() 
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			{
				strProductUnits = alSpQty.get(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) 
			{
			}
		});
		
		// Edit mode locks name, quantity and unit, since the update request only carries the
		// price.
		if(isProductEdit)
		{
			UtilityComman.makeEditTextUnclickable(etProductName);
			UtilityComman.makeEditTextUnclickable(etProductQty);
			UtilityComman.makeEditTextUnclickable(etProductUnits);
			// A stored cover image is downloaded off the main thread into civProductPhoto.
			if(objProductInfo.getCoverimage() != null && objProductInfo.getCoverimage().length() > 0)
			{
				DownloadAsyncTask dat = new DownloadAsyncTask(objProductInfo.getCoverimage(), civProductPhoto);
				dat.execute();
			}
			spUnits.setEnabled(false);
			etProductName.setText(objProductInfo.getName());
			etProductPrice.setText(objProductInfo.getSelling_price());
			etProductUnits.setText(objProductInfo.getUnit());
			etProductQty.setText(objProductInfo.getQuantity());
			
			// Selects the entry equal to the stored unit; if none matches, the spinner keeps its
			// current selection.
			for(int i=0;i<alSpQty.size();i++)
			{
				if(alSpQty.get(i).equals(objProductInfo.getUnit()))
					spUnits.setSelection(i);
			}
			btnAdd.setText("Update");
			tvTitleBar.setText("Edit Product");
		}
		// Restores a photo kept from an earlier upload, such as after a copy, into the preview.
		if(productBitmap != null)
		{
			civProductPhoto.setVisibility(View.VISIBLE);
			ivProductPhoto.setVisibility(View.INVISIBLE);
			civProductPhoto.setImageBitmap(productBitmap);
		}
	}

	/**
	 * Builds the create request from the validated fields, with the category fixed to "Grocery",
	 * isMain set to 1 and the current strImageUrl as cover image.
	 */
	JsonObjectRequest addProductsRequest(String url) 
	{
		// Post params to be sent to the server

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("name", strProductName);
		params.put("price", strProductPrice);
		
		params.put("category", "Grocery");  
		params.put("quantity", strProductQty); 
		params.put("coverimage", strImageUrl);
		
		// The "none" entry is sent as an empty unit; strProductUnits itself is overwritten.
		if(strProductUnits.equalsIgnoreCase("none"))
			strProductUnits = "";
		
		params.put("unit", strProductUnits); 
		
		params.put("isMain", 1);  
		
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.POST,url, new JSONObject(params), 
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
						UtilityComman.dismissProgressDialog();
						try 
						{
							// Only a true "success" continues the chain. A missing "id" throws
							// JSONException and stops it there. A false result just closes the
							// dialog with no message.
							if (response.optBoolean("success")) 
							{
								productId = response.getString("id");
								
								// For a copy the photo URL and bitmap are kept, so the next
								// product reuses the same image.
								if(!isCopied)
								{
									strImageUrl = "";
									productBitmap = null;
								}
								
								// The link request is built only after productId is set, because
								// addMerchantRequest reads productId and strProductPrice from the
								// fields.
								if(NetworkConnectionDetector.isConnected(SellerAddCustomProductActivity.this))
								{
									String add_merchant_product_url  = AppConstants.ADD_PRODUCTS_API_URL;
									AppController.getInstance().addToRequestQueue(addMerchantRequest(add_merchant_product_url));
								}
							}
						} 
						catch (JSONException e) 
						{
							UtilityComman.dismissProgressDialog();
							e.printStackTrace();
						}
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						UtilityComman.dismissProgressDialog();
						Log.d("Seller Add Product", "Error: " + error.getMessage());
						
					}
				}) {

			/**
			 * Passing some request headers
			 * */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// Every request carries the session cookie through AppController so the server
				// sees the logged-in seller.
				AppController.getInstance().addSessionCookie(headers);
				return headers;
			}
		};		
		
		return jsonObjReq;
	}
	
	JsonObjectRequest updateProductRequest(String url) 
	{
		// Post params to be sent to the server

		HashMap<String, Object> params = new HashMap<String, Object>();
		// Only the id and the new selling price are sent, via PUT.
		params.put("product_id", objProductInfo.getProduct_id());
		params.put("selling_price", objProductInfo.getSelling_price());
		
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.PUT,url, new JSONObject(params), 
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
						UtilityComman.dismissProgressDialog();
						try 
						{
							// On success the screen closes; otherwise it stays open with the
							// values entered.
							if (response.optBoolean("success")) 
							{
								Utility.showToast(SellerAddCustomProductActivity.this, "Product updated successfully");
								
								finish();
							}
						} 
						catch (Exception e) 
						{
							UtilityComman.dismissProgressDialog();
							e.printStackTrace();
						}
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						UtilityComman.dismissProgressDialog();
						Log.d("Seller Add Product", "Error: " + error.getMessage());
						
					}
				}) {

			/**
			 * Passing some request headers
			 * */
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
	 * Sends the new product id paired with its price as a nested array. For example, id "42" and
	 * price "30" give {"product_id":[["42","30"]]}.
	 */
	JsonObjectRequest addMerchantRequest(String url) 
	{
		// Post params to be sent to the server

		HashMap<String, JSONArray> params = new HashMap<String, JSONArray>();
		JSONArray productsIds = new JSONArray();
		JSONArray productsIdArray = new JSONArray();
		
		productsIdArray.put(productId);
		productsIdArray.put(strProductPrice);
		
		productsIds.put(productsIdArray);
		params.put("product_id", productsIds);

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.POST,url, new JSONObject(params), 
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						Log.d("Seller Add Product", response.toString());
						Utility.showToast(SellerAddCustomProductActivity.this, "product added");
						// After linking, a normal add by an existing user closes the screen, and a
						// new user is sent to SellerProductsActivity1. A copy by an existing user
						// stays open with the fields filled, so another product can be saved from
						// them.
						if(!isCopied && !SellerAddProducts1.isNewUser)
							finish();
						else if(SellerAddProducts1.isNewUser)
						{
							UtilityComman.startNewActivity(SellerAddCustomProductActivity.this, SellerProductsActivity1.class, true);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						UtilityComman.dismissProgressDialog();
						Log.d("Seller Add Product", "Error: " + error.getMessage());

					}
				}) {

			/**
			 * Passing some request headers
			 * */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<>();
				AppController.getInstance().addSessionCookie(headers);
				return headers;
			}
		};		

		return jsonObjReq;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// The camera returns its picture in the "data" extra, while a gallery pick is decoded by
		// Utility; either bitmap goes to uploadImage.
		if (requestCode == AppConstants.cameraIntentCode && resultCode == Activity.RESULT_OK) 
		{
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");

			uploadImage(bitmap);
		}
		if(requestCode == AppConstants.galleryIntentCode && resultCode == Activity.RESULT_OK && data != null)
		{
			Bitmap bitmap = Utility.uploadImageFromGallery(data, SellerAddCustomProductActivity.this);

			uploadImage(bitmap);
		}
	}

	/** Tells the user the photo was not uploaded and shows the empty photo button again. */
	void showImageNotUploaded()
	{
		UtilityComman.showToastMessage(SellerAddCustomProductActivity.this, "Image not uploaded. Please try again!");
		civProductPhoto.setVisibility(View.INVISIBLE);
		ivProductPhoto.setVisibility(View.VISIBLE);
	}

	/**
	 * A null bitmap is ignored. Otherwise the preview switches to the new photo and productBitmap
	 * is set before the upload runs, so both hold the photo even if the upload later fails.
	 */
	protected void uploadImage(Bitmap bitmap) 
	{
		if(bitmap != null)
		{
			UtilityComman.showProgressDialog(SellerAddCustomProductActivity.this, "");

			civProductPhoto.setVisibility(View.VISIBLE);
			ivProductPhoto.setVisibility(View.INVISIBLE);
			
			civProductPhoto.setOnClickListener(new OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					Utility.selectImage(SellerAddCustomProductActivity.this);
					
				}
			});
			
			productBitmap = bitmap;
			
			civProductPhoto.setImageBitmap(bitmap);
			
		
			ByteArrayOutputStream stream = new ByteArrayOutputStream();			
			
			// PNG is lossless, so the quality argument of 100 has no effect on the bytes written.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			
			byte[] byteArray = stream.toByteArray();

			// The file uses a single fixed path on external storage, so each upload overwrites the
			// previous file.
			final File file = new File(Environment.getExternalStorageDirectory()+ File.separator + "image.jpg");
			FileOutputStream fo;
			try {
			    file.createNewFile();
			    fo = new FileOutputStream(file);
			    try {
			        fo.write(byteArray);
			    } finally {
			        fo.close();
			    }
			} catch (IOException e) 
			{
			    e.printStackTrace();
			    // Nothing is uploaded when the photo could not be written
			    UtilityComman.dismissProgressDialog();
			    showImageNotUploaded();
			    return;
			}
			
			// The upload runs in doInBackground off the main thread; onPostExecute runs on the
			// main thread and updates the views.
			new AsyncTask<String, Void, String>() 
			{

				@Override
				protected String doInBackground(String... params) 
				{
					String response  = UtilityService.sendMultiPartFormData(SellerAddCustomProductActivity.this,
		                    AppConstants.base_url + "/product/uploadimage",
		                    null, null, false, file, "image");
					return response;
				}
				
				@Override					
				protected void onPostExecute(final String s) 
				{
					UtilityComman.dismissProgressDialog();
					try
					{
						// A null response shows the retry message. A false "success" only restores
						// the empty photo button, with no message. A body that is not valid JSON
						// also shows the retry message.
						if(s!=null)
						{
							JSONObject object = new JSONObject(s);
							if(object.optBoolean("success"))
							{
								// Only the first entry of the returned "url" array is kept as the
								// cover image.
								strImageUrl = object.getJSONArray("url").getString(0);
								Utility.showToast(SellerAddCustomProductActivity.this, "Image uploaded.");
							}
							else
							{
								civProductPhoto.setVisibility(View.INVISIBLE);
								ivProductPhoto.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							showImageNotUploaded();
						}
					} 
					catch (JSONException e) 
					{
						showImageNotUploaded();
						e.printStackTrace();
					}catch(Exception e)
					{
						showImageNotUploaded();
						
						e.printStackTrace();
					}
					super.onPostExecute(s);
				}
				
			}.execute();
		}
	}

	/**
	 * Loads a bitmap from a URL off the main thread and places it into the given view.
	 */
	class DownloadAsyncTask extends AsyncTask<String, Void, Bitmap>
	{
		String imgUrl;
		ImageView imageView;
		
		DownloadAsyncTask(String imgUrl, ImageView imageView)
		{
			this.imgUrl = imgUrl;
			this.imageView = imageView;
		}
		@Override
		protected Bitmap doInBackground(String... params) 
		{
			// Stays null when the stream cannot be opened or read, or when decoding fails.
			Bitmap bitmap = null;
			try 
			{
				// Download Image from URL
				InputStream input = new URL(imgUrl).openStream();
				// Decode Bitmap
				bitmap = BitmapFactory.decodeStream(input);
				input.close();
			} 
			catch (IOException e) 
			{
				// log error
				Log.e("error", "Downloading Image Failed");
			}
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap) 
		{
			// The preview is shown even when the download failed, leaving it empty instead of
			// showing the pick-photo button.
			ivProductPhoto.setVisibility(View.GONE);
			civProductPhoto.setVisibility(View.VISIBLE);
			if(bitmap != null)
			{
				imageView.setImageBitmap(bitmap);
			}
		}
	}

}

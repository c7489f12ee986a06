/*
 * Lets a seller create or edit a store profile and saves it to the backend. The static
 * isUpdateProfile flag picks the mode: it decides whether the form is prefilled from
 * AppConstants.objSellerInfo, which time check runs, and what happens after a successful save. A
 * tap on the checkout button reads the fields, validates them, geocodes the address in the
 * background, and only then sends a PUT built by userUpdate. A photo chosen in another activity
 * returns through onActivityResult and is uploaded on its own; the URL it returns is kept in
 * strImageUrl and goes out with the next profile update.
 */
package com.cysavex.edukaan;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.cysavex.edukaan.Helper.AppConstants;
import com.cysavex.edukaan.Helper.Utility;
import com.cysavex.edukaan.Helper.UtilityService;
import com.cysavex.edukaan.Model.OrderInfo;
import com.cysavex.edukaan.Model.SellerInfo;
import com.cysavex.edukaan.Volley.AppController;
import com.cysavex.edukaan.Volley.CustomJsonObjectRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the Google API client callbacks, but the location coordinates
 * it sends come from Geocoder, not from that client.
 */
public class SellerProfileDetailActivity extends Activity
implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

	EditText etName , etAddressLine1 , etAddressLine2 , etContact , etCity , etMinimumOrder , etRange;
	ImageButton btnCheckout;
	/**
	 * Trimmed copies of the form inputs; getDetails refreshes them, and validateFields, userUpdate
	 * and placeOrder read them.
	 */
	String strName , strAddressLine1 , strAddressLine2 , strContact , strCity , strClosingTime , strOpeningTime , strMinimumOrder , strRange;
	TextView tvOpeningTime , tvClosingTime;
	ImageView ivBackbtn , ivProductPhoto;
	LinearLayout llBackBtn;
	ImageView civProductPhoto;
	File file;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Written by the geocoding task's background thread and read in its onPostExecute; 0.0 on both
	 * means no address was found.
	 */
	private double latitude, longitude;
	/**
	 * Static, so the caller sets it before starting this activity, and the value lasts for later
	 * launches in the same process.
	 */
	public static boolean isUpdateProfile = false;
	SellerInfo objSellerInfo;
	/**
	 * Picked times in 24-hour form (0–23, 0–59); the create-mode time check reads them.
	 */
	int startDateHour, startDateMin , endDateHour , endDateMin ;
	/**
	 * Static, so a URL from an earlier upload in the same process is still sent by a later update
	 * unless a new upload replaces it.
	 */
	static String strImageUrl = "";
	/**
	 * Set when a picker is confirmed during this visit; in edit mode the open/close order is
	 * checked only if one of these is true.
	 */
	boolean opening_time_selected , closing_time_selected;

	/**
	 * The picker opens at the current time and writes a 12-hour label into the given TextView. It
	 * stores the 24-hour values for either the opening or the closing side.
	 */
	protected void showTimePickerDialog(final TextView textView, final boolean isOpeningTime) {
		Calendar mcurrentTime = Calendar.getInstance();
		int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
		int minute = mcurrentTime.get(Calendar.MINUTE);
		TimePickerDialog mTimePicker = new TimePickerDialog(this,  new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
				// The label is built by hand with no zero padding: 0:07 shows as "0:7 AM", 12:30
				// as "12:30 PM", and 21:05 as "9:5 PM".
				if(selectedHour < 12){
					textView.setText(selectedHour + ":" + selectedMinute+ " AM");
				}else if(selectedHour == 12){
					textView.setText(selectedHour + ":" + selectedMinute+ " PM");
				}else{
					textView.setText(selectedHour - 12 + ":" + selectedMinute+ " PM");
				}

				// The flag and the hour/minute fields are what validateFields checks later; the
				// label alone is not used for the create-mode comparison.
				if(isOpeningTime){
					startDateHour = selectedHour;
					startDateMin = selectedMinute;
					opening_time_selected = true;
				}else{
					endDateHour = selectedHour;
					endDateMin = selectedMinute;
					closing_time_selected = true;
				}
			}
		}, hour, minute, false);
		mTimePicker.setTitle("Select Time");
		mTimePicker.show();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_signup);

		ivBackbtn = (ImageView) findViewById(R.id.ivBack);
		ivBackbtn.setOnClickListener(listener);
		// Back navigation is hidden when a new profile is created, so the seller cannot leave that
		// step with the back button.
		if(!isUpdateProfile)
			ivBackbtn.setVisibility(View.INVISIBLE);
		TextView tvTitleBar = (TextView) findViewById(R.id.tvCreateAccount);
		Utility.setHeaderProperty(tvTitleBar,this);

		etName = (EditText) findViewById(R.id.etName);
		etCity = (EditText) findViewById(R.id.etCity);
		etAddressLine1 =  (EditText) findViewById(R.id.etAddressLine1);
		etAddressLine2 =  (EditText) findViewById(R.id.etAddressLine2);
		etContact = (EditText) findViewById(R.id.etContact);
		etMinimumOrder = (EditText) findViewById(R.id.etMinimumOrder);
		etRange = (EditText) findViewById(R.id.etRange);

		tvOpeningTime =  (TextView) findViewById(R.id.tvOpeningTime);
		tvClosingTime =  (TextView) findViewById(R.id.tvClosingTime);

		civProductPhoto = (ImageView) findViewById(R.id.civProductImage);
		ivProductPhoto = (ImageView) findViewById(R.id.ivProductImage);

		// Both photo views start the same image chooser; the chosen image comes back through
		// onActivityResult.
		civProductPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utility.selectImage(SellerProfileDetailActivity.this);

			}
		});
		ivProductPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utility.selectImage(SellerProfileDetailActivity.this);

			}
		});

		Utility.setTypeface(this, etName);
		Utility.setTypeface(this, etCity);
		Utility.setTypeface(this, etAddressLine1);
		Utility.setTypeface(this, etAddressLine2);
		Utility.setTypeface(this, etMinimumOrder);
		Utility.setTypeface(this, etContact);
		Utility.setTypeface(this, etRange);
		Utility.setTypeface(this, tvOpeningTime);
		Utility.setTypeface(this, tvClosingTime);

		etName.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

		tvOpeningTime.setOnClickListener(listener);
		tvClosingTime.setOnClickListener(listener);

		btnCheckout = (ImageButton) findViewById(R.id.btnCheckout);
		btnCheckout.setOnClickListener(listener);

		// Edit mode fills the form from the shared seller object. The times are shown in the
		// backend's own format, which minutesOfDay also accepts.
		if(isUpdateProfile){
			objSellerInfo = AppConstants.objSellerInfo;

			etName.setText(objSellerInfo.getName());
			etCity.setText(objSellerInfo.getCity());
			etAddressLine1.setText(objSellerInfo.getAddress());
			etAddressLine2.setText(objSellerInfo.getAddress2());

			// The stored image is fetched only when a non-empty link exists; otherwise the
			// placeholder view stays as it is.
			if(objSellerInfo.getImage_link() != null && objSellerInfo.getImage_link().length() > 0) {
				new DownloadAsyncTask(objSellerInfo.getImage_link(), civProductPhoto).execute(new String[]{});
			}

			etContact.setText(objSellerInfo.getDelivery_contact_number());
			etRange.setText(objSellerInfo.getRange());
			etMinimumOrder.setText(objSellerInfo.getMinimum_order());
			tvOpeningTime.setText(objSellerInfo.getOpening_time());
			tvClosingTime.setText(objSellerInfo.getCloseing_time());
		}

	}

	/**
	 * Downloads one image URL off the main thread and shows it in the given view. An IOException
	 * makes it return null, so the view keeps its old content.
	 */
	class DownloadAsyncTask extends AsyncTask<String, Void, Bitmap>{
		ImageView imageView;
		String imgUrl;


		DownloadAsyncTask(String imgUrl, ImageView imageView){
			this.imgUrl = imgUrl;
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			URL imageURL = null;
			try {
				imageURL = new URL(imgUrl);
				InputStream in = imageURL.openStream();
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				Log.e("error", "Downloading Image Failed");
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Visibility is switched even when the download failed, so the round view is shown
			// whether or not a bitmap arrived.
			ivProductPhoto.setVisibility(View.GONE);
			civProductPhoto.setVisibility(View.VISIBLE);
			if (bitmap != null)
				imageView.setImageBitmap(bitmap);

		}

	}
	/**
	 * A single click handler, routed by view id, serves back, save and both time labels.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.llBackBtn:
				finish();
				break;
			case R.id.ivBack:
				finish();
				break;
			case R.id.btnCheckout:
				// The SellerInfo built here is not the object userUpdate sends; that request reads
				// the string fields directly.
				if(validateFields()){
					objSellerInfo = new SellerInfo();
					objSellerInfo.setCity(strCity);
					objSellerInfo.setName(strName);
					objSellerInfo.setPhone(strContact);
					objSellerInfo.setAddress(strAddressLine1+ " "+strAddressLine2);

					if (NetworkConnectionDetector.isConnected(SellerProfileDetailActivity.this)) {
						UtilityComman.showProgressDialog(SellerProfileDetailActivity.this,"");
						// Geocodes the address first; the profile update is sent once coordinates are known
						getAddressFromLocation(strAddressLine1+"  "+strAddressLine2+","+strCity,SellerProfileDetailActivity.this);
					}
				}
				break;
			// Each time label opens the picker with its own side flag, so the opening and closing
			// values land in separate fields.
			case R.id.tvOpeningTime:
				showTimePickerDialog(tvOpeningTime,true);
				break;
			case R.id.tvClosingTime:
				showTimePickerDialog(tvClosingTime,false);
			default:
				break;
			}

		}
	};
	/**
	 * Refreshes the string fields, then stops at the first failing check, so at most one message
	 * shows per tap. It returns false on any failure.
	 */
	protected boolean validateFields() {
		boolean isValidated = true;
		getDetails();
		if(strName.equals("")){
			Utility.showToast(this, "Name is required");
			isValidated= false;
		}else if(strName.length() > 50){
			Utility.showToast(this, "Name should be less than 50 characters");
			isValidated = false;
		}
		else if(strCity.equals("")){
			Utility.showToast(this, "City is required");
			isValidated= false;
		}
		else if(strAddressLine1.equals("")){
			Utility.showToast(this, "ADDRESS is required");
			isValidated= false;
		}else if(strContact.equals("")){
			Utility.showToast(this, "Contact No. is required");
			isValidated= false;
		}else if(strContact.length() > 15){
			Utility.showToast(this, "Please enter valid Contact No.");
			isValidated= false;
		}else if(strOpeningTime.equals("")){
			Utility.showToast(this, "Enter Opening Time of Store");
			isValidated= false;
		}else if(strClosingTime.equals("")){
			Utility.showToast(this, "Enter Closing Time of Store");
			isValidated= false;
		}else if(strMinimumOrder.equals("")){
			Utility.showToast(this, "Enter Closing Time of Store");
			isValidated= false;
		}else if(etMinimumOrder.getText().toString().length() > 6){
			Utility.showToast(this, "Minimum order should be less than 6 characters");
			isValidated = false;
		}else if(strRange.equals("")){
			Utility.showToast(this, "Enter Closing Time of Store");
			isValidated= false;
		}
		else{
			// Range counts as whole kilometres: 10 passes and 12 is rejected.
			int rangeValue = Integer.parseInt(etRange.getText().toString());

			// Only the time of day matters; a fixed date is used for the comparison
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd H:m");


				if(rangeValue > 10){
					Utility.showToast(this, "Store can serve max of 10km delivery range.");
					isValidated = false;
				}
				else{
					try {
						// In create mode the picked 24-hour values are compared on one day. For
						// example, opening 9:00 and closing 21:00 passes, but 22:00 to 06:00 fails
						// because overnight hours are not allowed.
						if(!isUpdateProfile){
							boolean isValidDate = sdf.parse("2015/01/25 "+startDateHour + ":" + startDateMin).before(sdf.parse("2015/01/25 "+endDateHour + ":" + endDateMin));
							if(!isValidDate){
								UtilityComman.showToastMessage(this,"Please select valid time , start time should be less than closing time");
								isValidated = false;
							}
						}else{
							// In edit mode, if no picker was used this visit, the stored times are
							// accepted without a check.
							if(opening_time_selected || closing_time_selected){
								// The time not picked in this visit is the stored one shown in its field
								boolean isValidDate = minutesOfDay(strOpeningTime) < minutesOfDay(strClosingTime);
								if(!isValidDate){
									UtilityComman.showToastMessage(this,"Please select valid time , start time should be less than closing time");
									isValidated = false;
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		return isValidated;
	}

	/** Minutes since midnight of a shown time: "08:00:00" as the backend sends it, or "9:15 PM" as onTimeSet writes it. */
	static int minutesOfDay(String time) {
		// Splitting on colons and spaces gives "08:00:00" → 8*60+0 = 480 and "9:5 PM" →
		// (9%12+12)*60+5 = 1265.
		String[] parts = time.split("[: ]+");
		int hour = Integer.parseInt(parts[0]);
		if (time.endsWith("AM") || time.endsWith("PM"))
			hour = hour % 12 + (time.endsWith("PM") ? 12 : 0);
		return hour * 60 + Integer.parseInt(parts[1]);
	}

	/**
	 * Posts the mobile number and OTP saved in preferences, with the session cookie in the
	 * headers. The response only dismisses the progress dialog.
	 */
	CustomJsonObjectRequest getLoginRequest(String url) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", Utility.getPreferences(this, "mobile", ""));
		params.put("otp", Utility.getPreferences(this, "otp", ""));
		CustomJsonObjectRequest loginReq = new CustomJsonObjectRequest(
				Method.POST, url, params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						hidePDialog();
						try {
							response.getString("success").equals("true");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hidePDialog();

						Log.d("user details activity", "" + error.getMessage());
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
	 * A GET whose response parsing first gives the headers to checkSessionCookie. When "success"
	 * is "true" and a network is present, it queues the login request, so the OTP call must come
	 * before the login call.
	 */
	CustomJsonObjectRequest getOtp(String url) {
		HashMap<String, String> params = new HashMap<String, String>();
		CustomJsonObjectRequest otpReq = new CustomJsonObjectRequest(
				Method.GET, url, params, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						hidePDialog();
						try {
							if (response.getString("success").equals("true")) {
								Log.d("user details activity",
										response.toString());
								if (NetworkConnectionDetector
										.isConnected(SellerProfileDetailActivity.this)) {
									AppController
											.getInstance()
											.addToRequestQueue(
													getLoginRequest(AppConstants.USER_LOGIN_URL));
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
						Log.d("user details activity", "" + error.getMessage());
					}
				}) {

			@Override
			protected Response<JSONObject> parseNetworkResponse(
					NetworkResponse response) {
				try {
					String jsonString = new String(response.data,
							HttpHeaderParser.parseCharset(response.headers));
					// The cookie is handled before JSON parsing, so it is stored even if the body
					// turns out not to be valid JSON.
					AppController.getInstance().checkSessionCookie(
							response.headers);
					return Response.success(new JSONObject(jsonString),
							HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					return Response.error(new ParseError(e));
				} catch (JSONException je) {
					return Response.error(new ParseError(je));
				}
			}
		};
		return otpReq;
	}

	/**
	 * Takes a trimmed snapshot of every input, so leading and trailing spaces never count toward
	 * the length limits.
	 */
	protected void getDetails() {

		strName = etName.getText().toString().trim();
		strCity = etCity.getText().toString().trim();
		strAddressLine1 = etAddressLine1.getText().toString().trim();
		strAddressLine2 = etAddressLine2.getText().toString().trim();
		strContact = etContact.getText().toString().trim();

		strOpeningTime = tvOpeningTime.getText().toString().trim();
		strClosingTime = tvClosingTime.getText().toString().trim();

		strMinimumOrder = etMinimumOrder.getText().toString().trim();
		strRange = etRange.getText().toString().trim();

	}

	/**
	 * Every network callback in this class, success or error, ends by dismissing the shared
	 * progress dialog.
	 */
	private void hidePDialog() {
		UtilityComman.dismissProgressDialog();
	}

	/**
	 * Turns each product map entry into a [productKey, quantity] pair; two products give
	 * [["k1",2],["k2",1]]. Entries are removed while iterating, so the shared map is empty once
	 * the request is built, even before it is sent.
	 */
	CustomJsonObjectRequest placeOrder(String url) {
		HashMap params = new HashMap();
		JSONArray rootArray = new JSONArray();

		Iterator<Map.Entry<String, OrderInfo>> iterator = AppController.productMap.entrySet().iterator();
		while(iterator.hasNext() ) {
			Map.Entry<String, OrderInfo> pair =iterator.next();
			JSONArray productArray = new JSONArray();
			productArray.put(pair.getKey());
			pair.getValue().getMerchant().getUser_id();
			productArray.put(pair.getValue().getProduct().getQuantity());

			rootArray.put(productArray);
			// Each entry is removed from the product map once it has been added to the order.
			iterator.remove();
		}

		params.put("data", rootArray);
		params.put("name", strName);
		// The two address lines are joined with no separator here, unlike the space used on the
		// checkout path.
		params.put("address",strAddressLine1+strAddressLine2);

		CustomJsonObjectRequest orderReq = new CustomJsonObjectRequest(
				Method.POST, url, params, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				hidePDialog();
				try {
					if (response.getString("success").equals("true")) {
						Log.d("user details", response.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				hidePDialog();

				Log.d("user details activity", "" + error.getMessage());
			}
		}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				AppController.getInstance().addSessionCookie(headers);
				return headers;
			}
		};
		return orderReq;
	}

	/**
	 * Builds the PUT body from the field snapshot, the geocoded coordinates and the last uploaded
	 * image URL. Status is always "1".
	 */
	JsonObjectRequest userUpdate(String url) {

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("name", strName);
		params.put("address", strAddressLine1);
		params.put("city", strCity);
		params.put("address2", strAddressLine2);
		// Coordinates are sent as doubles in the JSON; onPostExecute queues this request only when
		// both are non-zero.
		params.put("lat", latitude);
		params.put("long", longitude);
		params.put("delivery_contact_number", strContact);
		params.put("range", strRange);
		params.put("status", "1");
		params.put("opening_time", strOpeningTime);
		params.put("closing_time", strClosingTime);
		params.put("minimum_order", strMinimumOrder);
		params.put("image_link",strImageUrl);

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.PUT,
				url, new JSONObject(params),
				new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				hidePDialog();


				try {
					// On success the shared seller object is updated in place, then stored as Gson
					// JSON under "seller_Profile". The saved flag is set so later launches can
					// load the profile from preferences.
					if(response.getBoolean("success")){
						Log.d("seller profile activity",response.toString());
						SellerInfo objSellerInfo = AppConstants.objSellerInfo;
						objSellerInfo.setName(strName);
						objSellerInfo.setCity(strCity);
						objSellerInfo.setAddress(strAddressLine1);
						objSellerInfo.setAddress2(strAddressLine2);
						objSellerInfo.setRange(strRange);
						objSellerInfo.setOpening_time(strOpeningTime);
						objSellerInfo.setCloseing_time(strClosingTime);
						objSellerInfo.setMinimum_order(strMinimumOrder);
						objSellerInfo.setDelivery_contact_number(strContact);
						// optString gives an empty string when the response has no "image_url", so
						// the stored link is cleared in that case.
						objSellerInfo.setImage_link(response.optString("image_url"));

						AppConstants.objSellerInfo = objSellerInfo;
						Log.d("update profile", response.toString());
						String strSeller = new Gson().toJson(objSellerInfo);
						Utility.saveStringPreference(SellerProfileDetailActivity.this, "seller_Profile", strSeller);
						UtilityComman.saveBooleanPreference(SellerProfileDetailActivity.this, "isSellerProfileSaved", true);

						// Edit mode simply returns to the caller. Create mode marks the seller as
						// new and starts the product screen in a fresh task.
						if(isUpdateProfile){
							UtilityComman.showToastMessage(SellerProfileDetailActivity.this, "Profile has been Successfully updated");
							finish();
						}else{
							UtilityComman.showToastMessage(SellerProfileDetailActivity.this, "Profile has been Sucessfully Craeted");
							SellerAddProducts1.isNewUser = true;
							Intent intent = new Intent(SellerProfileDetailActivity.this,SellerAddProducts1.class);
							// The combined flags empty the back stack, so back cannot return to
							// this form after the profile is created.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
						}
					}else{
						// A rejected update shows the server's message and keeps the form open for
						// correction.
						UtilityComman.showToastMessage(SellerProfileDetailActivity.this,response.optString("message"));
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				hidePDialog();

				Log.d("Seller Profile details", "Error: " + error.getMessage());
				} 
		})  {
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
	 * Holds the last photo passed to uploadImage; it is static, so it outlives this activity
	 * instance.
	 */
	static Bitmap productBitmap;

	

	/**
	 * Builds a location-services client with this activity as both callbacks; connect is not
	 * called in this class.
	 */
	synchronized protected void buildGoogleApiClient() {   	
		mGoogleApiClient = new GoogleApiClient.Builder(this)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.addApi(LocationServices.API)
		.build();
	}

	@Override
	public void onConnected(Bundle bundle) {
		buildGoogleApiClient();

	}

	@Override
	public void onConnectionSuspended(int cause) {

	}
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	/**
	 * Geocodes the typed address in the background and keeps only the first match. onPostExecute
	 * then either queues the profile update or asks for a valid address, which ends the checkout
	 * path started by the click handler.
	 */
	public void getAddressFromLocation(final String locationAddress,
	          final Context context) {
	     new AsyncTask<String, Void, String>(){

	    	 

	      @Override
	      protected String doInBackground(String... params) {
	         Geocoder geocoder = new Geocoder(context, Locale.getDefault());
	         // An address not found leaves no coordinates of an earlier lookup behind
	         latitude = 0.0;
	         longitude = 0.0;
	         try {
	            // A network or service failure is logged and leaves both coordinates at 0.0, so it
	            // ends the same way as an address not found.
	            List<Address> addressList = geocoder.getFromLocationName(locationAddress, 1);
	            if (addressList != null && addressList.size() > 0) {
	               Address address = addressList.get(0);
	               latitude = address.getLatitude();
	               longitude = address.getLongitude();


	            }
	         } catch (IOException e) {
	            Log.e("storeslist activity", "Unable to connect to Geocoder", e);
	         }
	      return null;
	      }

	      @Override
	      protected void onPostExecute(String address){
	    	  
	    	  // A match lying exactly on latitude 0 or longitude 0 is also treated as not found.
	    	  if(latitude != 0.0 && longitude != 0.0)
					AppController.getInstance().addToRequestQueue(userUpdate(AppConstants.USER_UPDATE_URL));
				else{
					Utility.showToast(SellerProfileDetailActivity.this, "Please enter valid address");
				}
	      }

	   }.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // The camera result is read from the "data" extra as a Bitmap; a null photo makes
	    // uploadImage do nothing.
	    if (requestCode == AppConstants.cameraIntentCode && resultCode == RESULT_OK) {
	    	Bitmap photo = (Bitmap) data.getExtras().get("data"); 
	    	uploadImage(photo);
	    }

	    // The gallery path needs a non-null intent; the helper turns it into a Bitmap.
	    if (requestCode == AppConstants.galleryIntentCode && resultCode == RESULT_OK && null != data)  {
	    	Bitmap photo  = Utility.uploadImageFromGallery(data , this);
	    	uploadImage(photo);
	    }
	}

	

	
	
	
	/**
	 * Shows the photo at once, writes it to a file, then uploads that file as the multipart part
	 * "image" in the background. On success the returned URL is kept for the next profile update.
	 */
	protected void uploadImage(Bitmap photo) {
		if(photo != null){
			civProductPhoto.setVisibility(View.VISIBLE);
			ivProductPhoto.setVisibility(View.INVISIBLE);
			productBitmap = photo;
			civProductPhoto.setImageBitmap(photo);

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// The bytes written are PNG, even though the file name ends in .jpg; PNG ignores the
			// quality argument.
			photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] byteArray = stream.toByteArray();


			// The same external-storage path is reused, so each upload overwrites the previous
			// file.
			file = new File(Environment.getExternalStorageDirectory() + File.separator + "image.jpg");
			try {
				file.createNewFile();
				FileOutputStream fo = new FileOutputStream(file);
				try {
					fo.write(byteArray);
				} finally {
					fo.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// Nothing is uploaded when the photo could not be written
				UtilityComman.showToastMessage(this, "error occur");
				return;
			}
			new AsyncTask<String, Void, String>(){

				@Override
				protected String doInBackground(String... params) {
					// Runs off the main thread because the multipart send blocks. A null return is
					// reported as "response is null".
					return UtilityService.sendMultiPartFormData(SellerProfileDetailActivity.this, AppConstants.base_url + "/user/uploadimage", null, null, false, file, "image");
				}
				@Override
				protected void onPostExecute(String result) {
					try {
						if(result != null)
						{
							JSONObject jObj = new JSONObject(result);
							if(jObj.optBoolean("success")){
								// Only a response with success true replaces the stored URL;
								// otherwise the earlier URL, or the empty default, is kept.
								strImageUrl = jObj.getString("image_url");

							}
						}
						else{
							UtilityComman.showToastMessage(SellerProfileDetailActivity.this, "response is null");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}catch (Exception e) {
						UtilityComman.showToastMessage(SellerProfileDetailActivity.this, "error occur");
						e.printStackTrace();
					}
					super.onPostExecute(result);
				}
			}.execute();
		}
	}
}

/*
 * Verifies a one-time password sent by SMS, then logs the user in, registers a push token and
 * opens the next screen. The submit button or the keyboard's Done action validates the field and
 * posts the code to the verify endpoint. A successful verify saves the mobile number and verified
 * flag and queues the login request. A successful login stores the seller info and merchant id and
 * calls sendDeviceToken, which gets a messaging registration id on a background thread and posts
 * it. The final response routes on the static verifyStatusCode that callers set before opening
 * this screen. A five-minute delayed message shows a session-expired alert unless a verify
 * response has arrived, and the resend link requests a fresh code.
 */
package com.cysavex.edukaan;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.cysavex.edukaan.Helper.AppConstants;
import com.cysavex.edukaan.Helper.AppGlobal;
import com.cysavex.edukaan.Helper.Utility;
import com.cysavex.edukaan.Volley.AppController;
import com.cysavex.edukaan.Volley.CustomJsonObjectRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyOtpActivity extends ActionBarActivity {

    EditText etOtp;
    ImageView ivSubmit;
    /**
     * Static, so it keeps its value across instances, and this class never assigns it. It feeds
     * the on-screen message and the resend URL, while the verify request reads the intent's
     * "mobile" extra and the login request reads the saved "mobile" preference.
     */
    static String moblieNumber = "";
    ImageView ivBack;
    TextView tvTitleBar;
    TextView tvMessage, tvLabelThanks, tvResendOtp;
    String strOtp;

    /**
     * VARIABLE  FOR GCM
     */
    GoogleCloudMessaging gcm;
    /**
     * Set true as soon as any verify response arrives, success or not; from then on the delayed
     * message 101 no longer shows the expiry alert.
     */
    boolean key_response = false;

    /**
     * Starts at -1 and is set from outside, for example by WelcomeActivity to
     * AppConstants.sellerVerification. The device-token response compares it with
     * sellerVerification and buyerVerification, and any other value, -1 included, just closes this
     * screen.
     */
    static int verifyStatusCode = -1;// for otp verification

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int id = v.getId();
            switch (id) {
                case R.id.ivSubmit:
                    updateOTPService();
                    break;
                case R.id.tvResendOtp:
                    // When offline, tapping resend does nothing visible: no dialog and no message.
                    if(NetworkConnectionDetector.isConnected(VerifyOtpActivity.this))
                    {
                        if (NetworkConnectionDetector.isConnected(VerifyOtpActivity.this)) {
                            UtilityComman.showProgressDialog(VerifyOtpActivity.this, "Loading..");
                            // The number goes only in the query string, for example
                            // "?mobile=9876543210"; the JSON body built in getOtp is empty.
                            AppController.getInstance().addToRequestQueue(getOtp(AppConstants.GET_OTP_URL + "?mobile="+moblieNumber));
                        }
                    }
                    break;

            }
        }
    };
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 101 is the one queued in onCreate. The alert appears only if no verify
            // response has been received in the five minutes.
            if (msg.what == 101 && !key_response) {
                UtilityComman.showAlertMessage(VerifyOtpActivity.this, "Your session is expired, Please try again!", true);
            }
            super.handleMessage(msg);
        }

    };

    /**
     * The progress dialog shown here is not dismissed on success of the verify step; it stays up
     * through the login and device-token requests and closes at a failure or at the final
     * device-token response.
     */
    void updateOTPService() {
        if (validateOtp()) {
            if (NetworkConnectionDetector.isConnected(VerifyOtpActivity.this)) {
                UtilityComman.showProgressDialog(VerifyOtpActivity.this, "Loading..");
                AppController.getInstance().addToRequestQueue(getLoginRequest(AppConstants.base_url + "/user/OTP/verify"));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_otp);

        initializeViews();

        setToolbar();

        // session expires after five minutes without a verification response
        handler.sendEmptyMessageDelayed(101, 300000L);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending expiry message so it is not handled after this screen is gone.
        handler.removeMessages(101);
        super.onDestroy();
    }


    /**
     * view initialization
     */
    protected void initializeViews() {

        etOtp = (EditText) findViewById(R.id.etOtp);
        ivSubmit = (ImageView) findViewById(R.id.ivSubmit);
        tvTitleBar = (TextView) findViewById(R.id.tvTbTitle);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        tvLabelThanks = (TextView) findViewById(R.id.tvLabelThanks);
        tvResendOtp = (TextView) findViewById(R.id.tvResendOtp);
        Utility.setHeaderProperty(tvTitleBar, VerifyOtpActivity.this);
        Utility.setTypeface(this, tvMessage);
        Utility.setTypefaceRegular(this, tvLabelThanks);
        Utility.setTypeface(this, tvResendOtp);
        Utility.setTypefaceRegular(this, etOtp);
        tvTitleBar.setText("OTP Verification");

        // The number is shown with a fixed "+91" prefix in bold; the whole string is parsed as
        // HTML, so the number is inserted into markup as it stands.
        String text = "<font color=#000000>We have sent an OTP via sms to <b>+91" + moblieNumber
                + "</b> please enter it here to continue</font>";
        tvMessage.setText(Html.fromHtml(text));


        etOtp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                    updateOTPService();
                // Returning false lets the editor's own Done handling run as well as the submit.
                return false;
            }
        });
        etOtp.requestFocus();
        // The keyboard is requested after a 200 ms delay so the request comes after the
        // requestFocus call above has taken effect.
        etOtp.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(etOtp, 0);
            }
        }, 200);

        ivSubmit.setOnClickListener(listener);
        tvResendOtp.setOnClickListener(listener);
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
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                // Every menu item, not just home, is reported as handled.
                return true;
        }
    }

    protected boolean validateOtp() {
        boolean isValidated = true;
        // The text is trimmed first, so an entry of only spaces counts as empty and is rejected
        // with a toast.
        strOtp = etOtp.getText().toString().trim();
        if (strOtp.equals("")) {
            Utility.showToast(this, "please Enter OTP");
            isValidated = false;
        }

        return isValidated;
    }

    /**
     * request for user login
     */
    JsonObjectRequest userLoginRequest(String url) {
        Map<String, String> params = new HashMap<String, String>();
        // Reads the "mobile" preference that the verify step's success handler saves just before
        // queuing this request, so this request must only be built after that save.
        params.put("mobile", UtilityComman.getPreferences(VerifyOtpActivity.this, "mobile", ""));
        params.put("device_id", UtilityComman.getDeviceId(this));

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url,
                new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // On success the progress dialog is left open on purpose; the device-token
                        // step dismisses it.
                        if (response.optBoolean("success")) {
                            AppConstants.objSellerInfo = Utility.getUserInfo(response);
                            UtilityComman.saveStringPreference(VerifyOtpActivity.this, "merchant_id", AppConstants.objSellerInfo.getId());

                            sendDeviceToken();

                            return;
                        }

                        UtilityComman.dismissProgressDialog();
                        UtilityComman.showToastMessage(VerifyOtpActivity.this, response.optString("message"));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // hide the progress dialog
                UtilityComman.dismissProgressDialog();
                Log.d("Seller Add Product", "Error: " + error.getMessage());
            }

        }) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    // The login response headers go through AppController.checkSessionCookie; the
                    // device-token request later calls addSessionCookie on its own headers, which
                    // is why the token is sent only after this response.
                    AppController.getInstance().checkSessionCookie(response.headers);
                    return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    // Bad charset or non-JSON bodies become a ParseError, which Volley routes to
                    // the error listener above, dismissing the dialog.
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    return Response.error(new ParseError(je));
                }
            }
        };

        return jsonObjReq;
    }

    /**
     * request for get otp
     */
    JsonObjectRequest getOtp(String url) {
        Map<String, String> params = new HashMap<String, String>();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url,
                new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        UtilityComman.dismissProgressDialog();
                        Utility.showToast(VerifyOtpActivity.this,"OTP sent");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // hide the progress dialog
                UtilityComman.dismissProgressDialog();
            }

        });

        return jsonObjReq;
    }

    /**
     * verify otp
     */
    CustomJsonObjectRequest getLoginRequest(String url) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Uses the mobile extra of the Intent that started this screen, not moblieNumber.
        params.put("mobile", getIntent().getStringExtra("mobile"));
        params.put("otp", strOtp);
        params.put("device_id", UtilityComman.getDeviceId(this));

        CustomJsonObjectRequest loginReq = new CustomJsonObjectRequest(
                Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Set before success is checked, so even a rejected code stops the expiry
                        // alert.
                        key_response = true;
                        try {
                            if (response.optBoolean("success")) {
                                Log.d("verify otp activity",response.toString());
                                // The number saved here becomes the "mobile" preference that
                                // userLoginRequest sends.
                                Utility.saveStringPreference(VerifyOtpActivity.this, "mobile", getIntent().getStringExtra("mobile"));
                                Utility.saveBooleanPreference(VerifyOtpActivity.this, "user_verified", true);
                                if (NetworkConnectionDetector.isConnected(VerifyOtpActivity.this)) {
                                    AppController.getInstance().addToRequestQueue(userLoginRequest(AppConstants.USER_LOGIN_URL));
                                }

                                return;
                            }

                            UtilityComman.dismissProgressDialog();
                            // getString throws JSONException when "message" is absent; the catch
                            // below then closes the dialog without a toast.
                            Utility.showToast(VerifyOtpActivity.this,response.getString("message"));
                        } catch (Exception e) {
                            UtilityComman.dismissProgressDialog();
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        UtilityComman.showToastMessage(VerifyOtpActivity.this, "could not verify "
                                + error.getMessage() + " please try again");
                        UtilityComman.dismissProgressDialog();
                    }
                });

        return loginReq;
    }


    /**
     * request for send device token
     */
    JsonObjectRequest sendDeviceTokenRequesst(String url, String device_token) {
        // Falls back to 1 when the package lookup throws.
        int versionCode = 1;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            Log.d("verify otp",versionCode+"");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("device_token", device_token);
        params.put("os", "android");
        // The version code is an int, so it goes into the JSON body as a number, not a string.
        params.put("environment", versionCode);// version code
        Log.d("verify otp activity", "" + Build.VERSION.RELEASE);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url,
                new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // End of the submit chain, so the dialog is closed first whatever the
                        // outcome.
                        UtilityComman.dismissProgressDialog();
                        if (response.optBoolean("success")) {
                            Utility.saveBooleanPreference(VerifyOtpActivity.this, "isUser", true);
                           Log.d("Verify otp device", response.toString());
                            // Seller routing: a name that is null, empty or the text "null" (in
                            // any case) goes to profile details. Otherwise the profile is marked
                            // saved, and a count above 0 opens orders or products depending on
                            // AppGlobal.isOrderScreenLaunch, while a count of 0 opens add-products
                            // as a new user.
                            if (verifyStatusCode == AppConstants.sellerVerification) {
                                UtilityComman.saveBooleanPreference(VerifyOtpActivity.this, "isSellerVerified", true);
                                if(AppConstants.objSellerInfo.getName()==null || AppConstants.objSellerInfo.getName().equalsIgnoreCase("null") || AppConstants.objSellerInfo.getName().equalsIgnoreCase("")){
                                    SellerAddProducts1.isNewUser = true;
                                    Intent intent=new Intent(VerifyOtpActivity.this, SellerProfileDetailActivity.class);
                                    // NEW_TASK with CLEAR_TASK empties the back stack, so Back
                                    // cannot return to verification or the screens before it.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();
                                }else {
                                    UtilityComman.saveBooleanPreference(VerifyOtpActivity.this, "isSellerProfileSaved", true);
                                    if (AppConstants.objSellerInfo.getCount() > 0) {
                                        if (AppGlobal.isOrderScreenLaunch) {
                                            Intent intent = new Intent(VerifyOtpActivity.this, SellerOrdersActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            Intent intent = new Intent(VerifyOtpActivity.this, SellerProductsActivity1.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                            finish();
                                        }
                                    } else {
                                        SellerAddProducts1.isNewUser = true;
                                        Intent intent = new Intent(VerifyOtpActivity.this, SellerAddProducts1.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                                return;
                            }

                            // Buyers go to saved addresses with options enabled; any other code
                            // just closes this screen and returns to whatever opened it.
                            if(verifyStatusCode== AppConstants.buyerVerification){
                                SavedAddressActivity.disableOptions = false;
                                startActivity(new Intent(VerifyOtpActivity.this, SavedAddressActivity.class));
                                finish();
                            } else {
                                finish();
                            }

                            return;
                        }

                        UtilityComman.showToastMessage(VerifyOtpActivity.this, response.optString("message"));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // hide the progress dialog
                UtilityComman.dismissProgressDialog();
                UtilityComman.showToastMessage(VerifyOtpActivity.this, error.getMessage());
            }

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The headers hold only what addSessionCookie adds; Volley's defaults are replaced
                // by this map.
                HashMap<String, String> headers = new HashMap<>();
                AppController.getInstance().addSessionCookie(headers);
                return headers;
            }
        };

        return jsonObjReq;
    }


    /**
     * send device token
     */
    protected void sendDeviceToken() {
        // gcm.register does blocking network work, so it runs in doInBackground, and the request
        // is queued from onPostExecute back on the main thread.
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                gcm = GoogleCloudMessaging.getInstance(VerifyOtpActivity.this);
                String regId = "";

                if (gcm != null) {
                    try {
                        // On IOException regId keeps its initial value and the token request is
                        // still sent with it.
                        regId = gcm.register("YOUR_GCM_SENDER_ID");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                return regId;
            }

            @Override
            protected void onPostExecute(String regId) {
                AppController.getInstance().addToRequestQueue(sendDeviceTokenRequesst(AppConstants.DEVICE_TOKEN_URL, regId));
            }
        }.execute();
    }

}

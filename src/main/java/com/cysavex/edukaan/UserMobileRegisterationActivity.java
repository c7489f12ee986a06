/*
 * Collects a mobile number, checks that it is exactly ten digits, and asks the server by GET for
 * an OTP to that number. On a successful reply it stores the number in
 * VerifyOtpActivity.moblieNumber and also passes it as the mobile extra. It then closes itself, so
 * back does not return here. On a network or server error it stays open and shows a toast.
 */
package com.cysavex.edukaan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cysavex.edukaan.Helper.AppConstants;
import com.cysavex.edukaan.Helper.Utility;
import com.cysavex.edukaan.Volley.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks for the mobile number, requests an OTP for it and hands over to VerifyOtpActivity. The
 * caller sets VerifyOtpActivity.verifyStatusCode before opening this screen.
 */
public class UserMobileRegisterationActivity extends ActionBarActivity {

    EditText etMobile;
    TextView tvTbTitle, tvMessage, btnSubmit;
    String strMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_mobile_registeration);
        initializeViews();
        setToolbar();
    }

    protected void initializeViews() {
        etMobile = (EditText) findViewById(R.id.etMobile);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        btnSubmit = (TextView) findViewById(R.id.btnSubmit);
        tvTbTitle = (TextView) findViewById(R.id.tvTbTitle);
        tvTbTitle.setText("Mobile Verification");
        Utility.setHeaderProperty(tvTbTitle, this);
        Utility.setTypeface(this, tvMessage);
        Utility.setTypefaceRegular(this, etMobile);
        Utility.setTypeface(this, btnSubmit);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation comes first, so its toast shows even offline; the connectivity check
                // then blocks the request without a message.
                if (validateMobile() && NetworkConnectionDetector.isConnected(UserMobileRegisterationActivity.this)) {
                    UtilityComman.showProgressDialog(UserMobileRegisterationActivity.this, "Loading..");
                    // The number is appended as the mobile query parameter; after validation it is
                    // ten digits, so it needs no escaping.
                    AppController.getInstance().addToRequestQueue(getOtp(AppConstants.GET_OTP_URL + "?mobile=" + strMobile));
                }
            }
        });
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
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Trims first, so spaces around the number are ignored. Empty input gives the required toast;
     * anything else must match exactly ten digits, so 98765 43210 with an inner space, or
     * +919876543210, fails with the invalid toast.
     */
    protected boolean validateMobile() {
        boolean isValidated = true;
        strMobile = etMobile.getText().toString().trim();
        if (strMobile.equals("")) {
            Utility.showToast(this, AppConstants.CONTACTNO_REQUIRED);
            isValidated = false;
        } else if (!strMobile.matches("[0-9]{10}")) {
            Utility.showToast(this, AppConstants.INVALID_CONTACT);
            isValidated = false;
        }
        return isValidated;
    }

    /**
     * request for get otp; once sent, the OTP screen opens for this number
     */
    JsonObjectRequest getOtp(String url) {
        // The params map is empty, so the number travels only in the URL.
        Map<String, String> params = new HashMap<String, String>();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url,
                new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Any reply that reaches this listener counts as sent; the response body
                        // is not read.
                        UtilityComman.dismissProgressDialog();
                        Utility.showToast(UserMobileRegisterationActivity.this, "OTP sent");
                        // The number is stored both in the static field and in the extra, so the
                        // OTP screen can read either one.
                        VerifyOtpActivity.moblieNumber = strMobile;
                        Intent intent = new Intent(UserMobileRegisterationActivity.this, VerifyOtpActivity.class);
                        intent.putExtra("mobile", strMobile);
                        startActivity(intent);
                        // Closing here means back from the OTP screen skips this form.
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // hide the progress dialog
                UtilityComman.dismissProgressDialog();
                // The screen stays open with the number still typed, so the user can submit again.
                Utility.showToast(UserMobileRegisterationActivity.this, "Could not send OTP, please try again");
            }

        });

        return jsonObjReq;
    }
}

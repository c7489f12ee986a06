/*
 * Feedback form that checks an email and a message, then POSTs them as JSON to the "/contactus"
 * endpoint with the session cookie. validateFields both checks the input and saves the trimmed
 * strings in strEmail and strMessage, which contactUsRequest then reads into the body. This means
 * validation must run before the request is built. A true "success" reply shows a toast and closes
 * the screen, while a network error closes the progress dialog and reports failure.
 */
package com.cysavex.edukaan;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cysavex.edukaan.Helper.Utility;
import com.cysavex.edukaan.Volley.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import com.cysavex.edukaan.Helper.AppConstants;

public class ContactUsActivity extends ActionBarActivity
{

    TextView tvTbTitle, btnSend;
    EditText etEmail, etMessage;
    String strEmail, strMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_contact_us);
        initializeViews();
        setToolbar();
    }

    protected void initializeViews()
    {
        etEmail=(EditText)findViewById(R.id.etEmail);
        etMessage=(EditText)findViewById(R.id.etMessage);
        tvTbTitle=(TextView)findViewById(R.id.tvTbTitle);
        // Sets the toolbar title in code, then applies the shared header styling.
        tvTbTitle.setText("SEND FEEDBACK");
        Utility.setHeaderProperty(tvTbTitle,this);
        btnSend=(TextView)findViewById(R.id.btnSend);
        Utility.setTypeface(this,etEmail);
        Utility.setTypeface(this,etMessage);
        Utility.setTypeface(this,btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(validateFields())
                {
                    // The progress dialog appears only when a connection is detected, but the
                    // request is queued either way. The response or error handler is what
                    // dismisses the dialog.
                    if (NetworkConnectionDetector.isConnected(ContactUsActivity.this)) {
                        UtilityComman.showProgressDialog(ContactUsActivity.this,"Loading..");
                    }
                    AppController.getInstance().addToRequestQueue(contactUsRequest(AppConstants.base_url + "/contactus"));



                }

            }
        });

    }

    protected void setToolbar()
    {
        android.support.v7.widget.Toolbar mToolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;

    }

    /**
     * Checks stop at the first failure, which alone gets a toast. For example, an empty email
     * shows "email is required" even if the message is also empty. Both inputs are trimmed first,
     * so text made only of spaces counts as empty.
     */
    protected boolean validateFields()
    {
        boolean isValidated=true;
        strEmail=etEmail.getText().toString().trim();
        strMessage=etMessage.getText().toString().trim();

        if(strEmail.equals(""))
        {
            Utility.showToast(this,"email is required");
            isValidated=false;
        }
        else if(!UtilityComman.isEmailValid(strEmail)){
            Utility.showToast(this,"Please enter valid email-id");
            isValidated=false;

        }
        else if(strMessage.equals(""))
        {
            Utility.showToast(this,"Message can't be empty");
            isValidated=false;
        }
        return isValidated;


    }

    /**
     * The body is {"email": strEmail, "message": strMessage}, taken from the most recent
     * validateFields call.
     */
    JsonObjectRequest contactUsRequest(String url)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("email",strEmail);
        params.put("message",strMessage);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response)
                    {
                        UtilityComman.dismissProgressDialog();
                        Log.d("contact Us", response.toString());
                        // A reply without a true "success" flag closes the dialog and leaves the
                        // form open with no message.
                        if(response.optBoolean("success"))
                        {
                            Utility.showToast(ContactUsActivity.this,"Email Sent");
                            ContactUsActivity.this.finish();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                UtilityComman.dismissProgressDialog();
                Log.d("contact us acitivty", "Error: " + error.getMessage());
                Utility.showToast(ContactUsActivity.this,"Could not send Email");
            }
        })
        {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                AppController.getInstance().addSessionCookie(headers);
                return headers;
            }
        };

        return jsonObjReq;

    }
}

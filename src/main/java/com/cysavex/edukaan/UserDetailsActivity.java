/*
 * Collects and checks the delivery form, then posts the cart as an order. onCreate reads the
 * isEditable extra. initializeViews then prefills the fields from the static objBuyer when
 * isEditable is set, and also locks them when isSelectedMode is set, so the caller must set these
 * statics before starting the activity. Confirm runs validateFields, which copies the trimmed text
 * into the fields placeOrder reads, and then queues a request built from AppController.productMap
 * and merchant_id. Success clears the cart and restarts on the order list; failure keeps the
 * screen and shows a toast.
 */
package com.cysavex.edukaan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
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
import com.cysavex.edukaan.Helper.AppConstants;
import com.cysavex.edukaan.Helper.Utility;
import com.cysavex.edukaan.Model.Buyer;
import com.cysavex.edukaan.Model.OrderInfo;
import com.cysavex.edukaan.Volley.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Delivery details of the order: a new address (isEditable false), a saved one to edit
 * (isEditMode) or a selected one shown as it is (isSelectedMode). Confirm places the order for
 * the cart in AppController.productMap.
 */
public class UserDetailsActivity extends ActionBarActivity {

    /**
     * These are static, so the opening screen sets them before the start, and they keep their
     * values for later openings until someone changes them.
     */
    static boolean isEditMode = false;
    static boolean isSelectedMode = false;
    /**
     * The saved address used to prefill the form and to supply address_id; it is read only when
     * isEditable is true.
     */
    static Buyer objBuyer;

    EditText etName, etMobile, etAddress, etAddress2, etCity;
    TextView tvTbTitle, btnConfirm;
    String strName, strMobile, strAddress, strAddress2, strCity;
    boolean isEditable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_details);
        // Defaults to false, which means an empty form that is sent as a new address.
        isEditable = getIntent().getBooleanExtra("isEditable", false);
        // Must run after setContentView and after isEditable is read, because it prefills the
        // fields based on it.
        initializeViews();
        setToolbar();
    }

    protected void initializeViews() {
        etName = (EditText) findViewById(R.id.etName);
        etMobile = (EditText) findViewById(R.id.etMobile);
        etAddress = (EditText) findViewById(R.id.etAddress);
        etAddress2 = (EditText) findViewById(R.id.etAddress2);
        etCity = (EditText) findViewById(R.id.etCity);
        btnConfirm = (TextView) findViewById(R.id.btnConfirm);
        tvTbTitle = (TextView) findViewById(R.id.tvTbTitle);
        tvTbTitle.setText("DELIVERY DETAILS");
        Utility.setHeaderProperty(tvTbTitle, this);
        Utility.setTypefaceRegular(this, etName);
        Utility.setTypefaceRegular(this, etMobile);
        Utility.setTypefaceRegular(this, etAddress);
        Utility.setTypefaceRegular(this, etAddress2);
        Utility.setTypefaceRegular(this, etCity);
        Utility.setTypeface(this, btnConfirm);

        if (isEditable) {
            etName.setText(objBuyer.getName());
            etMobile.setText(objBuyer.getPhone());
            etAddress.setText(objBuyer.getAddress());
            etAddress2.setText(objBuyer.getAddress2());
            etCity.setText(objBuyer.getCity());
            // isSelectedMode works only inside isEditable; when isEditable is false the fields
            // stay empty and editable, whatever the statics hold.
            if (isSelectedMode) {
                UtilityComman.makeEditTextUnclickable(etName);
                UtilityComman.makeEditTextUnclickable(etMobile);
                UtilityComman.makeEditTextUnclickable(etAddress);
                UtilityComman.makeEditTextUnclickable(etAddress2);
                UtilityComman.makeEditTextUnclickable(etCity);
            }
        }

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs first, so a bad field shows its toast even when offline; the
                // network check then runs only on valid input and shows no message of its own.
                if (validateFields() && NetworkConnectionDetector.isConnected(UserDetailsActivity.this)) {
                    UtilityComman.showProgressDialog(UserDetailsActivity.this, "Loading...");
                    // Both listeners of the request dismiss this progress dialog.
                    AppController.getInstance().addToRequestQueue(placeOrder(AppConstants.base_url + "/customer/Order/new"));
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
     * Checks the fields in order and stops at the first empty one, so only one toast shows;
     * address2 may stay empty. With the name filled and both mobile and address blank, only the
     * contact-number toast appears. The trimmed values stored here are what placeOrder sends, so
     * this must run before it.
     */
    protected boolean validateFields() {
        boolean isValidated = true;
        strName = etName.getText().toString().trim();
        strMobile = etMobile.getText().toString().trim();
        strAddress = etAddress.getText().toString().trim();
        strAddress2 = etAddress2.getText().toString().trim();
        strCity = etCity.getText().toString().trim();

        if (strName.equals("")) {
            Utility.showToast(this, AppConstants.NAME_REQUIRED_ERROR);
            isValidated = false;
        } else if (strMobile.equals("")) {
            Utility.showToast(this, AppConstants.CONTACTNO_REQUIRED);
            isValidated = false;
        } else if (strAddress.equals("")) {
            Utility.showToast(this, AppConstants.ADDRESS_REQUIRED);
            isValidated = false;
        } else if (strCity.equals("")) {
            Utility.showToast(this, AppConstants.CITY_REQUIRED_ERROR);
            isValidated = false;
        }
        return isValidated;
    }

    /**
     * Sending place order request here: the cart's [product_id, quantity] pairs and the address
     */
    JsonObjectRequest placeOrder(String url) {
        HashMap<String, Object> params = new HashMap<String, Object>();

        JSONArray rootArray = new JSONArray();
        // Each cart line becomes a two-element array, so two products give data [[id1, qty1],
        // [id2, qty2]].
        for (OrderInfo orderInfo : AppController.productMap.values()) {
            JSONArray productArray = new JSONArray();
            productArray.put(orderInfo.getProduct().getProduct_id());
            productArray.put(orderInfo.getProduct().getUserSelectedQuantity());
            rootArray.put(productArray);
        }

        // One merchant_id from AppController is sent for the whole cart.
        params.put("merchant_id", AppController.merchant_id);
        params.put("data", rootArray);

        params.put("name", strName);
        params.put("mobile", strMobile);
        // addressIsNew is 0 when a saved address is reused and 1 for a new entry; in the reused
        // case the possibly edited text goes along with its address_id.
        params.put("addressIsNew", isEditable ? 0 : 1);
        params.put("city", strCity);
        params.put("address", strAddress);
        params.put("address2", strAddress2);
        if (isEditable) {
            params.put("address_id", objBuyer.getAddress_id());
        }

        // The params map becomes the JSON body, with the nested JSONArray kept as an array.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UtilityComman.dismissProgressDialog();
                Log.d("user details", response.toString());
                // optBoolean gives false when success is missing, which falls into the failure
                // branch.
                if (response.optBoolean("success")) {
                    Utility.showToast(UserDetailsActivity.this, "Order placed Successfully");
                    // The cart is emptied only after the server confirms the order.
                    AppController.productMap.clear();
                    BuyerMyOrdersActivity.isOrderPlace = true;
                    Intent intent = new Intent(UserDetailsActivity.this, BuyerMyOrdersActivity.class);
                    // NEW_TASK with CLEAR_TASK removes every activity in the task, so pressing
                    // back on the order list cannot return to the cart or to this form.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    // Shows the server's message, or a default text when the reply has none.
                    Utility.showToast(UserDetailsActivity.this, response.optString("message", "Could not place order"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilityComman.dismissProgressDialog();
                Utility.showToast(UserDetailsActivity.this, "Could not place order");
                Log.d("user details", "Error: " + error.getMessage());
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // AppController adds the session cookie to the headers each time the request is
                // sent.
                AppController.getInstance().addSessionCookie(headers);
                return headers;
            }
        };

        return jsonObjReq;
    }
}

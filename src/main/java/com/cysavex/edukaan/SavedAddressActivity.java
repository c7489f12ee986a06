/*
 * Shows the customer's saved delivery addresses in a list, fetched from the server with a Volley
 * GET each time the screen starts, and lets the user delete, edit or pick one. onStart queues the
 * fetch, and its response rebuilds alBuyerAddress and a new AddressListAdapter, whose rows bind
 * each Buyer to three buttons. Delete sends a DELETE request and, on success, queues the fetch
 * again so the list redraws. Edit and select hand the Buyer to UserDetailsActivity through that
 * activity's static fields. When the static disableOptions flag is true, the add-address link and
 * the row buttons are hidden, leaving a read-only list.
 */
package com.cysavex.edukaan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cysavex.edukaan.Helper.Utility;
import com.cysavex.edukaan.Model.Buyer;
import com.cysavex.edukaan.Volley.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.cysavex.edukaan.Helper.AppConstants;

public class SavedAddressActivity extends ActionBarActivity {
    ListView lvAddress;
    TextView tvDeliveryAddress, tvTbTitle, btnChangeAddress, tvOr;
    /**
     * Holds the Buyer rows from the latest successful fetch. Each successful response replaces it
     * rather than clearing it, and both response handlers read its size to choose the empty-list
     * text.
     */
    ArrayList<Buyer> alBuyerAddress;
    /**
     * Stays null until the first successful fetch; a non-empty alBuyerAddress always comes with an
     * adapter built in that fetch's response.
     */
    ArrayAdapter addressListAdapter;
    /**
     * Being static, its value is shared by every instance of this activity in the process. When
     * true, the header text changes, the add link, the "or" text and the divider are hidden, and
     * getView hides the row buttons.
     */
    static boolean disableOptions = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_saved_address);
        // Views are bound here, before onStart, so the fetch started there can always reach
        // lvAddress and the text views.
        initializeViews();
        setToolbar();

    }

    protected void initializeViews() {
        alBuyerAddress = new ArrayList<Buyer>();
        lvAddress = (ListView) findViewById(R.id.lvAddress);
        tvDeliveryAddress = (TextView) findViewById(R.id.tvDeliveryAddress);

        tvTbTitle = (TextView) findViewById(R.id.tvTbTitle);
        tvTbTitle.setText("ADDRESS DETAILS");

        btnChangeAddress = (TextView) findViewById(R.id.tvChangeAddress);
        tvOr = (TextView) findViewById(R.id.tvOr);
        View lineView = findViewById(R.id.lineView);

        // Checked only at creation, so changing disableOptions later has no effect on these views
        // until the activity is created again.
        if (disableOptions) {
            tvDeliveryAddress.setText("Saved Addresses");
            btnChangeAddress.setVisibility(View.GONE);
            tvOr.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }


        Utility.setTypeface(this, tvDeliveryAddress);
        Utility.setTypeface(this, btnChangeAddress);

        Utility.setHeaderProperty(tvTbTitle, this);
        Utility.setTypeface(this, tvOr);

        // Row taps do nothing; all actions come from the three buttons bound in getView.
        lvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        btnChangeAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both static flags are reset so that state left by an edit or select tap is not
                // carried into this new-address launch; the edit flag is also passed as the
                // isEditable extra.
                UserDetailsActivity.isEditMode = false;
                UserDetailsActivity.isSelectedMode = false;
                Intent intent = new Intent(SavedAddressActivity.this, UserDetailsActivity.class);
                intent.putExtra("isEditable", UserDetailsActivity.isEditMode);
                startActivity(intent);
            }
        });

    }

    protected void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        // Shows the up arrow, which onOptionsItemSelected turns into finish().
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        // Returns true for every item, so no menu item ever reaches the superclass handler.
        return true;
    }

    /**
     * Builds the GET for the address list but does not queue it. Callers show the progress dialog
     * and queue the request, and both listeners dismiss that dialog. The request body is an empty
     * JSON object.
     */
    JsonObjectRequest customerAddressRequest(String url) {
        Map<String, String> params = new HashMap<String, String>();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(com.android.volley.Request.Method.GET,
                url, new JSONObject(params),
                new com.android.volley.Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        UtilityComman.dismissProgressDialog();
                        Log.d("saved address", response.toString());
                        try {
                            // A missing or false "success" key leaves alBuyerAddress and the
                            // adapter as the previous fetch left them.
                            if (response.optBoolean("success")) {
                                // A fresh list is assigned, so the old adapter would still point
                                // at the previous list; that is why a new adapter is created below
                                // instead of notifying the old one.
                                alBuyerAddress = new ArrayList<Buyer>();
                                // getJSONArray throws if "addresses" is absent. Control then jumps
                                // to the catch with alBuyerAddress already replaced by an empty
                                // list, so the empty state below shows.
                                JSONArray addresses = response.getJSONArray("addresses");
                                for (int i = 0; i < addresses.length(); i++) {
                                    JSONObject object = addresses.getJSONObject(i);
                                    Buyer buyer = new Buyer();
                                    // optString yields "" for missing keys, so a partial entry
                                    // still becomes a Buyer with blank fields.
                                    buyer.setName(object.optString("name"));
                                    buyer.setAddress(object.optString("address"));
                                    buyer.setAddress2(object.optString("address2"));
                                    buyer.setPhone(object.optString("mobile"));
                                    buyer.setCity(object.optString("city"));
                                    buyer.setAddress_id(object.optString("address_id"));
                                    alBuyerAddress.add(buyer);
                                }
                                addressListAdapter = new AddressListAdapter(SavedAddressActivity.this, R.layout.layout_saved_address_item, alBuyerAddress);
                                lvAddress.setAdapter(addressListAdapter);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // For example, a success response with an empty "addresses" array leaves
                        // size 0. The "or" text then becomes the no-address notice and the link is
                        // relabelled for entering a delivery address. The link is made visible
                        // only when options are not disabled.
                        if (alBuyerAddress.size() == 0) {
                            tvOr.setVisibility(View.VISIBLE);
                            tvOr.setText("No Saved Address");
                            if(!disableOptions) {
                                btnChangeAddress.setVisibility(View.VISIBLE);
                            }
                            btnChangeAddress.setText("Enter Delivery Address");
                            tvDeliveryAddress.setText("Delivery Address");
                        } else {
                            // Reached only with a non-empty list, which the try block of this or
                            // an earlier response attached through an adapter.
                            addressListAdapter.notifyDataSetChanged();
                        }


                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP failure the list and views keep their previous state; only
                // the dialog is closed and the message logged.
                UtilityComman.dismissProgressDialog();
                Log.d("saved address", "Error: " + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                AppController.getInstance().addSessionCookie(headers);
                return headers;
            }
        };
        return jsonObjReq;
    }

    /**
     * Same shape as customerAddressRequest but uses DELETE. The url ends with the address_id that
     * deleteAddress appends.
     */
    JsonObjectRequest deleteAddressRequest(String url) {
        Map<String, String> params = new HashMap<String, String>();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(com.android.volley.Request.Method.DELETE,
                url, new JSONObject(params),
                new com.android.volley.Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        UtilityComman.dismissProgressDialog();
                        Log.d("saved address", response.toString());
                        try {
                            if (response.optBoolean("success")) {
                                Utility.showToast(SavedAddressActivity.this,"Address deleted");
                                // On success the list is fetched again rather than removing the
                                // row locally, so the screen reflects what the server still holds.
                                // Offline, the deleted row stays visible until the next onStart
                                // fetch.
                                if(NetworkConnectionDetector.isConnected(SavedAddressActivity.this)){
                                    UtilityComman.showProgressDialog(SavedAddressActivity.this, "loading...");
                                    AppController.getInstance().addToRequestQueue(customerAddressRequest(AppConstants.base_url + "/customer/address"));
                                }
                            } else {
                                Utility.showToast(SavedAddressActivity.this,"Could not delete . please try again");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Runs right after the refetch is queued, so it still sees the list as it
                        // was before the delete. For example, deleting the only address leaves
                        // size 1 here, and the empty-state text is set later by the fetch
                        // response.
                        if (alBuyerAddress.size() == 0) {
                            tvOr.setText("No Saved Address");
                            btnChangeAddress.setText("Enter Delivery Address");
                            tvDeliveryAddress.setText("Delivery Address");
                        } else {
                            addressListAdapter.notifyDataSetChanged();
                        }


                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                UtilityComman.dismissProgressDialog();
                Log.d("saved address", "Error: " + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                AppController.getInstance().addSessionCookie(headers);
                return headers;
            }
        };
        return jsonObjReq;
    }

    /**
     * Binds Buyer rows to the item layout and recycles row views through ViewHolder tags.
     */
    class AddressListAdapter extends ArrayAdapter<Buyer> {
        Context context;
        int resource;
        ArrayList<Buyer> list;

        public AddressListAdapter(Context context, int resource, ArrayList<Buyer> objects) {
            super(context, resource, objects);
            this.context = context;
            this.resource = resource;
            this.list = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rView = convertView;
            if (rView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rView = inflater.inflate(resource, null);
                ViewHolder viewholder = new ViewHolder();
                viewholder.tvUserAddress = (TextView) rView.findViewById(R.id.tvUserAddress);
                viewholder.tvUserName = (TextView) rView.findViewById(R.id.tvUserName);
                viewholder.tvUserContact = (TextView) rView.findViewById(R.id.tvUserContact);
                viewholder.ivBtnDelete = (ImageView) rView.findViewById(R.id.ivBtnDelete);
                viewholder.ivBtnEdit = (ImageView) rView.findViewById(R.id.ivBtnEdit);
                viewholder.ivBtnSelect = (ImageView) rView.findViewById(R.id.ivBtnSelect);

                Utility.setTypeface(SavedAddressActivity.this, viewholder.tvUserAddress);
                Utility.setTypeface(SavedAddressActivity.this, viewholder.tvUserName);
                Utility.setTypeface(SavedAddressActivity.this, viewholder.tvUserContact);


                rView.setTag(viewholder);

            }
            // A recycled row reuses the holder stored by setTag above, which avoids repeated
            // findViewById calls.
            final ViewHolder holder = (ViewHolder) rView.getTag();


            // Only hides the buttons; nothing in getView makes them visible again, so a recycled
            // row keeps whatever visibility it already had.
            if(SavedAddressActivity.disableOptions)
            {
                holder.ivBtnDelete.setVisibility(View.GONE);
                holder.ivBtnEdit.setVisibility(View.GONE);
                holder.ivBtnSelect.setVisibility(View.GONE);
            }

            Buyer buyer = list.get(position);
            holder.tvUserContact.setText(buyer.getPhone());
            holder.tvUserName.setText(buyer.getName());
            holder.tvUserAddress.setText(buyer.getAddress() + " " + buyer.getAddress2() + "\n" + buyer.getCity());
            // Each button carries the row's Buyer as its tag, so the click handlers read the Buyer
            // bound to that row at the moment of the click.
            holder.ivBtnDelete.setTag(buyer);
            holder.ivBtnEdit.setTag(buyer);
            holder.ivBtnSelect.setTag(buyer);

            holder.ivBtnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteAddress((Buyer) v.getTag());
                }
            });

            holder.ivBtnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Edit and select both go through sendIntent, which sets isEditMode to true;
                    // isSelectedMode alone tells the two apart.
                    UserDetailsActivity.isSelectedMode = false;
                    sendIntent((Buyer) v.getTag());
                }
            });

            holder.ivBtnSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserDetailsActivity.isSelectedMode = true;
                    sendIntent((Buyer) v.getTag());
                }
            });

            return rView;
        }

    }

    /**
     * Caches one row's views and is stored as that row View's tag.
     */
    class ViewHolder {
        public TextView tvUserName, tvUserContact, tvUserAddress;
        public ImageView ivBtnEdit, ivBtnDelete, ivBtnSelect;

    }

    /**
     * The Buyer travels through UserDetailsActivity's static objBuyer field rather than the
     * Intent, so it must be set before startActivity. The isEditable extra mirrors isEditMode,
     * which is true here.
     */
    protected void sendIntent(Buyer buyer) {
        UserDetailsActivity.objBuyer = buyer;
        UserDetailsActivity.isEditMode = true;
        Intent intent = new Intent(this, UserDetailsActivity.class);
        intent.putExtra("isEditable", UserDetailsActivity.isEditMode);
        startActivity(intent);
    }

    /**
     * Without a connection nothing happens: no dialog, no request and no message.
     */
    protected void deleteAddress(Buyer buyer) {
        if(NetworkConnectionDetector.isConnected(this)){
            UtilityComman.showProgressDialog(this, "loading...");
            AppController.getInstance().addToRequestQueue(deleteAddressRequest(AppConstants.base_url + "/customer/address/" + buyer.getAddress_id()));
        }

    }

    /**
     * Runs on every start, including the return from UserDetailsActivity, so the list is fetched
     * again each time the screen comes back into view.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if(NetworkConnectionDetector.isConnected(this)){
            UtilityComman.showProgressDialog(this, "loading...");
            AppController.getInstance().addToRequestQueue(customerAddressRequest(AppConstants.base_url + "/customer/address"));
        }

    }

}

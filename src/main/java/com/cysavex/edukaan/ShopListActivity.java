/*
 * Lists shops near a location and lets the buyer open or call one, or use a drawer built in code.
 * Once Play services pass the check, the auto-managed Google API client connects. onConnected then
 * takes the last known or saved location, reverse geocodes it into the search field, and
 * sendRequest fetches merchants for the latitude and longitude fields. Typed or picked addresses
 * are forward geocoded into those same fields before the same request. RequestTask then swaps in a
 * new merchant list and adapter. The progress dialog opened before each lookup is dismissed at
 * whichever step ends it.
 */
package com.cysavex.edukaan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.cysavex.edukaan.Helper.AppConstants;
import com.cysavex.edukaan.Helper.AppGlobal;
import com.cysavex.edukaan.Helper.CircleImageView;
import com.cysavex.edukaan.Helper.Utility;
import com.cysavex.edukaan.Helper.UtilityService;
import com.cysavex.edukaan.Model.Merchant;
import com.cysavex.edukaan.Volley.AppController;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements both Google API client callbacks itself. The current StoreListAdapter is always built
 * over the very list object held in alMerchant, so changes to that list show on screen once the
 * adapter is notified.
 */
public class ShopListActivity  extends ActionBarActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    AutoCompleteTextView mAutocompleteTextView;
    ImageView ivSearch;
    ImageView ivCross;
    TextView tvTbTitle;
    TextView tvEmptyMessage;
    Toolbar toolbar;
    InputMethodManager imm;
    ListView lvStores;
    ArrayList<Merchant> alMerchant;
    StoreListAdapter storelistAdapter;
    DrawerLayout mDrawerLayout;
    LinearLayout mDrawerList;
    ActionBarDrawerToggle mDrawerToggle;
    /**
     * Coordinates used by sendRequest. They are written by getLocationCoords from the fused
     * location or from preferences, and by getAddressFromLocation from a geocoded address.
     */
    double latitude;
    double longitude;
    /**
     * Set true only when a search returns at least one merchant. onConnected checks it so that a
     * reconnection does not reload a list already shown.
     */
    boolean isListLoaded = false;
    ArrayList<String> alDrawerItems;

    String urlMerchantList;
    Gson gson;

    //google api client variables
    GoogleApiClient mGoogleApiClient;
    private static final String LOG_TAG = "MainActivity";
    /**
     * Passed to enableAutoManage to identify this auto-managed client within the activity.
     */
    private static final int GOOGLE_API_CLIENT_ID = 0;
    PlaceArrayAdapter mPlaceArrayAdapter;
    /**
     * Passed to PlaceArrayAdapter to bias its place suggestions. The first corner is the
     * south-west one and the second the north-east one, as LatLngBounds expects.
     */
    private static final LatLngBounds BOUNDS_INDIA = new LatLngBounds(
            new LatLng(21.826292, 69.859302), new LatLng(
            25.686558, 87.437426));
    /**
     * Last fix from the fused location provider. It is null when the provider has none, which
     * sends getLocationCoords to its saved-preference fallback.
     */
    Location mLastLocation;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_list);

        // The check runs before the client is built. When it fails the client is never created,
        // onConnected never fires, and no automatic location lookup happens.
        if (checkPlayServices()) {
            // Building the GoogleApi client
            buildGoogleApiClient();
        }
        // initializeComponents must come before setToolbar, which reads the toolbar field set
        // there. It must also finish before the auto-managed client connects at onStart, because
        // onConnected hands the client to the mPlaceArrayAdapter created here.
        initializeComponents();
        setToolbar();
        initializeDrawer();

    }

    /**
     * Looks up the views, attaches every listener and creates the places adapter. Later callbacks
     * rely on these fields being set here.
     */
    protected void initializeComponents() {
        toolbar= (Toolbar) findViewById(R.id.appbar);
        tvTbTitle = (TextView) findViewById(R.id.tvTbTitle);
        ivSearch = (ImageView) findViewById(R.id.ivSearch);
        ivCross = (ImageView) findViewById(R.id.ivCross);
        tvEmptyMessage = (TextView) findViewById(R.id.tvEmptyMessage);
        mAutocompleteTextView = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView);
        lvStores = (ListView) findViewById(R.id.lvStores);
        lvStores.setOnItemClickListener(itemClickListener);
        alMerchant = new ArrayList<Merchant>();
        // The adapter starts with a null client. onConnected supplies one through
        // setGoogleApiClient, so suggestions only work once the client is connected.
        mPlaceArrayAdapter = new PlaceArrayAdapter(this, R.layout.location_name_list_item,
                BOUNDS_INDIA, null);

        ivCross.setOnClickListener(listener);
        ivSearch.setOnClickListener(listener);
        // Suggestions start only after three characters, so typing "Ban" triggers a lookup but
        // "Ba" does not.
        mAutocompleteTextView.setThreshold(3);
        mAutocompleteTextView.setOnItemClickListener(mAutocompleteClickListener);
        mAutocompleteTextView.setAdapter(mPlaceArrayAdapter);
        Utility.setTypeface(this, mAutocompleteTextView);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Gaining focus swaps the right-hand icon to the clear icon and raises the keyboard.
        // Losing focus, as when a suggestion is picked and clearFocus runs, hides the keyboard.
        mAutocompleteTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mAutocompleteTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_close_clear_cancel, 0);
                    imm.showSoftInput(mAutocompleteTextView, 0);
                } else {
                    imm.hideSoftInputFromWindow(mAutocompleteTextView.getWindowToken(), 0);
                }
            }
        });

        // Handles the keyboard's search key. A blank or all-space entry only shows a toast;
        // otherwise a progress dialog opens and the text is forward geocoded. The search key is
        // reported as handled even in the blank case, while other actions return false and fall
        // through to default handling.
        mAutocompleteTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    String address = mAutocompleteTextView.getText().toString();

                    if (address.trim().equals("")) {
                        Utility.showToast(ShopListActivity.this, "No address entered");
                    } else {
                        // The focused view is captured here so its window token can be used to
                        // hide the keyboard.
                        View view = getCurrentFocus();
                        UtilityComman.showProgressDialog(ShopListActivity.this, "Loading..");
                        getAddressFromLocation(address, ShopListActivity.this);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    handled = true;
                }
                return handled;
            }
        });

        // An ACTION_UP whose raw x lies within the right compound drawable's width of the field's
        // right edge counts as a tap on that icon. Index 2 of getCompoundDrawables is the right
        // drawable, in left, top, right, bottom order. For example, with a right edge of 1000 and
        // an icon width of 60, taps at x 940 or more count.
        mAutocompleteTextView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (mAutocompleteTextView.getRight() - mAutocompleteTextView.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {

                        // With an empty field the icon acts as "use my location": it restores the
                        // search icon and re-runs the location lookup. With text present it acts
                        // as a clear button: it empties the text, refocuses the field, and shows
                        // the keyboard 200 ms later from a posted runnable.
                        if (mAutocompleteTextView.getText().length() < 1) {
                            // hide keyboard and set icon search
                            resetSearchBar();
                            UtilityComman.showProgressDialog(ShopListActivity.this,"Loading..");
                            getLocationCoords();
                        } else {
                            mAutocompleteTextView.setText("");
                            mAutocompleteTextView.requestFocus();
                            mAutocompleteTextView.postDelayed(new Runnable() {
                                public void run() {
                                    InputMethodManager keyboard = (InputMethodManager)
                                            getSystemService(Context.INPUT_METHOD_SERVICE);
                                    keyboard.showSoftInput(mAutocompleteTextView, 0);
                                }
                            }, 200);
                        }


                        // Returning true consumes an icon tap so the field's own touch handling
                        // does not also run; taps elsewhere return false and behave normally.
                        return true;
                    }
                }
                return false;
            }
        });

        Utility.setHeaderProperty(tvTbTitle, this);
        Utility.setTypeface(this, mAutocompleteTextView);
    }

    /**
     * Makes the toolbar found in initializeComponents the action bar. The home button is enabled
     * for the drawer toggle, and the built-in title is hidden in favour of tvTbTitle.
     */
    protected void setToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
    protected void initializeDrawer() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (LinearLayout) findViewById(R.id.drawer_list);

        // The toggle ties the toolbar's home button to the drawer. On each open or close the
        // options menu is invalidated so it is rebuilt for the new drawer state.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                toolbar, R.string.drawer_open, R.string.drawer_close) {

            public void onDrawerOpened(View drawerView) {

                super.onDrawerOpened(drawerView);

                ShopListActivity.this.invalidateOptionsMenu();
            }


            public void onDrawerClosed(View drawerView) {

                super.onDrawerClosed(drawerView);

                ShopListActivity.this.invalidateOptionsMenu();
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // syncState sets the toggle icon to match whether the drawer is currently open; it runs
        // after the listener is attached.
        mDrawerToggle.syncState();
    }
    // method to create google api client
    protected synchronized void buildGoogleApiClient()
    {
        // enableAutoManage makes the client connect in this activity's onStart and disconnect in
        // onStop, so the normal path never calls connect itself. Both the Places geo data API and
        // location services are requested.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Places.GEO_DATA_API)
                .enableAutoManage(ShopListActivity.this, GOOGLE_API_CLIENT_ID, this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Returns true only when Play services report SUCCESS. A user-recoverable problem shows the
     * platform error dialog with request code 2001 and still returns false. Any other problem
     * shows a toast and finishes the activity.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, 2001).show();
            } else {
                Toast.makeText(getApplicationContext(),
                        "This device is not supported.", Toast.LENGTH_LONG)
                        .show();
                finish();
            }
            return false;
        }
        return true;
    }// method called when client gets connected

    @Override
    public void onConnected(Bundle bundle) {
        // Autocomplete can only query Places from this point, since the adapter was created
        // without a client.
        mPlaceArrayAdapter.setGoogleApiClient(mGoogleApiClient);

        // Loads only when the network is up and no list is on screen yet, so a later reconnection
        // keeps the results already shown.
        if(NetworkConnectionDetector.isConnected(this) && !isListLoaded) {
            UtilityComman.showProgressDialog(this, "Loading...");
            getLocationCoords();
        }
    }// method called when client connection gets suspended

    @Override
    public void onConnectionSuspended(int i) {
        // On suspension the client is asked to connect again; a successful reconnection leads back
        // to onConnected.
        mGoogleApiClient.connect();
    }// method called when client connection gets failed

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        mGoogleApiClient.connect();
    }

    //method to get location coords from LocationServices
    private void getLocationCoords() {

        // Reads only the cached last location, which can be null, for example when location is
        // turned off. No fresh fix is requested here.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLastLocation != null) {
            latitude = mLastLocation.getLatitude();
            longitude = mLastLocation.getLongitude();

            //store latlong in preference
            Utility.saveStringPreference(this, "latitude", String.valueOf(latitude));
            Utility.saveStringPreference(this, "longitude", String.valueOf(longitude));
            Log.d("location",latitude+" "+longitude);
            setAddressToVIew(latitude,longitude,this);
        } else //is null
        {
            //check if lat long available in preferences
            String strLat = Utility.getPreferences(this, "latitude", "");
            String strLong = Utility.getPreferences(this, "longitude", "");

            // Both saved values must be non-empty to be used. With neither a fix nor saved
            // coordinates, the progress dialog is dismissed, and the GPS prompt appears only when
            // GPS is unavailable. For example, on a first launch with location off, the dialog
            // closes and the GPS alert shows.
            if (!strLat.equals("") && !strLong.equals("")) {
                latitude = Double.valueOf(strLat);
                longitude = Double.valueOf(strLong);
                setAddressToVIew(latitude,longitude,this);
            } else {
                UtilityComman.dismissProgressDialog();
                if (!NetworkConnectionDetector.isGPSAvailable(this)) {
                    showGPSAlert();
                }
            }

        }
    }

    /**
     * Reverse geocodes on a background thread, builds "first line, second line" from the first
     * match, and writes it into the search field on the UI thread before sending the merchant
     * request. A Geocoder IOException or no match yields an empty string, and the request is still
     * sent. sendRequest reads the latitude and longitude fields rather than these parameters, so
     * callers set the fields first, as getLocationCoords does.
     */
    public void setAddressToVIew(final double latitude, final double longitude, final Context context) {

        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {

                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                StringBuilder sb = new StringBuilder();
                try {
                    List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
                    if (addressList != null && addressList.size() > 0) {
                        Address address = addressList.get(0);
                        sb = new StringBuilder();

                        // For example, the lines "12 Main Road" and "Sector 4" give "12 Main Road,
                        // Sector 4".
                        sb.append(address.getAddressLine(0)).append(", ");
                        sb.append(address.getAddressLine(1));
                        Log.d("Stores list activity",sb.toString());
                    }

                } catch (IOException e) {
                    Log.e("Stores list activity", "Unable connect to Geocoder", e);
                }

                return sb.toString();
            }

            @Override
            protected void onPostExecute(String o) {
                mAutocompleteTextView.setText(o);
                sendRequest();
            }

        }.execute();
    }

    /**
     * Builds the search URL from the latitude and longitude fields; for example, 28.5 and 77.25
     * give base_url + "/searchMerchant?lat=28.5&long=77.25". With no network, only the progress
     * dialog is dismissed and the list stays as it was.
     */
    public void sendRequest() {
        if(NetworkConnectionDetector.isConnected(this)){
            urlMerchantList = AppConstants.base_url + "/searchMerchant?lat=" + latitude + "&long=" + longitude;
            new RequestTask().execute(urlMerchantList);
        } else {
            UtilityComman.dismissProgressDialog();
        }
    }

    //get coords from entered location
    public void getAddressFromLocation(final String locationAddress, final Context context) {
        // Forward geocodes the given text to its first match. On a match, the coordinate fields
        // are overwritten and the search is sent; an IOException and an empty result both reach
        // the else branch.
        new AsyncTask<String, Void, Address>() {
            @Override
            protected Address doInBackground(String... params) {

                Geocoder geocoder = new Geocoder(context, Locale.getDefault());

                Address address = null;
                try {
                    List<Address> addressList = geocoder.getFromLocationName(locationAddress, 1);
                    if (addressList != null && addressList.size() > 0)
                        address = addressList.get(0);
                } catch (IOException e) {
                    Log.e("storeslist activity", "Unable to connect to Geocoder", e);
                }

                return address;
            }

            @Override
            protected void onPostExecute(Address address) {
                if (address != null) {
                    latitude = address.getLatitude();
                    longitude = address.getLongitude();
                    sendRequest();
                } else {
                    UtilityComman.dismissProgressDialog();
                    Utility.showToast(ShopListActivity.this,"Could not find Location");
                    // Clearing alMerchant also empties the displayed list, since the current
                    // adapter was built over this same list object. The empty message stays
                    // hidden, so the screen shows neither shops nor the no-shops text.
                    alMerchant.clear();
                    tvEmptyMessage.setVisibility(View.INVISIBLE);
                    if (storelistAdapter != null) {
                        storelistAdapter.notifyDataSetChanged();
                    }
                }

            }
        }.execute();
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and places no call. Only a null
     * number is refused; an empty string still opens the dialer.
     */
    protected void openDialer(Merchant merchant){
        if(merchant.getDelivery_contact_number() != null) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + merchant.getDelivery_contact_number()));
            startActivity(intent);
        }
        else {
            UtilityComman.showToastMessage(this, "Phone number not valid");
        }
    }

    /**
     * A tap on ivCross empties the search text and the llBackBtn case finishes the activity.
     * Clicks from views with any other id do nothing.
     */
    View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.llBackBtn:
                    finish();
                    break;
                case R.id.ivCross:
                    mAutocompleteTextView.setText("");
                    break;

            }

        }
    };

    public void setLatLongBounds(){


    }

    /**
     * Target of the delayed message sent after the location settings screen. KEY_UPDATE_UI
     * re-reads the location, but only while the client is connected, since getLastLocation needs a
     * connected client.
     */
    Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case AppConstants.KEY_UPDATE_UI:

                    if (mGoogleApiClient.isConnected()) {
                        getLocationCoords();
                    }
            }
        }
    };

    /**
     * Listener that handles selections from suggestions from the AutoCompleteTextView
     * that displays Place suggestions.
     * Gets the place id of the selected item and issues a request to the Places Geo Data API
     * to retrieve more details about the place.
     *
     * @see com.google.android.gms.location.places.GeoDataApi  GeoDataApi
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item is taken from the adapter's current suggestion list at the clicked
            // position.
            final PlaceArrayAdapter.PlaceAutocomplete item = mPlaceArrayAdapter.getItem(position);
            final String placeId = String.valueOf(item.placeId);
            Log.i(LOG_TAG, "Selected: " + item.description);

            Places.GeoDataApi
                    .getPlaceById(mGoogleApiClient, placeId);
            // Clearing focus triggers the focus listener above, which hides the keyboard.
            mAutocompleteTextView.clearFocus();

            // The coordinates come from geocoding whatever text the field now holds. When offline,
            // picking a suggestion starts no search.
            if(NetworkConnectionDetector.isConnected(ShopListActivity.this)){
                getAddressFromLocation(mAutocompleteTextView.getText().toString(),ShopListActivity.this);
            }
        }
    };

    /**
     * Opens the product screen for the tapped shop; when offline the tap is ignored. The merchant
     * is passed both as an intent extra and as JSON in preferences under "merchant_obj".
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            if (NetworkConnectionDetector.isConnected(ShopListActivity.this)) {
                Intent intent = new Intent(ShopListActivity.this, ProductListActivity.class);
                Merchant merchant = alMerchant.get(arg2);
                intent.putExtra("merchant_object", merchant);

                // productMap is cleared only when a different shop is opened. For example, with
                // stored id "7", tapping shop "9" clears it, while reopening shop "7" keeps it.
                // AppController.merchant_id must be non-null here, since equals is called on it.
                if (!(AppController.merchant_id).equals(merchant.getUser_id())) {
                    AppController.productMap.clear();
                }

                AppController.merchant_id = merchant.getUser_id();
                Gson gson = new Gson();
                String strMerchant = gson.toJson(merchant);
                Utility.saveStringPreference(ShopListActivity.this, "merchant_obj", strMerchant);

                startActivity(intent);

            }
        }
    };

    /**
     * Downloads a merchant's image through a plain URL stream off the UI thread and shows it in
     * the holder's thumbnail. It falls back to the shop placeholder when the download fails.
     */
    private class DownloadAsyncTask extends AsyncTask<Viewholder, Void, Viewholder> {
        Merchant merchant;

        DownloadAsyncTask(Merchant merchant) {
            this.merchant = merchant;
        }

        @Override
        protected Viewholder doInBackground(Viewholder... params) {
            Viewholder viewHolder = params[0];
            try {
                URL imageURL = new URL(merchant.getImage_link());
                // decodeStream returns null for data it cannot decode, and onPostExecute treats
                // that the same as a failed download.
                viewHolder.bitmap = BitmapFactory.decodeStream(imageURL.openStream());
            } catch (IOException e) {
                Log.e("error", "Downloading Image Failed");
                viewHolder.bitmap = null;
            }
            return viewHolder;
        }

        @Override
        protected void onPostExecute(Viewholder result) {
            if (result.bitmap == null) {
                result.ivStoreThumbNail.setImageResource(R.drawable.placeholder_shop);
            } else {
                result.ivStoreThumbNail.setImageBitmap(result.bitmap);
            }
        }
    }


    /**
     * Adapter for the shop rows. Rows are recycled, with a Viewholder kept in each row view's tag.
     */
    public class StoreListAdapter extends ArrayAdapter {
        Context context;
        int resource;
        ArrayList list;
        /**
         * Overwritten on every getView call, so it only holds the row bound most recently.
         */
        Merchant merchant;
        ImageLoader imageLoader;

        public StoreListAdapter(Context context, int resource, ArrayList<Merchant> list) {
            super(context, resource, list);
            this.context=context;
            this.resource=resource;
            this.list=list;
            imageLoader = AppController.getInstance().getImageLoader();
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            View rView=convertView;
            // Child views are inflated and looked up only for a new row; recycled rows reuse the
            // holder stored with setTag.
            if(rView==null){
                LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rView=inflater.inflate(resource, null);
                final Viewholder viewholder=new Viewholder();
                viewholder.ivPhone=(ImageView)rView.findViewById(R.id.ivPhone);
                viewholder.ivStoreThumbNail=(CircleImageView)rView.findViewById(R.id.ivStoreThumbnail);
                viewholder.tvStoreTitle=(TextView)rView.findViewById(R.id.tvStoreTitle);
                viewholder.tvStoreAddress=(TextView)rView.findViewById(R.id.tvStoreAddress);
                viewholder.tvStoreTiming=(TextView)rView.findViewById(R.id.tvTiming);
                viewholder.tvStoreBill=(TextView)rView.findViewById(R.id.tvBill);
                // tvStoreBill and tvBill are found by the same id, so both refer to one view.
                viewholder.tvBill=(TextView)rView.findViewById(R.id.tvBill);

                Utility.setTypefaceRegular(ShopListActivity.this, viewholder.tvStoreTitle);
                Utility.setTypeface(ShopListActivity.this, viewholder.tvStoreBill);
                Utility.setTypeface(ShopListActivity.this, viewholder.tvStoreTiming);
                Utility.setTypeface(ShopListActivity.this, viewholder.tvStoreAddress);
                Utility.setTypeface(ShopListActivity.this, viewholder.tvBill);
                rView.setTag(viewholder);
            }

            final Viewholder holder=(Viewholder) rView.getTag();
            merchant = (Merchant) list.get(position);
            // The merchant is stored in the phone icon's tag at each bind, and the listener reads
            // the tag at click time. This way a recycled row dials the shop it currently shows.
            holder.ivPhone.setTag(merchant);
            holder.ivPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openDialer((Merchant) holder.ivPhone.getTag());
                }
            });


            // The image is fetched through the shared Volley image loader held by AppController.
            holder.ivStoreThumbNail.setImageUrl(merchant.getImage_link(),imageLoader);
            holder.ivStoreThumbNail.setDefaultImageResId(R.drawable.placeholder_shop);
            String storeName = merchant.getName();
            String storeAddress = merchant.getAddress();
            // Capitalises the first letter and lowercases the rest, so "GREEN MART" becomes "Green
            // mart". Empty strings are left as they are; both values must be non-null.
            if (storeAddress.length() > 0)
                storeAddress=storeAddress.substring(0, 1).toUpperCase() + storeAddress.substring(1).toLowerCase();
            if (storeName.length() > 0)
                storeName=storeName.substring(0, 1).toUpperCase() + storeName.substring(1).toLowerCase();

            holder.tvStoreTitle.setText(storeName);
            holder.tvStoreAddress.setText(storeAddress);

            // Times are cut to their first five characters, so "09:30:00" and "21:00:00" show as
            // "09:30-21:00"; both times need at least five characters. An empty opening time skips
            // setting the text.
            if(!merchant.getOpening_time().equalsIgnoreCase(""))
                holder.tvStoreTiming.setText(merchant.getOpening_time().substring(0,5)+"-"+merchant.getClosing_time().substring(0,5));
            // For example, "200" shows as "Min order-₹200" with the rupee sign, and an empty value
            // shows "Min order-NA".
            if(merchant.getMinimum_order().length()>0)
                holder.tvBill.setText("Min order-\u20B9"+merchant.getMinimum_order());
            else
                holder.tvBill.setText("Min order-NA");

            return rView;
        }   }

    /**
     * Holds the views of one shop row, plus a bitmap slot that DownloadAsyncTask fills.
     */
    public class Viewholder {
        public CircleImageView ivStoreThumbNail;
        public ImageView ivPhone;
        public TextView tvStoreTitle;
        public TextView tvStoreAddress;
        public TextView tvStoreBill;
        public TextView tvBill;
        public TextView tvStoreTiming;
        public Bitmap bitmap;
    }

    /**
     * Fetches the merchant search on a background thread and rebuilds the list on the UI thread.
     */
    class RequestTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            final String url = strings[0];
            String response = UtilityService.getResponseFromURL(url);
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // A null response leaves the current list and adapter untouched. The progress dialog
            // is dismissed in every case.
            if (s != null) {
                // alMerchant is replaced by a new list and the new adapter is built over it. This
                // keeps the two the same object, which the clear in getAddressFromLocation relies
                // on.
                alMerchant = Deserializers.MerchantDeserializer(s);
                if (alMerchant.size() > 0) {
                    storelistAdapter = new StoreListAdapter(ShopListActivity.this, R.layout.layout_shop_list_item, alMerchant);
                    lvStores.setAdapter(storelistAdapter);
                    lvStores.setVisibility(View.VISIBLE);
                    tvEmptyMessage.setVisibility(View.INVISIBLE);
                    isListLoaded = true;
                } else {
                    // An empty result hides the list and shows the empty message; isListLoaded is
                    // left as it was.
                    lvStores.setVisibility(View.INVISIBLE);
                    tvEmptyMessage.setVisibility(View.VISIBLE);
                }
            }
            UtilityComman.dismissProgressDialog();
        }
    }


    /**
     * Builds the drawer contents in code on each call: a header with the user's name, then one row
     * per option, each followed by a thin divider. removeAllViews below keeps repeated calls from
     * onStart from stacking copies.
     */
    private void bindCategoriesList() {

        try {

            int ITEM_COUNT = 6;
            String[] optionViewArray1 = new String[ITEM_COUNT];
            optionViewArray1[0] = "My orders ";
            optionViewArray1[1] = "Saved address";
            optionViewArray1[2] = "Share Application";
            optionViewArray1[3] = "About us";
            optionViewArray1[4] = "Contact us";
            optionViewArray1[5] = "Switch to Seller";

            int[] optionsImageArray1 = new int[ITEM_COUNT];
            optionsImageArray1[0] = R.drawable.ordershist;
            optionsImageArray1[1] = R.drawable.savedaddressicon;
            optionsImageArray1[2] = android.R.drawable.ic_menu_share;
            optionsImageArray1[3] = R.drawable.aboutusicon;
            optionsImageArray1[4] = R.drawable.contactus;
            optionsImageArray1[5] = R.drawable.switchacc;

            // the seller switch option is shown to admins only
            String[] optionViewArray = new String[ITEM_COUNT - 1];
            int[] optionsImageArray = new int[ITEM_COUNT - 1];

            // Non-admins get five slots, so the copy loop stops before index 5 and "Switch to
            // Seller" is dropped; admins get all six.
            if (AppConstants.isAdmin) {
                optionViewArray = new String[ITEM_COUNT];
                optionsImageArray = new int[ITEM_COUNT];
            }


            for (int i = 0; i < optionViewArray.length; i++) {
                optionViewArray[i] = optionViewArray1[i];
                optionsImageArray[i] = optionsImageArray1[i];
            }

            // add ScrollView to the App Drawer...
            ScrollView svCategoryList = new ScrollView(this);
            svCategoryList.setLayoutParams(AppConstantComman.lpMM);
            svCategoryList.setVerticalScrollBarEnabled(false);
            mDrawerList.removeAllViews();
            mDrawerList.addView(svCategoryList);

            // add LinearLayout to the ScrollView...
            LinearLayout llCategoryScrollView = new LinearLayout(this);
            llCategoryScrollView.setLayoutParams(AppConstantComman.lpMM);
            llCategoryScrollView.setOrientation(LinearLayout.VERTICAL);
            svCategoryList.addView(llCategoryScrollView);


            // create LinearLayout object...
            LinearLayout llOptionView = null;

            // add Header bar...
            String name = "";
            // Verified users see their saved mobile number after a leading space. Others see their
            // saved buyer name, or "Login" when none is saved.
            boolean isVerified = UtilityComman.getBooleanPreferences(ShopListActivity.this, AppConstants.keyIsUserVerified, false);
            Log.d("shop list activity", "user verified: "+isVerified);

            if (isVerified) {
                name = name + " " + UtilityComman.getPreferences(ShopListActivity.this, "mobile", "");
                Log.d("shop list activity", "user verified: "+name);

            } else {
                name = UtilityComman.getPreferences(ShopListActivity.this, "buyerName", "Login");
            }

            // Only the first character is upper-cased and the rest lower-cased, so "BUYER" becomes
            // "Buyer". For a verified user the first character is the space, so the number is
            // unchanged.
            name=name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase();

            TextView tvUserName = UtilityComman.createTextView(ShopListActivity.this, AppConstantComman.lpMW, name, Color.WHITE, 16, Gravity.LEFT);
            // Padding scales with the screen; a 1080 by 1920 screen gives 21 px on the left and 38
            // px at top and bottom.
            tvUserName.setPadding(AppConstantComman.deviceWidth / 50, AppConstantComman.deviceHeight / 50, 0, AppConstantComman.deviceHeight / 50);
            tvUserName.setBackgroundColor(getResources().getColor(R.color.title_bar));
            tvUserName.setSingleLine();

            // When the user is not verified, tapping the header opens registration in login
            // verification mode. The drawer closes in every case.
            tvUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isLoggedIn = UtilityComman.getBooleanPreferences(ShopListActivity.this, AppConstants.keyIsUserVerified, false);
                    if (!isLoggedIn) {
                        VerifyOtpActivity.verifyStatusCode = AppConstants.loginVerification;
                        UtilityComman.startNewActivity(ShopListActivity.this,(UserMobileRegisterationActivity.class), false);
                    }
                    mDrawerLayout.closeDrawers();
                }
            });
            Utility.setTypefaceRegular(this, tvUserName);
            llCategoryScrollView.addView(tvUserName);

            for (int i = 0; i < optionViewArray.length; i++) {

                llOptionView = new LinearLayout(ShopListActivity.this);
                llOptionView.setLayoutParams(AppConstantComman.lpMW);
                // A weight sum of 100 matches the 10 and 90 passed for the icon and label layout
                // params.
                llOptionView.setWeightSum(100);
                llOptionView.setOrientation(LinearLayout.HORIZONTAL);
                llOptionView.setPadding(UtilityComman.createHorizontalPadding(3), UtilityComman.createVerticalPadding(2), 0, UtilityComman.createVerticalPadding(2));
                llOptionView.setBackgroundColor(getResources().getColor(R.color.search_bar));
                llCategoryScrollView.addView(llOptionView);

                ImageView ivCheckBox = new ImageView(ShopListActivity.this);
                ivCheckBox.setLayoutParams(UtilityComman.createHorizontalLayoutParam(10));
                ivCheckBox.setImageResource(optionsImageArray[i]);
                ivCheckBox.setPadding(UtilityComman.createHorizontalPadding(1), UtilityComman.createVerticalPadding(1), 0, UtilityComman.createVerticalPadding(1));
                ivCheckBox.setScaleType(ImageView.ScaleType.FIT_CENTER);
                llOptionView.addView(ivCheckBox);

                TextView tvOption = new TextView(ShopListActivity.this);
                tvOption.setLayoutParams(UtilityComman.createHorizontalLayoutParam(90));
                tvOption.setPadding(UtilityComman.createHorizontalPadding(3), UtilityComman.createVerticalPadding(1), 0, UtilityComman.createVerticalPadding(1));
                tvOption.setGravity(Gravity.CENTER_VERTICAL);
                tvOption.setBackgroundColor(getResources().getColor(R.color.search_bar));
                tvOption.setTextSize(AppConstantComman.textSizeType, 14);
                // The view id is the option's index, which the click switch below relies on. The
                // two arrays must stay in the same order as the switch's cases.
                tvOption.setId(i);
                tvOption.setText(optionViewArray[i]);
                tvOption.setTextColor(Color.WHITE);
                Utility.setTypeface(this, tvOption);
                tvOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        switch (id) {
                            case 0: // My Orders
                                boolean isLoggedIn = UtilityComman.getBooleanPreferences(ShopListActivity.this, AppConstants.keyIsUserVerified, false);
                                if (isLoggedIn) {
                                    UtilityComman.startNewActivity(ShopListActivity.this, (BuyerMyOrdersActivity.class), false);
                                } else {
                                    VerifyOtpActivity.verifyStatusCode = AppConstants.loginVerification;
                                    Utility.showToast(ShopListActivity.this, "Please Login First");
                                    UtilityComman.startNewActivity(ShopListActivity.this, UserMobileRegisterationActivity.class, false);
                                }
                                mDrawerLayout.closeDrawers();

                                break;
                            case 1: // Saved Address
                                // verifyStatusCode is set before the login check, so it already
                                // holds login verification if registration opens.
                                VerifyOtpActivity.verifyStatusCode = AppConstants.loginVerification;
                                boolean isAutoLoggedIn = UtilityComman.getBooleanPreferences(ShopListActivity.this, AppConstants.keyIsUserVerified, false);
                                if (isAutoLoggedIn) {
                                    SavedAddressActivity.disableOptions = true;
                                    UtilityComman.startNewActivity(ShopListActivity.this, SavedAddressActivity.class, false);
                                } else {
                                    Utility.showToast(ShopListActivity.this, "Please Login First");
                                    UtilityComman.startNewActivity(ShopListActivity.this, UserMobileRegisterationActivity.class, false);
                                }
                                mDrawerLayout.closeDrawers();

                                break;
                            case 2: // Share Application
                                Utility.shareAppLink(ShopListActivity.this);
                                mDrawerLayout.closeDrawers();

                                break;

                            case 3: // About Us
                                UtilityComman.startNewActivity(ShopListActivity.this, AboutUs.class, false);
                                mDrawerLayout.closeDrawers();

                                break;

                            case 4: // Contact Us
                                UtilityComman.startNewActivity(ShopListActivity.this,ContactUsActivity.class, false);
                                mDrawerLayout.closeDrawers();

                                break;

                            case 5: // Switch to Seller
                                // With a saved seller profile, the seller orders or products
                                // screen starts in a fresh task and this activity finishes.
                                // Otherwise registration opens, with the code set to seller
                                // verification.
                                VerifyOtpActivity.verifyStatusCode = AppConstants.sellerVerification;

                                boolean isSellerProfileSaved = UtilityComman.getBooleanPreferences(ShopListActivity.this, "isSellerProfileSaved", false);
                                if (isSellerProfileSaved) {
                                    if (AppGlobal.isOrderScreenLaunch) {
                                        Intent intent = new Intent(ShopListActivity.this, SellerOrdersActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        finish();

                                    } else {
                                        Intent intent = new Intent(ShopListActivity.this, SellerProductsActivity1.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        finish();
                                    }
                                } else {
                                    UtilityComman.startNewActivity(ShopListActivity.this, (UserMobileRegisterationActivity.class), true);
                                }
                                mDrawerLayout.closeDrawers();
                                break;
                        }
                    }
                });
                llOptionView.addView(tvOption);

                // add line after every option view...
                LinearLayout llBlank = new LinearLayout(ShopListActivity.this);
                // Each divider is one two-hundredth of the screen height, so 1920 px gives 9 px.
                llBlank.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppConstantComman.deviceHeight / 200));
                llBlank.setBackgroundColor(Color.parseColor("#667179"));
                llCategoryScrollView.addView(llBlank);
            }
        } catch (Exception exp) {
            // Any exception while building is printed, and the drawer keeps whatever views were
            // added before it.
            exp.printStackTrace();
        }
    }

    /**
     * Asks the user to turn on location. OK opens the location settings with request code 111,
     * CANCEL finishes the activity, and the dialog cannot be dismissed any other way.
     */
    public void showGPSAlert() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("GPS Settings");
            builder
                    .setMessage("Location not available,Do you want to enable GPS ?")
                    .setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    startActivityForResult(new Intent(
                                                    android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                            111);
                                }
                            })
                    .setNegativeButton("CANCEL",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
            AlertDialog alert = builder.create();
            builder.setCancelable(false);
            alert.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);

        // Request code 111 is the one showGPSAlert uses. The result code is not checked, so the
        // location is re-read however the settings screen was left.
        if(requestCode==111){
            // give location settings time to apply before reading the location again
            mainHandler.sendEmptyMessageDelayed(AppConstants.KEY_UPDATE_UI,2000);
        }

    }
    /**
     * Shows the search icon again and drops focus. setFocusable(false) clears any current focus,
     * and setFocusableInTouchMode(true) then makes the field focusable again, so the next tap
     * focuses it.
     */
    protected void resetSearchBar(){
        mAutocompleteTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_search, 0);
        mAutocompleteTextView.setFocusable(false);
        mAutocompleteTextView.setFocusableInTouchMode(true);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mAutocompleteTextView.getWindowToken(), 0);
    }

    @Override
    protected void onStart() {
        super.onStart();

       // Runs on every start, so the drawer header and options reflect login or seller changes
       // made on screens opened from here.
       resetSearchBar();
       bindCategoriesList();
    }



}

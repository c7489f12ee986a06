/*
 * Entry screen that sends the user down the buyer or the seller path and controls seller access.
 * On create it records the display size and starts the in-app billing helper, then routes on the
 * saved user_type: "0" opens the shop list, "1" runs checkSellerView, and anything else shows the
 * two choice buttons. The buyer button saves "0". The seller button shows a contact dialog unless
 * AppConstants.isAdmin is set, in which case it saves "1" and runs checkSellerView. The billing
 * callbacks grant seller access the same way after a purchase whose developer payload matches this
 * device id: set isAdmin, set VerifyOtpActivity.verifyStatusCode, save "1", then route.
 */
package com.cysavex.edukaan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysavex.edukaan.Helper.AppConstants;
import com.cysavex.edukaan.Helper.AppGlobal;
import com.cysavex.edukaan.Helper.Utility;
import com.cysavex.edukaan.Volley.AppController;
import com.cysavex.edukaan.util.IabHelper;
import com.cysavex.edukaan.util.IabResult;
import com.cysavex.edukaan.util.Inventory;
import com.cysavex.edukaan.util.Purchase;

public class WelcomeActivity extends Activity {


    ImageView ivBuyer, ivSeller;
    Typeface typeface;
    /**
     * Created in onCreate and disposed and cleared in onDestroy.
     */
    IabHelper mHelper;

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.ivbuyer:
                    // Saving "0" makes the next launch skip this screen and go straight to the
                    // shop list in onCreate.
                    Utility.saveStringPreference(WelcomeActivity.this, "user_type", "0");
                    startActivity(new Intent(WelcomeActivity.this, ShopListActivity.class));
                    finish();
                    break;
                case R.id.ivseller:
                    // Without isAdmin the seller button only shows a dialog; no preference or
                    // static value changes.
                    if(!AppConstants.isAdmin){
                        UtilityComman.showAlertDialog(WelcomeActivity.this, "To become a seller ," +
                                "\n email : info@seller.example");
                    }else {
                        // Setting the static code before routing makes VerifyOtpActivity's final
                        // step take its seller branch.
                        VerifyOtpActivity.verifyStatusCode = AppConstants.sellerVerification;
                        Utility.saveStringPreference(WelcomeActivity.this, "user_type", "1");
                        checkSellerView();
                    }
                    break;

            }
        }
    };

    /**
     * verify developer  payload of a Purchase
     * @param p : Purchase
     * @return true if the payload matches this device id
     */
    private boolean verifyDeveloperPayload(Purchase p) {
        // A purchase counts only when its payload equals this device's id; a purchase made with a
        // different id fails the check.
        return p.getDeveloperPayload().equals(UtilityComman.getDeviceId(this));
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d("Welcome activity", result.getMessage()+" res");
            if (result.isFailure()) {
                // handle error
                Log.d("Welcome activity", "" + result.getMessage());
                return;
            }

            // Do we have the seller subscription?
            Purchase premiumPurchase = inventory.getPurchase("com.cysavex.edukaan_seller");
            // True only when the seller item is owned and its payload matches.
            boolean mIsPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
            Log.d("Welcome activity", "User " + (mIsPremium ? "HAS" : "DOES NOT HAVE") + " full version subscription.");

            if (!mIsPremium){
                // Starts a subscription purchase with request code 1001 and the device id as
                // payload; the result comes back through onActivityResult and handleActivityResult
                // to mPurchaseFinishedListener.
                mHelper.launchPurchaseFlow(WelcomeActivity.this, "com.cysavex.edukaan_seller", "subs", 1001, mPurchaseFinishedListener, UtilityComman.getDeviceId(WelcomeActivity.this));
            }
            else {
                Utility.showToast(WelcomeActivity.this, "You have Full version Subscription");
                AppConstants.isAdmin=true;
                VerifyOtpActivity.verifyStatusCode = AppConstants.sellerVerification;
                Utility.saveStringPreference(WelcomeActivity.this, "user_type", "1");
                checkSellerView();
            }
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                // Handle error
                Log.d("Welcome activity", "Error purchasing: " + result);
                return;
            }
            else if (purchase.getSku().equals("com.cysavex.edukaan_seller") && verifyDeveloperPayload(purchase)){
                Utility.showToast(WelcomeActivity.this,"Thank you for subscribing to eDukaan seller!");
                AppConstants.isAdmin=true;
                VerifyOtpActivity.verifyStatusCode = AppConstants.sellerVerification;
                Utility.saveStringPreference(WelcomeActivity.this, "user_type", "1");
                checkSellerView();
            }
        }
    };

    /**
     * Routes a seller by saved flags. Not verified goes to mobile registration. Verified but with
     * no saved profile goes to profile details. Verified with a profile uses the seller info's
     * count: above 0 opens orders or products, and 0 opens add-products.
     */
    void checkSellerView() {
        boolean isSellerVerified = UtilityComman.getBooleanPreferences(WelcomeActivity.this, "isSellerVerified", false);
        if (isSellerVerified) {
            boolean isSellerProfileSaved = UtilityComman.getBooleanPreferences(WelcomeActivity.this, "isSellerProfileSaved", false);
            if (isSellerProfileSaved) {
                // Reads the seller info held in AppConstants.objSellerInfo, which
                // VerifyOtpActivity fills from the login response.
                if (AppConstants.objSellerInfo.getCount() > 0) {
                    if (AppGlobal.isOrderScreenLaunch) {
                        Intent intent = new Intent(WelcomeActivity.this, SellerOrdersActivity.class);
                        // Clearing the task leaves the chosen seller screen as the only one on the
                        // back stack.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(WelcomeActivity.this, SellerProductsActivity1.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    SellerAddProducts1.isNewUser = true;
                    Intent intent = new Intent(WelcomeActivity.this, SellerAddProducts1.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            } else {
                VerifyOtpActivity.verifyStatusCode = AppConstants.sellerVerification;
                startActivity(new Intent(WelcomeActivity.this, SellerProfileDetailActivity.class));
            }

        } else {
            // The code is set again here so the registration path ends in VerifyOtpActivity's
            // seller branch.
            VerifyOtpActivity.verifyStatusCode = AppConstants.sellerVerification;
            startActivity(new Intent(WelcomeActivity.this, UserMobileRegisterationActivity.class));
        }
        // The welcome screen is closed on every path through this method.
        finish();
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
                // Handle failure
                Utility.showToast(WelcomeActivity.this,result.getMessage());
            } else {
                // Consumes the owned seller item; the outcome arrives in mConsumeFinishedListener.
                mHelper.consumeAsync(inventory.getPurchase("com.cysavex.edukaan_seller"), mConsumeFinishedListener);
            }
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            // Access is granted only when consumption succeeded, a purchase came back and its
            // payload matches.
            if (result.isSuccess() && purchase != null && verifyDeveloperPayload(purchase)) {
                // successfully consumed, so the user becomes a seller
                Utility.showToast(WelcomeActivity.this,"payment successfull");
                Log.d("welcome activity", "payment successful");
                AppConstants.isAdmin=true;
                VerifyOtpActivity.verifyStatusCode = AppConstants.sellerVerification;
                Utility.saveStringPreference(WelcomeActivity.this, "user_type", "1");
                checkSellerView();
            } else {
                // handle error
                Utility.showAlertDialog(WelcomeActivity.this,"Payment unsuccessful!");
            }
        }
    };

    /**
     * comsume a purchased item
     */
    public void consumeItem() {
        // Starts the chain: inventory query, then consumption, then the seller grant.
        mHelper.queryInventoryAsync(mReceivedInventoryListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_screen);

        /***************** for screen dimension ***********************************/
        setDeviceHeightWidht();
        /***************** for screen dimension ***********************************/

        mHelper=new IabHelper(this, AppController.getInstance().getApplicationKey());
        // Setup runs asynchronously and its result is only logged; routing below does not wait for
        // it.
        mHelper.startSetup(new
                                      IabHelper.OnIabSetupFinishedListener() {
                                          public void onIabSetupFinished(IabResult result) {
                                              if (!result.isSuccess()) {
                                                  Log.d("Splash screen activity", "Problem setting up In-app Billing: " + result);
                                              }else {
                                                  Log.d("Splash screen activity", "set up In-app Billing: " + result);
                                              }
                                          }
                                      });

        // check user type and previous user exists or not
        if (Utility.getPreferences(this, "user_type", "").equals("0")) {
            startActivity(new Intent(this, ShopListActivity.class));
            finish();
        }
        else if (Utility.getPreferences(this, "user_type", "").equals("1")) {
            checkSellerView();
        }
        else
            initializeViews();
    }

    /**
     * for set screen width and height
     */
    private void setDeviceHeightWidht() {
        Display mDisplay = getWindowManager().getDefaultDisplay();
        // Stores the display size in pixels in static fields that other screens can read.
        AppConstantComman.deviceWidth = mDisplay.getWidth();
        AppConstantComman.deviceHeight = mDisplay.getHeight();
    }

    protected void initializeViews() {
        TextView tvWelcome = (TextView) findViewById(R.id.tvWelcomeTo);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Lato-Light.ttf");
        tvWelcome.setTypeface(typeface);
        ivBuyer = (ImageView) findViewById(R.id.ivbuyer);
        ivSeller = (ImageView) findViewById(R.id.ivseller);
        ivBuyer.setOnClickListener(listener);
        ivSeller.setOnClickListener(listener);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing releases the billing helper; the field is then cleared.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

    /**
     * The billing helper gets the first chance at each result, such as the purchase flow started
     * with request code 1001; only results it does not handle reach the default handling.
     */
    @Override
    protected void  onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the billing helper
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}

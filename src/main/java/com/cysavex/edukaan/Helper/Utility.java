package com.cysavex.edukaan.Helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysavex.edukaan.AboutUs;
import com.cysavex.edukaan.AppConstantComman;
import com.cysavex.edukaan.ContactUsActivity;
import com.cysavex.edukaan.Model.SellerInfo;
import com.cysavex.edukaan.R;
import com.cysavex.edukaan.SellerOrdersActivity;
import com.cysavex.edukaan.SellerProductsActivity1;
import com.cysavex.edukaan.SellerProfileDetailActivity;
import com.cysavex.edukaan.ShopListActivity;
import com.cysavex.edukaan.UtilityComman;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class provides the various functionality etc.
 */

public class Utility {
    /**
     * Sentinel that getResponseFromURL returns on any failure. Callers must compare against it
     * before parsing, as getLocationName does.
     */
    public static String connectionTimeout = "timeout";

    /**
     * This method displays the toast.
     *
     * @param context is the reference to current context.
     * @param msg     is the message to be shown in the toast.
     */
    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * This method stores the string to the Shared Preferences.
     *
     * @param key   is the name of stored preference
     * @param value is value i.e to be stored corresponding to the key
     *              = name of the stored preference
     */
    public static void saveStringPreference(Context ctx, String key, String value) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit() writes synchronously, so the value is on disk when this method returns.
        editor.commit();

    }

    /**
     * This method provides the preference of the key
     *
     * @param key          is the name of stored preference
     * @param defaultValue is the default value which is given at time
     *                     when we are getting the preference
     * @return is the string corresponding to the key
     */
    public static String getPreferences(Context ctx, String key, String defaultValue) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        // Reading a key that was stored as a boolean throws ClassCastException. All these helpers
        // share the one default preferences file.
        return sharedPreferences.getString(key, defaultValue);
    }


    /**
     * This method stores the boolean to the Shared Preferences.
     *
     * @param key   is the name of preferences
     * @param value is the boolean value corresponding to the key
     *              (name of preferences)
     */
    public static void saveBooleanPreference(Context ctx, String key, boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();

    }

    /**
     * This method provides the boolean preference of the key
     *
     * @param key          is the name of stored preference
     * @param defaultValue is the default value which is given at time
     *                     when we are getting the preference
     * @return is the boolean value corresponding to the key
     */
    public static boolean getBooleanPreferences(Context ctx, String key, boolean defaultValue) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * This method creates the intent to launch the camera.
     *
     * @param context is the reference to the current context
     */
    public static void captureFromCamera(Activity context) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The result arrives in onActivityResult under cameraIntentCode.
        context.startActivityForResult(intent, AppConstants.cameraIntentCode);
    }

    /**
     * This method creates the intent to launch the gallery.
     *
     * @param context is the reference to the current context
     */
    public static void captureFromGallery(Activity context) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        // The result arrives under galleryIntentCode and is decoded with uploadImageFromGallery.
        context.startActivityForResult(photoPickerIntent, AppConstants.galleryIntentCode);
    }

    /**
     * This method provides the image data obtained from camera.
     *
     * @param data is an intent obtained from the activity result
     * @return is the converted bitmap
     */
    public static Bitmap getImageData(Intent data) {
        // No output URI is set on the camera intent, so the image comes back as a bitmap in the
        // "data" extra.
        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
        return bitmap;
    }

    /**
     * This method provides the image data obtained from gallery.
     *
     * @param data    is an intent obtained from the activity result
     * @param context is the reference to current context
     * @return is the converted bitmap
     */
    public static Bitmap uploadImageFromGallery(Intent data, Context context) {
        Uri selectedImage = data.getData();
        InputStream imageStream = null;
        try {
            // If the URI cannot be opened, imageStream stays null. BitmapFactory then returns
            // null, and so does this method.
            imageStream = context.getContentResolver().openInputStream(selectedImage);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }


        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;

        // Each dimension is halved, so a 4000x3000 image decodes to 2000x1500, about a quarter of
        // the memory.
        options.inSampleSize = 2;
        Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, options);
        try {
            if (imageStream != null)
                imageStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * This method shows the dialog of capture image from gallery or camera.
     *
     * @param context is the reference of current context
     */
    public static void selectImage(final Activity context) {
        final CharSequence[] items = {"Take Photo", "Choose from Gallery",
                "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Upload Photo");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Branches match on the label text, so renaming an item in items needs the
                // matching equals changed too.
                if (items[item].equals("Take Photo")) {
                    Utility.captureFromCamera(context);
                } else if (items[item].equals("Choose from Gallery")) {
                    Utility.captureFromGallery(context);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * This method provides the location name on the basis of response.
     *
     * @param input is the location response obtained after hitting url
     * @return is the String object (location name)
     */
    public static String parseLocationNameResponse(String input) {

        // Returns "" when the input is not JSON or "results" is empty. Only the first result's
        // formatted_address is used.
        String locationName = "";
        JSONArray arrayLocationNamesResponses;
        try {
            JSONObject jsonLocationNamesResponse = new JSONObject(input);
            arrayLocationNamesResponses = jsonLocationNamesResponse.optJSONArray("results");
            if (arrayLocationNamesResponses.length() > 0) {
                JSONObject jsonLocationNameResponse = arrayLocationNamesResponses.optJSONObject(0);
                locationName = jsonLocationNameResponse.optString("formatted_address");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return locationName;
    }

    /**
     * This method provides the location name on the basis of latitude
     * and longitude
     *
     * @param lat is the latitude of the location
     * @param lng is the longitude of the location
     * @return is the String object (location name)
     */
    public static String getLocationName(double lat, double lng) {

        String url = "https://maps.googleapis.com/maps/api/geocode/json?";

        // Stays null when the request fails and becomes "" when the response holds no result, so
        // callers must handle both.
        String locationName = null;

        StringBuilder queryParameters = new StringBuilder();

        // For lat 28.61 and lng 77.21 the request is "...json?latlng=28.61,77.21&sensor=true".
        // This blocks on the network.
        String response = Utility.getResponseFromURL(url + queryParameters.append("latlng=").append(lat)
                .append(",").append(lng).append("&sensor=true"));

        if (response != null && !response.equalsIgnoreCase(connectionTimeout)) {
            locationName = Utility.parseLocationNameResponse(response);
        }

        return locationName;
    }

    /**
     * This method sets the light typeface on the text view
     *
     * @param context is the reference of current context
     * @param view    is the textview for which
     *                typeface is to be set
     */
    public static void setTypeface(Context context, TextView view) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/Lato-Light.ttf");
        view.setTypeface(typeface);
    }

    public static void setTypefaceRegular(Context context, TextView view) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/Lato-Regular.ttf");
        view.setTypeface(typeface);
    }

    public static void setHeaderProperty(TextView tvHeader, Context ctx) {
        Typeface typeface = Typeface.createFromAsset(ctx.getAssets(),
                "fonts/Lato-Regular.ttf");
        tvHeader.setTypeface(typeface);
        // The float overload of setTextSize is in sp.
        tvHeader.setTextSize(18f);
    }

    /**
     * This method converts the px to sp
     *
     * @param context is the reference of current context
     * @param px      is the pixels which is to be converted in sp
     * @return is the value in sp
     */
    public static float pixelsToSp(Context context, float px) {
        // For example, 42 px at a scaledDensity of 3.0 gives 14 sp.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }

    /**
     * This method provides the user info object on the basis of json object.
     *
     * @param objUserInfo is the json object from which object is derived
     * @return is the user info object
     */
    public static SellerInfo getUserInfo(JSONObject objUserInfo) {
        SellerInfo sellerInfo = new SellerInfo();

        try {

            // A missing "user" object makes the first setter throw. The exception is caught, and a
            // SellerInfo with unset fields is returned. Other missing keys give "" or 0 through
            // the opt* calls, so the id becomes "0".
            JSONObject user = objUserInfo.optJSONObject("user");
            sellerInfo.setAddress(user.optString("address"));
            sellerInfo.setCity(user.optString("city"));
            sellerInfo.setAddress2(user.optString("address2"));
            sellerInfo.setId(user.optInt("user_id") + "");
            sellerInfo.setName(user.optString("name"));
            sellerInfo.setPhone(user.optString("mobile"));
            sellerInfo.setImage_link(user.optString("image_link"));
            sellerInfo.setCount(user.optInt("count"));
            sellerInfo.setCloseing_time(user.optString("closing_time"));
            sellerInfo.setOpening_time(user.optString("opening_time"));
            sellerInfo.setMinimum_order(user.optString("minimum_order"));
            sellerInfo.setOrderCount(user.optInt("order_count"));
            sellerInfo.setDelivery_contact_number(user.optString("delivery_contact_number"));

            // Side effect on global state: bindCategoriesList uses this flag to decide whether
            // Products or My orders responds. An order_count of 0 sets it to false.
            if(sellerInfo.getOrderCount() >0){
                AppGlobal.isOrderScreenLaunch = true;
            }else{
                AppGlobal.isOrderScreenLaunch = false;
            }

            sellerInfo.setRange(user.optString("range"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return sellerInfo;
    }

    /**
     * This method provides the response from the url in the form of String.
     *
     * @param url is the url where the request is to be hit.
     * @return is the response in the form of String Object.
     */
    public static String getResponseFromURL(String url) {

        // Never returns null. Any failure, timeout or not, yields connectionTimeout. This does
        // blocking network I/O, so it must run off the main thread.
        String response = "";
        try {
            HttpGet objHttpGet = new HttpGet(url);
            HttpParams httpParameters = new BasicHttpParams();
            // Connecting may take up to 50 s and each read may wait up to 30 s.
            int timeoutConnection = 50000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 30000;
            HttpConnectionParams.setSoTimeout(httpParameters,
                    timeoutSocket);
            HttpClient objHttpClient = new DefaultHttpClient(httpParameters);
            HttpResponse objHttpResponse = objHttpClient.execute(objHttpGet);
            response = inputStreamToString(
                    objHttpResponse.getEntity().getContent()).toString();
        } catch (ConnectTimeoutException e) {

            response = connectionTimeout;
        } catch (Exception e) {
            e.printStackTrace();
            response = connectionTimeout;
        }

        return response;
    }

    /**
     * This method maps the input stream to string.
     *
     * @param inputStream is the input stream which is to be converted in string.
     * @return is the string builder
     */
    public static StringBuilder inputStreamToString(InputStream inputStream) {
        return UtilityService.inputStreamToString(inputStream);
    }

    /**
     * This method show the alert dialog with given message.
     *
     * @param ctx is the reference of current context.
     * @param msg is the message to be shown
     */
    public static void showAlertDialog(final Context ctx, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // ctx must be an Activity, because OK finishes it. The dialog cannot be cancelled, so
        // dismissing it always ends the activity.
        builder.setMessage(msg).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                ((Activity) ctx).finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static void bindCategoriesList(LinearLayout llDrawerOptionMenu, final Context ctx, final DrawerLayout mDrawerLayout) {
        try {

            // The two arrays are parallel. Index i picks the icon, the label, and, through
            // tvOption.setId(i), the switch case below. Reordering one means reordering the other
            // and the cases.
            int[] optionsImageArray = {R.drawable.profilehi, R.drawable.productshi, R.drawable.ordershist, android.R.drawable.ic_menu_share, R.drawable.aboutusicon, R.drawable.contactus,
                    R.drawable.switchacc};
            String[] optionViewArray = {"Profile", "Products", "My orders ", "Share Application", "About us", "Contact us", "Switch to Buyer"};


            // ScrollView is taken because all options may not be displayed at a time.
            ScrollView svCategoryList = new ScrollView(ctx);
            svCategoryList.setLayoutParams(AppConstantComman.lpMM);
            svCategoryList.setVerticalScrollBarEnabled(false);
            llDrawerOptionMenu.addView(svCategoryList);

            LinearLayout llCategoryScrollView = new LinearLayout(ctx);
            llCategoryScrollView.setLayoutParams(AppConstantComman.lpMM);
            llCategoryScrollView.setOrientation(LinearLayout.VERTICAL);
            svCategoryList.addView(llCategoryScrollView);

            String headerText = AppConstants.objSellerInfo.getName() + " " + AppConstants.objSellerInfo.getPhone();
            // The header is name plus phone with only the first character upper-cased, e.g. "sHOP
            // 123" becomes "Shop 123". The space guarantees at least one character for substring.
            headerText = headerText.substring(0, 1).toUpperCase() + headerText.substring(1).toLowerCase();

            TextView tvUserName = UtilityComman.createTextView(ctx, AppConstantComman.lpMW, headerText,
                    Color.WHITE, 18, Gravity.LEFT);
            // Padding scales with the screen. A 1080 px width gives a left padding of 21 px.
            tvUserName.setPadding(AppConstantComman.deviceWidth / 50, AppConstantComman.deviceHeight / 50, 0, AppConstantComman.deviceHeight / 50);
            tvUserName.setBackgroundColor(ctx.getResources().getColor(R.color.title_bar));


            tvUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SellerProfileDetailActivity.isUpdateProfile = true;
                    UtilityComman.startNewActivity(ctx, SellerProfileDetailActivity.class, false);
                    mDrawerLayout.closeDrawers();

                }
            });

            Utility.setTypefaceRegular(ctx, tvUserName);


            llCategoryScrollView.addView(tvUserName);

            for (int i = 0; i < optionViewArray.length; i++) {

                LinearLayout llOptionView = new LinearLayout(ctx);
                llOptionView.setLayoutParams(AppConstantComman.lpMW);
                llOptionView.setWeightSum(100);
                llOptionView.setOrientation(LinearLayout.HORIZONTAL);
                llOptionView.setPadding(UtilityComman.createHorizontalPadding(3), UtilityComman.createVerticalPadding(2),
                        0, UtilityComman.createVerticalPadding(2));
                llOptionView.setBackgroundColor(ctx.getResources().getColor(R.color.search_bar));

                llCategoryScrollView.addView(llOptionView);

                ImageView ivOptionIcon = new ImageView(ctx);
                ivOptionIcon.setLayoutParams(UtilityComman.createHorizontalLayoutParam(10));
                ivOptionIcon.setImageResource(optionsImageArray[i]);
                ivOptionIcon.setPadding(UtilityComman.createHorizontalPadding(1), UtilityComman.createVerticalPadding(1), 0,
                        UtilityComman.createVerticalPadding(1));
                ivOptionIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                llOptionView.addView(ivOptionIcon);

                TextView tvOption = new TextView(ctx);
                tvOption.setLayoutParams(UtilityComman.createHorizontalLayoutParam(90));
                tvOption.setPadding(UtilityComman.createHorizontalPadding(3), UtilityComman.createVerticalPadding(1), 0,
                        UtilityComman.createVerticalPadding(1));
                tvOption.setGravity(Gravity.CENTER_VERTICAL);
                tvOption.setBackgroundColor(ctx.getResources().getColor(R.color.search_bar));
                tvOption.setTextSize(AppConstantComman.textSizeType, 14f);
                tvOption.setId(i);
                tvOption.setText(optionViewArray[i]);
                tvOption.setTextColor(Color.WHITE);

                Utility.setTypeface(ctx, tvOption);

                tvOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        switch (id) {
                            case 0:
                                SellerProfileDetailActivity.isUpdateProfile = true;
                                UtilityComman.startNewActivity(ctx, SellerProfileDetailActivity.class, false);
                                mDrawerLayout.closeDrawers();
                                break;
                            case 1:
                                // Products opens only while the flag is true, and My orders only
                                // while it is false. The drawer closes in both cases.
                                if(AppGlobal.isOrderScreenLaunch) {
                                    UtilityComman.startNewActivity(ctx, SellerProductsActivity1.class, false);
                                }
                                mDrawerLayout.closeDrawers();
                                break;

                            case 2:
                                if(!AppGlobal.isOrderScreenLaunch) {
                                    UtilityComman.startNewActivity(ctx, SellerOrdersActivity.class, false);
                                }
                                mDrawerLayout.closeDrawers();
                                break;

                            case 3:
                                Utility.shareAppLink(ctx);
                                mDrawerLayout.closeDrawers();
                                break;

                            case 4:
                                UtilityComman.startNewActivity(ctx, AboutUs.class, false);
                                mDrawerLayout.closeDrawers();
                                break;

                            case 5:
                                UtilityComman.startNewActivity(ctx, ContactUsActivity.class, false);
                                mDrawerLayout.closeDrawers();
                                break;

                            case 6:
                                UtilityComman.startNewActivity(ctx, ShopListActivity.class, false);
                                mDrawerLayout.closeDrawers();
                                break;
                        }
                    }
                });

                llOptionView.addView(tvOption);

                LinearLayout llBlank = new LinearLayout(ctx);
                // The divider height uses integer division: 1920 / 200 gives 9 px.
                llBlank.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppConstantComman.deviceHeight / 200));
                llBlank.setBackgroundColor(Color.parseColor("#667179"));
                llCategoryScrollView.addView(llBlank);

            }
        } catch (Exception e) {
            // A failure while building is only printed, so the drawer can be left partly filled.
            e.printStackTrace();
        }
    }

    /**
     * This method shares the download link of the application.
     */
    public static void shareAppLink(Context context) {
        String shareMsg = "Download link for eDukaan application \n https://play.google.com/store/apps/details?id=com.cysavex.edukaan";

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
        ((Activity) context).startActivity(shareIntent);

    }

    /**
     * Returns the MD5 of s as lowercase hex, or "" when MD5 is unavailable.
     */
    public static String md5(String s) {
        String hashtext;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            }
            hashtext = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
        return hashtext;
    }

}

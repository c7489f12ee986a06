/*
 * Static helpers for an Android app. They build views and LinearLayout params sized either by
 * weight or as a percentage of the screen, show toasts, alert dialogs and one shared progress
 * dialog, read and write the default SharedPreferences, check connectivity, validate email text
 * and read the device's ANDROID_ID. The percentage helpers read AppConstantComman.deviceHeight and
 * deviceWidth, so those fields must hold the screen size before their results mean anything. The
 * weight helpers expect a parent whose weight sum is 100, as createBlankScreenLayout and
 * createLinearLayoutView with isWeightSum true provide, so each weight reads as a percentage.
 */
package com.cysavex.edukaan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings.Secure;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UtilityComman
{
	 /**
	  * Only the most recently shown dialog is kept here; showing a second one first dismisses the
	  * one still showing.
	  */
	 static TransparentProgressDialog progressDialog;
	/**
	 * Return the current state of the network.
	 * 
	 * @return true if the network is available, false otherwise
	 */
	public static boolean isInternetConnected(Context ctx)
	{
		ConnectivityManager connectivity = null;
		NetworkInfo[] network = null;
		connectivity = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			network = connectivity.getAllNetworkInfo();
			if (network != null) {
				for (int i = 0; i < network.length; i++) {
					// The first CONNECTED entry returns true. A null service, a null array or no
					// connected entry all fall through to false.
					if (network[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;

	}
	
	public static android.widget.LinearLayout.LayoutParams  createVerticalLayoutParamWithWeightEqual (int weight)
	{
		// The height in pixels is weight percent of the screen height, multiplied before dividing
		// so integer division truncates only once. For example, weight 10 with deviceHeight 1920
		// gives 192.
		LinearLayout.LayoutParams lpVertical = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (weight*AppConstantComman.deviceHeight)/100);
		return  lpVertical;
	
	}
	public static int createHorizontalPadding(int weight)
	{
		// Gives weight percent of the screen width in pixels, truncated. For example, weight 5
		// with deviceWidth 1080 gives 54.
		int padding = (weight*AppConstantComman.deviceWidth)/100;
		return  padding;
	
	}
	static void dismissProgressDialog() 
	{
		// The field stays set after dismissal, so a repeat call dismisses the same dialog again,
		// and showProgressDialog relies on this call to close any earlier dialog.
		if(progressDialog!=null)
		{
			progressDialog.dismiss();
		}
	}
	public static int createVerticalPadding(int weight)
	{
		// Same percentage rule as createHorizontalPadding but against deviceHeight. For example,
		// weight 2 with height 1920 gives 38.
		int padding = (weight*AppConstantComman.deviceHeight)/100;
		return  padding;
	
	}
	
	public static LinearLayout createEmptyViewHorizontal(Context ctx,int weight,LinearLayout llParentView) 
	{
		LinearLayout llBlankView = new LinearLayout(ctx);
		// A zero width with a weight makes this child a spacer that takes weight's share of the
		// parent's width. It only takes space when llParentView is horizontal.
		llBlankView.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, weight));
		llParentView.addView(llBlankView);
		return llBlankView;
	}
	public static LinearLayout createEmptyViewVertical(Context ctx,int weight,LinearLayout llParentView) 
	{
		LinearLayout llBlankView = new LinearLayout(ctx);
		// Zero height with a weight makes a vertical spacer, which only takes space in a vertical
		// parent.
		llBlankView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, weight));
		llParentView.addView(llBlankView);
		return llBlankView;
	}
	
	
	public static android.widget.LinearLayout.LayoutParams  createHorizontalLayoutParam (int weight)
	{
		// Width 0 lets the weight alone decide this child's share of a horizontal parent's width.
		LinearLayout.LayoutParams lpHorizontal = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT,weight);
        return  lpHorizontal;
	
	}
	public static android.widget.LinearLayout.LayoutParams  createVerticalLayoutParam (int weight)
	{
		// Height 0 lets the weight alone decide this child's share of a vertical parent's height.
		LinearLayout.LayoutParams lpVertical = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0,weight);
		return  lpVertical;
	
	}
	
	public static LinearLayout createBlankScreenLayout(Context ctx)
	{
		LinearLayout llBlankScreen = new LinearLayout(ctx);
		llBlankScreen.setLayoutParams(AppConstantComman.lpMM);
		llBlankScreen.setOrientation(LinearLayout.VERTICAL);
		// A weight sum of 100 lets child weights act as percentages of the screen layout.
		llBlankScreen.setWeightSum(100);
		llBlankScreen.setBackgroundColor(Color.WHITE);
		return llBlankScreen;
	}

	public static TextView createTextView(Context ctx,LayoutParams lp,String text, int colorCode,int size,int gravity) 
	{
		TextView tvBlank =new TextView(ctx);
		tvBlank.setLayoutParams(lp);
		tvBlank.setText(text);
		tvBlank.setTextColor(colorCode);
		tvBlank.setGravity(gravity);
		// The int size goes through setTextSize(float), which treats it as scaled pixels.
		tvBlank.setTextSize(size);
		// The font is loaded from assets again on every call, so the file must exist under
		// assets/fonts.
		tvBlank.setTypeface(Typeface.createFromAsset(ctx.getAssets(),"fonts/Lato-Light.ttf"));
	    return  tvBlank;
	}
	public static EditText createEditTextView(Context ctx, LayoutParams lp,String text, int colorCode, int size) {
		
		EditText etBlank = new EditText(ctx);
		etBlank.setLayoutParams(lp);
		// The text argument becomes the hint, not the content, so the field starts empty.
		etBlank.setHint(text);
		etBlank.setTextColor(colorCode);
		etBlank.setTextSize(size);
		etBlank.setSingleLine();
		return etBlank;
	}

	public static LinearLayout createLinearLayoutView(Context ctx,LayoutParams lp, int orientation,boolean isWeightSum) {
		
		LinearLayout llBlank = new LinearLayout(ctx);
		llBlank.setLayoutParams(lp);
		if (isWeightSum) {
			// When isWeightSum is false, no weight sum is set and children's weights are measured
			// against their own total.
			llBlank.setWeightSum(100);
		}

		llBlank.setOrientation(orientation);
	    return llBlank;
	}

	public static ImageView createImageVIiew(Context ctx,LayoutParams lp,int imageId) 
	{
		ImageView ivBlank=new ImageView(ctx);
		ivBlank.setLayoutParams(lp);
		ivBlank.setImageResource(imageId);
		return ivBlank;
	}
	
	public static void showToastMessage(Context ctx,String msg)
	{
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}
	
	public static void startNewActivity(Context ctx,Class classs,boolean isFinish)
	{
		Intent intent = new Intent(ctx, classs);
		ctx.startActivity(intent);
		// When isFinish is true, ctx is cast to Activity, so passing any other Context throws
		// ClassCastException after the new activity has been started.
		if(isFinish)
		{
			((Activity)ctx).finish();
		}
	}
	
	 public static void saveBooleanPreference(final Context ctx, final String key, boolean value)
	 {
	        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
	        Editor editor = sharedPreferences.edit();
	        editor.putBoolean(key, value);
	        // commit writes synchronously and returns whether it succeeded; that result is not
	        // checked here.
	        editor.commit();
	 
	    }
	 
	 public static boolean getBooleanPreferences(final Context ctx,final String key,boolean defaultValue)
	 {
		 	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		 	return sharedPreferences.getBoolean(key,defaultValue);
	 }

	 public static void saveStringPreference(final Context ctx, final String key, String value)
	 {
	        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
	        Editor editor = sharedPreferences.edit();
	        editor.putString(key, value);
	        editor.commit();
	    }
	 
	 public static String getPreferences(final Context ctx,final String key,String defaultValue)
	 {
		 	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		 	return sharedPreferences.getString(key,defaultValue);
	 }

	public static EditText makeEditTextUnclickable(EditText etValue) 
	{
		// Turning off focusability keeps the field from taking input or raising the keyboard,
		// while it stays visible and can still receive click listeners.
		etValue.setSelected(false);
		etValue.setFocusable(false);
		return etValue;
	}

	static void roundCornerView(Context ctx,View tvRoundView, int StrokeColor, int fillColor, int size,boolean isbindRource) 
	{
		if(isbindRource)
		{
			tvRoundView.setBackgroundResource(R.drawable.roundcornerborder);
		}
		// When isbindRource is false, the view's current background must already be a
		// GradientDrawable, or this cast throws.
		GradientDrawable background = (GradientDrawable) tvRoundView.getBackground();
		background.setColor(fillColor);
		// A size of 0 means the default stroke width of 5 pixels; any other value is used as the
		// stroke width as given.
		if(size==0)
		{
			background.setStroke(5,StrokeColor);
		}
		else
		{
			background.setStroke(size,StrokeColor);
		}

	}

	static boolean isEmailValid(String email) 
	{
		boolean isValid = false;
		// A null email throws here. Leading and trailing spaces are ignored before matching.
		String s= email.trim();
		String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
		CharSequence inputStr = s;
		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

	static void showProgressDialog(Context ctx,String msg)
	{ 
		try
		{
		 // Closing any previous dialog first keeps at most one dialog on screen from this helper.
		 dismissProgressDialog();
		 progressDialog = new TransparentProgressDialog(ctx);
		 progressDialog.show();
		}
		catch(Exception e)
		{
			// Failures are only printed, so callers get no signal that no dialog appeared.
			e.printStackTrace();
	
		}
	}

	static void createInitCapEditText(EditText et) 
	{
		// The cap-sentences flag asks the keyboard to capitalise the first letter of each
		// sentence.
		et.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
	}

	static void showAlertDialog(Context ctx,String msg)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		// The dialog cannot be cancelled with Back or an outside touch, so OK is the only way out.
		// The platform dismisses an AlertDialog on a button press, so the empty listener is
		// enough.
		builder.setMessage(msg)
		       .setCancelable(false)
		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public static String getDeviceId(Context ctx) 
	{
		// Reads the Settings.Secure ANDROID_ID value as a string.
		String deviceId = Secure.getString(ctx.getContentResolver(),
                Secure.ANDROID_ID); 
		return deviceId;
	}
	
	public static void showAlertMessage(final Context ctx,String title,String msg)
	{
		 try {
			 AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			 builder.setTitle(title);
			 builder.setMessage(msg).
			        setCancelable(false)
		           .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		        	   
		           public void onClick(DialogInterface dialog, int id) {
		        	   // OK is the only way to close this dialog, since it is not cancelable.
		        	   dialog.dismiss();
		           }
		       });
		 AlertDialog alert = builder.create();
		 builder.setCancelable(false);
		 alert.show();
		 
		 } catch (Exception e) {
             e.printStackTrace();
		 }
	}
	
	public static void showAlertMessage(final Context ctx,String msg,final boolean finish)
	{
		 try {
			 AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			 builder.setMessage(msg).
			        setCancelable(false)
		           .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		        	   
		           public void onClick(DialogInterface dialog, int id) {
		        	   dialog.dismiss();
		        	   // When finish is true, ctx is cast to Activity, so it must be one, and
		        	   // pressing OK both closes the dialog and finishes that activity.
		        	   if(finish)
		        	   {
		        		   ((Activity)ctx).finish();
		        	   }
		           }
		       });
		 AlertDialog alert = builder.create();
		 builder.setCancelable(false);
		 alert.show();
		 
		 } catch (Exception e) {
             e.printStackTrace();
		 }
	}

}

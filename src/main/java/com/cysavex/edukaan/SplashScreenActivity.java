/*
 * Decides where the app goes at launch. When the user is not verified, message 101 is posted after
 * a delay and opens the welcome screen. When verified, the stored mobile and device id are posted
 * to the login URL. Success saves the seller's details and opens the welcome screen, and a
 * rejected login opens mobile registration in login mode. When not connected, no request or
 * message is sent.
 */
package com.cysavex.edukaan;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cysavex.edukaan.Helper.AppConstants;
import com.cysavex.edukaan.Helper.Utility;
import com.cysavex.edukaan.Volley.AppController;
import com.cysavex.edukaan.util.IabHelper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends Activity {
	/**
	 * Message 101 is the only one handled, and both launch paths end by sending it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 101) {
				UtilityComman.startNewActivity(SplashScreenActivity.this,
						WelcomeActivity.class, true);
			}
		}
	};
	IabHelper mHelper;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		if (NetworkConnectionDetector.isConnected(this, true)) {
			sendRequest();
		}
	}

	protected void sendRequest() {

		// Defaults to false when the flag has never been stored, so a first launch takes the
		// delayed path.
		boolean isVerified = UtilityComman.getBooleanPreferences(this,
				AppConstants.keyIsUserVerified, false);
		if (!isVerified) {
			// 2000 ms is a 2 second splash before the welcome screen.
			handler.sendEmptyMessageDelayed(101, 2000);
		} else {
			// Both response listeners dismiss this dialog.
			UtilityComman.showProgressDialog(this, "loading");
			AppController.getInstance().addToRequestQueue(
					getLoginRequest(AppConstants.USER_LOGIN_URL));
		}

	}

	JsonObjectRequest getLoginRequest(String url) {
		HashMap params = new HashMap();
		params.put("mobile",
				UtilityComman.getPreferences(SplashScreenActivity.this, "mobile", ""));
		params.put("device_id", UtilityComman.getDeviceId(SplashScreenActivity.this));
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.POST, url, new JSONObject(
				params), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				UtilityComman.dismissProgressDialog();
				try {
					if (response.optBoolean("success")) {

						// Stored in a static field so later screens can read the seller; its id
						// and name are also persisted as merchant_id and user_name.
						AppConstants.objSellerInfo = Utility
								.getUserInfo(response);
						Utility.saveStringPreference(SplashScreenActivity.this,
								"merchant_id", AppConstants.objSellerInfo
								.getId());
						Utility.saveStringPreference(SplashScreenActivity.this,
								"user_name", AppConstants.objSellerInfo
								.getName());
						handler.sendEmptyMessage(101);
					} else {
						// The server's message plus ". please Login" is shown before the
						// registration screen opens.
						UtilityComman.showToastMessage(
								SplashScreenActivity.this,
								response.optString("message")
										+ ". please Login");
						sendLoginRequest();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				UtilityComman.dismissProgressDialog();
				NetworkResponse response = error.networkResponse;
				// Only 401 and 403 lead to login. Timeouts, missing responses and parse errors
				// just dismiss the dialog, leaving the user on the splash screen.
				if (response != null
						&& (response.statusCode == 401 || response.statusCode == 403)) {
					sendLoginRequest();
				}
			}
		}) {

			// Decodes the body with the charset named in the headers and passes the headers to
			// checkSessionCookie before parsing. A bad charset or invalid JSON becomes a
			// ParseError, which reaches the error listener without a status code.
			@Override
			protected Response<JSONObject> parseNetworkResponse(
					NetworkResponse response) {
				try {
					String jsonString = new String(response.data,
							HttpHeaderParser.parseCharset(response.headers));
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
		return jsonObjReq;
	}

	protected void sendLoginRequest() {
		// Set before the registration screen starts so the OTP step runs as a login verification.
		VerifyOtpActivity.verifyStatusCode = AppConstants.loginVerification;
		UtilityComman.startNewActivity(this,
				UserMobileRegisterationActivity.class, false);

	}
}

/*
 * Static helpers send one HTTP request through Apache HttpClient and return the response body as a
 * String, or null when any exception is thrown. Each request method escapes spaces in the URL,
 * builds a new DefaultHttpClient with its own connect and socket timeouts, executes once, and
 * reads the body through inputStreamToString, EntityUtils or convertStreamToString. Optional
 * name/value lists become request headers, not query parameters; getQuery builds an encoded query
 * string for callers to append themselves. The only shared state is the static bitmap field
 * written and returned by getBitmapFromURL.
 */
package com.cysavex.edukaan.Helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class UtilityService {

	/**
	 * Holds the image from the most recent getBitmapFromURL call; every call overwrites it before
	 * returning it.
	 */
	static Bitmap bitmap;

	/**
	 * This method is used to send request & get response from the server
	 * 
	 * @param url
	 *            request URL
	 * @return HTTP Response parsed in to String
	 */
	public static String getResponseFromURL(String url) {
		// Stays null if anything below throws, so callers must treat null as failure.
		String strResponse = null;
        String tempUrl = url;
        // replaceAll takes a regex, but a single space matches literally; "a b/c d" becomes
        // "a%20b/c%20d", and no other character is escaped.
        tempUrl = tempUrl.replaceAll(" ","%20");
		try {
			HttpGet objHttpGet = new HttpGet(tempUrl);
			HttpParams httpParameters = new BasicHttpParams();
			// Timeouts are in milliseconds: 50 s to connect, 30 s of read inactivity.
			int timeoutConnection = 50000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			int timeoutSocket = 30000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			// A new client per call means no connection or cookie state carries over between
			// requests.
			HttpClient objHttpClient = new DefaultHttpClient(httpParameters);
			HttpResponse objHttpResponse = objHttpClient.execute(objHttpGet);
			// The status code is not checked, so an error page body is returned the same way as a
			// success body.
			strResponse = inputStreamToString(
					objHttpResponse.getEntity().getContent()).toString();
		} catch (org.apache.http.conn.ConnectTimeoutException e) {
			// Timeouts and all other failures end the same way: stack trace printed and null
			// returned.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResponse;
	}

	/**
	 * Same GET as the one-argument version, plus caller-supplied request headers.
	 */
	public static String getResponseFromURL(String url,
			List<NameValuePair> parameters) {
		String strResponse = null;
        String tempUrl = url;
        tempUrl = tempUrl.replaceAll(" ", "%20");
		try {
			HttpGet objHttpGet = new HttpGet(tempUrl);
			// A null list sends no extra headers; addHeader appends, so repeated names produce
			// repeated headers.
			if (parameters != null)
				for (NameValuePair basicNameValuePair : parameters) {
					objHttpGet.addHeader(basicNameValuePair.getName(),
							basicNameValuePair.getValue());
				}
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 50000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			int timeoutSocket = 30000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			HttpClient objHttpClient = new DefaultHttpClient(httpParameters);
			HttpResponse objHttpResponse = objHttpClient.execute(objHttpGet);
			strResponse = inputStreamToString(
					objHttpResponse.getEntity().getContent()).toString();
		} catch (org.apache.http.conn.ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResponse;
	}

	/**
	 * POST with no body; the response body is returned as with GET.
	 */
	public static String getResponseFromURLPost(String url) {
		String strResponse = null;
		 String tempUrl = url;
	        tempUrl = tempUrl.replaceAll(" ", "%20");
		try {
			HttpPost objHttpPost = new HttpPost(tempUrl);
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 50000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			int timeoutSocket = 30000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			HttpClient objHttpClient = new DefaultHttpClient(httpParameters);

			HttpResponse objHttpResponse = objHttpClient.execute(objHttpPost);
			objHttpResponse.getHeaders("Set-Cookie");
			strResponse = inputStreamToString(
					objHttpResponse.getEntity().getContent()).toString();
		} catch (org.apache.http.conn.ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResponse;
	}

	/**
	 * Posts a JSON body with caller-supplied headers.
	 */
	public static String getResponseFromURLPostWithJson(String url,
			StringEntity sendData, List<NameValuePair> parameters) {
		String strResponse = null;
		 String tempUrl = url;
	     tempUrl = tempUrl.replaceAll(" ", "%20");
		try {
			HttpPost objHttpPost = new HttpPost(tempUrl);
			if (parameters != null)
				for (NameValuePair basicNameValuePair : parameters) {
					objHttpPost.addHeader(basicNameValuePair.getName(),
							basicNameValuePair.getValue());
				}
			objHttpPost.setEntity(sendData);
			// setHeader replaces any Content-type header added from parameters above, so the
			// request is always sent as application/json.
			objHttpPost.setHeader("Content-type", "application/json");
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 50000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			int timeoutSocket = 30000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			HttpClient objHttpClient = new DefaultHttpClient(httpParameters);
			HttpResponse objHttpResponse = objHttpClient.execute(objHttpPost);
			strResponse = inputStreamToString(
					objHttpResponse.getEntity().getContent()).toString();
		} catch (org.apache.http.conn.ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResponse;
	}

	/**
	 * Sends the raw bytes as the POST body, with much longer timeouts for large uploads: 500000 ms
	 * (about 8.3 min) to connect and 600000 ms (10 min) for reads.
	 */
	public static String getResponseFromURLPostImage(String url, byte[] image) {
		String strResponse = null;
        String tempUrl = url;
        tempUrl = tempUrl.replaceAll(" ", "%20");
		HttpPost objHttpPost;
		try {
			objHttpPost = new HttpPost(tempUrl);
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 500000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			int timeoutSocket = 600000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			HttpClient objHttpClient = new DefaultHttpClient(httpParameters);

			objHttpPost.setEntity(new ByteArrayEntity(image));

			objHttpPost.setEntity(new ByteArrayEntity(image));
			HttpResponse response = objHttpClient.execute(objHttpPost);
			// EntityUtils uses UTF-8 only when the response entity declares no charset of its own.
			strResponse = EntityUtils.toString(response.getEntity(), "UTF-8")
					.toString();
		} catch (org.apache.http.conn.ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResponse;
	}

	/**
	 * Downloads and decodes an image with HttpURLConnection; the result passes through the static
	 * bitmap field.
	 */
	public static Bitmap getBitmapFromURL(final String src) {
		Thread t1 = new Thread() {
			public void run() {
				HttpURLConnection connection = null;
				try {
					URL url = new URL(src);
					connection = (HttpURLConnection) url
							.openConnection();
					connection.setDoInput(true);
					connection.connect();
					InputStream input = connection.getInputStream();
					// decodeStream returns null when the bytes are not a decodable image, so null
					// can come back without an exception.
					bitmap = BitmapFactory.decodeStream(input);
				} catch (IOException e) {
					e.printStackTrace();
					// Clearing the field on I/O failure keeps a previous call's image from being
					// returned.
					bitmap = null;
				} finally {
					// Closes the response stream as well.
					if (connection != null)
						connection.disconnect();
				}
			}
		};
		// run() executes the body synchronously on the calling thread, which is why bitmap is
		// already set when the next line reads it.
		t1.run();
		return bitmap;
	}

	/**
	 * PUT with a JSON body; unlike the POST variant it takes no extra headers.
	 */
	public static String getResponseFromURLPutWithJson(String url,
			StringEntity sendData) {
		String strResponse = null;
        String tempUrl = url;
        tempUrl = tempUrl.replaceAll(" ", "%20");
		try {
			HttpPut objHttpPut = new HttpPut(tempUrl);
			objHttpPut.setEntity(sendData);
			objHttpPut.setHeader("Content-type", "application/json");
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 50000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			int timeoutSocket = 30000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			HttpClient objHttpClient = new DefaultHttpClient(httpParameters);
			HttpResponse objHttpResponse = objHttpClient.execute(objHttpPut);
			strResponse = inputStreamToString(
					objHttpResponse.getEntity().getContent()).toString();
		} catch (org.apache.http.conn.ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResponse;
	}

	/**
	 * PUT with no body.
	 */
	public static String getResponseFromURLPut(String url) {
		String strResponse = null;
        String tempUrl = url;
        tempUrl = tempUrl.replaceAll(" ", "%20");
		try {
			HttpPut objHttpPut = new HttpPut(tempUrl);
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 50000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			int timeoutSocket = 30000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			HttpClient objHttpClient = new DefaultHttpClient(httpParameters);
			HttpResponse objHttpResponse = objHttpClient.execute(objHttpPut);
			strResponse = inputStreamToString(
					objHttpResponse.getEntity().getContent()).toString();
		} catch (org.apache.http.conn.ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResponse;
	}

	/**
	 * DELETE request; its body is read like the others.
	 */
	public static String getResponseFromURLDelete(String url) {
		String strResponse = null;
        String tempUrl = url;
        tempUrl = tempUrl.replaceAll(" ", "%20");
		try {
			HttpDelete objHttpDelete = new HttpDelete(tempUrl);
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 50000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			int timeoutSocket = 30000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			HttpClient objHttpClient = new DefaultHttpClient(httpParameters);
			HttpResponse objHttpResponse = objHttpClient.execute(objHttpDelete);
			objHttpResponse.getHeaders("Set-Cookie");
			strResponse = inputStreamToString(
					objHttpResponse.getEntity().getContent()).toString();
		} catch (org.apache.http.conn.ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResponse;
	}

	/**
	 * This method is used to convert Response from the server in to String
	 * 
	 * @param is
	 *            response content stream
	 * @return HTTP Response parsed in to String
	 */
	public static StringBuilder inputStreamToString(InputStream is) {
		// Reads up to 1024 chars per call instead of line by line, so line breaks in the body are
		// kept.
		char[] buffer = new char[1024];
		int count;
		StringBuilder total = new StringBuilder();
		// Wrap a BufferedReader around the InputStream
		InputStreamReader objInputStream = new InputStreamReader(is);
		// The reader uses the platform default charset, not one taken from the response.
		BufferedReader objBufferedReader = new BufferedReader(objInputStream);
		try {
			// Read response until the end
			while ((count = objBufferedReader.read(buffer)) != -1) {
				// Only count chars are appended because the last read may fill part of the buffer;
				// a 2500-char body reads as 1024, 1024 and 452.
				total.append(buffer, 0, count);
			}
			// Close the InputStream
			objInputStream.close();
			// On an IOException mid-read the text gathered so far is returned instead.
			return total;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Return full string
		return total;
	}
	 
	 /**
	  * Joins pairs as name=value with "&", both URL-encoded as UTF-8; [("q","a b"),("n","1")]
	  * gives "q=a+b&n=1". No leading "?" is added, and an empty list gives "".
	  */
	 public static String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException
	    {
	        StringBuilder sbQuery = new StringBuilder();
	        boolean first = true;

	        for (NameValuePair pair : params)
	        {
	            if (first)
	                first = false;
	            else
	                sbQuery.append("&");

	            sbQuery.append(URLEncoder.encode(pair.getName(), "UTF-8"));
	            sbQuery.append("=");
	            sbQuery.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
	        }

	        return sbQuery.toString();
	    }
	 
	 static String convertStreamToString(java.io.InputStream is) {
	        // "\\A" matches only at the start of input, so the single token is the whole stream;
	        // an empty stream has no token and yields "".
	        Scanner s = new Scanner(is).useDelimiter("\\A");
	        return s.hasNext() ? s.next() : "";
	    }
	 
	 
		/**
		 * Uploads one file, plus optional text, as multipart form data, with params added to the
		 * URL and an optional stored cookie. Params are appended directly with no separator before
		 * the first pair, so strURL must already end in "?" (e.g. ".../upload?" with {id:"7"}
		 * gives ".../upload?id=7").
		 */
		public static String sendMultiPartFormData(Context context,String strURL, String SE, HashMap<String, String> params, boolean saveCookie,File file,String content_type)
		{
		    Log.i("getPostResponseFromURL", "true");
		    String responseString = null;
			try 
			{
				// Append the parameters to the URL as a query string
				if(params!=null&&!params.isEmpty())
				{     
					// HashMap iteration order is unspecified, so the order of pairs in the URL can
					// vary between calls.
					Set<Map.Entry<String, String>> set=params.entrySet();
					Iterator<Map.Entry<String, String>> itr = set.iterator();
					// True only for the first pair, which is written without a leading "&".
					boolean indexMap=true;
					while (itr.hasNext()) 
						{
							Map.Entry<String, String> paramEntry = itr.next();
							String key = paramEntry.getKey();
							String value = paramEntry.getValue();
							if (indexMap)
							{
								 // Keys and values are URL-encoded as UTF-8.
								 strURL = strURL + URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
								 indexMap=false;
							} 
							else 
							{
								 strURL = strURL + "&" + URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
							}
						}
					 
				}
				
				// The pairs are already encoded (a space in them is "+"), so this only escapes spaces
				// in the given URL.
				strURL = strURL.replaceAll(" ", "%20");
				
			
				Log.i("HTTPUtility", "URL_"+strURL);	
				HttpPost objHttpPost = new HttpPost(strURL);
				Log.i("HTTPUtility"," SE______"+SE);
			    MultipartEntity multipartEntity = new MultipartEntity();
				if (SE != null) 
				{
					// The SE text, when present, is sent as a part named "data" with type
					// text/plain in UTF-8.
					StringBody se = new StringBody(SE, ContentType.create("text/plain", "UTF-8"));
					multipartEntity.addPart("data", se);	
					Log.i("HTTPUtility", " SE______" + se);
				}
			    // The content_type argument is used as the form field name of the file part, not
			    // as its MIME type.
			    multipartEntity.addPart(content_type, new FileBody(file));
			    objHttpPost.setEntity(multipartEntity);
			    objHttpPost.setHeader("Accept-Encoding", "multipart/form");
			    
			    
				// When saveCookie is false, the cookie stored under "Cookie" in the default
				// SharedPreferences is sent, or an empty value if none is stored; when true, no
				// cookie header is added. Nothing here stores a response cookie.
				if(saveCookie==false)
				{
					SharedPreferences _preferences;
					_preferences= PreferenceManager.getDefaultSharedPreferences(context);
					objHttpPost.addHeader("Cookie",_preferences.getString("Cookie", ""));
					_preferences.getString("Cookie", "");
				}
				HttpParams httpParameters = new BasicHttpParams();
			    // Shorter 15 s timeouts than the other requests apply to both connecting and
			    // reading.
			    int timeoutConnection = 15000;
			    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			    int timeoutSocket = 15000;
			    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				HttpClient objHttpClient = new DefaultHttpClient(httpParameters);
				HttpResponse objHttpResponse = objHttpClient.execute(objHttpPost);				
				HttpEntity r_entity = objHttpResponse.getEntity();				
				InputStream is=r_entity.getContent();
			 	// convertStreamToString returns at least "", so the log call below never receives
			 	// null.
			 	responseString = convertStreamToString(is).toString();
			 	is.close();
			 	Log.d("response",responseString);
			
			} 
			catch(Exception e) 
			{
				e.printStackTrace();
			}
			// Null only when an exception occurred before the body was read.
			return responseString;
		}
	
			
	
}

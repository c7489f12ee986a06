/*
 * Loads bitmaps from URLs and keeps the decoded results in a small map keyed by URL.
 * fetchDrawableOnThread serves a cached bitmap at once; otherwise it starts a thread that calls
 * fetchDrawable, which downloads through fetch, decodes and caches. The result is posted through a
 * Handler that sets it on the ImageView. The map is static and shared by all instances, and each
 * constructor call replaces it with a new empty map. The isLargeImage flag set by the latest
 * fetchDrawableOnThread call chooses the decode sample size.
 */
package com.cysavex.edukaan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DrawableManager_dialog {

	private static Map<String, Bitmap> drawableMap;
	boolean isLargeImage=false;

	public DrawableManager_dialog() {
		drawableMap = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	}

	public Bitmap fetchDrawable(String imageUrl) {
		Bitmap tempBitmap = null;

		try {

			if (drawableMap.containsKey(imageUrl)) {
				tempBitmap = drawableMap.get(imageUrl);
			} else {

				// Once the map holds more than four entries it is emptied before the new download,
				// so at most about five bitmaps stay cached.
				if (drawableMap.size() > 4)
					drawableMap.clear();

				InputStream is = this.fetch(imageUrl);

				// Large images are decoded at full size, small ones at half size.

				// The bitmap decoder options
				BitmapFactory.Options options = new BitmapFactory.Options();
				// False makes the decoder return pixels rather than only the image bounds.
				options.inJustDecodeBounds = false;

				// Large images
				if(isLargeImage)
					options.inSampleSize = 1;
				// Small images
				else 
					options.inSampleSize = 2;

				// With sample size 2, an 800x600 image decodes to 400x300. A failed decode gives
				// null, which is not cached.
				tempBitmap = BitmapFactory.decodeStream(is, null, options);

				is.close();
				if (tempBitmap != null) {
					drawableMap.put(imageUrl, tempBitmap);
				}

			}
		} catch (OutOfMemoryError e) {
			// Running out of memory empties the whole cache so its bitmaps can be released.
			e.printStackTrace();
			drawableMap.clear();
			tempBitmap = null;
		} catch (Exception e) {

			e.printStackTrace();
			tempBitmap = null;
		}

		return tempBitmap;
	}

	public void fetchDrawableOnThread(final String urlString,
			final ImageView imageView,boolean isLarge) {
		
		isLargeImage=isLarge;
		try {
			if (urlString != null)
				if (drawableMap.containsKey(urlString)) {
					if(drawableMap.get(urlString)!=null){
					Bitmap bitmap = drawableMap.get(urlString);
					imageView.setImageBitmap(bitmap);
					}
				} else {

					// The Handler is created on the calling thread, so handleMessage runs there;
					// this lets the worker thread hand the bitmap back for setImageBitmap.
					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message message) {
					
							if (message != null && message.obj != null) {
								Bitmap bitmap = (Bitmap) message.obj;
								imageView.setImageBitmap(bitmap);
							}
						}
					};

					Thread thread = new Thread() {
						@Override
						public void run() {

							Bitmap drawable = fetchDrawable(urlString);
							// A null bitmap is still sent; handleMessage ignores it and leaves the
							// view unchanged.
							Message message = handler.obtainMessage(1, drawable);
							handler.sendMessage(message);
						}
					};
					thread.start();

				}

		} catch (OutOfMemoryError e) {
			drawableMap.clear();

		} finally {
			// This check runs right after the cache hit or thread start, before any download
			// finishes.
			if (drawableMap.size() > 80)
				drawableMap.clear();
		}

	}

	private InputStream fetch(String urlString) throws MalformedURLException,
			IOException {

		String strUrl=null;
		try {
			
			if(urlString!=null){
				// Only spaces are escaped, to %20; other characters are passed on as given.
				if(urlString.contains(" ")){
					strUrl=urlString.replaceAll(" ", "%20");
				}else{
					strUrl=urlString;
				}
				HttpGet objHttpGet = new HttpGet(strUrl);
				HttpParams httpParameters = new BasicHttpParams();
				// Timeouts are in milliseconds: 50 s to connect and 30 s between reads.
				int timeoutConnection = 50000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				int timeoutSocket = 30000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				HttpClient objHttpClient = new DefaultHttpClient(httpParameters);
				HttpResponse objHttpResponse = objHttpClient.execute(objHttpGet);
				return objHttpResponse.getEntity().getContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returns null for a null URL or any request failure, which leaves fetchDrawable with a
		// null bitmap.
		return null;
	}

}

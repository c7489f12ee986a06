package com.cysavex.edukaan.Volley;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.cysavex.edukaan.Model.OrderInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The application: one Volley queue and image loader, the session cookie, and the cart.
 */
public class AppController extends Application {

    private static final String SET_COOKIE_KEY = "Set-Cookie";
    /** Key of the session cookie in the default preferences, and the request header it goes in. */
    private static final String COOKIE_KEY = "Cookie";

    private static AppController mInstance;

    /** The cart: one OrderInfo per product id. */
    public static HashMap<String, OrderInfo> productMap = new HashMap<String, OrderInfo>();
    /** The shop whose products are in the cart. */
    public static String merchant_id = "";

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    /**
     * Keeps the session cookie of a response ("name=value", the part of Set-Cookie before the
     * first ';') under "Cookie" in the default preferences, where the multipart upload reads it.
     */
    public final void checkSessionCookie(Map<String, String> headers) {
        String cookie = headers.get(SET_COOKIE_KEY);
        if (cookie != null && cookie.length() > 0) {
            cookie = cookie.split(";")[0];
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString(COOKIE_KEY, cookie);
            editor.commit();
        }
    }

    /**
     * Puts the kept session cookie on a request's headers.
     */
    public final void addSessionCookie(Map<String, String> headers) {
        String cookie = PreferenceManager.getDefaultSharedPreferences(this).getString(COOKIE_KEY, "");
        if (cookie.length() > 0) {
            headers.put(COOKIE_KEY, cookie);
        }
    }

    /**
     * The key IabHelper is set up with. No key is kept in this copy: it is empty.
     */
    public String getApplicationKey() {
        return "";
    }
}

package com.cysavex.edukaan;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network and GPS checks made before a request or a location lookup.
 */
public class NetworkConnectionDetector {

    public static boolean isConnected(Context ctx) {
        return isConnected(ctx, false);
    }

    /**
     * When showMessage is true and there is no connection, the user is told so in a toast.
     */
    public static boolean isConnected(Context ctx, boolean showMessage) {
        ConnectivityManager connectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (!connected && showMessage) {
            UtilityComman.showToastMessage(ctx, AppConstantComman.internetConnectionErrorMessage);
        }
        return connected;
    }

    public static boolean isGPSAvailable(Context ctx) {
        LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}

package com.cysavex.edukaan;

import android.content.Context;
import android.location.LocationManager;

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
        boolean connected = UtilityComman.isInternetConnected(ctx);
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

// Stand-in for Google Play services (GCM): register() hands out a registration token made once
// for this device (a random UUID) and kept in the app's shared preferences.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) instance = new GoogleCloudMessaging(context.getApplicationContext());
        return instance;
    }

    public synchronized String register(String... senderIds) throws IOException {
        SharedPreferences prefs = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
        String token = prefs.getString("registration_id", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("registration_id", token).commit();
        }
        return token;
    }
}

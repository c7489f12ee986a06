// Stand-in for Google Play services: a connection result; the stand-in only ever succeeds.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}

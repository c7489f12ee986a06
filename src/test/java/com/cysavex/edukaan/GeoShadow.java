package com.cysavex.edukaan;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Test-only Geocoder for @Config(shadows = GeoShadow.class): answers from the static list of
 * addresses. At SDK 35 the synchronous getFromLocationName/getFromLocation calls go through the
 * listener forms shadowed here. Clear the list in each test's setup.
 */
@Implements(Geocoder.class)
public class GeoShadow {
    public static final List<Address> addresses = new ArrayList<Address>();

    /** A place with its address lines, as the Geocoder gives it. */
    public static Address add(double lat, double lng, String... lines) {
        Address a = new Address(java.util.Locale.getDefault());
        a.setLatitude(lat);
        a.setLongitude(lng);
        for (int i = 0; i < lines.length; i++) a.setAddressLine(i, lines[i]);
        addresses.add(a);
        return a;
    }

    /** Names match address line 0 or the lines joined by ", ", ignoring case; bounds of all 0 mean none. */
    @Implementation
    protected void getFromLocationName(String name, int max, double llLat, double llLng, double urLat, double urLng,
            Geocoder.GeocodeListener listener) {
        String key = name.trim().toLowerCase();
        boolean noBounds = llLat == 0 && llLng == 0 && urLat == 0 && urLng == 0;
        List<Address> found = new ArrayList<Address>();
        for (Address a : addresses) {
            boolean inBounds = noBounds || a.getLatitude() >= llLat && a.getLatitude() <= urLat
                    && a.getLongitude() >= llLng && a.getLongitude() <= urLng;
            if (inBounds && found.size() < max && (a.getAddressLine(0).toLowerCase().contains(key)
                    || joined(a).toLowerCase().contains(key))) found.add(a);
        }
        listener.onGeocode(found);
    }

    /** The nearest address of the list. */
    @Implementation
    protected void getFromLocation(double lat, double lng, int max, Geocoder.GeocodeListener listener) {
        Address nearest = null;
        for (Address a : addresses) {
            if (nearest == null || dist(a, lat, lng) < dist(nearest, lat, lng)) nearest = a;
        }
        List<Address> found = new ArrayList<Address>();
        if (nearest != null && max > 0) found.add(nearest);
        listener.onGeocode(found);
    }

    static String joined(Address a) {
        StringBuilder sb = new StringBuilder(a.getAddressLine(0));
        for (int i = 1; i <= a.getMaxAddressLineIndex(); i++) sb.append(", ").append(a.getAddressLine(i));
        return sb.toString();
    }

    static double dist(Address a, double lat, double lng) {
        return Math.pow(a.getLatitude() - lat, 2) + Math.pow(a.getLongitude() - lng, 2);
    }
}

// Stand-in for Google Play services: the Places Geo Data API. Suggestions for typed text come
// from the device's android.location.Geocoder; the bounds bias them as in Places (places within
// them first, others when none is within); each suggested address
// gets a place id, and getPlaceById answers with the address behind that id.
package com.google.android.gms.location.places;

import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Places {

    public static final Api GEO_DATA_API = new Api("Places.GEO_DATA_API");

    public static final GeoDataApi GeoDataApi = new GeoDataApi();

    public static class GeoDataApi {
        private static final int MAX_SUGGESTIONS = 5;
        private final Map<String, Address> places = new HashMap<String, Address>();

        public List<AutocompletePrediction> getAutocompletePredictions(GoogleApiClient client, String query,
                LatLngBounds bounds, AutocompleteFilter filter) throws IOException {
            Geocoder geocoder = new Geocoder(client.context, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocationName(query, MAX_SUGGESTIONS,
                    bounds.southwest.latitude, bounds.southwest.longitude,
                    bounds.northeast.latitude, bounds.northeast.longitude);
            if (addresses == null || addresses.isEmpty()) addresses = geocoder.getFromLocationName(query, MAX_SUGGESTIONS);
            List<AutocompletePrediction> predictions = new ArrayList<AutocompletePrediction>();
            if (addresses == null) return predictions;
            synchronized (places) {
                for (Address address : addresses) {
                    String placeId = "geocoder-" + places.size();
                    places.put(placeId, address);
                    predictions.add(new AutocompletePrediction(placeId, describe(address)));
                }
            }
            return predictions;
        }

        // the address suggested under this id, or null
        public Address getPlaceById(GoogleApiClient client, String placeId) {
            synchronized (places) {
                return places.get(placeId);
            }
        }

        private static String describe(Address address) {
            if (address.getMaxAddressLineIndex() < 0) return address.getFeatureName();
            StringBuilder sb = new StringBuilder(address.getAddressLine(0));
            for (int i = 1; i <= address.getMaxAddressLineIndex(); i++) {
                sb.append(", ").append(address.getAddressLine(i));
            }
            return sb.toString();
        }
    }
}

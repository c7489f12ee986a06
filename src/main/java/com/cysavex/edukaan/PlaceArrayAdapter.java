/*
 * Backs an autocomplete text box with place predictions. When the user types, the widget runs the
 * filter off the UI thread. performFiltering fetches predictions through the stored client and
 * wraps each one as a PlaceAutocomplete, then publishResults, on the UI thread, swaps in
 * mResultList and redraws the list. getCount and getItem read mResultList instead of the
 * ArrayAdapter's own storage, so add or clear calls on the adapter do not change what is shown.
 */
package com.cysavex.edukaan;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Place suggestions for the address bar: the filter asks the Places Geo Data API for the typed
 * text within the bounds. Items come from mResultList only; nothing is suggested until the
 * GoogleApiClient is connected and handed over with setGoogleApiClient.
 */
public class PlaceArrayAdapter extends ArrayAdapter<PlaceArrayAdapter.PlaceAutocomplete> implements Filterable {
    private static final String TAG = "PlaceArrayAdapter";
    private GoogleApiClient mGoogleApiClient;
    private AutocompleteFilter mPlaceFilter;
    private LatLngBounds mBounds;
    /**
     * Null until the first result is published, and null again after a null constraint or a failed
     * lookup; getCount treats null as no rows.
     */
    private ArrayList<PlaceAutocomplete> mResultList;

    public PlaceArrayAdapter(Context context, int resource, LatLngBounds bounds, AutocompleteFilter filter) {
        super(context, resource);
        mBounds = bounds;
        mPlaceFilter = filter;
    }

    /**
     * A client that is not connected yet is dropped rather than stored, so it must be connected
     * before it is passed in. Passing null clears it, after which every lookup returns nothing.
     */
    public void setGoogleApiClient(GoogleApiClient googleApiClient) {
        if (googleApiClient == null || !googleApiClient.isConnected()) {
            mGoogleApiClient = null;
        } else {
            mGoogleApiClient = googleApiClient;
        }
    }

    @Override
    public int getCount() {
        return mResultList == null ? 0 : mResultList.size();
    }

    @Override
    public PlaceAutocomplete getItem(int position) {
        return mResultList.get(position);
    }

    // null when there is no client or the lookup failed
    private ArrayList<PlaceAutocomplete> getPredictions(CharSequence constraint) {
        if (mGoogleApiClient == null) {
            Log.e(TAG, "Google API client is not connected.");
            return null;
        }
        try {
            // Every query uses the bounds and filter given to the constructor.
            List<AutocompletePrediction> predictions = Places.GeoDataApi
                    .getAutocompletePredictions(mGoogleApiClient, constraint.toString(), mBounds, mPlaceFilter);
            ArrayList<PlaceAutocomplete> resultList = new ArrayList<PlaceAutocomplete>();
            for (AutocompletePrediction prediction : predictions) {
                // Keeps only the place id and the description of each prediction.
                resultList.add(new PlaceAutocomplete(prediction.getPlaceId(), prediction.getDescription()));
            }
            return resultList;
        } catch (IOException e) {
            Log.e(TAG, "Error getting place suggestions", e);
            return null;
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint or a failed lookup leaves values null and count 0, which
                // publishResults turns into an empty list.
                if (constraint != null) {
                    ArrayList<PlaceAutocomplete> resultList = getPredictions(constraint);
                    if (resultList != null) {
                        results.values = resultList;
                        results.count = resultList.size();
                    }
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                mResultList = (ArrayList<PlaceAutocomplete>) results.values;
                // When there are results the list refreshes; with a count of 0, which includes a
                // failed lookup, the data set is marked invalid so the dropdown loses its rows.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    public class PlaceAutocomplete {
        public CharSequence placeId;
        public CharSequence description;

        PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            // The widget displays toString and puts it into the box on selection, so the
            // description is the text the user sees and gets.
            return description.toString();
        }
    }
}

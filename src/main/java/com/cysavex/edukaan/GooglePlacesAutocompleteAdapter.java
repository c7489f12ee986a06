/*
 * Supplies place-name suggestions from the Google Places Autocomplete web service to an
 * autocomplete text field. The filter calls autocomplete on its background thread for each typed
 * constraint. publishResults then swaps the new list into resultList, which getCount and getItem
 * read. autocomplete sends one HTTPS request, buffers the body, and returns the "description" of
 * each prediction, or null when the request fails.
 */
package com.cysavex.edukaan;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlacesAutocompleteAdapter extends ArrayAdapter implements Filterable {
	private static final String LOG_TAG = "Location autocomplete";

	private static final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/place";
	private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
	private static final String OUT_JSON = "/json";

	private static final String API_KEY = "YOUR_API_KEY";

	/**
	 * Null until the first results are published; getCount reports 0 while it is null.
	 */
	private ArrayList<String> resultList;

	public GooglePlacesAutocompleteAdapter(Context context,
			int textViewResourceId) {
		super(context, textViewResourceId);
		Log.i(LOG_TAG, "constructor called");
	}

	@Override
	public int getCount() {
		return resultList == null ? 0 : resultList.size();
	}

	@Override
	public String getItem(int index) {
		// Indexes resultList directly, so callers must stay below getCount.
		return resultList.get(index);
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				Log.i(LOG_TAG, "filter called");
				// A null constraint returns empty results with count 0 and sends no request.
				if (constraint != null) {
					// Retrieve the autocomplete results into a list of this run; resultList, which
					// the dropdown reads, is replaced on the UI thread in publishResults.
					ArrayList<String> list = null;
					try {
						list = autocomplete(constraint.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Assign the data to the FilterResults
					filterResults.values = list;
					filterResults.count = list == null ? 0 : list.size();
				}
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// A null values list leaves resultList null, which getCount treats as empty.
				resultList = results == null ? null : (ArrayList<String>) results.values;
				// A count of 0 invalidates the data set, so the dropdown does not keep showing a
				// stale list.
				if (results != null && results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
		return filter;
	}

	public static ArrayList autocomplete(String input) throws Exception {
		Log.i(LOG_TAG, "autoCompelete");
		ArrayList resultList = null;

		HttpURLConnection conn = null;
		StringBuilder jsonResults = new StringBuilder();
		try {
			String fullurl = "https://maps.googleapis.com/maps/api/place/autocomplete/json?key="
					+ API_KEY + "&input=" + URLEncoder.encode(input, "utf8");

			URL url = new URL(fullurl);
			conn = (HttpURLConnection) url.openConnection();
			InputStreamReader in = new InputStreamReader(conn.getInputStream());

			// Load the results into a StringBuilder
			int read;
			char[] buff = new char[1024];
			// Reads up to 1024 chars at a time until the stream reports end.
			while ((read = in.read(buff)) != -1) {
				jsonResults.append(buff, 0, read);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "" + e);
			// Any network or encoding failure returns null, which is still the initial value here.
			return resultList;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		try {
			Log.i(LOG_TAG, "" + jsonResults);
			// Create a JSON object hierarchy from the results
			JSONObject jsonObj = new JSONObject(jsonResults.toString());
			Log.i(LOG_TAG, "" + jsonObj.toString());
			// A body without "predictions" throws here and null is returned; a bad entry inside
			// the loop instead returns the descriptions collected so far.
			JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");
			Log.i(LOG_TAG, "" + predsJsonArray.toString());

			// Extract the Place descriptions from the results
			resultList = new ArrayList(predsJsonArray.length());
			for (int i = 0; i < predsJsonArray.length(); i++) {
				System.out.println(predsJsonArray.getJSONObject(i).getString(
						"description"));
				System.out
						.println("============================================================");
				resultList.add(predsJsonArray.getJSONObject(i).getString(
						"description"));
				Log.i(LOG_TAG,
						""
								+ predsJsonArray.getJSONObject(i).getString(
										"description"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return resultList;
	}
}

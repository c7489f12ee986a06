/*
 * Shows navigation drawer titles after trimming the given list to the user's state, which is read
 * from preferences. The constructor edits the caller's list in place, and getView shows each
 * remaining string in the row's tvTitle.
 */
package com.cysavex.edukaan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysavex.edukaan.Helper.Utility;
import com.cysavex.edukaan.Model.Buyer;

import java.util.ArrayList;

public class NavigationDrawerListAdapter extends ArrayAdapter {

	class ViewHolder {
		public TextView tvTitle;
	}

	Context context;
	ArrayList<String> list;
	int resource;

	public NavigationDrawerListAdapter(Context context, int resource,
			ArrayList objects) {
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
		list = objects;

		// If User is Logged
		if (Utility.getBooleanPreferences(context, "profile_updated", false)) {
			list.remove("SignIn");
			Buyer buyer = new Gson().fromJson(Utility.getPreferences(context,"user_details",""), Buyer.class);
			list.add(0, "Logged in as " + buyer.getName());

			// If user is customer
			if (Utility.getPreferences(context, "user_type", "").equals("0"))
				list.remove("Manage Shop");
		}

		// If User has logged out
		else if (!Utility.getPreferences(context, "mobile", "").equals("")) {
			list.remove("SignIn");
			list.remove("Manage Shop");

		}
		// If user first time
		else {
			// When neither a profile nor a mobile number is stored, shop and profile entries are
			// removed and SignIn stays.
			list.remove("Manage Shop");
			list.remove("Update Profile");

		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rView = convertView;
		ViewHolder viewholder = null;
		// Rows are inflated only once; recycled views reuse the ViewHolder kept in their tag.
		if (rView == null) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rView = inflater.inflate(resource, null);

			viewholder = new ViewHolder();
			viewholder.tvTitle = (TextView) rView.findViewById(R.id.tvTitle);
			rView.setTag(viewholder);

		}

		viewholder = (ViewHolder) rView.getTag();
		viewholder.tvTitle.setText(list.get(position));

		return rView;

	}

}

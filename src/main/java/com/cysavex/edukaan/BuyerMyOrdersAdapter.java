/*
 * Renders each BuyerOrder as one list row for the buyer's order screen. getView inflates a new
 * row, applies the Lato Light typeface to the four text views, and fills in the timestamp, price
 * and "Order # " plus the id. It then maps the status code to a label and icon. The view fields
 * are reassigned on every getView call, so they only ever refer to the most recently built row.
 */
package com.cysavex.edukaan;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysavex.edukaan.Model.BuyerOrder;

import java.util.ArrayList;

public class BuyerMyOrdersAdapter extends ArrayAdapter
{
	Context  context;
	int resource;
	ArrayList list;
    TextView tvDate,tvPrice,tvOrderId,tvOrderStatus;
	ImageView ivOrderStatus;

	Typeface typeface;
	public BuyerMyOrdersAdapter(Context context, int resource, ArrayList<BuyerOrder> objects)
	{
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
		this.list = objects;
		// Loaded once per adapter, and the activity builds a new adapter on each response with orders.
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Light.ttf");

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A new row is inflated on every call and convertView is not used, so each visible row is
		// a separate inflation.
		View rowView = inflater.inflate(resource, parent, false);

		tvDate = (TextView) rowView.findViewById(R.id.tvDate) ;
		tvPrice = (TextView) rowView.findViewById(R.id.tvPrice) ;
		tvOrderId = (TextView) rowView.findViewById(R.id.tvOrderId) ;
		tvOrderStatus = (TextView) rowView.findViewById(R.id.tvOrderStatus);
		ivOrderStatus = (ImageView) rowView.findViewById(R.id.ivOrderStatus);
		tvDate.setTypeface(typeface);
		tvPrice.setTypeface(typeface);
		tvOrderId.setTypeface(typeface);
		tvOrderStatus.setTypeface(typeface);


		// The raw list needs a cast; the constructor only accepts an ArrayList of BuyerOrder, so
		// the cast holds for items passed in there.
		BuyerOrder myOrder = (BuyerOrder) list.get(position);

		String strDate = myOrder.getTimeStamp();

		tvDate.setText(strDate);
		tvPrice.setText(myOrder.getPrice());
		tvOrderId.setText("Order # "+myOrder.getOrderId());
		// A switch on a String throws NullPointerException if the status is null. Codes other than
		// "1", "2" and "-1" leave the label and icon as the row layout defines them; for example,
		// "0" shows neither "Processing" nor an icon change.
		switch(myOrder.getStatus())
		{
			case "1":
				tvOrderStatus.setText("Processing");
				ivOrderStatus.setImageResource(R.drawable.processing_icon);
			break;
			case "2":
				tvOrderStatus.setText("Delivered");
				ivOrderStatus.setImageResource(R.drawable.delivered_icon);
			break;
			case "-1":
				tvOrderStatus.setText("Cancelled");
				ivOrderStatus.setImageResource(R.drawable.cancel_icon);
			break;
		}

		return rowView;
	}

}

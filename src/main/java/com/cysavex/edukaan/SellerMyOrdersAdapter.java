/*
 * Binds each BuyerOrder in the given list to one row of a seller's order list, showing date,
 * price, buyer address, buyer name and a status label with icon. The constructor loads a light
 * font once from the app assets, and getView applies it to each new row. Row views are looked up
 * into adapter fields on every getView call, so those fields hold only the row built most
 * recently.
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

import com.cysavex.edukaan.Helper.Utility;
import com.cysavex.edukaan.Model.BuyerOrder;

import java.util.ArrayList;

public class SellerMyOrdersAdapter extends ArrayAdapter 
{
	Context context;
	int resource;
	ArrayList list;
	/**
	 * Shared across rows and overwritten by each getView call; they are used only within that
	 * call.
	 */
	TextView tvDate, tvBuyerAddress, tvPrice, tvOrderId, tvOrderStatus;
	ImageView ivOrderStatus;
	Typeface typeface;
	public SellerMyOrdersAdapter(Context context, int resource, ArrayList<BuyerOrder> objects) 
	{
		super(context, resource, objects);
		
		this.context = context;
		this.resource = resource;
		list = objects;
		// Loaded once per adapter so that rows reuse one Typeface rather than reading the asset
		// file per row.
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Light.ttf");
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// A fresh row is inflated on every call and convertView is not reused, so each row starts
		// from the layout's own defaults.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(resource, parent, false);
		tvDate = (TextView)rowView.findViewById(R.id.tvDate);
		tvBuyerAddress = (TextView)rowView.findViewById(R.id.tvBuyerAddress);
		tvPrice = (TextView)rowView.findViewById(R.id.tvPrice);
		tvOrderId = (TextView)rowView.findViewById(R.id.tvOrderId);
		tvOrderStatus = (TextView)rowView.findViewById(R.id.tvOrderStatus);
		ivOrderStatus = (ImageView)rowView.findViewById(R.id.ivOrderStatus); 
		tvDate.setTypeface(typeface);
		tvPrice.setTypeface(typeface);
		tvOrderId.setTypeface(typeface);
		tvOrderStatus.setTypeface(typeface);
		
		BuyerOrder order = (BuyerOrder)list.get(position);
		
		tvDate.setText(order.getTimeStamp());
		tvPrice.setText(order.getPrice());
		// Joins both address lines with a comma and keeps them on one line.
		tvBuyerAddress.setText(order.getBuyer().getAddress() + "," + order.getBuyer().getAddress2());
		tvBuyerAddress.setSingleLine(true);
		Utility.setTypeface(context, tvBuyerAddress);
		// The view named for the order id shows the buyer's name.
		tvOrderId.setText("" + order.getBuyer().getName());
		
		// Status codes arrive as strings; any code other than "1", "2" or "-1" leaves the label
		// and icon as the layout defines them.
		switch(order.getStatus()) 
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
    		default:
    			break;
    	}
		
		return rowView;
	}

}

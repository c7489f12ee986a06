/*
 * Renders BuyerOrder rows with the timestamp, price and "Order # " plus the order id. Like
 * BuyerMyOrdersAdapter, it inflates a new row for every position and keeps the row's views in
 * fields that are overwritten on each call. It applies no typeface, and the status text and icon
 * are looked up but never set, so they show whatever the row layout defines.
 */
package com.cysavex.edukaan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysavex.edukaan.Model.BuyerOrder;

import java.util.ArrayList;

public class BuyerOrderDetailAdapter extends ArrayAdapter
{
    Context context;
    int resource;
    ArrayList list;
    TextView tvDate,tvPrice,tvOrderId,tvOrderStatus;
    ImageView ivOrderStatus;
    public BuyerOrderDetailAdapter(Context context, int resource, ArrayList<BuyerOrder> objects)
    {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        this.list = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // convertView is not reused; each call inflates the given resource without attaching it to
        // the parent.
        View rowView = inflater.inflate(resource, parent, false);

        tvDate = (TextView) rowView.findViewById(R.id.tvDate) ;
        tvPrice = (TextView) rowView.findViewById(R.id.tvPrice) ;
        tvOrderId = (TextView) rowView.findViewById(R.id.tvOrderId) ;
        tvOrderStatus = (TextView) rowView.findViewById(R.id.tvOrderStatus);
        ivOrderStatus = (ImageView) rowView.findViewById(R.id.ivOrderStatus);


        // The cast relies on the constructor accepting only an ArrayList of BuyerOrder.
        BuyerOrder myOrder = (BuyerOrder) list.get(position);

        String strDate = myOrder.getTimeStamp();

        tvDate.setText(strDate);
        tvPrice.setText(myOrder.getPrice());
        tvOrderId.setText("Order # " + myOrder.getOrderId());
        tvDate.setText(myOrder.getTimeStamp());

        return rowView;
    }

}

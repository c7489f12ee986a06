/*
 * Backs a list view with an Order's product list and also keeps the order's map of product
 * quantities. getView fetches the shared Volley image loader and returns the recycled row as it
 * is.
 */
package com.cysavex.edukaan;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.cysavex.edukaan.Model.Order;
import com.cysavex.edukaan.Model.Product;
import com.cysavex.edukaan.Volley.AppController;

import java.util.ArrayList;
import java.util.HashMap;

public class OrdersListAdapter extends ArrayAdapter {

	class ViewHolder {
		private NetworkImageView productImage;
		private TextView tvProductPrice, tvProductName, tvQuantity;
		private ImageButton ibIncreaseQty, ibDecreaseQty;

	}

	Context context;
	ImageLoader imageLoader;
	ArrayList<Product> alProducts;
	HashMap<String, Integer> hmProductQty;
	 Order order;
	 int resource;
	CartActivity cartActivity;

	/**
	 * The superclass receives the order's product list, so the adapter's count follows that list.
	 */
	public OrdersListAdapter(Context context, int resource, Order object) {
		super(context, resource, object.getProductList());
		this.context = context;
		this.resource = resource;
		order=object;
		alProducts=order.getProductList();
		hmProductQty=order.getProductQtyMap();
		cartActivity = new CartActivity();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rView = convertView;

		// The loader comes from the app-wide AppController instance on every call.
		imageLoader = AppController.getInstance().getImageLoader();

		return rView;
	}

}

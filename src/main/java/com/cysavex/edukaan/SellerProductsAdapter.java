/*
 * Binds the products held by a SearchProductDetails into rows of the given layout, each showing a
 * network-loaded thumbnail and a name. Rows are recycled, and the views found in a new row are
 * kept in a ViewHolder stored as its tag.
 */
package com.cysavex.edukaan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.cysavex.edukaan.Model.Product;
import com.cysavex.edukaan.Model.SearchProductDetails;
import com.cysavex.edukaan.Volley.AppController;

import java.util.ArrayList;

public class SellerProductsAdapter extends ArrayAdapter {
	ArrayList<Product> list;
	Context context;
	SearchProductDetails searchProductDetails;
	int resource;
	ImageLoader imageLoader;

	public SellerProductsAdapter(Context context, int resource,
			SearchProductDetails searchProductDetails) {
		// The superclass and the list field are both given the list from getAlProduct, so the
		// count and the items bound come from the same source.
		super(context, resource, searchProductDetails.getAlProduct());
		list = searchProductDetails.getAlProduct();
		this.context = context;
		this.searchProductDetails = searchProductDetails;
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View productItemLayout = convertView;
		// The loader is fetched on the first getView call and then reused for every row.
		if (imageLoader == null)
			imageLoader = AppController.getInstance().getImageLoader();
		// Only new rows are inflated; recycled rows already carry their ViewHolder tag.
		if (productItemLayout == null) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// With a null parent, the layout parameters of the row's root element are not applied.
			productItemLayout = inflater.inflate(resource, null);
			ViewHolder viewholder = new ViewHolder();
			viewholder.ivProductThumbNail = (NetworkImageView) productItemLayout
					.findViewById(R.id.ivProductThumbnail);

			viewholder.tvProductName = (TextView) productItemLayout
					.findViewById(R.id.tvProductName);
			productItemLayout.setTag(viewholder);

		}
		Product product = list.get(position);

		ViewHolder holder = (ViewHolder) productItemLayout.getTag();
		// On a recycled row, this replaces any image request still pending for the previous
		// product.
		holder.ivProductThumbNail.setImageUrl(product.getCover_image_url(), imageLoader);
		holder.tvProductName.setText(product.getProduct_name());

		return productItemLayout;

	}

	class ViewHolder {
		public TextView tvProductName;
		public NetworkImageView ivProductThumbNail;

	}

}

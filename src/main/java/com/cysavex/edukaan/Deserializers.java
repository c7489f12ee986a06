/*
 * Turns server JSON responses into model lists and objects for products, merchants and customer
 * orders. Each method reads one fixed top-level key ("data", "message" or "records") and builds
 * models either with Gson or field by field. On a JSONException it prints the trace and returns
 * whatever was built so far. The three product methods differ only in filtering: one drops
 * disabled products, one keeps all, and one follows the status held in SellerProductsActivity1.
 * MerchantDeserializer also stores its result in the static list field.
 */
package com.cysavex.edukaan;

import android.util.Log;

import com.google.gson.Gson;
import com.cysavex.edukaan.Helper.AppConstants;
import com.cysavex.edukaan.Model.Buyer;
import com.cysavex.edukaan.Model.BuyerOrder;
import com.cysavex.edukaan.Model.Merchant;
import com.cysavex.edukaan.Model.ProductInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Deserializers {

	/**
	 * Holds the result of the latest MerchantDeserializer call; each call replaces it with a new
	 * list.
	 */
	static ArrayList<Merchant> list;

	public static ArrayList<ProductInfo> productDeserializer(JSONObject response){
		ArrayList<ProductInfo> list = new ArrayList<ProductInfo>();
		try {
			JSONArray data = response.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject object = data.getJSONObject(i);
				ProductInfo productInfo = new Gson().fromJson(object.toString(), ProductInfo.class);
				// Keeps every product whose available code differs from the disabled code, so any
				// other code passes through.
				if(productInfo.getAvailable() != AppConstants.productDisableStatusCode)
					list.add(productInfo);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		 
		}

		return list;

	}
	
	/**
	 * Same parsing as productDeserializer but with no availability filter, so every record is
	 * returned.
	 */
	public static ArrayList<ProductInfo> productDeserializerServerProduct(JSONObject response){
		ArrayList<ProductInfo> list = new ArrayList<ProductInfo>();
		try {
			JSONArray data = response.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject object = data.getJSONObject(i);
				ProductInfo productInfo = new Gson().fromJson(object.toString(), ProductInfo.class);
				list.add(productInfo);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		 
		}

		return list;

	}

	public static ArrayList<ProductInfo> productDeserializer1(JSONObject response){
		ArrayList<ProductInfo> list = new ArrayList<ProductInfo>();
		try {
			JSONArray data = response.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject object = data.getJSONObject(i);
				ProductInfo productInfo = new Gson().fromJson(object.toString(), ProductInfo.class);
				// When the shared status equals productAllStatusCode every product is kept;
				// otherwise only products whose available code matches it.
				if(productInfo.getAvailable() == SellerProductsActivity1.showProductStatusCode || SellerProductsActivity1.showProductStatusCode ==AppConstants.productAllStatusCode)
					list.add(productInfo);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		 
		}

		return list;

	}


	public static Merchant MerchantDetailDeserializer(JSONObject response){
		Merchant merchant=new Merchant();
		try {
			// Only the first element of the "message" array is read; a missing or empty array
			// throws, and the Merchant is returned with no fields set.
			JSONObject object= response.getJSONArray("message").getJSONObject(0);

			// optString yields an empty string for a missing key, so absent fields become ""
			// instead of failing.
			merchant.setName(object.optString("name"));
			merchant.setAddress(object.optString("address"));
			merchant.setMobile(object.optString("mobile"));
			merchant.setEmail(object.optString("email"));
			merchant.setAddress2(object.optString("address2"));
			merchant.setCity(object.optString("city"));
		} catch (JSONException e) {
			e.printStackTrace();

		}


		return merchant;

	}


	public static ArrayList<Merchant> MerchantDeserializer(String response){
		list = new ArrayList<Merchant>();
		try {
			// The body arrives as a raw string here, so malformed text throws and an empty list is
			// returned.
			JSONObject rersponseObject=new JSONObject(response);
			JSONArray records= rersponseObject.getJSONArray("records");

			for(int i=0;i<records.length();i++){
				final JSONObject object= records.getJSONObject(i);
				Merchant merchant = new Gson().fromJson(object.toString(), Merchant.class);
				list.add(merchant);
				Log.d("al",""+list.size());
			}
		} catch (JSONException e) {
			e.printStackTrace();

		}
		Log.d("al",""+list.size());


		return list;

	}
	
	public static ArrayList<BuyerOrder> customerOrderDeserializer(JSONObject response){
		ArrayList<BuyerOrder> list = new ArrayList<BuyerOrder>();
		try {
			JSONArray data = response.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject orderObject = data.getJSONObject(i);
				// Each flat order record is split into a BuyerOrder and a nested Buyer; the
				// "amount" key fills the price.
				BuyerOrder buyerOrder = new BuyerOrder();

				buyerOrder.setOrderId(orderObject.optString("order_id"));
				buyerOrder.setTimeStamp(orderObject.optString("timestamp"));
				buyerOrder.setStatus(orderObject.optString("status"));
				buyerOrder.setPrice(orderObject.optString("amount"));
				buyerOrder.setMerchant_id(orderObject.optString("merchant_id"));

				Buyer buyer = new Buyer();

				// Customer fields are read from the same JSON object as the order fields.
				buyer.setId(orderObject.optString("customer_id"));
				buyer.setName(orderObject.optString("name"));
				buyer.setAddress(orderObject.optString("address"));
				buyer.setPhone(orderObject.optString("mobile"));
				buyer.setCity(orderObject.optString("city"));
				buyer.setAddress2(orderObject.optString("address2"));
				buyerOrder.setBuyer(buyer);

				list.add(buyerOrder);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		 
		}
		return list;

	}

}

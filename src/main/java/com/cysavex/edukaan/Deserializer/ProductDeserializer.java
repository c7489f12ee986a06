/*
 * Fills a caller-supplied SearchProductDetails with products from a search response. When Gson
 * invokes deserialize, it maps each element of the top-level data array to a Product, appends it
 * to that object's list and returns the same object, so repeated calls accumulate entries.
 */
package com.cysavex.edukaan.Deserializer;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.cysavex.edukaan.Model.Product;
import com.cysavex.edukaan.Model.SearchProductDetails;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ProductDeserializer implements JsonDeserializer<SearchProductDetails> {

    SearchProductDetails searchProductDetailsObject;

    public ProductDeserializer(SearchProductDetails searchProductDetailsObject) {
        this.searchProductDetailsObject = searchProductDetailsObject;
    }

    @Override
    public SearchProductDetails deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        ArrayList<Product> alProduct = searchProductDetailsObject.getAlProduct();
        Gson gson = new Gson();

        // The root must be an object whose data member is an array; otherwise parsing ends in an
        // exception.
        JsonArray data = json.getAsJsonObject().get("data").getAsJsonArray();

        for (JsonElement prod : data) {
            Product product = gson.fromJson(prod, Product.class);
            alProduct.add(product);
        }

        return searchProductDetailsObject;
    }


}

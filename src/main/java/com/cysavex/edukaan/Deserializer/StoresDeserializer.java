/*
 * Fills a caller-supplied SearchMerchantDetails with merchants from a search response. When Gson
 * invokes deserialize, it maps each element of the top-level records array to a Merchant, appends
 * it to that object's list and returns the same object, so repeated calls accumulate entries.
 */
package com.cysavex.edukaan.Deserializer;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.cysavex.edukaan.Model.Merchant;
import com.cysavex.edukaan.Model.SearchMerchantDetails;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class StoresDeserializer implements JsonDeserializer<SearchMerchantDetails> {

    SearchMerchantDetails searchMerchant;

    public StoresDeserializer(SearchMerchantDetails searchMerchant) {
        this.searchMerchant = searchMerchant;
    }

    @Override
    public SearchMerchantDetails deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        ArrayList<Merchant> alMerchant = searchMerchant.getAlMerchant();
        Gson gson = new Gson();

        JsonArray records = json.getAsJsonObject().get("records").getAsJsonArray();

        for (JsonElement record : records) {

            JsonObject merchant = record.getAsJsonObject();

            // A fresh default Gson is used rather than the context, so adapters registered
            // alongside this one do not reach Merchant.
            Merchant merch = gson.fromJson(record, Merchant.class);

            alMerchant.add(merch);

        }

        return searchMerchant;
    }

}

package com.cysavex.edukaan.Model;

import java.util.ArrayList;

/**
 * The shops of a search; StoresDeserializer appends to the list.
 */
public class SearchMerchantDetails {

    private ArrayList<Merchant> alMerchant = new ArrayList<Merchant>();

    public ArrayList<Merchant> getAlMerchant() {
        return alMerchant;
    }
}

package com.cysavex.edukaan.Model;

import java.util.ArrayList;

/**
 * The products of a search; ProductDeserializer appends to the list.
 */
public class SearchProductDetails {

    private ArrayList<Product> alProduct = new ArrayList<Product>();

    public ArrayList<Product> getAlProduct() {
        return alProduct;
    }
}

package com.cysavex.edukaan.Model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An order's products with the quantity of each, by product id (OrdersListAdapter).
 */
public class Order {

    private ArrayList<Product> productList = new ArrayList<Product>();
    private HashMap<String, Integer> productQtyMap = new HashMap<String, Integer>();

    public ArrayList<Product> getProductList() {
        return productList;
    }

    public HashMap<String, Integer> getProductQtyMap() {
        return productQtyMap;
    }
}

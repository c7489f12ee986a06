package com.cysavex.edukaan.Model;

/**
 * A product as ProductDeserializer reads it with Gson; the fields carry the JSON keys.
 */
public class Product {

    private String product_name;
    private String cover_image_url;

    public String getProduct_name() {
        return product_name;
    }

    public String getCover_image_url() {
        return cover_image_url;
    }
}

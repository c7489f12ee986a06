/*
 * Mutable product record shared between the JSON reply and the screens. Most fields have a getter
 * and a setter, but description, available and hasVariant have only getters. Price, selling price,
 * quantity and weight all stay strings, so callers must parse them before doing any arithmetic.
 */
package com.cysavex.edukaan.Model;

/**
 * A product of a shop or of the catalog. Gson fills it from a "data" item, so the fields carry
 * the JSON keys; userSelectedQuantity (the count in the cart), selected and enabled (seller list
 * ticks and price editing) are kept on the device only.
 */
public class ProductInfo {

    private String product_id;
    private String name;
    private String price;
    private String selling_price;
    private String quantity;
    private String unit;
    private String weight;
    private String coverimage;
    private String description;
    /**
     * available is an int, unlike the other server values, so it reads 0 when it is never set.
     */
    private int available;
    private String hasVariant;
    /**
     * Starts at 0 on a new object; UserDetailsActivity sends this count next to product_id as each
     * order line.
     */
    private int userSelectedQuantity;
    private boolean selected;
    /**
     * selected and enabled start false and change only through their setters.
     */
    private boolean enabled;

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSelling_price() {
        return selling_price;
    }

    public void setSelling_price(String selling_price) {
        this.selling_price = selling_price;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getCoverimage() {
        return coverimage;
    }

    public void setCoverimage(String coverimage) {
        this.coverimage = coverimage;
    }

    public String getDescription() {
        return description;
    }

    public int getAvailable() {
        return available;
    }

    /**
     * Returns the variant flag as the raw string, with no conversion to boolean.
     */
    public String gethasVariant() {
        return hasVariant;
    }

    public int getUserSelectedQuantity() {
        return userSelectedQuantity;
    }

    public void setUserSelectedQuantity(int userSelectedQuantity) {
        this.userSelectedQuantity = userSelectedQuantity;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

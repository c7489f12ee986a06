/*
 * Serializable value object for a shop: identity, contact details, address, picture link, opening
 * and closing times, minimum order and delivery number, all held as strings. user_id, image_link,
 * the two times, the minimum order and the delivery number have getters but no setters, so only
 * deserialization fills them.
 */
package com.cysavex.edukaan.Model;

import java.io.Serializable;

/**
 * A shop. Gson fills it from a "records" item of searchMerchant, so the fields carry the JSON
 * keys. Travels to the product screens as an intent extra.
 */
public class Merchant implements Serializable {

    private String user_id;
    private String name;
    private String address;
    private String address2;
    private String city;
    private String mobile;
    private String email;
    private String image_link;
    /**
     * The times and the minimum order stay raw strings with no parsing or checking here, so any
     * code that compares or adds them must parse them first.
     */
    private String opening_time;
    private String closing_time;
    private String minimum_order;
    private String delivery_contact_number;

    public String getUser_id() {
        return user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getImage_link() {
        return image_link;
    }

    public String getOpening_time() {
        return opening_time;
    }

    public String getClosing_time() {
        return closing_time;
    }

    public String getMinimum_order() {
        return minimum_order;
    }

    public String getDelivery_contact_number() {
        return delivery_contact_number;
    }
}

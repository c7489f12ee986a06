/*
 * Serializable holder of a buyer's id, saved-address id, name, phone, two address lines and city;
 * it only stores and returns values. UserDetailsActivity reads it to prefill the delivery form and
 * to send address_id when a saved address is reused.
 */
package com.cysavex.edukaan.Model;

import java.io.Serializable;

/**
 * A buyer's delivery details (a saved address, or the customer of an order). Travels inside a
 * BuyerOrder as an intent extra.
 */
public class Buyer implements Serializable {

    private String id;
    /**
     * Id of the saved address; UserDetailsActivity sends it as address_id when an existing address
     * is used for an order.
     */
    private String address_id;
    private String name;
    private String phone;
    private String address;
    private String address2;
    private String city;

    public void setId(String id) {
        this.id = id;
    }

    public String getAddress_id() {
        return address_id;
    }

    public void setAddress_id(String address_id) {
        this.address_id = address_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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
}

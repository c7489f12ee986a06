/*
 * Mutable holder of a user or shop profile with a getter and a setter for every field. It covers
 * identity, contact and address, picture link, opening and closing times, minimum order, delivery
 * number and range as strings, plus two int counters. It does no checking or conversion, so
 * callers must parse the string values.
 */
package com.cysavex.edukaan.Model;

/**
 * The logged-in user's profile from the login reply (Utility.getUserInfo), or the seller's shop
 * profile after an update.
 */
public class SellerInfo {

    private String id;
    private String name;
    private String phone;
    private String address;
    private String address2;
    private String city;
    private String image_link;
    private String opening_time;
    private String closing_time;
    private String minimum_order;
    private String delivery_contact_number;
    private String range;
    /**
     * count and orderCount start at 0 and change only through their setters.
     */
    private int count;
    private int orderCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getImage_link() {
        return image_link;
    }

    public void setImage_link(String image_link) {
        this.image_link = image_link;
    }

    public String getOpening_time() {
        return opening_time;
    }

    public void setOpening_time(String opening_time) {
        this.opening_time = opening_time;
    }

    /**
     * These two accessors read and write closing_time; callers must use these exact names.
     */
    public String getCloseing_time() {
        return closing_time;
    }

    public void setCloseing_time(String closing_time) {
        this.closing_time = closing_time;
    }

    public String getMinimum_order() {
        return minimum_order;
    }

    public void setMinimum_order(String minimum_order) {
        this.minimum_order = minimum_order;
    }

    public String getDelivery_contact_number() {
        return delivery_contact_number;
    }

    public void setDelivery_contact_number(String delivery_contact_number) {
        this.delivery_contact_number = delivery_contact_number;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }
}

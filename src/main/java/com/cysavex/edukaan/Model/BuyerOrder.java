package com.cysavex.edukaan.Model;

import java.io.Serializable;

/**
 * An order as listed for the buyer or the seller, with the customer's details. Travels to the
 * order detail screens as an intent extra.
 */
public class BuyerOrder implements Serializable {

    private String orderId;
    private String timeStamp;
    private String status;
    private String price;
    private String merchant_id;
    private Buyer buyer;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMerchant_id() {
        return merchant_id;
    }

    public void setMerchant_id(String merchant_id) {
        this.merchant_id = merchant_id;
    }

    public Buyer getBuyer() {
        return buyer;
    }

    public void setBuyer(Buyer buyer) {
        this.buyer = buyer;
    }
}

package com.cysavex.edukaan.Model;

/**
 * One cart line: the product (with the chosen quantity) and the shop it comes from.
 */
public class OrderInfo {

    private ProductInfo product;
    private Merchant merchant;

    public OrderInfo() {
    }

    public OrderInfo(ProductInfo product, Merchant merchant) {
        this.product = product;
        this.merchant = merchant;
    }

    public ProductInfo getProduct() {
        return product;
    }

    public void setProduct(ProductInfo product) {
        this.product = product;
    }

    public Merchant getMerchant() {
        return merchant;
    }

    public void setMerchant(Merchant merchant) {
        this.merchant = merchant;
    }
}

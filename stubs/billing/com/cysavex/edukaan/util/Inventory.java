// Stand-in for Play billing: what the user owns. Nothing is ever bought here, so it owns nothing.
package com.cysavex.edukaan.util;

public class Inventory {

    public Purchase getPurchase(String sku) {
        return null;
    }
}

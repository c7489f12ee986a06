/*
 * Checks the Deserializers parsers that turn server replies into product and shop lists.
 * productDeserializer keeps only available items and productDeserializerServerProduct keeps every
 * item. productDeserializer1 filters by the static SellerProductsActivity1.showProductStatusCode,
 * and MerchantDeserializer reads a searchMerchant reply fetched through the base class. Because
 * that status code is static, resetFilter runs after each test and puts back the available filter
 * the next test starts from.
 */
package com.cysavex.edukaan;

import com.cysavex.edukaan.Helper.AppConstants;
import com.cysavex.edukaan.Model.Merchant;
import com.cysavex.edukaan.Model.ProductInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The filters the product and shop lists rest on. */
public class DeserializersTest extends BackendTestBase {

    /**
     * Three items with ids 1 to 3, and only item 2 has available 0, so an availability filter
     * keeps 1 and 3.
     */
    static final String PRODUCTS = "{success:true, data:[{product_id:'1', available:1}, {product_id:'2', available:0},"
            + " {product_id:'3', available:1}]}";

    /**
     * Keeps the parsed order, so the list assertions check order as well as membership.
     */
    static List<String> ids(ArrayList<ProductInfo> list) {
        List<String> ids = new ArrayList<>();
        for (ProductInfo p : list) ids.add(p.getProduct_id());
        return ids;
    }

    @After
    public void resetFilter() {
        SellerProductsActivity1.showProductStatusCode = AppConstants.productAvailStatusCode;
    }

    @Test
    public void buyerListDropsDisabledVariantsKeepAll() throws Exception {
        JSONObject reply = new JSONObject(PRODUCTS);
        // Item 2 (available 0) is dropped from the buyer list but kept by the server-product
        // parser.
        assertEquals(List.of("1", "3"), ids(Deserializers.productDeserializer(reply)));
        assertEquals(List.of("1", "2", "3"), ids(Deserializers.productDeserializerServerProduct(reply)));
        // A broken item ends the parse with what was read so far; no data gives an empty list.
        assertEquals(List.of("1"), ids(Deserializers.productDeserializer(new JSONObject("{data:[{product_id:'1', available:1}, 7, {product_id:'3'}]}"))));
        assertTrue(Deserializers.productDeserializer(new JSONObject("{success:false}")).isEmpty());
    }

    @Test
    public void sellerListFiltersByShownStatus() throws Exception {
        JSONObject reply = new JSONObject(PRODUCTS);
        // The filter is read on each call, so one reply parsed under three codes gives three
        // different lists.
        SellerProductsActivity1.showProductStatusCode = AppConstants.productAllStatusCode;
        assertEquals(List.of("1", "2", "3"), ids(Deserializers.productDeserializer1(reply)));
        // The disable code keeps only the item with available 0, here item 2.
        SellerProductsActivity1.showProductStatusCode = AppConstants.productDisableStatusCode;
        assertEquals(List.of("2"), ids(Deserializers.productDeserializer1(reply)));
        SellerProductsActivity1.showProductStatusCode = AppConstants.productAvailStatusCode;
        assertEquals(List.of("1", "3"), ids(Deserializers.productDeserializer1(reply)));
    }

    @Test
    public void shopsFromRecords() throws Exception {
        String reply = read(call("GET", "/searchMerchant?lat=28.6139&long=77.2090", null, null));
        ArrayList<Merchant> shops = Deserializers.MerchantDeserializer(reply);
        assertEquals(2, shops.size());
        assertEquals("1", shops.get(0).getUser_id());
        assertEquals("200", shops.get(0).getMinimum_order());
        assertEquals("5550100101", shops.get(0).getDelivery_contact_number());
        // A reply without records, or no JSON at all, gives no shops.
        assertTrue(Deserializers.MerchantDeserializer("{success:false, message:'No shops'}").isEmpty());
        assertTrue(Deserializers.MerchantDeserializer("Service Unavailable").isEmpty());
    }
}

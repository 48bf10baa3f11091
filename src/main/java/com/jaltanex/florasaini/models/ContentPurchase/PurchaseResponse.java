/*
 * Holds a purchase answer's status code and the purchase's id and coins, both kept as strings.
 */
package com.jaltanex.florasaini.models.ContentPurchase;

/** Answer of a content purchase. */
public class PurchaseResponse {
    public int status_code;
    public Data data;

    public static class Data {
        public Purchase purchase;
    }

    public static class Purchase {
        public String _id;
        public String coins;
    }
}

package com.jaltanex.florasaini.models;

import java.util.List;

/** A page of wardrobe items, or the answer of a wardrobe purchase. */
public class WardrobeResponse extends ApiResponse {
    public Data data;

    public static class Data {
        public List<WardrobeList> lists;
        public PaginateData paginate_data;
        public Purchase purchase;
    }

    public static class PaginateData {
        public int last_page;
        public int total;
    }

    public static class Purchase {
        /** The wallet balance after the purchase. */
        public String coins_after_txn;
    }
}

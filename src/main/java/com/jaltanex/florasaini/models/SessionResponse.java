package com.jaltanex.florasaini.models;

import java.util.List;

/** The signed-in session: the fan, the wallet, the artist's settings and the buckets. */
public class SessionResponse extends ApiResponse {
    public Data data;

    public static class Data {
        public UserDetails customer;
        public String coins;
        public ArtistConfig artist_config;
        public List<BucketDetails> buckets;
    }
}

package com.jaltanex.florasaini.models;

import java.util.List;

/** The signed-in session: the fan, the wallet, the artist's settings and the buckets. */
public class SessionResponse {
    public boolean error;
    public List<String> error_messages;
    public int status_code;
    public String message;
    public Data data;

    public static class Data {
        public UserDetails customer;
        public String coins;
        public ArtistConfig artist_config;
        public List<BucketDetails> buckets;
    }
}

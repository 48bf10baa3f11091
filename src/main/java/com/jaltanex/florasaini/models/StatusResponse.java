package com.jaltanex.florasaini.models;

/** The fan's block status for an event, or whether the artist is live. */
public class StatusResponse extends ApiResponse {
    public Data data;

    public static class Data {
        public boolean blocked;
        public boolean live;
    }
}

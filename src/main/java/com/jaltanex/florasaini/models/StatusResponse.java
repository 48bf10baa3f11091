package com.jaltanex.florasaini.models;

import java.util.List;

/** The fan's block status for an event, or whether the artist is live. */
public class StatusResponse {
    public boolean error;
    public List<String> error_messages;
    public int status_code;
    public String message;
    public Data data;

    public static class Data {
        public boolean blocked;
        public boolean live;
    }
}

package com.jaltanex.florasaini.models;

import java.util.List;

/** The free slots of a day for a call length. */
public class VideoCallSlotsResponse {
    public boolean error;
    public List<String> error_messages;
    public int status_code;
    public String message;
    public Data data;

    public static class Data {
        public List<String> slots;
    }
}

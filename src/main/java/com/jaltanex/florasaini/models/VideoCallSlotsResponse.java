package com.jaltanex.florasaini.models;

import java.util.List;

/** The free slots of a day for a call length. */
public class VideoCallSlotsResponse extends ApiResponse {
    public Data data;

    public static class Data {
        public List<String> slots;
    }
}

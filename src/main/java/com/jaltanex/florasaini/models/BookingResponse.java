package com.jaltanex.florasaini.models;

import java.util.List;

/** Answer of a video-call booking: the booked call, and the fan's coins after paying for it. */
public class BookingResponse {
    public boolean error;
    public List<String> error_messages;
    public int status_code;
    public String message;
    public ContentDetailsPojo data;
    public String coins_after_txn;
}

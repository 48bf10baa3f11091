package com.jaltanex.florasaini.models;

/** Answer of a video-call booking: the booked call, and the fan's coins after paying for it. */
public class BookingResponse extends ApiResponse {
    public ContentDetailsPojo data;
    public String coins_after_txn;
}

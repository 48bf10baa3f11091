/*
 * Gson fills these fields from the upcoming-events answer: an error flag with its messages, a
 * message, and data.list holding the events as EventDetails.
 */
package com.jaltanex.florasaini.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The upcoming live events. */
public class HomePageResponse {
    public boolean error;
    @SerializedName("error_messages")
    public List<String> errorMessages;
    public String message;
    public Data data;

    public static class Data {
        public List<EventDetails> list;
    }
}

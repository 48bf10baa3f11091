package com.jaltanex.florasaini.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Plain answer of a posted form (call feedback). */
public class HomeModel {
    @SerializedName("status_code")
    public Integer statusCode;
    public boolean error;
    @SerializedName("error_messages")
    public List<String> errorMessages;
    public String message;
}

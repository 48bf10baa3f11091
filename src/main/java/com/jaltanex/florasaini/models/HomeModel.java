package com.jaltanex.florasaini.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Plain answer of a posted form (call feedback). */
public class HomeModel {
    @SerializedName(value = "status_code", alternate = "statusCode")
    public Integer statusCode;
    public boolean error;
    @SerializedName(value = "error_messages", alternate = "errorMessages")
    public List<String> errorMessages;
    public String message;
}

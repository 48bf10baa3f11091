package com.jaltanex.florasaini.models;

import java.util.List;

/** What every answer of the backend carries: the error flag, its messages, the status code and a message. */
public class ApiResponse {
    public boolean error;
    public List<String> error_messages;
    public int status_code;
    public String message;
}

package com.jaltanex.florasaini.models;

/** Plain answer of the video-call actions (join report, reschedule, accept). */
public class LoginModel {
    public boolean error;
    public String[] error_messages;
    public int status_code;
}

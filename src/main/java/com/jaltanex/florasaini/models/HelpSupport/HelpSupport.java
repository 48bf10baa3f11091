package com.jaltanex.florasaini.models.HelpSupport;

/** Answer of a help and support query. */
public class HelpSupport {
    public String message;
}

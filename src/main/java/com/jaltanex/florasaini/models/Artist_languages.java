package com.jaltanex.florasaini.models;

/** A language the artist takes video calls in. */
public class Artist_languages {
    public String _id;
    public String name;
    public boolean is_default;
}

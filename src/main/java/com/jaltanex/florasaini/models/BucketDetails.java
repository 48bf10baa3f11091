package com.jaltanex.florasaini.models;

/** A content bucket: one home tab and page. */
public class BucketDetails {
    public String _id;
    public String code;
    public String name;
    public Photo photo;

    public static class Photo {
        public String thumb;
    }
}

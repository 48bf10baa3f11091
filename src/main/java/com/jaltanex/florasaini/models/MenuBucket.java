package com.jaltanex.florasaini.models;

import java.util.List;

/** A page of a bucket's contents. */
public class MenuBucket {
    public int status_code;
    public Data data;

    public static class Data {
        public List<BucketInnerContent> list;
    }
}

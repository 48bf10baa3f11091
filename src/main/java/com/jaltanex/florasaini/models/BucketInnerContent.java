package com.jaltanex.florasaini.models;

/** One content item of a bucket: a "video" or a photo. */
public class BucketInnerContent {
    public String type;
    public Video video;
    public Photo photo;

    public static class Video {
        public String url;
        public String cover;
        public String thumb;
    }

    public static class Photo {
        public String cover;
    }
}

package com.jaltanex.florasaini.models;

/** A live event; schedule_at is "yyyy-MM-dd HH:mm:ss". */
public class EventDetails {
    public String _id;
    public String name;
    public String schedule_at;
}

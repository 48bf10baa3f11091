package com.jaltanex.florasaini.models;

/** A free video-call time slot as shown in the slot list. */
public class Slots {
    public String slot;
    public boolean selected;

    public String getSlot() {
        return slot;
    }
}

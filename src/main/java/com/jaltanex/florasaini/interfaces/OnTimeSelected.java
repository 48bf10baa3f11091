package com.jaltanex.florasaini.interfaces;

/** A duration or time slot was picked. */
public interface OnTimeSelected {
    void onSelected(Object object);
}

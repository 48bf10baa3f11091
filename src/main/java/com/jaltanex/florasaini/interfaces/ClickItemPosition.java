package com.jaltanex.florasaini.interfaces;

/** A tap on a list item: its position, where it came from, and the item. */
public interface ClickItemPosition {
    void clickOnItem(int position, int redirectFrom, Object object);
}

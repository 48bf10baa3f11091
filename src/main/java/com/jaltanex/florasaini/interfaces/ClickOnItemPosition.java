package com.jaltanex.florasaini.interfaces;

/** A tap on a list item's action: section, position, the item and the action name. */
public interface ClickOnItemPosition {
    void clickOnItem(int section, int position, Object obj, String message);
}

package com.jaltanex.florasaini.utils;

import android.widget.EditText;

public class TextViewUtils {

    /** Shows the error on the field, and moves the focus to it when asked. */
    public static void setErrorText(EditText editText, String error, boolean requestFocus) {
        editText.setError(error);
        if (requestFocus) editText.requestFocus();
    }
}

/*
 * Static helper that sets a TextView's text in one call.
 */
package com.jaltanex.florasaini.utils;

import android.widget.TextView;

public class ViewUtils {

    public static void setText(TextView textView, String text) {
        textView.setText(text);
    }
}

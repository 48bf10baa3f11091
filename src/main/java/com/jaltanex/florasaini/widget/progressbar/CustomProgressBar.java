/*
 * Builds a dialog whose only content is an indeterminate spinner, centred vertically in a padded
 * row.
 */
package com.jaltanex.florasaini.widget.progressbar;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/** A small progress dialog; callers pass no message. */
public class CustomProgressBar extends Dialog {

    public CustomProgressBar(Context context, String message) {
        super(context);
        // Back presses and outside taps leave it open, so whoever shows it must dismiss it.
        setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // The padding is in raw pixels, so it looks smaller on denser screens.
        layout.setPadding(48, 48, 48, 48);
        layout.addView(new ProgressBar(context));
        setContentView(layout);
    }
}

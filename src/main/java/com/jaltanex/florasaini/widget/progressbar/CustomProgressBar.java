package com.jaltanex.florasaini.widget.progressbar;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A small progress dialog with an optional message. */
public class CustomProgressBar extends Dialog {

    public CustomProgressBar(Context context, String message) {
        super(context);
        setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        layout.addView(new ProgressBar(context));
        if (!TextUtils.isEmpty(message)) {
            TextView text = new TextView(context);
            text.setText(message);
            text.setPadding(32, 0, 0, 0);
            layout.addView(text);
        }
        setContentView(layout);
    }
}

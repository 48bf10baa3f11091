package com.jaltanex.florasaini.utils;

import android.app.AlertDialog;
import android.content.Context;

import com.jaltanex.florasaini.R;
import com.jaltanex.florasaini.activity.HomeScreen;
import com.jaltanex.florasaini.models.EventDetails;

/** Tells the fan the artist is not live, with the upcoming event when one is known. */
public class NoLivePreviewScreenDialog extends AlertDialog {

    public NoLivePreviewScreenDialog(Context context, EventDetails event, HomeScreen homeScreen, boolean cancelable) {
        super(context);
        setTitle(R.string.title_not_live);
        setMessage(event == null ? context.getString(R.string.msg_no_live_event)
                : context.getString(R.string.msg_upcoming_event, event.name, event.schedule_at));
        setCancelable(cancelable);
        setButton(BUTTON_POSITIVE, "OK", (dialog, which) -> dialog.dismiss());
    }
}

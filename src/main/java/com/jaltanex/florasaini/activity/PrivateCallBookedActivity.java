/*
 * Shows the confirmation of a booked private video call. launch copies the booked call's date,
 * time and duration, plus the answer's message, into intent extras under the EXTRA keys. onCreate
 * reads them back by the same keys and fills each text view through its format string.
 */
package com.jaltanex.florasaini.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.jaltanex.florasaini.R;
import com.jaltanex.florasaini.models.BookingResponse;
import com.jaltanex.florasaini.models.ContentDetailsPojo;

/** Confirms a booked private video call: its date, time and duration, and the backend's message. */
public class PrivateCallBookedActivity extends RazrActivity {

    private static final String EXTRA_DATE = "date";
    private static final String EXTRA_TIME = "time";
    private static final String EXTRA_DURATION = "duration";
    private static final String EXTRA_MESSAGE = "message";

    public static void launch(Context context, BookingResponse booking) {
        // booking itself must not be null. A null data is swapped for an empty call, so the screen
        // still starts, with the date, time and duration extras all null.
        ContentDetailsPojo call = booking.data != null ? booking.data : new ContentDetailsPojo();
        context.startActivity(new Intent(context, PrivateCallBookedActivity.class)
                .putExtra(EXTRA_DATE, call.date)
                .putExtra(EXTRA_TIME, call.time)
                .putExtra(EXTRA_DURATION, call.duration)
                .putExtra(EXTRA_MESSAGE, booking.message));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_call_booked);
        Intent intent = getIntent();
        TextView tvDate = findViewById(R.id.tv_booked_date);
        TextView tvTime = findViewById(R.id.tv_booked_time);
        TextView tvDuration = findViewById(R.id.tv_booked_duration);
        TextView tvMessage = findViewById(R.id.tv_booked_message);
        tvDate.setText(getString(R.string.str_booked_date, intent.getStringExtra(EXTRA_DATE)));
        tvTime.setText(getString(R.string.str_booked_time, intent.getStringExtra(EXTRA_TIME)));
        tvDuration.setText(getString(R.string.str_booked_duration, intent.getStringExtra(EXTRA_DURATION)));
        // The message is shown as sent, with no format string; a missing message leaves the view
        // empty.
        tvMessage.setText(intent.getStringExtra(EXTRA_MESSAGE));
    }
}

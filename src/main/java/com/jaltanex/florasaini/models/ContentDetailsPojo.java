/*
 * Carries one private video call between the backend, screens and lists. It has public fields,
 * implements Parcelable so it can travel in an intent or bundle, and has a DiffUtil callback for
 * list adapters. The parcel constructor reads fields in exactly the order writeToParcel writes
 * them. The two nested people go through writePerson and readPerson with a presence flag.
 */
package com.jaltanex.florasaini.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import java.util.Objects;

/**
 * A private video call (request, booking or upcoming event). date is "yyyy-MM-dd", time "hh:mm a",
 * scheduled_at / scheduled_end_at like "16th Dec 2026, 06:30 PM", duration in minutes.
 */
public class ContentDetailsPojo implements Parcelable {
    public String _id;
    public String customer_id;
    public String artist_id;
    public String type;
    public String date;
    public String time;
    public String scheduled_at;
    public String scheduled_end_at;
    public String time_slot;
    public String rescheduled_by;
    public String status;
    public String duration;
    public Person artist;
    public Person customer;

    public static class Person {
        public String name;
    }

    /**
     * The no-argument form leaves every field null; PrivateCallBookedActivity.launch uses it when
     * a booking has no data.
     */
    public ContentDetailsPojo() {
    }

    /**
     * Reads must follow the order writeToParcel writes in; changing one side alone would put each
     * value into the wrong field.
     */
    protected ContentDetailsPojo(Parcel in) {
        _id = in.readString();
        customer_id = in.readString();
        artist_id = in.readString();
        type = in.readString();
        date = in.readString();
        time = in.readString();
        scheduled_at = in.readString();
        scheduled_end_at = in.readString();
        time_slot = in.readString();
        rescheduled_by = in.readString();
        status = in.readString();
        duration = in.readString();
        artist = readPerson(in);
        customer = readPerson(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(customer_id);
        dest.writeString(artist_id);
        dest.writeString(type);
        dest.writeString(date);
        dest.writeString(time);
        dest.writeString(scheduled_at);
        dest.writeString(scheduled_end_at);
        dest.writeString(time_slot);
        dest.writeString(rescheduled_by);
        dest.writeString(status);
        dest.writeString(duration);
        writePerson(dest, artist);
        writePerson(dest, customer);
    }

    private static void writePerson(Parcel dest, Person person) {
        // A 1 or 0 flag comes first so that a null person can be told apart. For a null artist and
        // a customer named "A", the parcel gets 0, then 1 and "A".
        dest.writeInt(person != null ? 1 : 0);
        if (person != null) dest.writeString(person.name);
    }

    private static Person readPerson(Parcel in) {
        // A 0 flag means nothing else was written for this person, so nothing more is read.
        if (in.readInt() == 0) return null;
        Person person = new Person();
        person.name = in.readString();
        return person;
    }

    @Override
    public int describeContents() {
        // This is 0 because the object holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this CREATOR field to rebuild the object from a parcel.
     */
    public static final Creator<ContentDetailsPojo> CREATOR = new Creator<ContentDetailsPojo>() {
        @Override
        public ContentDetailsPojo createFromParcel(Parcel in) {
            return new ContentDetailsPojo(in);
        }

        @Override
        public ContentDetailsPojo[] newArray(int size) {
            return new ContentDetailsPojo[size];
        }
    };

    /**
     * The same call has the same _id; its row changes when anything the request list shows changes.
     */
    public static final DiffUtil.ItemCallback<ContentDetailsPojo> DIFF_CALLBACK = new DiffUtil.ItemCallback<ContentDetailsPojo>() {
        @Override
        public boolean areItemsTheSame(@NonNull ContentDetailsPojo oldItem, @NonNull ContentDetailsPojo newItem) {
            return Objects.equals(oldItem._id, newItem._id);
        }

        @Override
        public boolean areContentsTheSame(@NonNull ContentDetailsPojo oldItem, @NonNull ContentDetailsPojo newItem) {
            // date, time, duration, type and the artist are not compared, so a change only in
            // those keeps the old row as it is.
            return Objects.equals(oldItem.status, newItem.status)
                    && Objects.equals(oldItem.rescheduled_by, newItem.rescheduled_by)
                    && Objects.equals(oldItem.scheduled_at, newItem.scheduled_at)
                    && Objects.equals(oldItem.scheduled_end_at, newItem.scheduled_end_at)
                    && Objects.equals(oldItem.time_slot, newItem.time_slot)
                    && Objects.equals(oldItem.customer != null ? oldItem.customer.name : null,
                    newItem.customer != null ? newItem.customer.name : null);
        }
    };
}
